/*
 * Holds per-sequence names, frame ranges, rates and key ranges; SequenceAnimator.play bounds
 * sequence indices by id.
 */
package unnamed;

public final class SequenceData {
	public final short id;
	public String[] names;
	public short[] minFrames;
	public short[] maxFrames;
	public short[] rates;
	public short[][] keyStarts;
	public short[][] keyEnds;
	
	public SequenceData(short id) {
		this.id = id;
	}
}
