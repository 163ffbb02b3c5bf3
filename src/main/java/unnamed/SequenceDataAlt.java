/*
 * Has the same public fields as SequenceData; the constructor sets only id, and callers fill the
 * arrays.
 */
package unnamed;

public final class SequenceDataAlt {
	public final short id;
	public String[] names;
	public short[] minFrames;
	public short[] maxFrames;
	public short[] rates;
	public short[][] keyStarts;
	public short[][] keyEnds;
	
	public SequenceDataAlt(short id) {
		this.id = id;
	}
}
