import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit ends the MIDlet, so it has a test JVM of its own. */
public class ExitTest {

	@Test
	public void exitFromMenuEndsMidlet() {
		Phone.menuEntry(5);
		assertNull(Phone.midlet.menu);
		assertNull(Phone.midlet.game);
		assertNull(MIDletBridge.getMIDletContext(Phone.midlet));
		assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
