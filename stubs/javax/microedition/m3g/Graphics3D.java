// Stand-in for the JSR 184 (M3G) renderer: keeps its target, viewport and camera, and draws
// nothing.
package javax.microedition.m3g;

public class Graphics3D {
	private static Graphics3D instance;
	Object target;
	int[] viewport = new int[4];
	Camera camera;

	public static Graphics3D getInstance() {
		if (instance == null)
			instance = new Graphics3D();
		return instance;
	}

	public void bindTarget(Object target) {
		this.target = target;
	}

	public void setViewport(int x, int y, int width, int height) {
		viewport[0] = x;
		viewport[1] = y;
		viewport[2] = width;
		viewport[3] = height;
	}

	/**
	 * The transform is ignored here, unlike M3G, which keeps it as the camera's transform.
	 */
	public void setCamera(Camera camera, Transform transform) {
		this.camera = camera;
	}

	public void render(Node node, Transform transform) {
		if (target == null)
			throw new IllegalStateException("no target bound");
	}

	public void releaseTarget() {
		target = null;
	}
}
