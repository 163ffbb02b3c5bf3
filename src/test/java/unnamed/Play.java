/*
 * Runs the MIDlet under the emulator with its timer stopped, so only the tests move the game
 * forward. start and startWithBoxer set up a game. tick, press and hold feed it time and keys the
 * way the timer and the device would. settle and waitLoaded wait for fades and screen loads.
 * screenPixels and field let tests read what is drawn and what is private.
 */
package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Starts the MIDlet in the emulator with its timer stopped, then ticks the game and presses its
 * keys the way the timer and the device do.
 */
final class Play {
	/**
	 * Raw key codes for the soft keys, passed straight to keyPressed; they are not game actions.
	 */
	static final int SOFT_LEFT = -6;
	static final int SOFT_RIGHT = -7;
	static GameMidlet midlet;

	static Game start(boolean fresh) throws Exception {
		Emulator.start();
		if (fresh)
			Emulator.stores.deleteStores();
		midlet = new GameMidlet();
		midlet.startApp();
		// The timer is stopped, so only tick moves the game forward.
		midlet.timer.cancel();
		Game game = Game.instance();
		waitLoaded(game);
		return game;
	}

	/**
	 * A second start after a boxer was made and saved.
	 */
	static Game startWithBoxer() throws Exception {
		Game game = start(true);
		// Saves a boxer and restarts, so the game opens on the career hub (state 2) instead of
		// name entry.
		game.saveData.setAll(50, 50, 50, 0, 0, 1, 2, 3, 4, 999);
		game.saveData.nameLength = 3;
		"SAM".getChars(0, 3, game.saveData.nameChars, 0);
		game.saveData.apply();
		return start(false);
	}

	static void waitLoaded(Game game) throws InterruptedException {
		// Gives up after 5 seconds without failing; the caller's asserts then catch a screen that
		// never loaded.
		long end = System.currentTimeMillis() + 5000;
		while (!game.screen.done && System.currentTimeMillis() < end)
			Thread.sleep(5);
	}

	static void tick(Game game, int ticks) {
		for (int i = 0; i < ticks; i++)
			game.update(40);
	}

	/**
	 * Lets a fade run out, and a screen it opens load.
	 */
	static void settle(Game game) throws InterruptedException {
		// 25 ticks of 40 ms give a fade one second. The two ticks after loading let the new screen
		// handle its first updates.
		tick(game, 25);
		waitLoaded(game);
		tick(game, 2);
	}

	static void press(Game game, int keyCode) {
		hold(game, keyCode, 1);
	}

	static void hold(Game game, int keyCode, int ticks) {
		game.keyPressed(keyCode);
		tick(game, ticks);
		game.keyReleased(keyCode);
		// One tick after the release lets the game see the key go up before the next press.
		tick(game, 1);
	}

	static int key(Game game, int gameAction) {
		return game.getKeyCode(gameAction);
	}

	/**
	 * Each tap takes two ticks: one held and one after release.
	 */
	static void press(Game game, int gameAction, int times) {
		for (int i = 0; i < times; i++)
			press(game, key(game, gameAction));
	}

	static int[] screenPixels(Game game) {
		Image image = Image.createImage(game.getWidth(), game.getHeight());
		game.paint(image.getGraphics());
		int[] pixels = new int[game.getWidth() * game.getHeight()];
		image.getRGB(pixels, 0, game.getWidth(), 0, 0, game.getWidth(), game.getHeight());
		return pixels;
	}

	/**
	 * Finds only fields declared on the object's own class, not on its superclasses.
	 */
	static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static final int UP = Canvas.UP;
	static final int DOWN = Canvas.DOWN;
	static final int LEFT = Canvas.LEFT;
	static final int RIGHT = Canvas.RIGHT;
	static final int FIRE = Canvas.FIRE;
}
