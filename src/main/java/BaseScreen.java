/*
 * Adapts Screen's callbacks to a second set of abstract handlers. Paint goes to drawScreen, tick
 * goes to update, and the key and pointer events go to the handle methods with their arguments
 * unchanged. A subclass writes only the draw, update and handle methods.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Screen under the menu's names.
 */
public abstract class BaseScreen extends Screen {

    public abstract void drawScreen(Graphics g, int screenW, int screenH);

    public abstract void update(int step);

    public abstract void handleKeyPress(int keyCode, int ev, int softkey);

    public abstract void handleKeyRelease(int keyCode, int ev, int softkey);

    public abstract void handlePointerPress(int x, int y);

    public abstract void handlePointerRelease(int x, int y);

    public void paint(Graphics g, int width, int height) {
        drawScreen(g, width, height);
    }

    public void tick(int ticks) {
        update(ticks);
    }

    public void keyPressed(int keyCode, int gameAction, int softKey) {
        handleKeyPress(keyCode, gameAction, softKey);
    }

    public void keyReleased(int keyCode, int gameAction, int softKey) {
        handleKeyRelease(keyCode, gameAction, softKey);
    }

    /**
     * Pointer events come straight from Canvas rather than through Screen's soft key mapping, so
     * they carry only coordinates.
     */
    protected void pointerPressed(int x, int y) {
        handlePointerPress(x, y);
    }

    protected void pointerReleased(int x, int y) {
        handlePointerRelease(x, y);
    }
}
