// Stand-in for the JSR 184 (M3G) renderer: keeps the projection it is given and draws nothing.
package javax.microedition.m3g;

public class Camera extends Node {
	float[] perspective = new float[4];

	/**
	 * Any values are kept; real M3G rejects non-positive ones.
	 */
	public void setPerspective(float fovy, float aspectRatio, float near, float far) {
		perspective[0] = fovy;
		perspective[1] = aspectRatio;
		perspective[2] = near;
		perspective[3] = far;
	}
}
