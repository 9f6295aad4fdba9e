/*
 * Creates the shared fonts, images and sound manager. It reads the link settings from the JAD,
 * builds the menu and the machine screen with four machines, then loads saved settings and the
 * session. A single thread runs the frame loop: the current screen ticks, repaints and waits about
 * 60 ms. show switches screens and frees the hidden screen's images.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It makes the shared resources and both screens, shows the menu and runs the frame
 * loop: the current screen ticks, then repaints.
 */
public class Slots extends MIDlet implements Runnable {

    public SlotMachineScreen game;
    private SlotsMenu menu;
    private Screen current;
    private Thread loop;

    protected void startApp() {
        // startApp runs again after a pause; returning here keeps the resources and the loop
        // thread from being created twice.
        if (game != null) {
            return;
        }
        Engine.backgroundImage = Engine.loadImage("/background.png");
        Engine.tileImage = Engine.loadImage("/tile.png");
        Engine.scrollBarImage = Engine.loadImage("/scroller.png");
        Engine.textFont = new BitmapFont("/fonts/text");
        Engine.bodyFont = Engine.textFont;
        Engine.selectedFont = new BitmapFont("/fonts/selected");
        Engine.titleFont = Engine.selectedFont;
        Engine.normalFont = new BitmapFont("/fonts/normal");
        Engine.menuFont = Engine.normalFont;
        Engine.linkFont = new BitmapFont("/fonts/link");
        Engine.soundHub = new SoundManager();
        Config.linkUrl = getAppProperty("Link-URL");
        // The link depends only on Link-URL being present; without Link-Label the "More Games"
        // item text is used.
        Config.linkEnabled = Config.linkUrl != null;
        String label = getAppProperty("Link-Label");
        Config.linkLabel = label != null ? label : MenuText.linkMenuItems[3];
        Config.stayAfterLink = "true".equals(getAppProperty("Link-Stay"));
        menu = new SlotsMenu(this);
        game = new SlotMachineScreen(this);
        // Machines are read from the folders /m0 to /m3, and settings and the session are loaded
        // only after all four are added.
        for (int i = 0; i < 4; i++) {
            game.addMachine(new MachineData("/m" + i));
        }
        menu.loadSettings();
        game.loadSession();
        menu.loadResources();
        show(menu);
        loop = new Thread(this);
        loop.start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // Clearing loop makes run's while test fail, so the thread stops after its current frame.
        loop = null;
    }

    public void run() {
        while (loop == Thread.currentThread()) {
            Screen screen = current;
            screen.tick(1);
            // serviceRepaints waits for the paint to finish, so the frame is drawn before the
            // state check below.
            screen.repaint();
            screen.serviceRepaints();
            // A machine being entered shows its loading view for a frame first.
            if (screen == game && game.screenState == 1) {
                game.loadSpinImages();
            }
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Shows screen; the other screen lets its images go once the display has switched, so that no
     * paint finds them gone.
     */
    private void show(final Screen screen) {
        current = screen;
        Display.getDisplay(this).setCurrent(screen);
        Display.getDisplay(this).callSerially(new Runnable() {
            public void run() {
                if (screen == game) {
                    menu.unloadResources();
                } else {
                    game.unloadImages();
                }
            }
        });
    }

    public void quitGame() {
        destroyApp(true);
        notifyDestroyed();
    }

    public void startNewGame() {
        game.reset();
        // The state is set and the images are loaded before the screen is shown, so its first
        // paint finds them.
        game.setScreenState(0);
        game.loadImages();
        show(game);
    }

    public void resumeGame() {
        game.loadImages();
        game.loadSpinImages();
        show(game);
    }

    public void exitToMenu() {
        menu.loadResources();
        show(menu);
    }

    public void enterMachine() {
        // State 1 makes run call loadSpinImages after the next painted frame.
        game.setScreenState(1);
    }
}
