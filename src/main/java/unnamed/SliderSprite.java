/*
 * Tracks play time for one sprite sequence and draws the frame it has reached from the shared
 * Game.sprites set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One slider arrow: plays the frames of sprite sequence seq, once or looping.
 */
public final class SliderSprite {
	private int sequence;
	private boolean playing;
	private boolean looping;
	private long time;

	public static final void play(SliderSprite s, int seq, boolean restart, boolean loop) {
		// Playing the same sequence again without restart keeps its time, so calling play every
		// tick does not rewind it.
		if (restart || s.sequence != seq)
			s.time = 0;
		s.sequence = seq;
		s.looping = loop;
		s.playing = true;
	}

	public static final boolean isPlaying(SliderSprite s) {
		return s.playing;
	}

	public static final void update(SliderSprite s, long elapsed) {
		if (!s.playing)
			return;
		s.time += elapsed;
		// A one-shot stops at frameCount times FRAME_TIME, so a four-frame sprite stops at 400 ms.
		if (!s.looping && s.time >= Game.sprites.frameCount(s.sequence) * SpriteSet.FRAME_TIME)
			s.playing = false;
	}

	public static final void draw(SliderSprite s, Graphics g, int x, int y) {
		Game.sprites.drawLayer(g, s.sequence, (int)(s.time / SpriteSet.FRAME_TIME), x, y);
	}
}
