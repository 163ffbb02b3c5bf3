// Stand-in for the bout (screen code 1), which this project does not hold: it shows the player
// against the chosen opponent and lets the user pick the result with the soft keys.
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BoutScreen extends Screen {
	static final int ACTION_WIN = 2048;
	static final int ACTION_LOSS = 4096;

	public final void loadGame() {
		progress = 100;
		Game.instance().queueCommand(ACTION_WIN, ACTION_LOSS);
		active = true;
		done = true;
	}

	public final void resume() {
	}

	public final void release() {
		active = false;
	}

	public final void tick(long elapsed) {
	}

	public final void paint(Graphics g) {
		Game game = Game.instance();
		int x = game.getWidth() >> 1;
		game.textStyle.drawText(g, game.saveData.getPlayer().name(), x, 60, Graphics.TOP | Graphics.HCENTER);
		game.textStyle.drawText(g, "-", x, 80, Graphics.TOP | Graphics.HCENTER);
		game.textStyle.drawText(g, game.currentEntry.record.name(), x, 100, Graphics.TOP | Graphics.HCENTER);
		game.drawOverlay(g);
	}

	/**
	 * Records the result: a win pays the opponent's purse and takes its place on the ladder. Then
	 * the career screen opens its training.
	 */
	public final void handleKey(int down, int key) {
		if (key != ACTION_WIN && key != ACTION_LOSS)
			return;
		Game game = Game.instance();
		SaveData save = game.saveData;
		save.games++;
		if (key == ACTION_WIN) {
			save.winCount++;
			save.cash += game.currentEntry.cost;
			save.rank = game.currentEntry.slot;
		} else {
			save.lossCount++;
		}
		save.taken |= 1 << save.selectedIndex;
		save.hasBudget = true;
		save.dirty = true;
		save.apply();
		game.openScreen(0, 7);
	}

	public final void setState(int newState) {
		state = newState;
	}
}
