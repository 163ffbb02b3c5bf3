package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The start: creates the Game once, shows it and ticks it on a Timer every TICK ms.
 */
public final class GameMidlet extends MIDlet {
	private static final long TICK = 40L;
	Game game;
	Timer timer;

	protected void startApp() {
		// startApp runs again after a pause; later calls only resume the running Game.
		if (game != null) {
			game.showNotify();
			return;
		}
		game = new Game(this);
		Display.getDisplay(this).setCurrent(game);
		timer = new Timer();
		timer.schedule(new GameTimerTask(game), 0L, TICK);
	}

	protected void pauseApp() {
		game.hideNotify();
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		game.gameOver = true;
		game.settings.save();
		// Unsaved game changes force the career to be stored.
		if (game.dirty)
			game.saveData.dirty = true;
		game.saveData.apply();
		// Settings and career are stored before the timer stops and the MIDlet reports itself
		// destroyed.
		timer.cancel();
		notifyDestroyed();
	}
}
