package unnamed;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;

/**
 * One boxer on the stage: a node tree under root, animated by a SequenceAnimator through two
 * sequences, 0 the idle sway and 1 the guard stance.
 */
public final class Scene {
	public static final int EVENT_LOOKS = 10;
	public Group root;
	public Screen owner;
	SequenceAnimator animator;
	// The boxer whose looks are shown.
	Frame looks;
	private boolean active = true;

	/**
	 * Must run before build, setActive, update or render, which use root and animator.
	 */
	public final void init() {
		root = new Group();
		// Sequence 0 is frames 0..9 and sequence 1 frames 10..19, both at rate 128.
		SequenceData data = new SequenceData((short)2);
		data.names = new String[] { "idle", "guard" };
		data.minFrames = new short[] { 0, 10 };
		data.maxFrames = new short[] { 9, 19 };
		data.rates = new short[] { 128, 128 };
		data.keyStarts = new short[2][];
		data.keyEnds = new short[2][];
		animator = new SequenceAnimator(data, root);
	}

	public final void build() {
		SequenceAnimator.play(animator, 0, true, true);
	}

	public final void sendEvent(int event, Frame frame) {
		if (event == EVENT_LOOKS)
			looks = frame;
	}

	public final void setStage(int stage) {
		SequenceAnimator.play(animator, stage, false, true);
	}

	public final void setActive(boolean active) {
		this.active = active;
		// Hides the tree; update also stops advancing it.
		root.setRenderingEnable(active);
	}

	public final void update(long elapsed) {
		if (active)
			SequenceAnimator.advance(animator, elapsed);
	}

	public final void render(Graphics3D g3d, Camera camera) {
		// A null transform places the camera and the tree as they stand.
		g3d.setCamera(camera, null);
		g3d.render(root, null);
	}
}
