/*
 * Opens the in-game menu from the career hub and drives its panels with the key helpers. The tests
 * check settings that survive a restart, text scrolling, the new-game and quit confirms, and the
 * link request that the emulator records.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import java.util.Arrays;

import org.junit.Test;

public class MenuTest {
	private static Game openMenu() throws Exception {
		Game game = startWithBoxer();
		// SOFT_RIGHT on the hub opens the menu over the current screen.
		press(game, SOFT_RIGHT);
		assertTrue(game.menu.running);
		return game;
	}

	@Test
	public void settingsToggleAndSurviveARestart() throws Exception {
		Game game = openMenu();
		// DOWN 3 reaches settings. FIRE opens it, FIRE toggles sound, and DOWN then FIRE toggles
		// vibration. SOFT_RIGHT leaves, and the restart reads both back off.
		press(game, DOWN, 3);
		press(game, FIRE, 1);
		press(game, FIRE, 1);
		assertFalse(game.settings.soundEnabled);
		press(game, DOWN, 1);
		press(game, FIRE, 1);
		assertFalse(game.settings.vibrationEnabled);
		press(game, SOFT_RIGHT);
		game = start(false);
		assertFalse(game.settings.soundEnabled);
		assertFalse(game.settings.vibrationEnabled);
	}

	@Test
	public void textPanelScrollsWithUpAndDown() throws Exception {
		Game game = openMenu();
		press(game, DOWN, 4);
		press(game, FIRE, 2);
		int[] top = screenPixels(game);
		// 20 ticks down change the picture, and 40 ticks up return it exactly to the top, so
		// scrolling stops at the first line.
		hold(game, key(game, DOWN), 20);
		assertFalse(Arrays.equals(top, screenPixels(game)));
		hold(game, key(game, UP), 40);
		assertArrayEquals(top, screenPixels(game));
	}

	@Test
	public void confirmedNewGameOpensTheCareerScreenAndNoGoesBack() throws Exception {
		Game game = openMenu();
		Screen before = game.screen;
		press(game, DOWN, 1);
		press(game, FIRE, 1);
		// SOFT_RIGHT declines, so the menu stays open on the same screen object. The next FIRE and
		// SOFT_LEFT accept and replace the screen.
		press(game, SOFT_RIGHT);
		settle(game);
		assertTrue(game.menu.running);
		assertSame(before, game.screen);
		press(game, FIRE, 1);
		press(game, SOFT_LEFT);
		settle(game);
		assertFalse(game.menu.running);
		assertNotSame(before, game.screen);
		assertTrue(game.screen.done);
		assertEquals(2, game.screen.state);
	}

	@Test
	public void confirmedQuitEndsTheMidletAndSaves() throws Exception {
		Game game = openMenu();
		game.dirty = true;
		game.saveData.cash = 1234;
		Emulator.destroyed = false;
		press(game, UP, 1);
		press(game, FIRE, 1);
		press(game, SOFT_LEFT);
		// The quit takes effect on the next timer tick, which runs here by hand because Play
		// cancels the timer. The restart then shows the dirty save was written.
		new GameTimerTask(game).run();
		assertTrue(Emulator.destroyed);
		assertEquals(1234, start(false).saveData.cash);
	}

	@Test
	public void linkPanelRequestsTheLink() throws Exception {
		// The property is set before the MIDlet starts, and removed in finally so the tests that
		// follow never see it.
		Emulator.start();
		Emulator.properties.put("Game-Link", "http://localhost/");
		try {
			Game game = openMenu();
			press(game, UP, 2);
			press(game, FIRE, 1);
			press(game, SOFT_LEFT);
			assertEquals("http://localhost/", Emulator.requestedUrl);
		} finally {
			Emulator.properties.remove("Game-Link");
		}
	}
}
