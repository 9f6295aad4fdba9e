import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A fixed-width font from a glyph strip, <path>.png: the characters 32 … 126 side by side in cells
 * of equal width. Other characters are drawn as spaces.
 */
public class BitmapFont {

    private static final int FIRST = 32;
    private static final int COUNT = 95;
    private Image glyphs;
    private int charWidth;
    private int height;

    public BitmapFont(String path) {
        glyphs = Engine.loadImage(path + ".png");
        charWidth = glyphs.getWidth() / COUNT;
        height = glyphs.getHeight();
    }

    public void drawString(Graphics g, String text, int x, int y) {
        for (int i = 0; i < text.length(); i++) {
            int c = text.charAt(i) - FIRST;
            if (c > 0 && c < COUNT) {
                g.drawRegion(glyphs, c * charWidth, 0, charWidth, height, Sprite.TRANS_NONE, x + i * charWidth, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public void drawText(Graphics g, String text, int x, int y) {
        drawString(g, text, x, y);
    }

    public void drawCentered(Graphics g, String text, int width, int y) {
        drawString(g, text, (width - stringWidth(text)) / 2, y);
    }

    public int stringWidth(String text) {
        return text.length() * charWidth;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Splits at "\n" and at spaces into lines no wider than width; a word wider than width has a
     * line of its own. "\n\n" leaves an empty line, and a final "\n" adds none.
     */
    public String[] wrap(String text, int width) {
        Vector lines = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            StringBuffer line = new StringBuffer();
            int pos = start;
            while (pos <= end) {
                int space = text.indexOf(' ', pos);
                if (space < 0 || space > end) {
                    space = end;
                }
                String word = text.substring(pos, space);
                if (line.length() > 0 && (line.length() + 1 + word.length()) * charWidth > width) {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else if (pos > start) {
                    line.append(' ');
                }
                line.append(word);
                pos = space + 1;
            }
            lines.addElement(line.toString());
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public void dispose() {
        glyphs = null;
    }
}
