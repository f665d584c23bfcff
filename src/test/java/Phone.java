import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once per test JVM in MicroEmulator's headless launcher and drives it as
 * the phone does, through MainCanvas's pointer and key handlers.
 */
final class Phone {

	static final StringBuilder screensSeen = new StringBuilder();
	static final Hit21 midlet = start();
	static final MainCanvas canvas = (MainCanvas) get(midlet, "mainCanvas");

	private static Hit21 start() {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"--resizableDevice", "640", "360", "Hit21" });
		Hit21 m = (Hit21) MIDletBridge.getCurrentMIDlet();
		// Notes each screen the menu passes through until the main menu is up.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			MenuScreen menu = m.menu;
			if (menu != null && screensSeen.indexOf("" + menu.screen) < 0) {
				screensSeen.append(menu.screen);
			}
			if (menu != null && menu.screen == 2 && menu.itemCount > 0) {
				break;
			}
			sleep(10);
		}
		return m;
	}

	static MenuScreen menu() {
		return midlet.menu;
	}

	static BlackjackGame game() {
		return midlet.game;
	}

	/** Where the 640x360 layout starts on the screen; tap() adds it. */
	static int offsetX, offsetY;

	static void tap(int x, int y) {
		canvas.pointerPressed(x + offsetX, y + offsetY);
		canvas.pointerReleased(x + offsetX, y + offsetY);
	}

	static void key(int keyCode) {
		canvas.keyPressed(keyCode);
	}

	/**
	 * Opens the menu if a game is shown, then taps the entry for this action: 0 Continue, 1 New
	 * Game, 2 Options, 3 Help, 4 About, 5 Exit.
	 */
	static void menuEntry(int action) {
		if (canvas.mode == 1) {
			home();
		}
		int row = menu().hasSavedGame ? action : action - 1;
		tap(500, (360 - menu().itemCount * 50) / 2 + row * 50 + 25);
	}

	static void home() {
		tap(600, 36);
	}

	/** From wherever the game is, back to the menu and into a new game, with no bonus column. */
	static void newGame() {
		menuEntry(1);
		// The game's thread sets the clock when it first runs.
		waitFor(() -> (Long) get(game(), "frameStart") > 0);
		set(game(), "bonusDelay", -1);
		set(game(), "bonusColumn", (byte) -1);
	}

	/** Puts these cards on top of the deck, the next one first. */
	static void deck(int... cards) {
		int dealt = (Integer) get(game(), "dealtCrds");
		int[] deck = (int[]) get(game(), "deck");
		System.arraycopy(cards, 0, deck, dealt, cards.length);
		set(game(), "nextCard", deck[dealt]);
	}

	/** Waits until a card can be dealt. */
	static void ready() {
		waitFor(() -> (Boolean) get(game(), "fire") && !(Boolean) get(game(), "moveCard") && !game().over
				&& !(Boolean) get(game(), "nextRoundPause"));
	}

	/** Waits until a card can be dealt, then taps the Hit button of that column. */
	static void deal(int column) {
		ready();
		tap(104 + column * 106 + 48, 335);
	}

	static int score() {
		return (Integer) get(game(), "scr");
	}

	static int value(int column) {
		return ((int[]) get(game(), "values"))[column];
	}

	/** Sets the game clock as if this many seconds had passed since the game started. */
	static void clock(int seconds) {
		set(game(), "savedSeconds", 0);
		set(game(), "startTime", System.currentTimeMillis() - seconds * 1000L);
	}

	/** Runs the clock out and waits for the final screen. */
	static void timeUp() {
		clock(240);
		waitFor(() -> game().finalScreen);
	}

	interface Condition {
		boolean met();
	}

	static void waitFor(Condition condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.met()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			sleep(10);
		}
	}

	/** Runs the action and returns what was printed meanwhile. */
	static String output(Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static Object get(Object owner, String name) {
		try {
			return field(owner, name).get(owner);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object owner, String name, Object value) {
		try {
			field(owner, name).set(owner, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Object owner, String name) {
		for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new IllegalArgumentException(name);
	}
}
