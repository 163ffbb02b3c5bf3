package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The career, kept in the record store "career" as a row of 24-bit values.
 */
public final class SaveData {
	private static final String STORE = "career";
	/**
	 * nameLength must stay 0..10, as setPlayer builds the name from this array.
	 */
	public final char[] nameChars = new char[10];
	public int nameLength;
	public int stat0, stat1, stat2, stat3, stat4;
	public int savedIndex0, savedIndex1, savedIndex2, savedIndex3;
	public int rank;
	public int cash;
	public int games;
	public int winCount;
	public int lossCount;
	public int knockouts;
	public int selectedIndex;
	// Bit i is set once opponent i has been fought.
	public int taken;
	public boolean tutorialDone, inCareer, careerEnded, hasBudget, hasAdvance, rookieMode, fullMode;
	public boolean dirty;
	public final int[][] statTable = new int[6][3];
	private Frame player;
	/**
	 * One 3-byte buffer serves every read and write of a 24-bit value.
	 */
	private final byte[] buffer = new byte[3];

	public SaveData() {
		byte[] data = Game.loadRecord(STORE);
		// With no record every field keeps its default: a fresh career.
		if (data == null)
			return;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			// Reads must follow apply's write order field for field.
			nameLength = read(in);
			for (int i = 0; i < nameChars.length; i++)
				nameChars[i] = (char)read(in);
			stat0 = read(in);
			stat1 = read(in);
			stat2 = read(in);
			stat3 = read(in);
			stat4 = read(in);
			savedIndex0 = read(in);
			savedIndex1 = read(in);
			savedIndex2 = read(in);
			savedIndex3 = read(in);
			rank = read(in);
			cash = read(in);
			games = read(in);
			winCount = read(in);
			lossCount = read(in);
			knockouts = read(in);
			selectedIndex = read(in);
			// taken has 32 bits but a value holds 24: the low 24 bits come first, the top 8 next.
			// Bit 30 set gives 0 then 0x40.
			taken = read(in) | read(in) << 24;
			int flags = read(in);
			tutorialDone = (flags & 1) != 0;
			inCareer = (flags & 2) != 0;
			careerEnded = (flags & 4) != 0;
			hasBudget = (flags & 8) != 0;
			hasAdvance = (flags & 16) != 0;
			rookieMode = (flags & 32) != 0;
			fullMode = (flags & 64) != 0;
		} catch (IOException e) {
		}
	}

	private int read(DataInputStream in) throws IOException {
		in.readFully(buffer);
		return MathUtil.readInt24(buffer);
	}

	private void write(ByteArrayOutputStream out, int value) {
		MathUtil.writeInt24(buffer, value);
		out.write(buffer, 0, 3);
	}

	/**
	 * Takes the player record and, once a boxer is made, gives it the saved name, looks and stats.
	 */
	public final void setPlayer(Frame frame) {
		player = frame;
		// Until the tutorial is done, the frame keeps its own values.
		if (frame == null || !tutorialDone)
			return;
		frame.setName(new String(nameChars, 0, nameLength));
		// Looks are cast to byte and stats to short, so larger values wrap.
		frame.attr0 = (byte)savedIndex0;
		frame.attr1 = (byte)savedIndex1;
		frame.attr2 = (byte)savedIndex2;
		frame.attr3 = (byte)savedIndex3;
		frame.shooting = (short)stat0;
		frame.defense = stat1;
		frame.passing = (short)stat2;
		frame.dunks = (short)stat3;
		frame.rebounds = (short)stat4;
	}

	public final Frame getPlayer() {
		return player;
	}

	/**
	 * Pushes the save into the player and stores it, when something has changed.
	 */
	public final void apply() {
		if (!dirty)
			return;
		// Pushes the current values into the held frame before storing.
		setPlayer(player);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out, nameLength);
		for (int i = 0; i < nameChars.length; i++)
			write(out, nameChars[i]);
		write(out, stat0);
		write(out, stat1);
		write(out, stat2);
		write(out, stat3);
		write(out, stat4);
		write(out, savedIndex0);
		write(out, savedIndex1);
		write(out, savedIndex2);
		write(out, savedIndex3);
		write(out, rank);
		write(out, cash);
		write(out, games);
		write(out, winCount);
		write(out, lossCount);
		write(out, knockouts);
		write(out, selectedIndex);
		write(out, taken);
		write(out, taken >>> 24);
		// Flag bits from 1 up: tutorialDone, inCareer, careerEnded, hasBudget, hasAdvance,
		// rookieMode, fullMode.
		write(out, (tutorialDone ? 1 : 0) | (inCareer ? 2 : 0) | (careerEnded ? 4 : 0) | (hasBudget ? 8 : 0) | (hasAdvance ? 16 : 0) | (rookieMode ? 32 : 0) | (fullMode ? 64 : 0));
		Game.storeRecord(STORE, out.toByteArray());
		dirty = false;
	}

	/**
	 * Starts a new boxer with the given stats, looks and rank; the record so far is cleared.
	 */
	public final void setAll(int s0, int s1, int s2, int s3, int s4, int look0, int look1, int look2, int look3, int rank) {
		stat0 = s0;
		stat1 = s1;
		stat2 = s2;
		stat3 = s3;
		stat4 = s4;
		savedIndex0 = look0;
		savedIndex1 = look1;
		savedIndex2 = look2;
		savedIndex3 = look3;
		this.rank = rank;
		// rookieMode, fullMode and hasAdvance are kept.
		cash = games = winCount = lossCount = knockouts = selectedIndex = taken = 0;
		inCareer = careerEnded = hasBudget = false;
		tutorialDone = true;
		dirty = true;
	}

	/**
	 * Adds the trained points to the stats.
	 */
	public final void setSliders(int s0, int s1, int s2, int s3, int s4) {
		stat0 += s0;
		stat1 += s1;
		stat2 += s2;
		stat3 += s3;
		stat4 += s4;
		dirty = true;
	}

	/**
	 * Ends the career step and stores it: the training budget is spent and no opponent is chosen.
	 */
	public final void finish() {
		hasBudget = false;
		inCareer = false;
		dirty = true;
		// dirty is set just above, so this always stores.
		apply();
	}

	public final boolean isTaken(int index) {
		// index must be 0..31; Java uses only the low 5 bits of a shift, so 32 would test bit 0.
		return (taken & (1 << index)) != 0;
	}
}
