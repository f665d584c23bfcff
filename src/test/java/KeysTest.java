/*
 * Sends phone key codes to MainCanvas.keyPressed. On the menu it checks the start screens, cursor
 * movement with wrap-around, and Options with its Back key, which stores the settings. In a game
 * it checks column selection, dealing and the key that opens the menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The phone's keys, through MainCanvas.keyPressed. */
public class KeysTest {

	@Test
	public void menuKeys() throws Exception {
		MenuScreen menu = Phone.menu();
		menu.setState((byte) 0);
		Phone.key(-5);
		assertEquals(1, menu.screen);
		// Until the splash's sixth tick, when the game is made, keys do nothing.
		Phone.key(-7);
		assertEquals(1, menu.screen);
		// During the splash the cursor field counts ticks, so this waits until the game exists.
		Phone.waitFor(() -> menu.cursor > 5);
		Phone.key(-5);
		assertEquals(2, menu.screen);

		menu.cursor = 0;
		Phone.key(-2);
		Phone.key(56);
		assertEquals(2, menu.cursor);
		Phone.key(-1);
		Phone.key(50);
		assertEquals(0, menu.cursor);
		Phone.key(-1);
		// Up from the first entry wraps to the last, and down from the last wraps to the first.
		assertEquals(menu.itemCount - 1, menu.cursor);
		Phone.key(-2);
		assertEquals(0, menu.cursor);

		// Down to Options and open it.
		for (int i = menu.hasSavedGame ? 2 : 1; i > 0; i--) {
			Phone.key(-2);
		}
		Phone.key(53);
		assertEquals(3, menu.screen);
		Phone.key(-6);
		Phone.key(-2);
		Phone.key(-5);
		assertArrayEquals(new byte[] { 0, 0 }, Phone.midlet.setting);
		Phone.key(-7);
		assertEquals(2, menu.screen);
		assertArrayEquals(new byte[] { 0, 0 }, RecordStore.openRecordStore("SETTING", false).getRecord(1));
	}

	@Test
	public void gameKeys() {
		Phone.newGame();
		BlackjackGame game = Phone.game();
		int column = game.selHand;
		Phone.key(54);
		// Keys 54 and 52 move the selected column right and left, modulo 4.
		assertEquals((column + 1) % 4, game.selHand);
		Phone.key(52);
		assertEquals(column, game.selHand);
		// Waiting before the deck is arranged makes card 5 the one that key 53 deals.
		Phone.ready();
		Phone.deck(5);
		Phone.key(53);
		assertEquals(5, ((int[][]) Phone.get(game, "cards"))[column][0]);
		Phone.key(-7);
		assertEquals(0, Phone.canvas.mode);
		assertTrue(Phone.menu().hasSavedGame);
	}
}
