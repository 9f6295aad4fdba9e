import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Slots in MicroEmulator's headless phone and works its keys and screen as a player does.
 */
public class Phone {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7, CLEAR = -8;
    /**
     * The project's .jad, which names the link.
     */
    public static final String JAD = "src/main/jad/slots.jad";

    /**
     * Starts the MIDlet with the record stores that the last run left.
     */
    public static Slots start(String jad) throws Exception {
        String[] args = {"--resizableDevice", "240", "320", "--appclassloader", "system", "--rms", "file", "Slots"};
        if (jad != null) {
            args = new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "--rms", "file", "--propertiesjad", jad, "Slots"};
        }
        Headless.main(args);
        for (int i = 0; i < 100 && !(current() instanceof SlotsMenu); i++) {
            Thread.sleep(50);
        }
        return (Slots) MIDletBridge.getCurrentMIDlet();
    }

    /**
     * Starts the MIDlet with no record stores: no settings, session or highest winnings.
     */
    public static Slots startFresh(String jad) throws Exception {
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        return start(jad);
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }

    /**
     * A machine's state as MachineData.restore reads it: its stops, holds and counters.
     */
    public static byte[] machineBytes(int[] stops, boolean[] held, int top, int bottom, int extra) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < 3; i++) {
            out.writeInt(stops[i]);
            out.writeBoolean(held[i]);
        }
        out.writeInt(top);
        out.writeInt(bottom);
        out.writeInt(extra);
        return bytes.toByteArray();
    }

    /**
     * Quits, saves a session as the game does (mode, machine, cash, bet, sessionWon, then the
     * machine's state) and starts again.
     */
    public static Slots restartWithSession(Slots slots, boolean standard, int machine, int cash, int bet,
            int[] stops, boolean[] held, int top, int bottom, int extra) throws Exception {
        byte[] machineBytes = machineBytes(stops, held, top, bottom, extra);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBoolean(standard);
        out.writeInt(machine);
        out.writeInt(cash);
        out.writeInt(bet);
        out.writeInt(0);
        out.writeInt(machineBytes.length);
        out.write(machineBytes);
        Storage.save(bytes.toByteArray(), "session_data");
        slots.quitGame();
        return start(null);
    }

    /**
     * Collects the sound events that Engine.soundHub hands on from now.
     */
    public static Vector soundEvents() {
        final Vector events = new Vector();
        Engine.soundHub.addListener(new Navigator() {
            public void onSoundEvent(SoundManager source, int event) {
                events.addElement(new Integer(event));
            }
        });
        return events;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        try {
            return display().getCurrent();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void press(int keyCode) throws Exception {
        DisplayAccess display = display();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        frames(2);
        paint();
    }

    /**
     * Paints the current screen on the phone's event thread, as the phone does, and fails with
     * what the paint throws. The headless phone paints nothing itself.
     */
    public static void paint() throws Exception {
        final Displayable screen = current();
        if (!(screen instanceof Screen)) {
            return;
        }
        final Throwable[] error = {null};
        final boolean[] done = {false};
        final Image image = Image.createImage(240, 320);
        display().getDisplay().callSerially(new Runnable() {
            public void run() {
                try {
                    ((Screen) screen).paint(image.getGraphics());
                } catch (Throwable e) {
                    error[0] = e;
                }
                synchronized (done) {
                    done[0] = true;
                    done.notify();
                }
            }
        });
        synchronized (done) {
            for (int i = 0; i < 20 && !done[0]; i++) {
                done.wait(100);
            }
        }
        if (error[0] != null) {
            throw new AssertionError(error[0]);
        }
    }

    /**
     * Holds a key down for some frames.
     */
    public static void hold(int keyCode, int frames) throws Exception {
        display().keyPressed(keyCode);
        frames(frames);
        display().keyReleased(keyCode);
        frames(1);
    }

    public static void tap(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        frames(2);
        paint();
    }

    public static void drag(int x, int fromY, int toY, int frames) throws InterruptedException {
        display().pointerPressed(x, fromY);
        display().pointerDragged(x, toY);
        frames(frames);
        display().pointerReleased(x, toY);
        frames(1);
    }

    public static void frames(int n) throws InterruptedException {
        Thread.sleep(100 * n);
    }

    public static Object get(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    public static int getInt(Object target, String name) throws Exception {
        return ((Integer) get(target, name)).intValue();
    }

    public static boolean is(Object target, String name) throws Exception {
        return ((Boolean) get(target, name)).booleanValue();
    }

    public static MachineData machine(Slots slots) throws Exception {
        return (MachineData) get(slots.game, "currentMachine");
    }

    /**
     * Waits up to seconds for the machine screen's spinState to become state.
     */
    public static void waitForSpinState(Slots slots, int state, int seconds) throws Exception {
        for (int i = 0; i < seconds * 20 && getInt(slots.game, "spinState") != state; i++) {
            Thread.sleep(50);
        }
    }
}
