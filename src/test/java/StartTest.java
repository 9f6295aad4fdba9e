/*
 * Checks that a fresh start opens on SlotsMenu and that Screen takes the emulator's 240x320 size.
 * It then checks text wrapping and MenuText placeholders.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsIntoTheMainMenu() throws Exception {
        Slots slots = Phone.startFresh(null);
        assertTrue(Phone.current() instanceof SlotsMenu);
        assertEquals(240, Screen.screenWidth);
        assertEquals(320, Screen.screenHeight);
        slots.quitGame();
    }

    @Test
    public void textsWrapAndFormat() throws Exception {
        Slots slots = Phone.startFresh(null);
        BitmapFont font = Engine.textFont;
        // The width fits exactly "one two". The blank line is kept as "", a word longer than the
        // width gets a line to itself, and the trailing newline adds no line.
        String[] lines = font.wrap("one two three\n\nfour supercalifragilistic\n", font.stringWidth("one two"));
        assertEquals(5, lines.length);
        assertEquals("one two", lines[0]);
        assertEquals("three", lines[1]);
        assertEquals("", lines[2]);
        assertEquals("four", lines[3]);
        assertEquals("supercalifragilistic", lines[4]);
        // "$$" yields a literal dollar sign and "$0" or "$1" the matching argument.
        assertEquals("Your Highest Winnings $25\n\nx", MenuText.format("Your Highest Winnings $$0\n\n$1", "25", "x"));
        slots.quitGame();
    }
}
