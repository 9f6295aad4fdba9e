import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Slots in MicroEmulator's headless phone and works its keys and screen as a player does.
 */
public class Phone {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7, CLEAR = -8;

    public static Slots start(String jad) throws Exception {
        String[] args = jad == null
            ? new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "--rms", "file", "Slots"}
            : new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "--rms", "file", "--propertiesjad", jad, "Slots"};
        Headless.main(args);
        for (int i = 0; i < 100 && !(current() instanceof SlotsMenu); i++) {
            Thread.sleep(50);
        }
        return (Slots) MIDletBridge.getCurrentMIDlet();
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

    public static void press(int keyCode) throws InterruptedException {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        frames(2);
    }

    public static void tap(int x, int y) throws InterruptedException {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        frames(2);
    }

    public static void frames(int n) throws InterruptedException {
        Thread.sleep(70 * n);
    }

    public static Object get(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    public static int getInt(Object target, String name) throws Exception {
        return ((Integer) get(target, name)).intValue();
    }
}
