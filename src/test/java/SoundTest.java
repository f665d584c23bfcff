/*
 * Checks sound and vibration from the lines that the audio mixer and the vibrator class print,
 * captured with Phone.output. Each test flips its setting off through Options and flips it back on
 * before it ends.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Sound and vibration, each with its setting on and off. */
public class SoundTest {

	/** Switches Sound (row 0) or Vibration (row 1) in Options and goes Back, which stores it. */
	private static void toggleSetting(int row) {
		Phone.menuEntry(2);
		Phone.tap(320, 165 + row * 70);
		Phone.tap(600, 40);
	}

	@Test
	public void soundOnMakesPlayersAndADealStartsOneSoundOffMakesNone() {
		// Three players exist before any setting is changed.
		Object[] players = (Object[]) Phone.get(Phone.game(), "sound");
		for (int i = 0; i < 3; i++) {
			assertNotNull(players[i]);
		}
		Phone.newGame();
		Phone.deck(4);
		String out = Phone.output(() -> Phone.deal(0));
		// A deal starts one clip, which prints this line, and it raises no error from playMusic.
		assertTrue(out, out.contains("[audio stand-in] clip started"));
		assertFalse(out, out.contains("Exception at playMusic"));

		toggleSetting(0);
		Phone.newGame();
		Phone.set(Phone.game(), "sound", null);
		Phone.deck(4);
		out = Phone.output(() -> Phone.deal(1));
		assertFalse(out, out.contains("[audio stand-in]"));
		// With sound off, the deal leaves an array of four empty slots in place of players.
		assertArrayEquals(new Object[4], (Object[]) Phone.get(Phone.game(), "sound"));
		toggleSetting(0);
	}

	@Test
	public void winVibratesOnlyWithVibrationOn() {
		Phone.newGame();
		Phone.deck(52);
		String out = Phone.output(() -> Phone.deal(0));
		// Card 52 wins the column at once, and the win vibrates with these arguments.
		assertTrue(out, out.contains("startVibra(50, 1000)"));

		toggleSetting(1);
		Phone.newGame();
		Phone.deck(52);
		out = Phone.output(() -> Phone.deal(1));
		assertFalse(out, out.contains("startVibra"));
		toggleSetting(1);
	}
}
