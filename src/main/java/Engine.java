import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Resources and settings that both screens share. Slots creates the fonts, images and soundHub.
 */
public class Engine {

    public static BitmapFont textFont;
    public static BitmapFont selectedFont;
    public static BitmapFont normalFont;
    public static BitmapFont linkFont;
    public static BitmapFont titleFont;
    public static BitmapFont bodyFont;
    public static BitmapFont menuFont;
    public static Image backgroundImage;
    public static Image tileImage;
    public static Image scrollBarImage;
    public static SoundManager soundHub;
    /**
     * Option 0, Sound.
     */
    public static boolean soundOn = true;
    /**
     * Option 1, Tips: the state messages of the machine screen.
     */
    public static boolean tipsOn = true;
    /**
     * The machine type of the new game dialog: the second type is standard, with no holds or
     * nudges.
     */
    public static boolean standardMode = false;
    public static int soundLevel = 1;
    private static Random random = new Random();

    /**
     * Returns null when the image cannot be loaded.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            System.out.println(path + ": " + e);
            return null;
        }
    }

    public static void drawLeftSoftkey(Graphics g, String label) {
        normalFont.drawString(g, label, 4, Screen.screenHeight - normalFont.getHeight() - 2);
    }

    public static void drawRightSoftkey(Graphics g, String label) {
        normalFont.drawString(g, label, Screen.screenWidth - normalFont.stringWidth(label) - 4, Screen.screenHeight - normalFont.getHeight() - 2);
    }

    /**
     * 0 … n - 1.
     */
    public static int randomInt(int n) {
        return random.nextInt(n);
    }

    public static void playSound(String name) {
        if (soundOn) {
            soundHub.play(name);
        }
    }

    public static void playSpinSound(String name) {
        playSound(name);
    }

    /**
     * A sound level of 0 turns the sound off.
     */
    public static void applySoundLevel(int value) {
        soundOn = value > 0;
    }
}
