/*
 * Makes every screen full-screen, records its size in static fields that the drawing code reads,
 * and turns Canvas's one-argument paint and key callbacks into the four-argument abstract ones.
 * Each key event is passed on with its derived game action and soft key number.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A full-screen canvas. The device's paint and key events are handed on with the screen size, the
 * game action and the soft key: 1 left, 2 right, 3 clear, else 0.
 */
public abstract class Screen extends Canvas {

    /**
     * Static and shared, so the last Screen constructed sets the size that every screen reads.
     */
    public static int screenWidth;
    public static int screenHeight;

    public Screen() {
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    public abstract void paint(Graphics g, int width, int height);

    public abstract void tick(int ticks);

    public abstract void keyPressed(int keyCode, int gameAction, int softKey);

    public abstract void keyReleased(int keyCode, int gameAction, int softKey);

    protected void paint(Graphics g) {
        paint(g, getWidth(), getHeight());
    }

    protected void keyPressed(int keyCode) {
        keyPressed(keyCode, gameAction(keyCode), softKey(keyCode));
    }

    protected void keyReleased(int keyCode) {
        keyReleased(keyCode, gameAction(keyCode), softKey(keyCode));
    }

    private int softKey(int keyCode) {
        if (keyCode == -6) {
            return 1;
        } else if (keyCode == -7) {
            return 2;
        } else if (keyCode == -8) {
            return 3;
        }
        return 0;
    }

    private int gameAction(int keyCode) {
        // A soft key reports game action 0, so it is never also read as a direction or fire.
        if (softKey(keyCode) != 0) {
            return 0;
        }
        // getGameAction throws IllegalArgumentException for a code that is not a valid key, and
        // that case is mapped to 0.
        try {
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
