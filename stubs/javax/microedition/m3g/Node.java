// Stand-in for the JSR 184 (M3G) renderer, which no package serves: it keeps what it is given and
// draws nothing. Only the members the project calls are here.
package javax.microedition.m3g;

public class Node {
	float[] translation = new float[3];
	float[] orientation = new float[4];
	boolean renderingEnabled = true;
	int animationTime;

	public int animate(int time) {
		animationTime = time;
		return 0;
	}

	public void setTranslation(float x, float y, float z) {
		translation[0] = x;
		translation[1] = y;
		translation[2] = z;
	}

	public void setOrientation(float angle, float x, float y, float z) {
		orientation[0] = angle;
		orientation[1] = x;
		orientation[2] = y;
		orientation[3] = z;
	}

	public void setRenderingEnable(boolean enable) {
		renderingEnabled = enable;
	}
}
