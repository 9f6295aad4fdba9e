/*
 * Runs the main menu screen of a slots game: it draws a centred list for the main menu, the help
 * topics or the settings, and can lay an animated dialog over it. Three pieces of state work
 * together: mode picks the list, state says whether a dialog is opening, shown or closing, and
 * dialog picks the dialog's kind. update advances the animation, help scrolling and hand bounce
 * once per tick, and drawScreen only reads that state. Key and pointer handlers change the state
 * and call back into the owning game to start, resume or quit. Settings are kept as option indexes
 * and stored as a record of ints.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SlotsMenu extends BaseScreen {

    /**
     * Game controller that is asked whether a game is in progress or has winnings, and is told to
     * start, resume or quit.
     */
    private Slots owner;

    public SlotsMenu(Slots slots) {
        owner = slots;
    }
    private Image scrollBarImage;
    /**
     * Five overlay stages indexed by meshFrame, from 0 to 4, tiled over the whole screen behind an
     * open dialog.
     */
    private Image[] meshImages = new Image[5];
    /**
     * Mode values are instance ints compared with ==, so each must stay distinct from the others.
     */
    private int MODE_MENU = 0, MODE_SETTINGS = 1, MODE_HELP = 2;
    private int mode = MODE_MENU;
    /**
     * Settings description box at (10,160), 220 by 75; its text is wrapped to 190 px and drawn 15
     * px in from the box's left edge.
     */
    private int panelWidth = 220, panelHeight = 75;
    private int panelLeft = 10;
    private int panelTop = 160;
    /**
     * One index per option into MenuText.optionLabels[i]. All six are saved and loaded in this
     * order, but applySettings reads only indexes 0 and 1. drawScreen indexes this array with
     * optionNames.length, so that array must not be longer than this one.
     */
    private int[] optionValues = {0, 0, 2, 0, 0, 0};
    /**
     * scrollMaxLines is the number of help lines in one page and scrollLine is the first visible
     * line. scrollDir is -1 for up, 1 for down and 0 for stopped; key and drag handlers set it,
     * and release handlers clear it.
     */
    private int scrollMaxLines = 18;
    private int scrollLine = 0, scrollDir = 0;
    private String[] helpLines = null;
    public int selection = 0;
    public int settingsSelection = 0;
    public int helpSelection = 0;
    /**
     * state 0 means no dialog. STATE_OPENING covers both the grow animation and the fully shown
     * dialog, and while it holds, every key goes to the dialog. STATE_CLOSING is the shrink
     * animation, after which update resets state to 0.
     */
    private int STATE_OPENING = 1;
    private int STATE_CLOSING = 2;
    private int state = 0;
    /**
     * DIALOG_NONE is drawn as the about box, not as the absence of a dialog; the dialog value only
     * matters while state is above 0.
     */
    private int DIALOG_NONE = 0;
    private int DIALOG_NEW_GAME = 1;
    private int DIALOG_HELP = 2;
    private int DIALOG_EXIT = 3;
    private int DIALOG_ERROR = 4;
    private int DIALOG_MACHINE = 5;
    private int dialog = DIALOG_NONE;
    /**
     * Full dialog size in pixels: 200 by 140 for most dialogs and 220 by 280 for help.
     */
    private int dim_x = 0, dim_y = 0;
    /**
     * animFrame counts from 0 up to animFrames while a dialog grows or shrinks; meshFrame is the
     * overlay stage, and -1 means no overlay.
     */
    private int animFrames = 0;
    private int animFrame = 0;
    private int meshFrame = -1;
    private Image handSmallLeft;
    private Image handSmallRight;
    /**
     * Extra outward offset of the machine-picker hands, from 0 to 6, moving in the direction given
     * by handOut.
     */
    private int handX = 0;
    private boolean handOut = true;
    /**
     * Machine choice, only 0 or 1; starting a game with 1 sets Engine.standardMode to true.
     */
    private int selectMachine = 0;
    private String[] machineInfoLines;
    /**
     * Y position of a press inside the help dialog; -1 means no drag is in progress.
     */
    public int dragY = -1;

    /**
     * drawScreen draws the scroller, hand and mesh images, so this must run before any dialog is
     * shown. It also pre-wraps the current machine description to 160 px so the picker has lines
     * ready.
     */
    public void loadResources() {
        scrollBarImage = Engine.loadImage("/scroller.png");

        handSmallLeft = Engine.loadImage("/hand_small_left.png");
        handSmallRight = Engine.loadImage("/hand_small_right.png");
        for (int i = 0; i < 5; i++) {
            meshImages[i] = Engine.loadImage("/mesh_alpha" + i + ".png");
        }

        machineInfoLines = Engine.textFont.wrap(MenuText.machineDescriptions[selectMachine], 160);

    }

    /**
     * drawScreen reads these fields, so loadResources must run again before the menu shows a
     * dialog.
     */
    public void unloadResources() {
        scrollBarImage = null;
        for (int i = 0; i < 5; i++) {
            meshImages[i] = null;
        }

        machineInfoLines = null;
        handSmallRight = null;
        handSmallLeft = null;
        System.gc();
    }

    public void update(int step) {
        // Opening and closing both take animFrames ticks. While opening, meshFrame rises and stops
        // at 4; while closing, it falls and stops at -1. With 5 frames, an open runs meshFrame
        // from -1 to 4 in five ticks.
        if (animFrame < animFrames) {
            animFrame++;
            if (state == STATE_CLOSING) {
                if (meshFrame > -1) {
                    meshFrame--;
                }
            } else {
                if (meshFrame < 4) {
                    meshFrame++;
                }
            }
            // On the last closing tick the dialog disappears: state 0 lets keys reach the menu
            // again, and meshFrame is forced to -1 even if it had not climbed all the way to 4.
            if (animFrame == animFrames && state == STATE_CLOSING) {
                state = 0;
                meshFrame = -1;
            }
        }

        // Scrolling moves one line per tick for as long as a key is held or a drag persists.
        if (scrollDir == 1) {
            // Scrolling down stops once the last scrollMaxLines lines are visible. helpLines is
            // only read here while scrollDir is nonzero, and that is only set from the help
            // dialog.
            if (scrollLine + scrollMaxLines < helpLines.length) {
                scrollLine++;
            }
        } else if (scrollDir == -1) {
            if (scrollLine > 0) {
                scrollLine--;
            }
        }

        // handX runs 0, 1 … 6 and back to 0, so one full bounce takes 12 ticks; it runs whether or
        // not a dialog is open.
        if (handOut) {
            handX++;
            if (handX == 6) {
                handOut = false;
            }
        } else {
            handX--;
            if (handX == 0) {
                handOut = true;
            }
        }
    }

    public void drawScreen(Graphics g, int screenW, int screenH) {

        g.drawImage(Engine.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        if (mode == MODE_MENU) {
            // Rows start at y 90 and step by selectedFont height plus 5. handlePointerPress
            // hit-tests with the same numbers, so any change to this layout must be made in both
            // methods.
            int wY = 90;

            if (Config.linkEnabled) {
                for (int i = 0; i < MenuText.linkMenuItems.length; i++) {
                    String text = MenuText.linkMenuItems[i];
                    // In link mode, row 3 shows Config.linkLabel in place of its menu text and
                    // uses linkFont when selected.
                    if (i == 3) {
                        text = Config.linkLabel;
                    }
                    // Every row is centred using the selected font's width, even when it is drawn
                    // in the normal font; >> 1 halves the spare width.
                    int ofs = (screenW - Engine.selectedFont.stringWidth(text)) >> 1;
                    if (i == selection) {
                        if (i == 3) {
                            Engine.linkFont.drawString(g, text, ofs + 1, wY + 1);
                            Engine.linkFont.drawString(g, text, ofs, wY);
                        } else {
                            // The selected row is drawn twice, offset by one pixel, which gives it
                            // a shadow.
                            Engine.selectedFont.drawString(g, text, ofs + 1, wY + 1);
                            Engine.selectedFont.drawString(g, text, ofs, wY);
                        }
                    } else {
                        Engine.normalFont.drawString(g, text, ofs, wY);
                    }
                    wY += Engine.selectedFont.getHeight() + 5;
                }
            } else {
                for (int i = 0; i < MenuText.menuItems.length; i++) {
                    String text = MenuText.menuItems[i];
                    int ofs = (screenW - Engine.selectedFont.stringWidth(text)) >> 1;
                    if (i == selection) {
                        Engine.selectedFont.drawString(g, text, ofs + 1, wY + 1);
                        Engine.selectedFont.drawString(g, text, ofs, wY);
                    } else {
                        Engine.normalFont.drawString(g, text, ofs, wY);
                    }
                    wY += Engine.selectedFont.getHeight() + 5;
                }
            }
            // Menu softkeys appear only when no dialog is open; an open dialog draws its own
            // softkeys.
            if (state == 0) {
                Engine.drawLeftSoftkey(g, MenuText.labelSelect);
                Engine.drawRightSoftkey(g, MenuText.labelExit);
            }
        } else if (mode == MODE_HELP) {
            int wY = 90;
            for (int i = 0; i < MenuText.helpTopics.length; i++) {
                int ofs = (screenW - Engine.selectedFont.stringWidth(MenuText.helpTopics[i])) >> 1;
                if (i == helpSelection) {
                    Engine.selectedFont.drawString(g, MenuText.helpTopics[i], ofs + 1, wY + 1);
                    Engine.selectedFont.drawString(g, MenuText.helpTopics[i], ofs, wY);
                } else {
                    Engine.normalFont.drawString(g, MenuText.helpTopics[i], ofs, wY);
                }
                wY += Engine.selectedFont.getHeight() + 5;
            }
            if (state == 0) {
                Engine.drawLeftSoftkey(g, MenuText.labelSelect);
                Engine.drawRightSoftkey(g, MenuText.labelBack);
            }
        } else if (mode == MODE_SETTINGS) {
            int wY = 90;
            for (int i = 0; i < MenuText.optionNames.length; i++) {
                // Each row shows the option name and its current label, looked up through
                // optionValues.
                String text = MenuText.optionNames[i] + ": " + MenuText.optionLabels[i][optionValues[i]];
                int ofs = (screenW - Engine.selectedFont.stringWidth(text)) >> 1;
                if (i == settingsSelection) {
                    Engine.selectedFont.drawString(g, text, ofs + 1, wY + 1);
                    Engine.selectedFont.drawString(g, text, ofs, wY);
                } else {
                    Engine.normalFont.drawString(g, text, ofs, wY);
                }
                wY += Engine.selectedFont.getHeight() + 5;
            }
            Draw.drawPanel(g, panelLeft, panelTop, panelWidth, panelHeight, Graphics.TOP | Graphics.LEFT);
            // The description of the highlighted option is rewrapped every frame to 190 px.
            String[] descLines = Engine.textFont.wrap(MenuText.optionDescriptions[settingsSelection], panelWidth - 30);
            for (int j = 0; j < descLines.length; j++) {
                Engine.textFont.drawString(g, descLines[j], panelLeft + 15, panelTop + 10 + j * Engine.textFont.getHeight());
            }
            if (state == 0) {
                Engine.drawLeftSoftkey(g, MenuText.labelChange);
                Engine.drawRightSoftkey(g, MenuText.labelBack);
            }
        }

        if (state > 0) {
            if (meshFrame >= 0) {
                // The mesh is tiled in 48 by 64 steps from the top-left corner until it covers the
                // screen.
                for (int i = 0; i < screenW; i += 48) {
                    for (int j = 0; j < screenH; j += 64) {
                        g.drawImage(meshImages[meshFrame], i, j, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }

            // While growing, the frame widens from the screen centre by dim_x / animFrames per
            // step. With 200 px and 5 frames the step is 40, so frame 2 is 80 wide; for the
            // height, 140 / 5 gives 28 per step.
            if (animFrame < animFrames) {
                if (state == STATE_OPENING) {
                    Draw.drawFrame(g, screenW >> 1, screenH >> 1, animFrame * (dim_x / animFrames), animFrame * (dim_y / animFrames), Graphics.HCENTER | Graphics.VCENTER, null, null);
                } else if (state == STATE_CLOSING) {
                    // While shrinking, the frame size counts down from the full size; at animFrame
                    // 1 of 5 it is 4 × 40 = 160 wide.
                    Draw.drawFrame(g, screenW >> 1, screenH >> 1, (animFrames - animFrame) * (dim_x / animFrames), (animFrames - animFrame) * (dim_y / animFrames), Graphics.HCENTER | Graphics.VCENTER, null, null);
                }
            } else {
                // Subtraction binds tighter than the shift, so this is (screenW - dim_x) / 2,
                // which centres the frame.
                int dX = screenW - dim_x >> 1;
                int dY = screenH - dim_y >> 1;
                Draw.drawFrame(g, dX, dY, dim_x, dim_y, Graphics.TOP | Graphics.LEFT, null, null);
                String[] strs = null;
                // Text dialogs wrap their message to the frame width minus 16; the help dialog
                // builds no strs and draws its own text further down.
                if (dialog == DIALOG_NONE) {
                    strs = Engine.textFont.wrap(
                            "How2Play Slots\n\nNorthwind Mobile Ltd.\nVersion 1.0.0\n\nFor more information visit www.northwind.example or contact us on support@publisher.example",
                            (dim_x - 16));
                    Engine.drawRightSoftkey(g, MenuText.labelClose);
                } else if (dialog == DIALOG_NEW_GAME) {
                    strs = Engine.textFont.wrap(
                            "Start New Game?\n\nWarning: This will reset any winnings you have obtained in your current game.",
                            (dim_x - 16));
                    Engine.drawRightSoftkey(g, MenuText.labelNo);
                    Engine.drawLeftSoftkey(g, MenuText.labelYes);
                } else if (dialog == DIALOG_HELP) {
                    Engine.drawRightSoftkey(g, MenuText.labelBack);
                } else if (dialog == DIALOG_EXIT) {
                    strs = Engine.textFont.wrap(
                            "Are you sure you want to exit?\n\nNote. Any bets still on the table (that cannot be removed) will be lost.",
                            (dim_x - 16));
                    Engine.drawRightSoftkey(g, MenuText.labelNo);
                    Engine.drawLeftSoftkey(g, MenuText.labelYes);
                } else if (dialog == DIALOG_ERROR) {
                    strs = Engine.textFont.wrap(
                            "Sorry, there was a connection problem.\n\nPlease check your network settings or contact your service provider.",
                            (dim_x - 16));
                    Engine.drawRightSoftkey(g, MenuText.labelClose);
                } else if (dialog == DIALOG_MACHINE) {
                    Engine.drawRightSoftkey(g, MenuText.labelBack);
                    Engine.drawLeftSoftkey(g, MenuText.labelStart);
                }

                // Machine picker layout from the frame top: a title, then the machine name with
                // the hands, then the wrapped description, each block 10 px below the last.
                if (dialog == DIALOG_MACHINE) {
                    int wY = dY + 10;
                    Engine.textFont.drawString(g, "Select Machine Type", (screenW - Engine.textFont.stringWidth("Select Machine Type")) / 2, wY);

                    wY += Engine.textFont.getHeight() + 10;

                    int ofs = (screenW - Engine.selectedFont.stringWidth(MenuText.machineNames[selectMachine])) / 2;
                    Engine.selectedFont.drawString(g, MenuText.machineNames[selectMachine], ofs, wY);
                    // Each hand sits 10 px plus handX outside the name, so the two hands move
                    // apart and back together as handX bounces.
                    g.drawImage(handSmallLeft, ofs - handSmallLeft.getWidth() - 10 - handX, wY + 1, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(handSmallRight, ofs + Engine.selectedFont.stringWidth(MenuText.machineNames[selectMachine]) + 10 + handX, wY + 1, Graphics.TOP | Graphics.LEFT);

                    wY += Engine.selectedFont.getHeight() + 10;

                    for (int i = 0; i < machineInfoLines.length; i++) {
                        ofs = (screenW - Engine.textFont.stringWidth(machineInfoLines[i])) / 2;
                        Engine.textFont.drawString(g, machineInfoLines[i], ofs, wY);
                        wY += Engine.textFont.getHeight();
                    }
                } else {
                    if (dialog != DIALOG_HELP) {
                        // The message block is centred vertically on the whole screen, not inside
                        // the frame, and each line is centred horizontally.
                        dY = (screenH - strs.length * Engine.textFont.getHeight()) >> 1;
                        for (int i = 0; i < strs.length; i++) {
                            dX = (screenW - Engine.textFont.stringWidth(strs[i])) >> 1;
                            Engine.textFont.drawString(g, strs[i], dX, dY);
                            dY += Engine.textFont.getHeight();
                        }
                    } else {
                        // Help text is inset 10 px inside the frame, while the topic title is
                        // centred across the full screen width.
                        int textX = dX + 10;

                        int textY = dY + 10;

                        Engine.selectedFont.drawCentered(g, MenuText.helpTopics[helpSelection], getWidth(), textY);
                        textY += Engine.selectedFont.getHeight() + 7;
                        if (helpLines != null) {
                            // At most one page of lines is drawn, starting at scrollLine, and
                            // drawing stops early at the last line.
                            for (int i = 0; i < scrollMaxLines && i + scrollLine < helpLines.length; i++) {
                                Engine.textFont.drawString(g, helpLines[i + scrollLine], textX, textY);
                                textY += Engine.textFont.getHeight();
                            }
                        }

                        // helpLines is always set by activateSelection before DIALOG_HELP is shown.
                        // The scroll bar appears only when the text needs more than one page.
                        if (helpLines.length > scrollMaxLines) {
                            // The scroll track is one page of text tall and sits near the frame's
                            // right edge, just below the title.
                            int height = scrollMaxLines * Engine.textFont.getHeight();
                            g.setColor(0xffffff);
                            g.fillRect(dX + dim_x - 12, dY + 17 + Engine.selectedFont.getHeight(), 3, height);
                            g.setColor(0x0);
                            g.drawRect(dX + dim_x - 12, dY + 17 + Engine.selectedFont.getHeight(), 2, height);
                            // The thumb's travel is the track height minus the thumb's own height
                            // and 3 px.
                            height = height - 3 - scrollBarImage.getHeight();
                            // Thumb offset is height * scrollLine / (lines - scrollMaxLines),
                            // scaled by 10000 to keep the fraction of the per-line step. With
                            // height 200, 30 lines and line 6 this gives 2000000 / 12 = 166666,
                            // times 6 then divided by 10000, which is 99. Unscaled, 200 / 12 * 6
                            // would give 96.
                            int max = ((height * 10000) / (helpLines.length - scrollMaxLines)) * scrollLine / 10000;
                            // On the last page the thumb is pinned to the bottom, so integer
                            // rounding cannot leave a gap below it.
                            if (helpLines.length - scrollLine <= scrollMaxLines) {
                                max = height;
                            }
                            g.drawImage(scrollBarImage, dX + dim_x - 14, dY + 19 + Engine.selectedFont.getHeight() + max, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            }
        }
    }

    // softkey: 1 left, 2 right, 3 also closes the settings; ev: the game action
    public void handleKeyPress(int keyCode, int ev, int softkey) {

        // The right softkey closes any open dialog by starting a 5-frame shrink from the current
        // dialog.
        if (state == STATE_OPENING) {
            if (softkey == 2) {
                state = STATE_CLOSING;
                animFrame = 0;

                animFrames = 5;
            } else if (softkey == 1) {
                // Confirming a new game replaces that dialog with the machine picker and restarts
                // the grow animation.
                if (dialog == DIALOG_NEW_GAME) {
                    state = STATE_OPENING;
                    dialog = DIALOG_MACHINE;
                    animFrame = 0;
                    animFrames = 5;
                    dim_x = 200;
                    dim_y = 140;
                } else if (dialog == DIALOG_MACHINE) {
                    // Setting state to 0 removes the picker at once, with no closing animation,
                    // before the game starts.
                    state = 0;
                    if (selectMachine == 1) {
                        Engine.standardMode = true;
                    } else {
                        Engine.standardMode = false;
                    }
                    owner.startNewGame();
                } else if (dialog == DIALOG_EXIT) {
                    owner.quitGame();
                }
                // The return keeps a left-softkey press from also reaching the arrow handling
                // below.
                return;
            }
            // Up and Down keep scrolling until handleKeyRelease clears scrollDir.
            if (dialog == DIALOG_HELP) {
                if (ev == Canvas.UP) {
                    scrollDir = -1;
                } else if (ev == Canvas.DOWN) {
                    scrollDir = 1;
                }
            } else if (dialog == DIALOG_MACHINE) {
                if (ev == Canvas.LEFT || ev == Canvas.RIGHT) {
                    // With only two machines, Left and Right both toggle the choice; the
                    // description is rewrapped for the picker.
                    selectMachine = selectMachine == 0 ? 1 : 0;
                    machineInfoLines = Engine.textFont.wrap(MenuText.machineDescriptions[selectMachine], 160);
                } else if (ev == Canvas.FIRE) {
                    state = 0;
                    if (selectMachine == 1) {
                        Engine.standardMode = true;
                    } else {
                        Engine.standardMode = false;
                    }
                    owner.startNewGame();
                }
            }
            // The return stops input from reaching the list behind an open dialog.
            return;
        } else if (mode == MODE_MENU) {
            if (softkey == 1) {
                activateSelection();
            } else if (softkey == 2) {
                // When a game is in progress, exiting first asks for confirmation; otherwise it
                // quits at once.
                if (owner.game.isInProgress()) {
                    state = STATE_OPENING;
                    dialog = DIALOG_EXIT;
                    animFrame = 0;

                    animFrames = 5;
                    dim_x = 200;
                    dim_y = 140;
                } else {
                    owner.quitGame();
                }
            } else if (ev == Canvas.UP) {
                // With no game in progress, Up from row 2 jumps to row 0 and Down from row 0 jumps
                // to row 2, so row 1 is skipped; otherwise the selection wraps at both ends.
                if (selection == 2 && owner.game.isInProgress() == false) {
                    selection = 0;
                } else {
                    if (Config.linkEnabled) {
                        selection = selection == 0 ? (MenuText.linkMenuItems.length - 1) : selection - 1;
                    } else {
                        selection = selection == 0 ? (MenuText.menuItems.length - 1) : selection - 1;
                    }
                }
            } else if (ev == Canvas.DOWN) {
                if (selection == 0 && owner.game.isInProgress() == false) {
                    selection = 2;
                } else {
                    if (Config.linkEnabled) {
                        selection = selection == (MenuText.linkMenuItems.length - 1) ? 0 : selection + 1;
                    } else {
                        selection = selection == (MenuText.menuItems.length - 1) ? 0 : selection + 1;
                    }
                }
            } else if (ev == Canvas.FIRE) {
                activateSelection();
            }
        } else if (mode == MODE_HELP) {

            if (softkey == 1) {
                activateSelection();
            } else if (softkey == 2) {
                mode = MODE_MENU;
            } else if (ev == Canvas.UP) {
                helpSelection = helpSelection == 0 ? (MenuText.helpTopics.length - 1) : helpSelection - 1;
            } else if (ev == Canvas.DOWN) {
                helpSelection = helpSelection == (MenuText.helpTopics.length - 1) ? 0 : helpSelection + 1;
            } else if (ev == Canvas.FIRE) {
                activateSelection();
            }
        } else if (mode == MODE_SETTINGS) {
            if (softkey == 1) {
                cycleOption(settingsSelection, true);
            } else if (softkey == 2 || softkey == 3) {
                mode = MODE_MENU;
                applySettings();
                saveSettings();

            } else {
                if (ev == Canvas.UP) {
                    settingsSelection = settingsSelection == 0 ? (MenuText.optionNames.length - 1) : settingsSelection - 1;
                } else if (ev == Canvas.DOWN) {
                    settingsSelection = settingsSelection == (MenuText.optionNames.length - 1) ? 0 : settingsSelection + 1;
                } else if (ev == Canvas.LEFT) {
                    cycleOption(settingsSelection, false);
                } else if (ev == Canvas.RIGHT) {
                    cycleOption(settingsSelection, true);
                } else if (ev == Canvas.FIRE) {
                    cycleOption(settingsSelection, true);
                }
            }

        }

    }

    public void handleKeyRelease(int keyCode, int ev, int softkey) {
        scrollDir = 0;
    }

    public void activateSelection() {
        if (mode == MODE_MENU) {
            int action = selection;
            // In link mode, row 3 is the extra link entry, and later rows shift down by one so the
            // switch below matches the plain menu. For example, link row 5 becomes action 4, the
            // about box.
            if (Config.linkEnabled) {
                if (action == 3) {
                    try {
                        // If the request returns false or stayAfterLink is set, the menu stays;
                        // otherwise the game quits. An exception opens the connection-error
                        // dialog.
                        if (!owner.platformRequest(Config.linkUrl) || Config.stayAfterLink) {
                            return;
                        }
                        owner.quitGame();
                    } catch (Exception e) {
                        state = STATE_OPENING;
                        dialog = DIALOG_ERROR;
                        animFrame = 0;

                        animFrames = 5;
                        dim_x = 200;
                        dim_y = 140;
                    }
                    return;
                }
                if (action > 3) {
                    action--;
                }
            }
            switch (action) {
                // New Game
                case 0:
                    // Having winnings adds a confirmation before the machine picker; without
                    // winnings the picker opens directly.
                    if (owner.game.hasWinnings()) {
                        state = STATE_OPENING;
                        dialog = DIALOG_NEW_GAME;
                        animFrame = 0;
                        animFrames = 5;
                        dim_x = 200;
                        dim_y = 140;
                    } else {
                        state = STATE_OPENING;
                        dialog = DIALOG_MACHINE;
                        animFrame = 0;
                        animFrames = 5;
                        dim_x = 200;
                        dim_y = 140;
                    }
                    break;
                // Continue
                case 1:
                    // Continue does nothing unless a game is in progress.
                    if (owner.game.isInProgress()) {
                        owner.resumeGame();
                    }
                    break;
                // Options
                case 2:
                    settingsSelection = 0;
                    mode = MODE_SETTINGS;
                    break;
                // Help
                case 3:
                    helpSelection = 0;
                    mode = MODE_HELP;
                    break;

                // About
                case 4:
                    state = STATE_OPENING;
                    dialog = DIALOG_NONE;
                    animFrame = 0;

                    animFrames = 5;
                    dim_x = 200;
                    dim_y = 140;
                    break;
                // Exit
                case 5:
                    if (owner.game.isInProgress()) {
                        state = STATE_OPENING;
                        dialog = DIALOG_EXIT;
                        animFrame = 0;

                        animFrames = 5;
                        dim_x = 200;
                        dim_y = 140;
                    } else {
                        owner.quitGame();
                    }
                    break;
            }
        } else if (mode == MODE_HELP) {
            // Help opens in a larger 220 by 280 frame. Topic n is read from /help/help<n>.txt and
            // wrapped to 190 px; scrolling restarts at the top.
            dim_x = 220;
            dim_y = 280;
            String text = readText("/help/help" + helpSelection + ".txt");
            // The appended newline is included in the wrapped lines.
            helpLines = Engine.textFont.wrap(text + "\n", dim_x - 30);
            scrollLine = 0;
            scrollDir = 0;
            state = STATE_OPENING;
            dialog = DIALOG_HELP;
            animFrame = 0;
            animFrames = 5;
        }
    }

    /**
     * Steps an option's index with wrap-around. With three labels, next from 2 gives 0 and
     * previous from 0 gives 2.
     */
    public void cycleOption(int idx, boolean next) {
        if (next) {
            if (optionValues[idx] == MenuText.optionLabels[idx].length - 1) {
                optionValues[idx] = 0;
            } else {
                optionValues[idx]++;
            }
        } else {
            if (optionValues[idx] == 0) {
                optionValues[idx] = MenuText.optionLabels[idx].length - 1;
            } else {
                optionValues[idx]--;
            }
        }
    }

    /**
     * With two labels, option 0 is an on/off switch where index 0 means on; otherwise its index
     * selects a level from MenuText.optionLevels. Option 1 at index 0 turns tips on.
     */
    public void applySettings() {
        if (MenuText.optionLabels[0].length == 2) {
            Engine.soundOn = (optionValues[0] == 0);
        } else {
            Engine.soundLevel = MenuText.optionLevels[0][optionValues[0]];
            Engine.applySoundLevel(Engine.soundLevel);
        }
        Engine.tipsOn = (optionValues[1] == 0);

    }

    /**
     * Reads six ints in optionValues order. If no record exists, the defaults stay and are still
     * applied. If reading fails partway, the values already read stay and applySettings is not
     * reached.
     */
    public void loadSettings() {
        try {
            if (Storage.exists("slots_set")) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(Storage.read("slots_set")));
                for (int i = 0; i < optionValues.length; i++) {
                    optionValues[i] = dis.readInt();
                }
            }
            applySettings();
        } catch (Exception e) {
        }
    }

    /**
     * Writes the six values as 4-byte big-endian ints, 24 bytes in all, under the key slots_set;
     * any failure is ignored.
     */
    public void saveSettings() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for (int i = 0; i < optionValues.length; i++) {
                dos.writeInt(optionValues[i]);
            }
            Storage.write(baos.toByteArray(), "slots_set");
        } catch (Exception e) {
        }
    }

    /**
     * Each byte becomes one char, so only single-byte text comes through as written. A null path
     * or a missing resource yields an empty string.
     */
    public String readText(String str) {
        if (str == null) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        try {
            InputStream inputStream = null;
            if ((inputStream = getClass().getResourceAsStream(str)) != null) {
                int ch = 0;
                while ((ch = inputStream.read()) != -1) {
                    stringBuffer.append((char) ch);
                }
                inputStream.close();
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return stringBuffer.toString();
    }

    /**
     * While a dialog is open, a press in help records where a drag starts, and any press in the
     * picker toggles the machine.
     */
    public void handlePointerPress(int x, int y) {
        if (state == STATE_OPENING) {
            if (dialog == DIALOG_HELP) {
                dragY = y;
            } else if (dialog == DIALOG_MACHINE) {
                selectMachine = selectMachine == 0 ? 1 : 0;
                machineInfoLines = Engine.textFont.wrap(MenuText.machineDescriptions[selectMachine], 160);
            }
        } else if (mode == MODE_MENU) {
            // Row i accepts taps from wY - 5 to wY + height + 5. Rows step by height + 5, so
            // neighbouring bands overlap by 5 px and the first match wins. With a height of 20,
            // row 0 covers 85 to 115 and row 1 covers 110 to 140, so a tap at 112 selects row 0.
            int wY = 90;
            int padding = 5;
            if (Config.linkEnabled) {
                for (int i = 0; i < MenuText.linkMenuItems.length; i++) {
                    if (y >= wY - padding && y <= wY + Engine.selectedFont.getHeight() + padding) {
                        // Tapping the selected row activates it, and tapping another row only
                        // selects it; row 1 cannot be selected while no game is in progress.
                        if (i == selection) {
                            activateSelection();
                        } else {
                            if (i == 1 && !owner.game.isInProgress()) {
                                return;
                            }
                            selection = i;
                        }
                        return;
                    }
                    wY += Engine.selectedFont.getHeight() + padding;
                }
            } else {
                for (int i = 0; i < MenuText.menuItems.length; i++) {
                    if (y >= wY - padding && y <= wY + Engine.selectedFont.getHeight() + padding) {
                        if (i == selection) {
                            activateSelection();
                        } else {
                            if (i == 1 && !owner.game.isInProgress()) {
                                return;
                            }
                            selection = i;
                        }
                        return;
                    }
                    wY += Engine.selectedFont.getHeight() + padding;
                }
            }
        } else if (mode == MODE_HELP) {
            int wY = 90;
            int padding = 5;
            for (int i = 0; i < MenuText.helpTopics.length; i++) {

                if (y >= wY - padding && y <= wY + Engine.selectedFont.getHeight() + padding) {
                    if (i == helpSelection) {
                        activateSelection();
                    } else {
                        helpSelection = i;
                    }
                    return;
                }
                wY += Engine.selectedFont.getHeight() + padding;
            }
        } else if (mode == MODE_SETTINGS) {
            int wY = 90;
            int padding = 5;
            for (int i = 0; i < MenuText.optionNames.length; i++) {

                // Tapping the highlighted option steps it forward, the same as the Change softkey.
                if (y >= wY - padding && y <= wY + Engine.selectedFont.getHeight() + padding) {
                    if (i == settingsSelection) {
                        cycleOption(settingsSelection, true);
                    } else {
                        settingsSelection = i;
                    }
                    return;
                }
                wY += Engine.selectedFont.getHeight() + padding;
            }
        }
    }

    /**
     * Releasing stops any scroll and ends the drag.
     */
    public void handlePointerRelease(int x, int y) {
        scrollDir = 0;
        dragY = -1;
    }

    /**
     * Direction is measured from the press point, since dragY is not updated during the drag.
     * Moving more than 5 px down scrolls up, moving more than 5 px up scrolls down, and the
     * scrolling continues each tick until release.
     */
    public void pointerDragged(int x, int y) {
        if (dragY == -1) {
            return;
        }
        if (y - dragY > 5) {
            scrollDir = -1;
        } else if (y - dragY < -5) {
            scrollDir = 1;
        }
    }

}
