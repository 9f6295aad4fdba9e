/*
 * Checks MachineData's pay rules, holds, nudges, settle, spin and byte form against the /m0 and
 * /m1 machine files. Each machine's state is set by restore from the bytes that Phone.machineBytes
 * builds for the given stops, holds and nudge counts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules of the first machine, whose reels are in /m0/machine.txt.
 */
public class MachineDataTest {

    /**
     * restore also copies the stops into spinStops, so getSpinSymbol starts at the same rows as
     * getSymbol.
     */
    private static MachineData machine(int[] stops, boolean[] held, int top, int bottom, int extra) throws Exception {
        MachineData machine = new MachineData("/m0");
        machine.restore(Phone.machineBytes(stops, held, top, bottom, extra));
        return machine;
    }

    @Test
    public void theWinLinePaysItsFirstMatchingLineTimesTheBet() throws Exception {
        // Results are multiplier times bet: 300 at bet 3 is a multiplier of 100. The stops {0,1,0}
        // and {0,1,1} differ only on the third reel, yet they pay 2 and 4 per coin, showing that
        // the first matching line decides.
        assertEquals(300, machine(new int[] {11, 9, 10}, new boolean[3], 0, 0, 0).getPayout(3));
        assertEquals(4, machine(new int[] {0, 1, 0}, new boolean[3], 0, 0, 0).getPayout(2));
        assertEquals(8, machine(new int[] {0, 1, 1}, new boolean[3], 0, 0, 0).getPayout(2));
        assertEquals(0, machine(new int[] {0, 0, 0}, new boolean[3], 0, 0, 0).getPayout(3));
    }

    @Test
    public void holdsAndNudgesAreSpentAndExtraNudgesRefillTheCounter() throws Exception {
        // One hold, one nudge and one waiting extra nudge.
        MachineData machine = machine(new int[] {0, 0, 0}, new boolean[3], 1, 1, 1);
        machine.toggleHold(0);
        // The first hold used the only hold, so this toggle leaves reel 1 free.
        machine.toggleHold(1);
        assertTrue(machine.isHeld(0));
        assertFalse(machine.isHeld(1));
        assertEquals(0, machine.getTopNudges());
        // Releasing the held reel returns the hold to the counter.
        machine.toggleHold(0);
        assertFalse(machine.isHeld(0));
        assertEquals(1, machine.getTopNudges());

        // A nudge moves the reel one symbol down, so the row above reaches the win line.
        int above = machine.getSymbol(2, -1);
        assertTrue(machine.nudge(2));
        assertEquals(above, machine.getSymbol(2, 0));
        // The counter stays at 1 because the extra nudge refilled it (1 - 1 + 1), and the extra
        // count drops to 0.
        assertEquals(1, machine.getBottomNudges());
        assertEquals(0, machine.getExtraNudges());
        assertTrue(machine.nudge(2));
        // The second nudge took the counter to 0, so the third is refused.
        assertFalse(machine.nudge(2));
        assertEquals(0, machine.getBottomNudges());
    }

    @Test
    public void settleReleasesHoldsAndAwardsOnlyLosingResultsInFullMode() throws Exception {
        // Winning stops with all reels held: settle must release the holds and award nothing,
        // since getPayout(1) is above 0.
        MachineData win = machine(new int[] {11, 9, 10}, new boolean[] {true, true, true}, 0, 0, 0);
        MachineData standard = machine(new int[] {0, 0, 0}, new boolean[3], 0, 0, 0);
        standard.setStandard(true);
        // For its bottom count to stay 0 over 60 settles, /m1's file must mark the machine without
        // holds and nudges.
        MachineData plain = new MachineData("/m1");
        for (int i = 0; i < 60; i++) {
            win.settle();
            standard.settle();
            plain.settle();
        }
        assertFalse(win.isHeld(0));
        assertEquals(0, win.getTopNudges() + win.getBottomNudges() + standard.getTopNudges() + standard.getBottomNudges() + plain.getBottomNudges());

        MachineData lose = machine(new int[] {0, 0, 0}, new boolean[3], 0, 0, 0);
        // Each award adds 1 to 8 nudges and caps the counter at 5. Extra nudges therefore appear
        // only once the counter is full, which the checks after the loop rely on.
        for (int i = 0; i < 300 && lose.getExtraNudges() == 0; i++) {
            lose.settle();
            assertTrue(lose.getTopNudges() <= 5);
            assertTrue(lose.getBottomNudges() <= 5);
        }
        assertTrue(lose.getTopNudges() > 0);
        assertEquals(5, lose.getBottomNudges());
        assertTrue(lose.getExtraNudges() > 0);
    }

    @Test
    public void spinMovesOnlyUnheldReelsAndKeepsTheLastRowsForTheHop() throws Exception {
        // Reel 1 is held, so spin must leave its stop at 3.
        MachineData machine = machine(new int[] {3, 3, 3}, new boolean[] {false, true, false}, 0, 0, 0);
        int held = machine.getSymbol(1, 0);
        int before = machine.getSymbol(0, 0);
        machine.spin();
        assertEquals(held, machine.getSymbol(1, 0));
        // spin copies each stop into spinStops before moving it, so the old win-line symbol of
        // reel 0 is still readable.
        assertEquals(before, machine.getSpinSymbol(0, 0));
    }

    @Test
    public void stateSurvivesToByteArrayAndRestore() throws Exception {
        // Odd, differing values, so a swapped field in toByteArray or restore would show up.
        MachineData machine = machine(new int[] {4, 7, 9}, new boolean[] {true, false, true}, 2, 3, 4);
        MachineData copy = new MachineData("/m0");
        copy.restore(machine.toByteArray());
        for (int reel = 0; reel < 3; reel++) {
            assertEquals(machine.getSymbol(reel, 0), copy.getSymbol(reel, 0));
            assertEquals(machine.isHeld(reel), copy.isHeld(reel));
        }
        assertEquals(2, copy.getTopNudges());
        assertEquals(3, copy.getBottomNudges());
        assertEquals(4, copy.getExtraNudges());
    }
}
