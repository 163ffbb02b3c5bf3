/*
 * Checks the career screen's rules without driving its keys. The tests rebuild the opponent list
 * and read its private fields through Play.field, and check the rating gap clamp directly. Points
 * are driven with held keys, large save values are written and read back through a restart, and
 * the roster is loaded from a stream that gives at most five bytes per read. Each mode flag on the
 * save is set and cleared in turn, because the tests build on the same save.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class CareerRulesTest {
	/**
	 * Builds allEntries first and then the visible list from it, so the offers always match the
	 * entries just built.
	 */
	private static ScoutEntry[] entries(DraftScreen draft) throws Exception {
		draft.buildEntries();
		draft.buildVisibleList();
		return (ScoutEntry[])field(draft, "allEntries");
	}

	/**
	 * Indices into allEntries; the asserts show they are listed from the highest index down.
	 */
	private static int[] offered(DraftScreen draft) throws Exception {
		return (int[])field(draft, "visibleIndices");
	}

	@Test
	public void entriesAndOffersFollowTheSaveMode() throws Exception {
		Game game = startWithBoxer();
		DraftScreen draft = (DraftScreen)game.screen;
		SaveData save = game.saveData;

		// No mode: the ten lowest boxers; a rank past the ladder is pulled back to 11.
		ScoutEntry[] all = entries(draft);
		assertEquals(10, all.length);
		assertEquals("Shaw", all[0].record.name());
		assertEquals(1, all[0].kind);
		assertTrue(all[0].isLocked());
		assertEquals(6000, all[0].cost);
		assertEquals(1000, all[1].cost);
		// The 999 rank that startWithBoxer saves lies past the ladder, so buildEntries pulls it
		// back to 11 and offers the two entries just above it, 9 and 8.
		assertEquals(11, save.rank);
		assertArrayEquals(new int[] { 9, 8 }, offered(draft));
		// The player's rank is left free in the slots.
		save.rank = 3;
		all = entries(draft);
		// With rank 3, entry 1 sits in slot 2 and entry 2 jumps to slot 4, skipping the player's
		// slot 3.
		assertEquals(2, all[1].slot);
		assertEquals(4, all[2].slot);
		assertArrayEquals(new int[] { 1, 0 }, offered(draft));

		// Advance mode lists 15 boxers and offers three above rank 6, while rank 4 leaves only
		// two.
		save.hasAdvance = true;
		save.rank = 6;
		all = entries(draft);
		assertEquals(15, all.length);
		assertEquals("Vance", all[0].record.name());
		assertEquals(500000, all[0].cost);
		assertEquals(25000, all[2].cost);
		assertEquals(15000, all[9].cost);
		assertEquals(6000, all[10].cost);
		assertArrayEquals(new int[] { 4, 3, 2 }, offered(draft));
		save.rank = 4;
		entries(draft);
		assertArrayEquals(new int[] { 2, 1 }, offered(draft));

		save.hasAdvance = false;
		save.rookieMode = true;
		// Bit 9 marks entry 9 as taken, so it drops out of the offers and only 8 is left.
		save.taken = 1 << 9;
		all = entries(draft);
		assertEquals(10, all.length);
		assertEquals(4, all[0].kind);
		assertEquals(100, all[0].record.shooting);
		assertArrayEquals(new int[] { 8 }, offered(draft));
		// Building again boosts the roster's ratings once, not twice.
		int passing = all[9].record.passing;
		assertEquals(passing, entries(draft)[9].record.passing);

		// Full mode lists all 25 boxers and offers every one, ending with index 24.
		save.rookieMode = false;
		save.fullMode = true;
		all = entries(draft);
		assertEquals(25, all.length);
		assertEquals(25, offered(draft).length);
		assertEquals(24, offered(draft)[24]);
	}

	@Test
	public void ratingGapIsClampedToTenToFifty() {
		Frame own = new Frame();
		Frame other = new Frame();
		own.shooting = own.passing = own.dunks = own.rebounds = 60;
		own.defense = 60;
		other.shooting = other.passing = other.dunks = other.rebounds = 65;
		other.defense = 65;
		assertEquals(10, DraftScreen.ratingGap(own, other));
		assertEquals(0, DraftScreen.ratingGap(other, own));
		other.shooting = other.passing = other.dunks = other.rebounds = 90;
		other.defense = 90;
		assertEquals(30, DraftScreen.ratingGap(own, other));
		own.shooting = own.passing = own.dunks = own.rebounds = 20;
		own.defense = 20;
		assertEquals(50, DraftScreen.ratingGap(own, other));
	}

	@Test
	public void pointsStayWithinBudgetAndCaps() throws Exception {
		Game game = start(true);
		DraftScreen draft = (DraftScreen)game.screen;
		press(game, SOFT_LEFT);
		press(game, SOFT_LEFT);
		assertEquals(1, draft.state);
		hold(game, key(game, RIGHT), 40);
		assertEquals(100, draft.budget);
		hold(game, key(game, LEFT), 40);
		// Holding LEFT, then one more LEFT, returns the stat to 0 and the budget to exactly 150;
		// the extra press gives back nothing.
		press(game, LEFT, 1);
		assertEquals(150, draft.budget);
		hold(game, key(game, RIGHT), 40);
		assertEquals(100, draft.budget);
	}

	@Test
	public void saveRoundTripKeepsLargeCounts() throws Exception {
		Game game = start(true);
		SaveData save = game.saveData;
		// By the asserts, the third argument lands in stat2, the sixth in savedIndex0 and the last
		// in rank. The second becomes the player's defense.
		save.setAll(80, 90, 100, 70, 60, 5, 4, 3, 2, 12);
		save.nameLength = 4;
		"ZOLA".getChars(0, 4, save.nameChars, 0);
		save.cash = 0x80FF80;
		save.games = 200;
		save.taken = 1 << 24 | 1 << 7;
		save.hasAdvance = true;
		save.inCareer = true;
		save.apply();

		SaveData loaded = start(false).saveData;
		assertEquals("ZOLA", new String(loaded.nameChars, 0, loaded.nameLength));
		assertEquals(0x80FF80, loaded.cash);
		assertEquals(200, loaded.games);
		assertEquals(12, loaded.rank);
		assertEquals(100, loaded.stat2);
		assertEquals(5, loaded.savedIndex0);
		assertTrue(loaded.isTaken(24));
		assertTrue(loaded.isTaken(7));
		assertFalse(loaded.isTaken(8));
		// tutorialDone is expected set after loading even though the test never sets it.
		// rookieMode and hasBudget, left unset, load back false.
		assertTrue(loaded.hasAdvance && loaded.inCareer && loaded.tutorialDone);
		assertFalse(loaded.rookieMode || loaded.hasBudget);
		// The player record takes the saved name and stats.
		assertEquals("ZOLA", loaded.getPlayer().name());
		assertEquals(90, loaded.getPlayer().defense);
	}

	@Test
	public void rosterLoadsFromAStreamThatReturnsFewBytesAtATime() throws Exception {
		Emulator.start();
		InputStream trickle = new ByteArrayInputStream(readAll(new Resources().getResource(1001))) {
			public synchronized int read(byte[] buffer, int offset, int length) {
				return super.read(buffer, offset, Math.min(length, 5));
			}
		};
		FrameLoader roster = new FrameLoader();
		assertTrue(roster.loadFrom(trickle));
		assertEquals(25, roster.lastIndex());
		assertEquals("Career Guy", roster.getLastFrame().name());
		assertTrue(roster.getLastFrame().getSkill() <= 10);
		assertEquals("Marco", roster.getFrame(0).firstName());
		assertEquals(96, roster.getFrame(0).shooting);
	}

	/**
	 * Copies the resource byte by byte into an array, so the slow stream above can replay it in
	 * full.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;)
			out.write(b);
		return out.toByteArray();
	}
}
