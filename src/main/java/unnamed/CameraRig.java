package unnamed;

import javax.microedition.m3g.Camera;

/**
 * Moves the camera between views, each a position and a target in 16.16 fixed point; animateTo
 * eases position and target over their own times.
 */
public final class CameraRig {
	/**
	 * Preset 0 in 16.16 fixed point: position (-4, 6, 9) and target (0, 6, 0), since -262144 /
	 * 65536 = -4 and 0x90000 / 65536 = 9.
	 */
	private static final int[][] PRESETS = { { -262144, 0x60000, 0x90000, 0, 0x60000, 0 } };
	public Camera camera;
	private final int[] from = new int[6];
	private final int[] to = new int[6];
	private final int[] current = new int[6];
	private long time;
	private long positionTime;
	private long targetTime;

	public final void snapTo(int px, int py, int pz, int tx, int ty, int tz) {
		animateTo(px, py, pz, tx, ty, tz, 0L, 0L);
	}

	public final void animateTo(int px, int py, int pz, int tx, int ty, int tz, long positionTime, long targetTime) {
		// Starting from current rather than the last target lets a new move begin from wherever an
		// unfinished one had got to.
		System.arraycopy(current, 0, from, 0, 6);
		to[0] = px;
		to[1] = py;
		to[2] = pz;
		to[3] = tx;
		to[4] = ty;
		to[5] = tz;
		this.positionTime = positionTime;
		this.targetTime = targetTime;
		time = 0;
		update(0);
	}

	public final void update(long elapsed) {
		time += elapsed;
		for (int i = 0; i < 6; i++) {
			// Indices 0..2 are the position and ease over positionTime; 3..5 are the target and
			// ease over targetTime.
			int t = MathUtil.smoothstepFixed(0, (int)(i < 3 ? positionTime : targetTime), (int)time);
			current[i] = from[i] + MathUtil.mulFixed(to[i] - from[i], t);
		}
		if (camera == null)
			return;
		// Dividing by 65536 turns 16.16 fixed point into float: 0x60000 gives 6.0.
		camera.setTranslation(current[0] / 65536f, current[1] / 65536f, current[2] / 65536f);
		// The camera looks down -z, so it turns about y until -z points from position to target.
		int dx = current[3] - current[0];
		int dz = current[5] - current[2];
		int length = MathUtil.sqrtFixed(MathUtil.mulFixed(dx, dx) + MathUtil.mulFixed(dz, dz));
		// With the target straight above or below the position there is no horizontal direction,
		// so the orientation is left as it was.
		if (length == 0)
			return;
		// 57.29578 is 180 / pi, turning radians to degrees.
		float yaw = MathUtil.acos((float)-dz / length) * 57.29578f;
		camera.setOrientation(dx > 0 ? -yaw : yaw, 0.0f, 1.0f, 0.0f);
	}

	public final void setPreset(int preset) {
		// The preset must index PRESETS, which holds only preset 0.
		int[] view = PRESETS[preset];
		snapTo(view[0], view[1], view[2], view[3], view[4], view[5]);
	}
}
