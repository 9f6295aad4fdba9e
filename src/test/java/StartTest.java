import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsIntoTheMainMenu() throws Exception {
        Slots slots = Phone.start(null);
        assertTrue(Phone.current() instanceof SlotsMenu);
        assertEquals(240, Screen.screenWidth);
        assertEquals(320, Screen.screenHeight);
        slots.quitGame();
    }
}
