package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game canvas: it runs the current screen and the in-game menu over it, holds the keys, the
 * soft keys, the fade between states and the text line buffer, and draws the shared widgets.
 *
 * Held keys are bits: NUMk is 1 << k, FIRE 0x1000, UP 0x2000, DOWN 0x4000, LEFT 0x8000, RIGHT
 * 0x10000, CLEAR 0x80000. A soft key hands on the action code set for it, which also names its
 * label: the label of code 1 << k is string SOFT_KEY_LABELS + k.
 */
public final class Game extends Canvas {
	private static final int KEY_FIRE = 0x1000;
	private static final int KEY_UP = 0x2000;
	private static final int KEY_DOWN = 0x4000;
	private static final int KEY_LEFT = 0x8000;
	private static final int KEY_RIGHT = 0x10000;
	private static final int KEY_CLEAR = 0x80000;
	private static final int SOFT_LEFT = -6;
	private static final int SOFT_RIGHT = -7;
	private static final int CLEAR_CODE = -8;
	static final int ACTION_MENU = 64;
	/**
	 * The label of code 1 << k is string 160 + k: ACTION_MENU, 64 = 1 << 6, has label 166.
	 */
	private static final int SOFT_KEY_LABELS = 160;
	private static final int STRINGS = 1000;
	private static final int ROSTER = 1001;
	private static final int SOUND_ON = 1120;
	// Sprites every screen and the menu draw: the stat row (22) and the scroll arrows.
	private static final int[] SHARED_SPRITES = { 22, 26, 27, 29, 30 };

	public static SpriteSet sprites;
	public static final int spriteGroup = 0;
	public static SoundPlayer audio;
	public static Resources resources;
	public static FrameLoader players;
	public static Vector nameTable;
	public static Random rng;
	private static Game game;
	private static Scene scene;

	private final GameMidlet midlet;
	final MenuScreen menu;
	Screen screen;
	public final Settings settings;
	public final SaveData saveData;
	public final LockState lockState = new LockState();
	public final PixelFont textStyle;
	public final PixelFont iconFont;
	public ScoutEntry currentEntry;
	public boolean paused;
	public boolean dirty;
	public boolean busy;
	private boolean running;
	boolean gameOver;

	/**
	 * Ids in the strings resource must be numbers 0..255, the size of this table.
	 */
	private String[] strings = new String[256];
	/**
	 * 248 lines of at most 84 characters, each ended by a 0 char.
	 */
	private final char[][] lines = new char[248][85];
	public int lineCount;
	public int leftSoftKey = -1;
	public int rightSoftKey = -1;
	private int keys;
	// Keys pressed since the last tick, so a tap shorter than a tick is still handed on once.
	private int taps;
	private int softAction;

	private boolean fading;
	private int fadeLevel;
	private int fadeTarget;
	private int fadeStep;
	private long fadeTime;

	public Game(GameMidlet midlet) {
		// Set first so that Game.instance() gives this object while the rest of the constructor
		// runs.
		game = this;
		this.midlet = midlet;
		setFullScreenMode(true);
		resources = new Resources();
		rng = new Random();
		sprites = new SpriteSet();
		textStyle = new PixelFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0xFFFFFF);
		iconFont = new PixelFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0xFFCC00);
		// Needs resources, made just above.
		loadStrings();
		players = new FrameLoader();
		players.loadFrom(resources.getResource(ROSTER));
		nameTable = new Vector();
		// Entry i of nameTable is the name of roster frame i.
		for (int i = 0; i <= players.lastIndex(); i++)
			nameTable.addElement(players.getFrame(i).name());
		for (int i = 0; i < SHARED_SPRITES.length; i++)
			sprites.add(spriteGroup, SHARED_SPRITES[i]);
		settings = new Settings();
		saveData = new SaveData();
		audio = new SoundPlayer();
		audio.load(SOUND_ON, null, 2, 0, 100);
		audio.setEnabled(settings.soundEnabled);
		menu = new MenuScreen();
		String link = midlet.getAppProperty("Game-Link");
		menu.configure(link != null ? 1 : 0, link, midlet.getAppProperty("MIDlet-Version"));
		running = true;
		// running is set before the first screen starts loading, so its thread does not see
		// isAborted.
		openScreen(0, -1);
	}

	public static Game instance() {
		return game;
	}

	public static Game getInstance() {
		return game;
	}

	/**
	 * Reads the strings resource: one "id=text" a line, in UTF-8.
	 */
	private void loadStrings() {
		try {
			InputStream in = resources.getResource(STRINGS);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1)
				out.write(b);
			in.close();
			String text = new String(out.toByteArray(), "UTF-8");
			// A line without '=', or with '=' first, is skipped; split < end stops an '=' on a
			// later line from being taken. trim drops a trailing '\r'. A repeated id keeps the
			// last text.
			for (int start = 0, end; start < text.length(); start = end + 1) {
				if ((end = text.indexOf('\n', start)) < 0)
					end = text.length();
				int split = text.indexOf('=', start);
				if (split > start && split < end)
					strings[Integer.parseInt(text.substring(start, split).trim())] = text.substring(split + 1, end).trim();
			}
		} catch (IOException e) {
		}
	}

	public final String getString(int id) {
		// Ids out of range or without text give "", never null.
		return id >= 0 && id < strings.length && strings[id] != null ? strings[id] : "";
	}

	static byte[] loadRecord(String name) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			try {
				// Each store keeps a single record, id 1; a missing store or record gives null.
				return store.getRecord(1);
			} finally {
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			return null;
		}
	}

	static void storeRecord(String name, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			try {
				// The first record added to a new store gets id 1, so later writes overwrite that
				// one record. Failures are dropped.
				if (store.getNumRecords() == 0)
					store.addRecord(data, 0, data.length);
				else
					store.setRecord(1, data, 0, data.length);
			} finally {
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
		}
	}

	public static Scene newScene() {
		scene = new Scene();
		return scene;
	}

	public static SequenceAnimator getAnimator() {
		// newScene must have run first.
		return scene.animator;
	}

	public static void setBusy(boolean busy) {
		game.busy = busy;
	}

	public static boolean isRunning(Game game) {
		return game.running;
	}

	public static boolean isPaused(Game game) {
		return game.paused;
	}

	public static boolean isGameOver(Game game) {
		return game.gameOver;
	}

	public static GameMidlet getMidlet(Game game) {
		return game.midlet;
	}

	public static void setRepaintQueued(Game game, boolean queued) {
		if (queued)
			game.repaint();
	}

	/**
	 * Code 1 is the bout; every other code is the career screen, put into state value first when
	 * value is 0 or more. The screen loads on its own thread while paint shows its progress.
	 */
	public final void openScreen(int code, int value) {
		// The old screen lets go of its resources before the new one is built.
		if (screen != null)
			screen.release();
		final Screen next = code == 1 ? new BoutScreen() : new DraftScreen();
		if (value >= 0)
			next.setState(value);
		// Set before the thread starts, so paint shows the new screen's progress from the first
		// frame.
		screen = next;
		new Thread(new Runnable() {
			public void run() {
				next.loadGame();
			}
		}).start();
	}

	public final boolean isAborted() {
		return !running;
	}

	public final void quit() {
		running = false;
	}

	public final boolean hasGameInProgress() {
		return saveData.inCareer;
	}

	public final void update(long delta) {
		int down = keys | taps;
		int action = softAction;
		// Taps and the soft action are cleared every tick, so input arriving while busy is thrown
		// away, not held back.
		taps = 0;
		softAction = 0;
		// The open menu takes all input and stops the screen ticking; a screen still loading gets
		// neither.
		if (menu.running) {
			if (!busy)
				menu.handleKey(down, action);
			menu.update(delta);
		} else if (screen.done) {
			if (!busy)
				screen.handleKey(down, action);
			screen.tick(delta);
		}
		if (fading && fadeLevel < fadeTarget) {
			fadeTime += delta;
			// One level per fadeStep ms, leftover time carried: step 50 and delta 120 give two
			// levels with 20 kept. Fades only go towards higher, darker levels.
			while (fadeTime >= fadeStep && fadeLevel < fadeTarget) {
				fadeTime -= fadeStep;
				fadeLevel++;
			}
		}
	}

	protected final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		// Until loading is done, a bar 40 pixels narrower than the screen fills with progress: on
		// a 240 wide screen, 50 fills 98 pixels.
		if (!screen.done) {
			int width = getWidth() - 40;
			g.setColor(0x9F0002);
			g.drawRect(20, getHeight() >> 1, width, 8);
			g.fillRect(22, (getHeight() >> 1) + 2, (width - 3) * screen.progress / 100, 5);
		} else {
			screen.paint(g);
			if (menu.running)
				menu.render(g);
		}
		// The fade darkens fadeLevel of every 8 rows.
		if (fading) {
			g.setColor(0);
			for (int y = 0; y < getHeight(); y += 8)
				g.fillRect(0, y, getWidth(), fadeLevel);
		}
	}

	protected final void keyPressed(int keyCode) {
		// Soft keys hand on actions and set no key bits.
		if (keyCode == SOFT_LEFT)
			softKey(leftSoftKey);
		else if (keyCode == SOFT_RIGHT)
			softKey(rightSoftKey);
		else {
			int bit = keyBit(keyCode);
			keys |= bit;
			taps |= bit;
		}
	}

	protected final void keyReleased(int keyCode) {
		// Releasing clears only the held bit; a tap stays until the next tick.
		keys &= ~keyBit(keyCode);
	}

	private void softKey(int code) {
		// The menu soft key opens the menu only over a loaded, idle screen; otherwise a positive
		// code goes on as the action.
		if (code == ACTION_MENU && !menu.running && screen.done && !busy) {
			menu.setMode(0);
			menu.open();
		} else if (code > 0) {
			softAction = code;
		}
	}

	private int keyBit(int keyCode) {
		// Number keys are tested first, so KEY_NUM5 is bit 1 << 5 even where the phone also maps
		// it to a game action.
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
			return 1 << (keyCode - KEY_NUM0);
		if (keyCode == CLEAR_CODE)
			return KEY_CLEAR;
		switch (getGameAction(keyCode)) {
			case UP:
				return KEY_UP;
			case DOWN:
				return KEY_DOWN;
			case LEFT:
				return KEY_LEFT;
			case RIGHT:
				return KEY_RIGHT;
			case FIRE:
				return KEY_FIRE;
		}
		// Keys with no bit are ignored.
		return 0;
	}

	protected final void hideNotify() {
		paused = true;
		audio.pauseAll();
	}

	protected final void showNotify() {
		paused = false;
		audio.resumeAll();
	}

	/**
	 * Sets the actions of the left and right soft keys; -1 leaves a key without one.
	 */
	public final void queueCommand(int left, int right) {
		leftSoftKey = left;
		rightSoftKey = right;
	}

	/**
	 * Releases the given held key bits, so one press is handled once.
	 */
	public final void queueCommand(int mask) {
		keys &= ~mask;
	}

	public final void clearKeys() {
		clearSelection();
		resetCursor();
	}

	public final void resetCursor() {
		softAction = 0;
	}

	public final void clearSelection() {
		keys = 0;
		taps = 0;
	}

	public final void refresh() {
		repaint();
	}

	/**
	 * Starts a fade from level from to level to (8 is black), one level every step ms.
	 */
	public final void beginTransition(int from, int to, int step) {
		fadeLevel = from;
		fadeTarget = to;
		fadeStep = step;
		fadeTime = 0;
		fading = true;
		// Input stays blocked until clearPending.
		busy = true;
	}

	public final boolean hasPendingAction() {
		// True once the fade has reached its target; the caller then ends it with clearPending.
		return fading && fadeLevel >= fadeTarget;
	}

	public final void clearPending() {
		fading = false;
		busy = false;
	}

	public final void vibrate() {
		Display.getDisplay(midlet).vibrate(200);
	}

	public final void submitInput(String text) {
		try {
			midlet.platformRequest(text);
		} catch (ConnectionNotFoundException e) {
			showError(e.getMessage());
		}
	}

	public final void showError(String message) {
		// Dismissing the alert returns to this canvas.
		Display.getDisplay(midlet).setCurrent(new Alert(null, message, null, AlertType.ERROR), this);
	}

	/**
	 * Wraps text id into the line buffer, lines at most width pixels wide, breaking at spaces.
	 */
	public final void showText(int id, PixelFont font, int width) {
		String text = getString(id);
		lineCount = 0;
		int start = 0;
		while (start < text.length() && lineCount < lines.length) {
			int end = start + 1;
			int lastSpace = -1;
			// At least one character is taken even if wider than width, so the loop always moves
			// on.
			while (end < text.length() && end - start < lines[0].length - 1 && font.stringWidth(text.substring(start, end + 1)) <= width) {
				if (text.charAt(end) == ' ')
					lastSpace = end;
				end++;
			}
			// A break at the last space only when more text follows and that space is past the
			// line start; a word longer than the line is cut.
			if (end < text.length() && lastSpace > start)
				end = lastSpace;
			text.getChars(start, end, lines[lineCount], 0);
			// The longest line is 84 chars, so the terminator at index 84 fits the 85 wide row.
			lines[lineCount++][end - start] = 0;
			start = end;
			// Spaces at the break are dropped, so no line begins with one.
			while (start < text.length() && text.charAt(start) == ' ')
				start++;
		}
	}

	public final void saveText(char[][] buffer) {
		// buffer needs at least 248 rows of at least 85 chars.
		for (int i = 0; i < lines.length; i++)
			System.arraycopy(lines[i], 0, buffer[i], 0, lines[i].length);
	}

	public final void restoreText(char[][] buffer, int count) {
		for (int i = 0; i < lines.length; i++)
			System.arraycopy(buffer[i], 0, lines[i], 0, lines[i].length);
		lineCount = count;
	}

	/**
	 * Draws the wrapped lines of the line buffer, lineHeight apart from y down.
	 */
	public final void drawText(Graphics g, int textId, PixelFont font, int width, int lineHeight, int x, int y, int anchor) {
		for (int i = 0; i < lineCount; i++) {
			int length = 0;
			// Relies on the 0 terminator that showText writes.
			while (lines[i][length] != 0)
				length++;
			font.drawChars(g, lines[i], 0, length, x, y + i * lineHeight, anchor);
		}
	}

	public final void drawLabel(Graphics g, int id, PixelFont font, int x, int y, int anchor) {
		font.drawText(g, getString(id), x, y, anchor);
	}

	/**
	 * The selection bar, width wide; frame 1 is the dimmer one.
	 */
	public final void drawSprite(Graphics g, int x, int y, int width, int frame) {
		g.setColor(frame == 0 ? 0x9F0002 : 0x503030);
		g.fillRect(x, y, width, textStyle.lineHeight);
	}

	/**
	 * Style 0 is a dialog: its titleId names an icon, which has no art, so only other styles show
	 * a title.
	 */
	public final void drawWindow(Graphics g, int style, int x, int y, int width, int height, int titleId) {
		g.setColor(0x200808);
		g.fillRect(x, y, width, height);
		g.setColor(0x9F0002);
		g.drawRect(x, y, width - 1, height - 1);
		if (titleId >= 0 && style != 0)
			drawLabel(g, titleId, iconFont, x + (width >> 1), y + 2, Graphics.TOP | Graphics.HCENTER);
	}

	public final void drawMenu(Graphics g, int style, int width, int titleId, int[] items, int selected, int textId) {
		String[] labels = null;
		if (items != null) {
			labels = new String[items.length];
			for (int i = 0; i < items.length; i++)
				labels[i] = getString(items[i]);
		}
		drawMenu(g, style, width, titleId, labels, selected, textId);
	}

	/**
	 * A centred window: its title, then the items with the selected one on the bar, or without
	 * items the wrapped text of the line buffer.
	 */
	public final void drawMenu(Graphics g, int style, int width, int titleId, String[] items, int selected, int textId) {
		int rowHeight = textStyle.lineHeight + 2;
		// With lineHeight 12, a 16 high title font and 3 items: top 22, height 22 + 3 * 14 + 6 =
		// 70.
		int top = titleId >= 0 && style != 0 ? iconFont.lineHeight + 6 : 6;
		int height = top + (items != null ? items.length : lineCount) * rowHeight + 6;
		// A window wider or taller than the screen gets a negative x or y.
		int x = (getWidth() - width) >> 1;
		int y = (getHeight() - height) >> 1;
		drawWindow(g, style, x, y, width, height, titleId);
		if (items == null) {
			drawText(g, textId, textStyle, width, rowHeight, getWidth() >> 1, y + top, Graphics.TOP | Graphics.HCENTER);
			return;
		}
		for (int i = 0; i < items.length; i++) {
			if (i == selected)
				drawSprite(g, x + 4, y + top + i * rowHeight, width - 8, 0);
			textStyle.drawText(g, items[i], getWidth() >> 1, y + top + i * rowHeight, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * The labels of the two soft keys' actions.
	 */
	public final void drawOverlay(Graphics g) {
		if (leftSoftKey > 0)
			drawLabel(g, softKeyLabel(leftSoftKey), textStyle, 2, getHeight() - 1, Graphics.BOTTOM | Graphics.LEFT);
		if (rightSoftKey > 0)
			drawLabel(g, softKeyLabel(rightSoftKey), textStyle, getWidth() - 2, getHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
	}

	private static int softKeyLabel(int code) {
		int bit = 0;
		// The smallest bit with 1 << bit at least code; a code that is not a power of two rounds
		// up, so 5 gives bit 3.
		while ((1 << bit) < code)
			bit++;
		return SOFT_KEY_LABELS + bit;
	}
}
