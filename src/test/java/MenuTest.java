/*
 * Checks SlotsMenu on a fresh phone using keys, taps and drags: selection moves and wraps, options
 * are kept across a restart, help topics scroll, the about dialog animates, and exit asks first
 * only when a game exists. The settings state is read by reflection through Phone. The link test
 * swaps MIDletBridge's emulator for a Proxy that records platformRequest calls and answers false,
 * true or an exception, and passes every other call to the real emulator. That emulator is put
 * back at the end of the test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class MenuTest {

    /**
     * ROW is the y of the first menu row and PITCH the spacing between rows, so a tap at ROW + n *
     * PITCH lands on row n.
     */
    private static final int ROW = 90 + 8, PITCH = 22;

    @Test
    public void navigationSkipsContinueWithoutAGameAndWraps() throws Exception {
        Slots slots = Phone.startFresh(null);
        SlotsMenu menu = (SlotsMenu) Phone.current();
        Phone.press(Phone.DOWN);
        // With no game, DOWN from entry 0 skips entry 1.
        assertEquals(2, menu.selection);
        Phone.press(Phone.UP);
        assertEquals(0, menu.selection);
        Phone.press(Phone.UP);
        // UP from the first entry wraps to the last one, 5, and DOWN from 5 wraps back to 0.
        assertEquals(5, menu.selection);
        Phone.press(Phone.DOWN);
        assertEquals(0, menu.selection);
        Phone.tap(120, ROW + PITCH);
        // A tap on the skipped entry 1 changes nothing.
        assertEquals(0, menu.selection);
        Phone.tap(120, ROW + 2 * PITCH);
        assertEquals(2, menu.selection);
        assertEquals(0, Phone.getInt(menu, "mode"));
        Phone.tap(120, ROW + 2 * PITCH);
        // The first tap on entry 2 selects it; a second tap on the selected entry opens it as mode
        // 1.
        assertEquals(1, Phone.getInt(menu, "mode"));
        slots.quitGame();
    }

    @Test
    public void optionsWrapAreKeptAndTurnOffSoundAndTips() throws Exception {
        Slots slots = Phone.startFresh(null);
        SlotsMenu menu = (SlotsMenu) Phone.current();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT1);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        int[] values = (int[]) Phone.get(menu, "optionValues");
        assertEquals(1, values[0]);
        // LEFT and RIGHT wrap each option to value 1, and FIRE leaves the screen with those values
        // kept.
        assertEquals(1, values[1]);
        Phone.press(Phone.CLEAR);
        assertEquals(0, Phone.getInt(menu, "mode"));
        assertFalse(Engine.soundOn);
        assertFalse(Engine.tipsOn);
        slots.quitGame();

        // The flags are set back to true before the restart, so finding them false proves that
        // start reloads the stored options.
        Engine.soundOn = true;
        Engine.tipsOn = true;
        slots = Phone.start(null);
        assertFalse(Engine.soundOn);
        assertFalse(Engine.tipsOn);
        Vector events = Phone.soundEvents();
        Phone.press(Phone.FIRE);
        Phone.frames(6);
        Phone.press(Phone.FIRE);
        // With tips off, confirming a new game leaves no pending tip, unlike newGame's state 1.
        assertEquals(0, Phone.getInt(slots.game, "pendingState"));
        Phone.press(Phone.FIRE);
        Phone.frames(2);
        assertEquals(2, slots.game.screenState);
        assertEquals(0, Phone.getInt(slots.game, "pendingState"));
        Phone.press(Phone.FIRE);
        assertTrue(Phone.getInt(slots.game, "spinState") >= 2);
        // With sound off the spin still starts and charges the bet, and the listener records no
        // sound events.
        assertEquals(99, Phone.getInt(slots.game, "cash"));
        assertTrue(events.isEmpty());
        slots.quitGame();
    }

    @Test
    public void helpOpensATopicThatKeysAndDragsScroll() throws Exception {
        Slots slots = Phone.startFresh(null);
        SlotsMenu menu = (SlotsMenu) Phone.current();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // DOWN twice from 0, skipping entry 1, reaches entry 3, whose list opens as mode 2.
        assertEquals(2, Phone.getInt(menu, "mode"));
        Phone.press(Phone.FIRE);
        Phone.frames(5);
        assertEquals(2, Phone.getInt(menu, "dialog"));
        assertTrue(((String[]) Phone.get(menu, "helpLines")).length > 18);
        Phone.hold(Phone.DOWN, 4);
        int page = Phone.getInt(menu, "scrollLine");
        assertTrue(page > 0);
        Phone.drag(120, 200, 150, 3);
        // Holding DOWN pages the topic. Dragging upward by 50 pixels scrolls further, and a slow
        // drag the other way returns to the top line.
        assertTrue(Phone.getInt(menu, "scrollLine") > page);
        Phone.drag(120, 150, 200, 30);
        assertEquals(0, Phone.getInt(menu, "scrollLine"));
        Phone.press(Phone.SOFT2);
        Phone.frames(6);
        assertEquals(0, Phone.getInt(menu, "state"));
        Phone.press(Phone.SOFT2);
        // The first SOFT2 closes the topic dialog and the second leaves the list.
        assertEquals(0, Phone.getInt(menu, "mode"));
        slots.quitGame();
    }

    @Test
    public void aboutOpensWithItsAnimationAndCloses() throws Exception {
        Slots slots = Phone.startFresh(null);
        SlotsMenu menu = (SlotsMenu) Phone.current();
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(1, Phone.getInt(menu, "state"));
        assertEquals(0, Phone.getInt(menu, "dialog"));
        Phone.frames(5);
        // After five frames the about dialog's animFrame is 5 while meshFrame is 4.
        assertEquals(5, Phone.getInt(menu, "animFrame"));
        assertEquals(4, Phone.getInt(menu, "meshFrame"));
        Phone.press(Phone.SOFT2);
        Phone.frames(6);
        assertEquals(0, Phone.getInt(menu, "state"));
        slots.quitGame();
    }

    @Test
    public void exitAsksFirstOnlyWithAGameInProgress() throws Exception {
        Slots slots = Phone.startFresh(null);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        // Without a game, exit stops the MIDlet at once, and loop is cleared.
        assertNull(Phone.get(slots, "loop"));

        slots = Phone.start(null);
        slots = Phone.restartWithSession(slots, false, 0, 100, 1, new int[3], new boolean[3], 0, 0, 0);
        SlotsMenu menu = (SlotsMenu) Phone.current();
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(3, Phone.getInt(menu, "dialog"));
        Phone.frames(5);
        // With a saved session, exit asks with dialog 3 first; SOFT2 cancels it and the MIDlet
        // keeps running.
        Phone.press(Phone.SOFT2);
        Phone.frames(6);
        assertEquals(0, Phone.getInt(menu, "state"));
        assertNotNull(Phone.get(slots, "loop"));
        // SOFT2 on the menu opens the same exit dialog, and SOFT1 confirms it. No quitGame follows
        // because the MIDlet has already stopped.
        Phone.press(Phone.SOFT2);
        assertEquals(3, Phone.getInt(menu, "dialog"));
        Phone.press(Phone.SOFT1);
        assertNull(Phone.get(slots, "loop"));
    }

    @Test
    public void theLinkFromTheJadCallsPlatformRequest() throws Exception {
        Slots slots = Phone.startFresh(Phone.JAD);
        SlotsMenu menu = (SlotsMenu) Phone.current();
        // Loading the JAD enables the link entry.
        assertTrue(Config.linkEnabled);
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        final Vector requests = new Vector();
        final String[] answer = {"false"};
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {MicroEmulator.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if (method.getName().equals("platformRequest")) {
                        requests.addElement(args[0]);
                        if (answer[0].equals("throw")) {
                            throw new IllegalStateException("no connection");
                        }
                        return Boolean.valueOf(answer[0]);
                    }
                    try {
                        return method.invoke(emulator, args);
                    } catch (InvocationTargetException e) {
                        // The real exception is unwrapped so that callers see what the emulator
                        // threw, not the reflection wrapper.
                        throw e.getCause();
                    }
                }
            }));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(3, menu.selection);
        Phone.press(Phone.FIRE);
        assertEquals("http://www.northwind.example/", requests.elementAt(0));
        // A false answer from platformRequest keeps the MIDlet running.
        assertNotNull(Phone.get(slots, "loop"));

        answer[0] = "throw";
        Phone.press(Phone.FIRE);
        // A thrown exception opens dialog 4 instead of stopping the MIDlet.
        assertEquals(4, Phone.getInt(menu, "dialog"));
        assertEquals(1, Phone.getInt(menu, "state"));
        Phone.frames(5);
        Phone.press(Phone.SOFT2);
        Phone.frames(6);

        answer[0] = "true";
        Phone.press(Phone.FIRE);
        assertEquals(3, requests.size());
        // A true answer means the MIDlet must exit before the request is handled, so it stops;
        // this was the third request.
        assertNull(Phone.get(slots, "loop"));
        MIDletBridge.setMicroEmulator(emulator);
    }
}
