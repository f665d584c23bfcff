/*
 * Drives the one running MIDlet through Phone's taps and keys, first checking its menu, pause,
 * end-of-game, options, help and layout paths, then the scoring rules on decks arranged with
 * Phone.deck. Every test shares that MIDlet, so each one starts where the last one stopped.
 * Phone.newGame opens a fresh game from any state, and tests that change the layout or settings
 * put them back before they end.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The MIDlet's jobs by touch, and the scoring rules on arranged decks. */
public class GameTest {

	@Test
	public void startShowsLogoThenSplashThenMenu() {
		// screensSeen records each menu screen number once, in the order it first appeared during
		// start-up, so "012" means screens 0, 1 and 2 came in that order.
		assertEquals("012", Phone.screensSeen.toString());
		assertSame(Phone.canvas, Display.getDisplay(Phone.midlet).getCurrent());
		// The game is made during the splash, so the menu can pause it.
		assertSame(Phone.game(), Phone.canvas.game);
	}

	@Test
	public void newGameFromMenuAndHitDealsIntoColumn() {
		Phone.newGame();
		assertEquals(1, Phone.canvas.mode);
		// Card 5 goes on top, so it is the one the Hit tap deals into column 2, and it counts 6
		// there.
		Phone.deck(5);
		Phone.deal(2);
		assertEquals(2, Phone.game().selHand);
		assertEquals(5, ((int[][]) Phone.get(Phone.game(), "cards"))[2][0]);
		assertEquals(6, Phone.value(2));
	}

	@Test
	public void homePausesIntoMenuAndContinueResumesClock() {
		Phone.newGame();
		Phone.clock(100);
		Phone.waitFor(() -> (Integer) Phone.get(Phone.game(), "seconds") == 100);
		// With the clock held at 100 seconds, the 1.2 s sleep would reach 101 if Home did not
		// pause it, and the menu has 6 entries because Continue is added for the saved game.
		Phone.home();
		assertEquals(0, Phone.canvas.mode);
		assertEquals(6, Phone.menu().itemCount);
		Phone.sleep(1200);
		assertEquals(100, Phone.get(Phone.game(), "seconds"));
		Phone.menuEntry(0);
		assertEquals(1, Phone.canvas.mode);
		// 300 ms is too short for the next second, so 100 here shows the clock resumed from its
		// held value rather than from wall time.
		Phone.sleep(300);
		assertEquals(100, Phone.get(Phone.game(), "seconds"));
		Phone.waitFor(() -> (Integer) Phone.get(Phone.game(), "seconds") == 101);
	}

	@Test
	public void hiddenCanvasPausesIntoMenu() {
		Phone.newGame();
		Phone.canvas.hideNotify();
		assertEquals(0, Phone.canvas.mode);
		assertTrue(Phone.menu().hasSavedGame);
		assertEquals(6, Phone.menu().itemCount);
		assertTrue((Boolean) Phone.get(Phone.game(), "isPaused"));
	}

	@Test
	public void timeUpOffersPlayAgainAndMenu() {
		Phone.newGame();
		Phone.timeUp();
		// On the final screen, the tap at y 225 plays again and the tap at y 295 goes to the menu.
		Phone.tap(320, 225);
		assertFalse(Phone.game().finalScreen);
		assertFalse((Boolean) Phone.get(Phone.game(), "gameOver"));
		assertEquals(1, Phone.canvas.mode);
		Phone.timeUp();
		Phone.tap(320, 295);
		assertEquals(0, Phone.canvas.mode);
		assertEquals(2, Phone.menu().screen);
		// The menu has 5 entries, not 6, because a finished game leaves nothing to continue.
		assertEquals(5, Phone.menu().itemCount);
	}

	@Test
	public void optionsToggleAndBackStoresSettings() throws Exception {
		Phone.menuEntry(2);
		assertEquals(3, Phone.menu().screen);
		// These taps hit rows 0 and 1 of Options, which are 70 pixels apart.
		Phone.tap(320, 165);
		Phone.tap(320, 235);
		assertArrayEquals(new byte[] { 0, 0 }, Phone.midlet.setting);
		Phone.tap(600, 40);
		assertEquals(2, Phone.menu().screen);
		RecordStore store = RecordStore.openRecordStore("SETTING", false);
		assertArrayEquals(new byte[] { 0, 0 }, store.getRecord(1));
		Phone.midlet.setting = new byte[] { 1, 1 };
		// getSettings reloads the record written by Back, so it replaces the {1, 1} set in memory.
		Phone.midlet.getSettings();
		assertArrayEquals(new byte[] { 0, 0 }, Phone.midlet.setting);
		// Stores {1, 1} in memory and in the record store, so the tests after this one find that
		// value in both.
		Phone.midlet.setting = new byte[] { 1, 1 };
		Phone.midlet.setSettings();
	}

	@Test
	public void helpAndAboutOpenAndBackReturns() {
		Phone.menuEntry(3);
		assertEquals(4, Phone.menu().screen);
		Phone.tap(600, 40);
		assertEquals(2, Phone.menu().screen);
		Phone.menuEntry(4);
		assertEquals(5, Phone.menu().screen);
		Phone.tap(600, 40);
		assertEquals(2, Phone.menu().screen);
	}

	/** Where the menu, the game and Phone.tap() put the 640x360 layout on the screen. */
	private static void layoutAt(int x, int y) {
		// All three offsets move together, so the drawing, the hit tests and the taps agree. At
		// (80, 60), Phone.tap(600, 40) presses at (680, 100).
		Phone.menu().offsetX = Phone.game().widthOffset = Phone.offsetX = x;
		Phone.menu().offsetY = Phone.game().heightOffset = Phone.offsetY = y;
	}

	@Test
	public void touchOnALargerScreenHitsWhatIsDrawn() {
		// On an 800x480 screen the layout is drawn 80 and 60 pixels in.
		layoutAt(80, 60);
		try {
			Phone.menuEntry(3);
			assertEquals(4, Phone.menu().screen);
			Phone.tap(600, 40);
			assertEquals(2, Phone.menu().screen);
			Phone.newGame();
			Phone.deck(5);
			Phone.deal(2);
			assertEquals(5, ((int[][]) Phone.get(Phone.game(), "cards"))[2][0]);
			Phone.home();
			assertEquals(0, Phone.canvas.mode);
		} finally {
			// Resetting in finally keeps a failed assertion from shifting every tap in the tests
			// that follow.
			layoutAt(0, 0);
		}
	}

	@Test
	public void columnOf21AndThe21CardAndFiveCardsScoreWithRisingMultiplier() {
		Phone.newGame();
		// 10 and ace make 21: 15 points at multiplier 1.
		Phone.deck(9, 0, 52, 1, 14, 27, 40, 2);
		Phone.deal(0);
		Phone.deal(0);
		assertEquals(21, Phone.value(0));
		assertEquals(15, Phone.score());
		assertEquals(2, Phone.get(Phone.game(), "multiplier"));
		// The 21 card wins at once: 15 at multiplier 2.
		Phone.deal(1);
		assertEquals(45, Phone.score());
		assertEquals(3, Phone.get(Phone.game(), "multiplier"));
		// Five cards under 21 (2, 2, 2, 2, 3): 20 at multiplier 3.
		for (int i = 0; i < 5; i++) {
			Phone.deal(3);
		}
		assertEquals(11, Phone.value(3));
		// The score runs 0 + 15 = 15, then 15 + 30 = 45, then 45 + 60 = 105.
		assertEquals(105, Phone.score());
		assertEquals(4, Phone.get(Phone.game(), "multiplier"));
	}

	@Test
	public void bustTakesOvershootOffNotBelowZeroAndResetsMultiplier() {
		Phone.newGame();
		// King, queen, jack: 30 busts by 9 from a score of 0.
		Phone.deck(12, 11, 10, 9, 0, 25, 24, 23);
		Phone.deal(0);
		Phone.deal(0);
		Phone.deal(0);
		assertEquals(0, Phone.score());
		Phone.deal(1);
		Phone.deal(1);
		assertEquals(15, Phone.score());
		assertEquals(2, Phone.get(Phone.game(), "multiplier"));
		// The second bust goes over 21 by 9 as well, so the score drops from 15 to 6 and the
		// multiplier goes back to 1.
		Phone.deal(2);
		Phone.deal(2);
		Phone.deal(2);
		assertEquals(6, Phone.score());
		assertEquals(1, Phone.get(Phone.game(), "multiplier"));
	}

	@Test
	public void acesCountAsOneOver21() {
		Phone.newGame();
		Phone.deck(0, 13, 12);
		Phone.deal(1);
		Phone.deal(1);
		assertEquals(12, Phone.value(1));
		Phone.deal(1);
		// A third card that would make 22 with an ace as 11 gives 12 instead, with both aces
		// counted as 1. No column reached 21, so the score stays 0.
		assertEquals(12, Phone.value(1));
		assertEquals(0, Phone.score());
	}

	@Test
	public void bonusColumnAddsExtraPoints() {
		Phone.newGame();
		Phone.set(Phone.game(), "bonusColumn", (byte) 2);
		Phone.deck(52, 9, 0);
		Phone.deal(2);
		// At multiplier 1, the 21 card in the bonus column gives 30, where in a plain column it
		// gives 15. Column 0's 21 then adds 15 × 2 = 30 more.
		assertEquals(30, Phone.score());
		Phone.deal(0);
		Phone.deal(0);
		assertEquals(60, Phone.score());
	}

	@Test
	public void newRoundWithFreshDeckAfter52Cards() {
		Phone.newGame();
		int[] sorted = new int[53];
		for (int i = 0; i < 53; i++) {
			sorted[i] = i;
		}
		// A 53-entry deck sorted 0 to 52 with 51 cards dealt leaves one card to go, so the deal
		// below finishes the round.
		Phone.set(Phone.game(), "deck", sorted.clone());
		Phone.set(Phone.game(), "dealtCrds", 51);
		Phone.deck(1);
		Phone.deal(0);
		Phone.waitFor(() -> (Integer) Phone.get(Phone.game(), "round") == 2);
		assertEquals(0, Phone.get(Phone.game(), "dealtCrds"));
		int[] deck = ((int[]) Phone.get(Phone.game(), "deck")).clone();
		assertNotEquals(Arrays.toString(sorted), Arrays.toString(deck));
		Arrays.sort(deck);
		// The deck is in a new order but still holds each of the 53 cards exactly once.
		assertArrayEquals(sorted, deck);
		assertEquals(-1, ((int[]) Phone.get(Phone.game(), "count"))[0]);
		// Dealing resumes when the next-round screen ends.
		Phone.waitFor(() -> (Boolean) Phone.get(Phone.game(), "fire"));
		assertFalse((Boolean) Phone.get(Phone.game(), "nextRoundPause"));
	}
}
