/*
 * Plays one sequence's frame range from a SequenceData on an M3G Node, with position counted in
 * ticks where each frame spans ticksPerFrame ticks. play picks the range and the start point.
 * advance moves position by elapsed ticks and loops or stops at the ends. Both methods push the
 * position to the target through animate. The key queries turn position back into a frame, and
 * they need play to have chosen a sequence first. Without data, advance and play do nothing, and
 * the progress, duration and key queries return 0 or false.
 */
package unnamed;

import javax.microedition.m3g.Node;

public final class SequenceAnimator {
	private boolean hasData;
	private SequenceData data;
	private Node target;
	/**
	 * Stays -1 until play selects a sequence.
	 */
	private short sequence = -1;
	/**
	 * play uses this value to compute minPosition and maxPosition, so set it before play.
	 */
	private int ticksPerFrame = 40;
	private int position;
	private int minPosition;
	int maxPosition;
	/**
	 * 128 means normal rate. getDuration divides by this value, so it must not be 0.
	 */
	int speed = 128;
	boolean playing;
	boolean looping;
	boolean reversed;

	public SequenceAnimator() {
		hasData = false;
	}

	public SequenceAnimator(final SequenceData data, final Node target) {
		this.data = data;
		this.target = target;
		hasData = true;
	}

	/**
	 * Steps position by ticks scaled by speed/128, e.g. 40 ticks at speed 64 moves 20 ticks.
	 */
	public static final void advance(final SequenceAnimator sequenceAnimator, final long ticks) {
		if (!sequenceAnimator.hasData)
			return;

		if (sequenceAnimator.playing) {
			if (sequenceAnimator.reversed) {
				// Reverse looping jumps straight to maxPosition and drops the overshoot: with min
				// 0 and max 400, position 10 minus 40 goes to 400.
				sequenceAnimator.position -= (int) (ticks * sequenceAnimator.speed) >> 7;
				if (sequenceAnimator.position < sequenceAnimator.minPosition) {
					if (sequenceAnimator.looping) {
						sequenceAnimator.position = sequenceAnimator.maxPosition;
					} else {
						sequenceAnimator.position = sequenceAnimator.minPosition;
						sequenceAnimator.playing = false;
					}
				}
			} else {
				sequenceAnimator.position += (int) (ticks * sequenceAnimator.speed) >> 7;
				if (sequenceAnimator.position > sequenceAnimator.maxPosition) {
					if (sequenceAnimator.looping) {
						// Forward looping keeps the overshoot: with min 0 and max 400, position
						// 390 plus 40 becomes 430 and then 30.
						sequenceAnimator.position = sequenceAnimator.position - sequenceAnimator.maxPosition + sequenceAnimator.minPosition;
					} else {
						sequenceAnimator.position = sequenceAnimator.maxPosition;
						sequenceAnimator.playing = false;
					}
				}
			}
		}

		// This runs even when not playing, so the node is posed at the current position on every
		// call.
		if (sequenceAnimator.target != null)
			sequenceAnimator.target.animate(sequenceAnimator.position);
	}

	/**
	 * sequence must be below data.id; restart forces a restart even when the same sequence is
	 * already selected.
	 */
	public static final void play(final SequenceAnimator sequenceAnimator, final int sequence, final boolean restart, final boolean looping) {
		// data.id serves as the sequence count here, so valid sequences are 0..id-1.
		if (!sequenceAnimator.hasData || sequence >= sequenceAnimator.data.id || sequence < 0)
			return;

		if (restart || sequenceAnimator.sequence != sequence) {
			sequenceAnimator.sequence = (short) sequence;
			// Converts frames to ticks, so min frame 5 at 40 ticks per frame gives 200. A reversed
			// animator starts at maxPosition.
			sequenceAnimator.minPosition = sequenceAnimator.data.minFrames[sequence] * sequenceAnimator.ticksPerFrame;
			sequenceAnimator.maxPosition = sequenceAnimator.data.maxFrames[sequence] * sequenceAnimator.ticksPerFrame;

			if (sequenceAnimator.reversed) {
				sequenceAnimator.position = sequenceAnimator.maxPosition;
			} else {
				sequenceAnimator.position = sequenceAnimator.minPosition;
			}
		} else {
			// Calling again with the same sequence and no restart keeps the current place, clamped
			// into the range.
			if (sequenceAnimator.position > sequenceAnimator.maxPosition) {
				sequenceAnimator.position = sequenceAnimator.maxPosition;
			} else if (sequenceAnimator.position < sequenceAnimator.minPosition) {
				sequenceAnimator.position = sequenceAnimator.minPosition;
			}
		}

		if (sequenceAnimator.target != null)
			sequenceAnimator.target.animate(sequenceAnimator.position);

		// Any accepted call sets playing. So replaying a finished one-shot sequence without
		// restart leaves it at its end, and the next advance stops it again.
		sequenceAnimator.looping = looping;
		sequenceAnimator.playing = true;
	}

	public static final short getSequence(final SequenceAnimator sequenceAnimator) {
		return sequenceAnimator.sequence;
	}

	public static final boolean isPlaying(final SequenceAnimator sequenceAnimator) {
		return sequenceAnimator.playing;
	}

	public static final boolean isLooping(final SequenceAnimator sequenceAnimator) {
		return sequenceAnimator.looping;
	}

	public static final int getProgress(final SequenceAnimator sequenceAnimator) {
		return (sequenceAnimator.hasData) ? (sequenceAnimator.position - sequenceAnimator.minPosition) : 0;
	}

	/**
	 * Returns wall ticks to play the range; a 400-tick range at speed 64 takes 800.
	 */
	public static final int getDuration(final SequenceAnimator sequenceAnimator) {
		return (sequenceAnimator.hasData) ? ((sequenceAnimator.maxPosition - sequenceAnimator.minPosition) * 128 / sequenceAnimator.speed) : 0;
	}

	public static final boolean isInKeyRange(final SequenceAnimator sequenceAnimator) {
		if (!sequenceAnimator.hasData)
			return false;

		// Integer division gives the frame: position 215 at 40 ticks per frame is frame 5, which
		// lies inside an inclusive range 5..7. A null key list means no ranges.
		final int frame = sequenceAnimator.position / sequenceAnimator.ticksPerFrame;
		int length = 0;
		if (sequenceAnimator.data.keyStarts[sequenceAnimator.sequence] != null)
			length = sequenceAnimator.data.keyStarts[sequenceAnimator.sequence].length;

		for (int i = 0; i < length; i++) {
			final short start = sequenceAnimator.data.keyStarts[sequenceAnimator.sequence][i];
			// keyEnds rows are read using the keyStarts lengths, so both must have the same length
			// for each sequence.
			final short end = sequenceAnimator.data.keyEnds[sequenceAnimator.sequence][i];

			if (frame >= start && frame <= end)
				return true;
		}

		return false;
	}

	public static final boolean isKeyRangeAt(final SequenceAnimator sequenceAnimator, final int range) {
		if (!sequenceAnimator.hasData)
			return false;

		int length = 0;
		if (sequenceAnimator.data.keyStarts[sequenceAnimator.sequence] != null)
			length = sequenceAnimator.data.keyStarts[sequenceAnimator.sequence].length;

		// An index outside the sequence's ranges returns false.
		if (range >= 0 && range < length) {
			final int frame = sequenceAnimator.position / sequenceAnimator.ticksPerFrame;
			final short start = sequenceAnimator.data.keyStarts[sequenceAnimator.sequence][range];
			final short end = sequenceAnimator.data.keyEnds[sequenceAnimator.sequence][range];
			if (frame >= start && frame <= end)
				return true;
		}

		return false;
	}

	public static final boolean isKeyEndReached(final SequenceAnimator sequenceAnimator, final int range) {
		if (!sequenceAnimator.hasData)
			return false;

		int length = 0;
		if (sequenceAnimator.data.keyEnds[sequenceAnimator.sequence] != null)
			length = sequenceAnimator.data.keyEnds[sequenceAnimator.sequence].length;

		// Returns true from the end frame onward, even after the range has passed. The length here
		// comes from keyEnds.
		if (range >= 0 && range < length)
			if (sequenceAnimator.position / sequenceAnimator.ticksPerFrame >= sequenceAnimator.data.keyEnds[sequenceAnimator.sequence][range])
				return true;

		return false;
	}

	public static final void setReversed(final SequenceAnimator sequenceAnimator, final boolean reversed) {
		sequenceAnimator.reversed = reversed;
	}

	public static final void setPlaying(final SequenceAnimator sequenceAnimator, final boolean playing) {
		sequenceAnimator.playing = playing;
	}

	public static final void setPosition(final SequenceAnimator sequenceAnimator, final long ticks) {
		// ticks is relative to the start of the current sequence.
		sequenceAnimator.position = (int) (sequenceAnimator.minPosition + ticks);
		// The position is not clamped to the range before it reaches the node.
		if (sequenceAnimator.target != null)
			sequenceAnimator.target.animate(sequenceAnimator.position);
	}

	public static final void setTicksPerFrame(final SequenceAnimator sequenceAnimator, final int ticksPerFrame) {
		sequenceAnimator.ticksPerFrame = ticksPerFrame;
	}

	public static final void setSpeed(final SequenceAnimator sequenceAnimator, final int speed) {
		sequenceAnimator.speed = speed;
	}

	/**
	 * For example, a 400-tick range and a duration of 200 give speed 256, which is double rate.
	 */
	public static final void setSpeedForDuration(final SequenceAnimator sequenceAnimator, final long duration) {
		// Inverse of getDuration; a duration of zero throws, and results above 32767 wrap through
		// the short cast.
		sequenceAnimator.speed = (short) ((sequenceAnimator.maxPosition - sequenceAnimator.minPosition) * 128 / duration);
	}
}
