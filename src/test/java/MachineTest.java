/*
 * Plays the Slots machine screen through Phone's key, tap and drag helpers in a headless 240x320
 * phone, and reads the game's private fields by reflection after each step. The flows covered are
 * the new-game warning, the machine chooser, loading, spins, bets, holds and nudges, the paytable
 * and info screens, and a session kept across a restart. A test starts in one of two ways. It
 * either starts fresh and goes through the menu with newGame, or it writes a session with
 * Phone.restartWithSession and enters it with resume. Steps sleep a set number of 100 ms frames so
 * animations can finish before the asserts, and every test calls quitGame before it returns.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class MachineTest {

    /**
     * Stops of the first machine that put three of symbol 5 on the win line.
     */
    private static final int[] TOP_WIN = {11, 9, 10};
    /**
     * With all three reels held, a spin keeps the TOP_WIN stops, so its outcome is fixed and the
     * win it pays can be asserted exactly.
     */
    private static final boolean[] ALL_HELD = {true, true, true};

    /**
     * Starts a new game of the first machine type from a fresh phone, leaving the intro tip open.
     */
    private static Slots newGame() throws Exception {
        Slots slots = Phone.startFresh(null);
        // FIRE on the fresh menu's first entry opens dialog 5 rather than the game; five frames
        // let the dialog finish opening before SOFT1 answers it.
        Phone.press(Phone.FIRE);
        Phone.frames(5);
        Phone.press(Phone.SOFT1);
        return slots;
    }

    /**
     * Saves a non-standard session with bet 1 for the given machine, cash, stops, holds and nudge
     * counts, then restarts. DOWN moves the menu to entry 1, which navigation skips unless a game
     * exists, and FIRE enters it, so the game lands on screenState 2.
     */
    private static Slots resume(Slots slots, int machine, int cash, int[] stops, boolean[] held, int top, int bottom, int extra) throws Exception {
        slots = Phone.restartWithSession(slots, false, machine, cash, 1, stops, held, top, bottom, extra);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        return slots;
    }

    @Test
    public void newGameWarnsFirstAndTheTypeDecidesTheMode() throws Exception {
        Slots slots = Phone.startFresh(null);
        SlotsMenu menu = (SlotsMenu) Phone.current();
        Phone.press(Phone.FIRE);
        // The first FIRE on a fresh menu shows dialog 5 instead of starting a game.
        assertEquals(5, Phone.getInt(menu, "dialog"));
        Phone.frames(5);
        Phone.press(Phone.RIGHT);
        Phone.tap(120, 160);
        Phone.press(Phone.LEFT);
        // After RIGHT, a tap at the screen centre and LEFT, FIRE confirms the dialog; the game
        // then starts in standard mode on machine 0 with screenState 0.
        Phone.press(Phone.FIRE);
        assertTrue(Engine.standardMode);
        assertSame(slots.game, Phone.current());
        assertEquals(0, slots.game.screenState);
        assertEquals(0, Phone.getInt(slots.game, "machineIndex"));
        Phone.press(Phone.SOFT2);
        Phone.frames(6);
        Phone.press(Phone.FIRE);
        Phone.frames(2);
        // In standard mode the entered machine reports isFull false; the non-standard game below
        // expects true for the same machine.
        assertFalse(Phone.machine(slots).isFull());
        Phone.press(Phone.SOFT2);
        Phone.frames(6);
        // SOFT1 opens the game menu, and UP then FIRE picks the entry that returns to the same
        // SlotsMenu instance.
        Phone.press(Phone.SOFT1);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertSame(menu, Phone.current());

        Phone.press(Phone.FIRE);
        // Now that a game exists, FIRE on the first entry opens dialog 1 before dialog 5.
        assertEquals(1, Phone.getInt(menu, "dialog"));
        Phone.frames(5);
        Phone.press(Phone.SOFT2);
        Phone.frames(6);
        // SOFT2 cancels dialog 1 and the menu's state returns to 0 with no new game.
        assertEquals(0, Phone.getInt(menu, "state"));
        Phone.press(Phone.FIRE);
        Phone.frames(5);
        Phone.press(Phone.SOFT1);
        // Answering dialog 1 with SOFT1 leads on to dialog 5, the same type choice that a fresh
        // start shows.
        assertEquals(5, Phone.getInt(menu, "dialog"));
        Phone.press(Phone.LEFT);
        Phone.frames(5);
        Phone.press(Phone.SOFT1);
        assertFalse(Engine.standardMode);
        // LEFT then SOFT1 starts the non-standard mode, in which machine 0 reports isFull true.
        assertTrue(((MachineData) ((Vector) Phone.get(slots.game, "machines")).elementAt(0)).isFull());
        slots.quitGame();
    }

    @Test
    public void chooserMovesAndItsInfoShowsTheHighlightedMachine() throws Exception {
        Slots slots = newGame();
        // pendingState 1 is the intro tip that newGame leaves open.
        assertEquals(1, Phone.getInt(slots.game, "pendingState"));
        Phone.press(Phone.SOFT2);
        Phone.frames(6);
        Phone.press(Phone.RIGHT);
        Phone.frames(10);
        // A single RIGHT from machine 0 scrolls the chooser by the full 240-pixel screen width
        // once ten frames have passed.
        assertEquals(240, Phone.getInt(slots.game, "scrollX"));
        Phone.tap(220, 160);
        Phone.tap(220, 160);
        Phone.press(Phone.RIGHT);
        assertEquals(3, Phone.getInt(slots.game, "machineIndex"));
        // Taps on the right edge step forward through the machines and taps on the left edge step
        // back; here the index goes from 3 to 2.
        Phone.tap(20, 160);
        assertEquals(2, Phone.getInt(slots.game, "machineIndex"));
        Phone.press(Phone.SOFT1);
        // SOFT1 opens a two-item menu, and its second item shows the info message for the
        // highlighted machine.
        assertEquals(2, ((Vector) Phone.get(slots.game, "menuItems")).size());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.is(slots.game, "showingMessage"));
        assertTrue(((String[]) Phone.get(slots.game, "messageLines"))[0].startsWith("Gold Rush is"));
        Phone.press(Phone.SOFT2);
        Phone.frames(6);
        assertFalse(Phone.is(slots.game, "showingMessage"));
        // The first SOFT2 closes the message after its six-frame close; the second SOFT2 leaves
        // the chooser for SlotsMenu.
        Phone.press(Phone.SOFT2);
        assertTrue(Phone.current() instanceof SlotsMenu);
        slots.quitGame();
    }

    @Test
    public void enteringLoadsThenPlaysWithTheReadyTip() throws Exception {
        Slots slots = newGame();
        Phone.press(Phone.SOFT2);
        Phone.frames(6);
        // The key is sent directly, without press's two-frame sleep, so the loop can catch the
        // brief screenState 1. It polls every 2 ms, up to 1000 times, until the state reaches 2.
        Phone.display().keyPressed(Phone.FIRE);
        boolean loading = false;
        for (int i = 0; i < 1000 && slots.game.screenState != 2; i++) {
            loading |= slots.game.screenState == 1;
            Thread.sleep(2);
        }
        assertTrue(loading);
        assertEquals(2, slots.game.screenState);
        assertEquals(2, Phone.getInt(slots.game, "pendingState"));
        // A new game begins with cash 100 and bet 1, and with the ready tip pending as state 2.
        assertEquals(100, Phone.getInt(slots.game, "cash"));
        assertEquals(1, Phone.getInt(slots.game, "bet"));
        slots.quitGame();
    }

    @Test
    public void aSpinChargesTheBetKeepsHeldReelsAndPaysTheWin() throws Exception {
        Slots slots = resume(Phone.startFresh(null), 0, 100, TOP_WIN, ALL_HELD, 0, 0, 0);
        assertEquals(2, slots.game.screenState);
        Phone.press(Phone.FIRE);
        Phone.waitForSpinState(slots, 4, 6);
        // Spin state 4 is reached with cash 199, which is 100 less the bet of 1 plus the win of
        // 100. That win is also recorded as the machine's highest.
        assertEquals(199, Phone.getInt(slots.game, "cash"));
        assertEquals(5, Phone.machine(slots).getSymbol(0, 0));
        assertEquals(100, Phone.machine(slots).getHighest());
        Phone.waitForSpinState(slots, 0, 5);
        // Once the spin settles back to state 0, the holds are cleared and displayCash has caught
        // up with cash.
        assertFalse(Phone.machine(slots).isHeld(0));
        assertEquals(199, Phone.getInt(slots.game, "displayCash"));
        slots.quitGame();
    }

    @Test
    public void betsCycleAndABetBeyondTheCashShowsTheError() throws Exception {
        // Machine 1 with only 2 in cash, so a bet of 3 is larger than the cash.
        Slots slots = resume(Phone.startFresh(null), 1, 2, new int[3], new boolean[3], 0, 0, 0);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(2, Phone.getInt(slots.game, "bet"));
        Phone.press(Phone.FIRE);
        assertEquals(3, Phone.getInt(slots.game, "bet"));
        Phone.press(Phone.FIRE);
        // From the bet control, each FIRE steps the bet 1, 2, 3 and then wraps back to 1.
        assertEquals(1, Phone.getInt(slots.game, "bet"));
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(3, Phone.getInt(slots.game, "bet"));
        // With the focus one step further right, FIRE sets bet 3, which exceeds cash 2. The error
        // shows and spinState stays 0, so no spin starts.
        assertTrue(Phone.is(slots.game, "showingError"));
        assertEquals(0, Phone.getInt(slots.game, "spinState"));
        Phone.press(Phone.SOFT1);
        Phone.frames(6);
        assertFalse(Phone.is(slots.game, "showingError"));
        // Dismissing the error leaves the cash untouched at 2.
        assertEquals(2, Phone.getInt(slots.game, "cash"));
        slots.quitGame();
    }

    @Test
    public void holdsAndNudgesAreSpentAndANudgedWinPays() throws Exception {
        // Stop 12 is one away from the winning 11, and the counters give 1 top, 2 bottom and 1
        // extra nudge.
        Slots slots = resume(Phone.startFresh(null), 0, 100, new int[] {12, 9, 10}, new boolean[3], 1, 2, 1);
        MachineData machine = Phone.machine(slots);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(machine.isHeld(0));
        // Holding reel 0 spends the single top nudge.
        assertEquals(0, machine.getTopNudges());
        Phone.press(Phone.FIRE);
        assertFalse(machine.isHeld(0));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(5, Phone.getInt(slots.game, "spinState"));
        assertEquals(2, machine.getBottomNudges());
        // The next control starts a nudge in spinState 5. It spends the extra nudge first and
        // leaves both bottom nudges.
        assertEquals(0, machine.getExtraNudges());
        Phone.waitForSpinState(slots, 4, 3);
        // The nudged reels reach the win with cash 200, that is 100 plus the 100 win. No bet is
        // taken, unlike a spin, which would give 199.
        assertEquals(200, Phone.getInt(slots.game, "cash"));
        Phone.waitForSpinState(slots, 0, 5);

        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.waitForSpinState(slots, 0, 3);
        // pendingState stays 0 after this sequence, so no tip is raised.
        assertEquals(0, Phone.getInt(slots.game, "pendingState"));
        Phone.press(Phone.FIRE);
        Phone.waitForSpinState(slots, 0, 3);
        assertEquals(0, machine.getBottomNudges());
        // After the next spin the bottom nudges are used up and pendingState 3 is pending.
        assertEquals(3, Phone.getInt(slots.game, "pendingState"));
        slots.quitGame();
    }

    @Test
    public void paytableAndInfoScrollAndClose() throws Exception {
        Slots slots = resume(Phone.startFresh(null), 0, 100, new int[3], new boolean[3], 0, 0, 0);
        Phone.press(Phone.SOFT1);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.is(slots.game, "showingPaytable"));
        Phone.press(Phone.DOWN);
        Phone.frames(30);
        // Holding DOWN clamps the paytable scroll at its lowest value, 320 - 600 = -280.
        assertEquals(320 - 600, Phone.getInt(slots.game, "paytableScroll"));
        Phone.drag(120, 100, 200, 3);
        int scroll = Phone.getInt(slots.game, "paytableScroll");
        assertTrue(scroll > 320 - 600);
        Phone.frames(2);
        // A 100-pixel downward drag scrolls back up, and the value is unchanged two frames after
        // release, so the scroll does not drift once the pointer is up.
        assertEquals(scroll, Phone.getInt(slots.game, "paytableScroll"));
        Phone.press(Phone.SOFT2);
        assertFalse(Phone.is(slots.game, "showingPaytable"));

        Phone.press(Phone.SOFT1);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        // Two DOWNs in the game menu reach the info entry, which opens a scrollable message.
        Phone.press(Phone.FIRE);
        assertTrue(Phone.is(slots.game, "showingMessage"));
        Phone.frames(5);
        Phone.hold(Phone.DOWN, 3);
        assertTrue(Phone.getInt(slots.game, "scrollLine") > 0);
        Phone.drag(120, 100, 200, 10);
        // A long downward drag returns scrollLine to 0 and clamps it there.
        assertEquals(0, Phone.getInt(slots.game, "scrollLine"));
        Phone.press(Phone.SOFT1);
        Phone.frames(6);
        assertFalse(Phone.is(slots.game, "showingMessage"));
        slots.quitGame();
    }

    @Test
    public void exitKeepsTheSessionAndTheHighestWinningsAcrossRestarts() throws Exception {
        Slots slots = resume(Phone.startFresh(null), 0, 100, TOP_WIN, ALL_HELD, 0, 0, 0);
        Phone.press(Phone.FIRE);
        Phone.waitForSpinState(slots, 0, 10);
        Phone.press(Phone.SOFT1);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        SlotsMenu menu = (SlotsMenu) Phone.current();
        Phone.press(Phone.UP);
        Phone.press(Phone.DOWN);
        // With a game in progress, UP then DOWN stops on entry 1 instead of skipping it.
        assertEquals(1, menu.selection);
        slots.quitGame();

        // start, unlike startFresh, keeps the record stores, so the highest winnings and the
        // session survive the restart.
        slots = Phone.start(null);
        assertEquals(100, ((MachineData) ((Vector) Phone.get(slots.game, "machines")).elementAt(0)).getHighest());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(2, slots.game.screenState);
        assertEquals(199, Phone.getInt(slots.game, "cash"));
        // The continued session restores the stops, so reel 2 still shows symbol 5 and cash is
        // still 199.
        assertEquals(5, Phone.machine(slots).getSymbol(2, 0));
        Phone.press(Phone.SOFT1);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.frames(5);
        Phone.press(Phone.SOFT1);
        Phone.frames(5);
        Phone.press(Phone.SOFT1);
        String[][] texts = (String[][]) Phone.get(slots.game, "machineTexts");
        assertEquals("Your Highest Winnings $100", texts[0][0]);
        // Only machine 0 has a win, so only its text opens with the highest-winnings line.
        assertFalse(texts[1][0].startsWith("Your"));
        slots.quitGame();
    }
}
