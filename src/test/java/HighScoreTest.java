/*
 * Ends games with chosen scores and checks the outcome. A score above the fifth table entry opens
 * the MIDlet's text box before the menu, while a lower score goes straight to the menu. The table
 * in the STARSCORE record store keeps five entries in falling order. stored() reads records 1 to
 * 5, each written as an int followed by a UTF string.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** High-score entry after a game, and the table's rules. */
public class HighScoreTest {

	private static final Display display = Display.getDisplay(Phone.midlet);

	/** Ends a game with this score and taps Menu on the final screen. */
	private static void endGameAndTapMenu(int score) {
		Phone.newGame();
		// The score is written straight into the game before time runs out, so no cards need
		// dealing.
		Phone.set(Phone.game(), "scr", score);
		Phone.timeUp();
		Phone.tap(320, 295);
	}

	private static String[] stored() throws Exception {
		RecordStore store = RecordStore.openRecordStore("STARSCORE", false);
		String[] entries = new String[5];
		for (int i = 0; i < 5; i++) {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(i + 1)));
			entries[i] = in.readInt() + " " + in.readUTF();
		}
		store.closeRecordStore();
		return entries;
	}

	private static void showsMenuWithoutContinue() {
		Phone.waitFor(() -> display.getCurrent() == Phone.canvas);
		assertEquals(0, Phone.canvas.mode);
		assertEquals(2, Phone.menu().screen);
		// A finished game leaves no Continue entry.
		assertFalse(Phone.menu().hasSavedGame);
	}

	@Test
	public void qualifyingScoreAsksForNameAndStoresIt() throws Exception {
		endGameAndTapMenu(120);
		Phone.waitFor(() -> display.getCurrent() == Phone.midlet.textbox && Phone.canvas.mode == 0);
		String[] before = stored();
		Phone.midlet.textbox.setString("");
		Phone.midlet.commandAction(Phone.midlet.ok, Phone.midlet.textbox);
		Phone.sleep(200);
		// An empty name with OK keeps the text box up and writes nothing.
		assertSame(Phone.midlet.textbox, display.getCurrent());
		assertArrayEquals(before, stored());

		Phone.midlet.textbox.setString("Ann");
		Phone.midlet.commandAction(Phone.midlet.ok, Phone.midlet.textbox);
		showsMenuWithoutContinue();
		assertEquals("120 Ann", stored()[0]);
		// Clearing the scores in memory shows that getHighScores reads "Ann" back from the store.
		Phone.midlet.scores = new int[5];
		Phone.midlet.getHighScores();
		assertEquals(120, Phone.midlet.scores[0]);
		assertEquals("Ann", Phone.midlet.names[0]);
	}

	@Test
	public void cancelStoresNothingAndLowScoreGoesStraightToMenu() throws Exception {
		String[] before = stored();
		// One point above the fifth score is just enough to be asked for a name.
		endGameAndTapMenu(Phone.midlet.scores[4] + 1);
		Phone.waitFor(() -> display.getCurrent() == Phone.midlet.textbox && Phone.canvas.mode == 0);
		Phone.midlet.commandAction(Phone.midlet.cancel, Phone.midlet.textbox);
		showsMenuWithoutContinue();
		assertArrayEquals(before, stored());

		endGameAndTapMenu(Phone.midlet.scores[4]);
		// A score equal to the fifth does not qualify, so no text box is made.
		assertNull(Phone.midlet.textbox);
		showsMenuWithoutContinue();
		assertArrayEquals(before, stored());
	}

	@Test
	public void tableRules() throws Exception {
		Hit21 midlet = Phone.midlet;
		midlet.scores = new int[] { 50, 40, 30, 20, 10 };
		midlet.names = new String[] { "a", "b", "c", "d", "e" };
		midlet.score = 35;
		midlet.name = "x";
		midlet.sort();
		// 35 goes between 40 and 30, and the lowest entry, "e", falls off.
		assertArrayEquals(new int[] { 50, 40, 35, 30, 20 }, midlet.scores);
		assertArrayEquals(new String[] { "a", "b", "x", "c", "d" }, midlet.names);
		// A tie with the fifth does not enter.
		midlet.score = 20;
		midlet.name = "y";
		midlet.sort();
		assertArrayEquals(new String[] { "a", "b", "x", "c", "d" }, midlet.names);

		midlet.setHighScore();
		// Record 3 holds the third entry, at index 2.
		assertEquals("35 x", stored()[2]);
		midlet.resetHighScore();
		for (String entry : stored()) {
			assertEquals("0 None", entry);
		}
		assertArrayEquals(new int[5], midlet.scores);
	}
}
