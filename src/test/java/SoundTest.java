/*
 * Checks that with sound on, a spin on machine 1 still starts. The first event passed on by the
 * sound hub is 2, 7 or 8, and the bet is charged, leaving 99.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class SoundTest {

    @Test
    public void withSoundOnASpinLeavesTheWaitThroughThePlayersEvent() throws Exception {
        // Fresh stores leave sound on by default.
        Slots slots = Phone.restartWithSession(Phone.startFresh(null), false, 1, 100, 1, new int[3], new boolean[3], 0, 0, 0);
        assertTrue(Engine.soundOn);
        Vector events = Phone.soundEvents();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.frames(3);
        int first = ((Integer) events.elementAt(0)).intValue();
        assertTrue(first == 2 || first == 7 || first == 8);
        assertTrue(Phone.getInt(slots.game, "spinState") >= 2);
        assertEquals(99, Phone.getInt(slots.game, "cash"));
        slots.quitGame();
    }
}
