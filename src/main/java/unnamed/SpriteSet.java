package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The sprite images by id, each a strip of square frames, and one animation layer per id that
 * steps through those frames every FRAME_TIME ms while it plays.
 */
public final class SpriteSet {
	static final int FRAME_TIME = 100;
	/**
	 * Sprite ids are 0..31; every array here is indexed by id.
	 */
	private final Image[] images = new Image[32];
	private final boolean[] playing = new boolean[32];
	private final boolean[] looping = new boolean[32];
	private final long[] times = new long[32];

	/**
	 * Loads sprite id from resource group + id, once.
	 */
	public final void add(int group, int id) {
		// A sprite that failed to load stays null and is tried again on the next add.
		if (images[id] != null)
			return;
		try {
			// Game uses group 0, so sprite 22 reads "/res/22".
			images[id] = Image.createImage(Game.resources.getResource(group + id));
		} catch (IOException e) {
		}
	}

	/**
	 * Stops every layer.
	 */
	public final void clear() {
		for (int i = 0; i < playing.length; i++)
			playing[i] = false;
	}

	public final void update(long delta) {
		for (int i = 0; i < playing.length; i++)
			if (playing[i]) {
				times[i] += delta;
				if (!looping[i] && times[i] >= frameCount(i) * FRAME_TIME)
					playing[i] = false;
			}
	}

	public final void setLayer(int id, boolean play, boolean loop) {
		playing[id] = play;
		looping[id] = loop;
		// Every call restarts the layer from frame 0.
		times[id] = 0;
	}

	/**
	 * Draws one frame of a sprite with its top left corner at x, y; a sprite not loaded draws
	 * nothing.
	 */
	public final void drawLayer(Graphics g, int id, int frame, int x, int y) {
		Image image = images[id];
		if (image == null)
			return;
		int size = image.getHeight();
		// Frames are square and side by side: a 64 by 16 image has 4, and frame 5 wraps to frame 1
		// at x 16.
		g.drawRegion(image, (frame % frameCount(id)) * size, 0, size, size, 0, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the frame that the sprite's layer has reached.
	 */
	public final void drawSprite(Graphics g, int id, int x, int y) {
		// A stopped layer draws frame 0.
		drawLayer(g, id, playing[id] ? (int)(times[id] / FRAME_TIME) : 0, x, y);
	}

	public final int measure(int id, int frame) {
		return images[id] == null ? 0 : images[id].getHeight();
	}

	final int frameCount(int id) {
		// At least 1, so the frame modulo never divides by zero; an unloaded sprite counts as one
		// frame.
		return images[id] == null ? 1 : Math.max(1, images[id].getWidth() / images[id].getHeight());
	}

	public final SliderSprite newSlider() {
		return new SliderSprite();
	}
}
