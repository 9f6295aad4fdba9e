import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The framed box of dialogs, panels and messages.
 */
public class Draw {

    public static void box(Graphics g, int x, int y, int w, int h) {
        box(g, x, y, w, h, Graphics.TOP | Graphics.LEFT, null, null);
    }

    public static void drawPanel(Graphics g, int x, int y, int w, int h, int anchor) {
        box(g, x, y, w, h, anchor, null, null);
    }

    public static void drawFrame(Graphics g, int x, int y, int w, int h, int anchor, Image background, Image image) {
        box(g, x, y, w, h, anchor, background, image);
    }

    /**
     * anchor is TOP | LEFT or HCENTER | VCENTER. The background is drawn at the top left corner
     * and the image in the middle of the box.
     */
    public static void box(Graphics g, int x, int y, int w, int h, int anchor, Image background, Image image) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= w / 2;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= h / 2;
        }
        g.setColor(0x14320c);
        g.fillRect(x, y, w, h);
        if (background != null) {
            g.drawImage(background, x, y, Graphics.TOP | Graphics.LEFT);
        }
        if (image != null) {
            g.drawImage(image, x + w / 2, y + h / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        g.setColor(0xffffff);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(0xe0b020);
        g.drawRect(x + 2, y + 2, w - 5, h - 5);
    }
}
