/*
 * Runs a three-reel slot machine screen with a sideways-scrolling machine picker (screenState 0),
 * a loading view (1) and play (2). Each tick call advances the animations and the spin sequence
 * held in spinState (0 idle, 1 waiting for the spin sound, 2 lever hop, 3 reels spinning, 4 win
 * glow, 5 nudge slide), and paint draws whatever those fields describe. Keys and taps reach
 * performAction and runMenuAction; an open message, the paytable or the menu takes input before
 * the game does. Machines must be added before loadImages, and currentMachine chosen before
 * loadSpinImages.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The constructor registers this screen as a listener on Engine.soundHub, so onSoundEvent can
 * start a spin that is waiting for its sound.
 */
public class SlotMachineScreen extends Screen
    implements Navigator
{

    /**
     * Field initializers run before this body, so startingCash is already 100 when cash and
     * displayCash copy it; every other field gets its start value here.
     */
    public SlotMachineScreen(Slots midlet)
    {
        slots = null;
        currentMachine = null;
        // Each symbol is a 30 px tall frame in a vertical strip image, and each reel is 40 px
        // wide, matching the widths in reelRects.
        symbolHeight = 30;
        symbolWidth = 40;
        symbolImages = null;
        reelFade = null;
        banners = null;
        bobOffset = 0;
        bobUp = true;
        selectedButton = 0;
        selectedNudge = 0;
        nudgeSelecting = false;
        spinState = 0;
        spinStartMs = 0L;
        reelsStopped = 0;
        soundWaitStartMs = 0L;
        // One entry per reel: the blur frame each spinning reel shows, and the countdown of each
        // reel's stop bounce.
        reelShift = new int[3];
        reelBounce = new int[3];
        hopOffset = 0;
        hopDown = false;
        nudgeOffset = 0;
        nudgeReel = 0;
        nudgeVelocity = 0;
        bet = 1;
        cash = startingCash;
        displayCash = cash;
        lastBet = 1;
        sessionWon = 0;
        sessionStandardMode = false;
        screenState = 0;
        machineIndex = 0;
        scrollX = 0;
        scrollSpeed = 0;
        showingPaytable = false;
        paytableScroll = 0;
        paytableScrollStep = 0;
        winStartMs = 0L;
        // The glow flags are instance fields, so they must be set before glowPatterns is built;
        // built first, the table would hold only zeros. The values 1, 2 and 4 are separate bits
        // that paintReels tests with &.
        flagLeft = 1;
        flagRight = 2;
        flagTop = 4;
        // Glow patterns for the win animation; each entry is a mask of the left, right and top glows
        glowPatterns = (new int[][] {
            new int[] {
                flagLeft, flagLeft | flagRight, flagRight, 0, flagLeft, flagLeft | flagRight, flagRight, 0, flagLeft, flagLeft | flagRight, flagRight, 0, flagLeft, flagLeft | flagRight, flagRight, 0, 
                flagTop, 0, flagTop, 0, flagTop, 0, flagTop, 0
            }, new int[] {
                flagLeft | flagTop, flagLeft, flagLeft | flagTop, flagLeft, flagRight | flagTop, flagRight, flagRight | flagTop, flagRight, flagTop | flagLeft, flagTop | flagRight, flagTop | flagLeft, flagTop | flagRight, flagTop | flagLeft, 
                flagTop | flagRight
            }, new int[] {
                flagLeft, 0, 0, flagRight, 0, 0, flagTop, 0, 0, flagLeft, flagLeft, 0, 0, flagRight, flagRight, 0, 
                0, flagTop, flagTop, 0, flagLeft | flagRight | flagTop, 0, flagLeft | flagRight | flagTop, 0, flagLeft | flagRight | flagTop, 0, flagLeft | flagRight | flagTop, 0
            }
        });
        glowPattern = 0;
        glowFrame = 0;
        blinkOn = false;
        menuItems = new Vector();
        menuOpen = false;
        menuSelected = 0;
        // modeOpen grows the message box and modeClose shrinks it. tick hides the message once a
        // close finishes. messageMode 0 means neither animation.
        modeOpen = 1;
        modeClose = 2;
        messageMode = 0;
        messageW = 0;
        messageH = 0;
        messageSteps = 0;
        messageStep = 0;
        // Placeholder page size; showMachineInfo, setState and showError each recompute it from
        // their own box height before any lines are shown.
        maxLines = 10;
        scrollLine = 0;
        scrollDir = 0;
        messageLines = null;
        machineTexts = null;
        showingMessage = false;
        showingError = false;
        // These codes index MenuText.stateTitles and MenuText.stateTexts. stateNone is the lowest
        // code, so pendingState > stateNone means a tip is up.
        stateNone = 0;
        stateIntro = 1;
        stateReady = 2;
        stateGameOver = 3;
        stateNext = 4;
        stateExtra = 5;
        pendingState = stateNone;
        gameOver = false;
        canContinue = false;
        messageBackground = null;
        // -1 means no drag is being tracked, so pointerDragged ignores moves until pointerPressed
        // records a start row.
        dragY = -1;
        Engine.soundHub.addListener(this);
        slots = midlet;
        machines = new Vector();
        // The three blur frames start one step apart and all advance together modulo 4, so
        // neighbouring reels never show the same blur frame while spinning.
        reelShift[0] = 0;
        reelShift[1] = 1;
        reelShift[2] = 2;
    }

    public void addMachine(MachineData machine)
    {
        machines.addElement(machine);
    }

    /**
     * Must run after every addMachine, because the banner, symbol and text arrays are sized to the
     * machine count here. Only one base image is loaded, picked by Engine.standardMode; the
     * painters skip a null base. Each machine's picker text is its description, led by its highest
     * winnings once those are above zero.
     */
    public void loadImages()
    {
        machineTop = Engine.loadImage("/machine_top.png");
        if(Engine.standardMode)
            machineStandardBase = Engine.loadImage("/machine_standard_base.png");
        else
            machineAltBase = Engine.loadImage("/machine_alt_base.png");
        
        nudgeCounter = Engine.loadImage("/nudge_counter.png");
        handLeft = Engine.loadImage("/hand_left.png");
        handRight = Engine.loadImage("/hand_right.png");
        banners = new Image[machines.size()];
        symbolImages = new Image[machines.size()];
        // Each inner array is a placeholder that the wrapped lines below replace.
        machineTexts = new String[machines.size()][1];
        for(int i = 0; i < machines.size(); i++)
        {
            MachineData machine = (MachineData)machines.elementAt(i);
            banners[i] = Engine.loadImage(machine.getFolder() + "/banner.png");
            symbolImages[i] = Engine.loadImage(machine.getFolder() + "/symbols.png");
            // Wrapped to screenWidth - 40 so the text fits inside the picker's info box, which is
            // screenWidth - 20 wide.
            if(machine.getHighest() > 0)
                machineTexts[i] = Engine.bodyFont.wrap(MenuText.format("Your Highest Winnings $$0\n\n$1", Integer.toString(machine.getHighest()), machine.getDescription()), Screen.screenWidth - 40);
            else
                machineTexts[i] = Engine.bodyFont.wrap(machine.getDescription(), Screen.screenWidth - 40);
        }

        reelFade = Engine.loadImage("/reelfade.png");
        font = new BitmapFont("/fonts/komik_thin_red");
        messageBackground = Engine.loadImage("/watermark.png");
    }

    /**
     * Frees the picker-only data and every other machine's images, then loads the play images for
     * currentMachine, which must already be set because its folder names the blur and paytable
     * images. screenState is 1 while loading, so paint shows the chosen machine with a loading
     * caption, and becomes 2 once everything is loaded.
     */
    public void loadSpinImages()
    {
        screenState = 1;
        machineTexts = null;
        
        for(int i = 0; i < machines.size(); i++)
        {
            if(i != machineIndex)
            {
                banners[i] = null;
                symbolImages[i] = null;
            }
        }
        
        handLeft = null;
        handRight = null;
        // Runs the collector after dropping those references so their memory can serve the images
        // loaded next.
        System.gc();
        arrowLeft = Engine.loadImage("/arrow_left.png");
        arrowRight = Engine.loadImage("/arrow_right.png");
        buttonText = Engine.loadImage("/button_text.png");
        glowLeft = Engine.loadImage("/machine_glow_left.png");
        glowRight = Engine.loadImage("/machine_glow_right.png");
        glowTop = Engine.loadImage("/machine_glow_top.png");
        buttonsOn = Engine.loadImage("/standard_buttons_on.png");
        buttonsGlow = Engine.loadImage("/standard_buttons_glow.png");
        nudgeOn = Engine.loadImage("/hold_nudge_on.png");
        nudgeGlow = Engine.loadImage("/hold_nudge_glow.png");
        blurImage = Engine.loadImage(currentMachine.getFolder() + "/blur.png");
        holdImage = Engine.loadImage("/hold.png");
        paytableImage = Engine.loadImage(currentMachine.getFolder() + "/paytable.png");
        screenState = 2;
    }

    /**
     * Drops the image references and disposes the font so their memory can be reclaimed.
     * Per-machine banners and symbol strips are cleared only once a machine has been chosen; an
     * exception there is printed and the rest of the method still runs.
     */
    public void unloadImages()
    {
        machineAltBase = null;
        machineStandardBase = null;
        machineTop = null;
        holdImage = null;
        machineFrame = null;
        nudgeCounter = null;
        glowTop = null;
        glowRight = null;
        glowLeft = null;
        nudgeGlow = null;
        nudgeOn = null;
        buttonsGlow = null;
        buttonsOn = null;
        buttonText = null;
        arrowRight = null;
        arrowLeft = null;
        handRight = null;
        handLeft = null;
        blurImage = null;
        try
        {
            if(currentMachine != null)
            {
                for(int i = 0; i < machines.size(); i++)
                {
                    if(banners != null)
                        banners[i] = null;
                    if(symbolImages != null)
                        symbolImages[i] = null;
                }

            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        reelFade = null;
        if(font != null)
        {
            font.dispose();
            font = null;
        }
        messageBackground = null;
        System.gc();
    }

    /**
     * Restarts the session with starting cash and a one-coin bet, moves the picker back to the
     * first machine, and puts every machine into the current Engine.standardMode before resetting
     * it. screenState is left as it is; callers change it through setScreenState.
     */
    public void reset()
    {
        bet = 1;
        lastBet = 1;
        cash = startingCash;
        displayCash = startingCash;
        paytableScroll = 0;
        showingPaytable = false;
        machineIndex = 0;
        scrollX = 0;
        scrollSpeed = 0;
        spinState = 0;
        spinStartMs = 0L;
        reelsStopped = 0;
        soundWaitStartMs = 0L;
        hopOffset = 0;
        hopDown = false;
        selectedButton = 0;
        selectedNudge = 0;
        nudgeSelecting = false;
        sessionWon = 0;
        for(int i = 0; i < machines.size(); i++)
        {
            ((MachineData)machines.elementAt(i)).setStandard(Engine.standardMode);
            ((MachineData)machines.elementAt(i)).reset();
        }

        // sessionStandardMode records the mode the session began in. isInProgress turns false
        // once Engine.standardMode differs from it.
        sessionStandardMode = Engine.standardMode;
        menuOpen = false;
        // Without Engine.tipsOn the intro is skipped. Both flags are also set, which makes
        // setState ignore every later state message.
        if(Engine.tipsOn)
        {
            gameOver = false;
            canContinue = false;
            setState(stateIntro);
        } else
        {
            gameOver = true;
            canContinue = true;
        }
    }

    /**
     * True while a machine has been entered (loading or play) and the mode still matches the one
     * the session began in.
     */
    public boolean isInProgress()
    {
        return Engine.standardMode == sessionStandardMode && screenState != 0;
    }

    /**
     * True in the loading and play views, the same test commitWinnings makes before storing a
     * high.
     */
    public boolean hasWinnings()
    {
        return screenState != 0;
    }

    public void setScreenState(int state)
    {
        screenState = state;
    }

    /**
     * Called once per frame. Bobbing, the message box, the lever hop and the nudge slide advance a
     * fixed step per call, while reel stops, the sound wait and the win display are timed with
     * System.currentTimeMillis against stored start times.
     */
    public void tick(int ticks)
    {
        // bobOffset climbs from 0 to 6 and falls back to 0, one step per call, a 12-call cycle
        // that sways the picker hands and the hold arrows.
        if(bobUp)
        {
            bobOffset++;
            if(bobOffset == 6)
                bobUp = false;
        } else
        {
            bobOffset--;
            if(bobOffset == 0)
                bobUp = true;
        }
        // messageStep counts up to messageSteps (5); once an opening box reaches it, paintMessage
        // stops drawing the growing box and draws the full content.
        if(messageStep < messageSteps)
        {
            messageStep++;
            if(messageStep == messageSteps && messageMode == modeClose)
            {
                showingMessage = false;
                showingError = false;
                pendingState = stateNone;
            }
        }
        // A negative step moves the paytable up, clamped so its bottom never rises above the
        // screen bottom; a positive step moves it down, clamped at 0. With a 320 px screen and a
        // 500 px image the lowest position is -180: from -175 a step of -10 would give -185, so it
        // stops at -180.
        if(showingPaytable)
            if(paytableScrollStep < 0)
            {
                if(paytableScroll + paytableImage.getHeight() + paytableScrollStep < Screen.screenHeight)
                    paytableScroll = Screen.screenHeight - paytableImage.getHeight();
                else
                    paytableScroll += paytableScrollStep;
            } else
            if(paytableScrollStep > 0)
                if(paytableScroll + paytableScrollStep > 0)
                    paytableScroll = 0;
                else
                    paytableScroll += paytableScrollStep;
        // Scrolls one line per call while scrollDir is set, stopping when the last maxLines lines
        // fill the page. With 14 lines and maxLines 10, scrollLine rises to 4 and no further.
        if(showingMessage || pendingState > stateNone)
        {
            if(scrollDir != 0)
                if(scrollDir == -1)
                {
                    if(scrollLine > 0)
                        scrollLine--;
                } else
                if(messageLines.length - scrollLine > maxLines)
                    scrollLine++;
        }
        if(screenState == 0)
        {
            // The picker eases toward machineIndex * screenWidth: each call moves by scrollSpeed,
            // clamps at the target, then halves the speed down to a floor of 1. From 0 toward 240
            // with a start speed of 120 the positions run 120, 180, 210, 225, 232, 235, 236, then
            // 1 px per call up to 240.
            int targetX = machineIndex * Screen.screenWidth;
            if(scrollX > targetX)
            {
                scrollX -= scrollSpeed;
                if(scrollX < targetX)
                    scrollX = targetX;
                scrollSpeed >>= 1;
                if(scrollSpeed <= 0)
                    scrollSpeed = 1;
            } else
            if(scrollX < targetX)
            {
                scrollX += scrollSpeed;
                if(scrollX > targetX)
                    scrollX = targetX;
                scrollSpeed >>= 1;
                if(scrollSpeed <= 0)
                    scrollSpeed = 1;
            }
        } else
        if(screenState == 2)
        {
            // blinkOn flips on every call in play, so lit buttons and nudge lights flash on
            // alternate frames.
            blinkOn = !blinkOn;
            // The shown cash closes the gap to the real cash by 100, 10 or 1 per call, depending
            // on how far apart they are. A gap of 123 is covered as 100, 10, 10, 1, 1, 1; a gap of
            // exactly 100 moves by 10 first.
            if(displayCash < cash)
            {
                int diff = cash - displayCash;
                if(diff > 100)
                    displayCash += 100;
                else
                if(diff > 10)
                    displayCash += 10;
                else
                    displayCash++;
            } else
            if(displayCash > cash)
            {
                int diff = displayCash - cash;
                if(diff > 100)
                    displayCash -= 100;
                else
                if(diff > 10)
                    displayCash -= 10;
                else
                    displayCash--;
            }
            // The lever hop lifts the reels to hopOffset -2, drops them to 4, then enters state 3,
            // eight calls in all. paintSymbols moves non-held reels by twice this offset.
            if(spinState == 2)
            {
                if(!hopDown)
                {
                    hopOffset--;
                    if(hopOffset == -2)
                        hopDown = true;
                } else
                {
                    hopOffset++;
                    if(hopOffset == 4)
                        spinState = 3;
                }
            } else
            if(spinState == 3)
            {
                // Reels stop one after another, then the result is settled
                long elapsed = System.currentTimeMillis() - spinStartMs;
                // Reels stop 1800, 2300 and 2800 ms after startSpin. reelsStopped counts them, and
                // each stop sets reelBounce to 6 for a short bounce. The result is applied at 3300
                // ms.
                if(elapsed > 1800L && reelsStopped == 0)
                {
                    reelsStopped = 1;
                    reelBounce[0] = 6;
                }
                if(elapsed > 2300L && reelsStopped == 1)
                {
                    reelsStopped = 2;
                    reelBounce[1] = 6;
                }
                if(elapsed > 2800L && reelsStopped == 2)
                {
                    reelsStopped = 3;
                    reelBounce[2] = 6;
                }
                // At 3300 ms the spin is settled and its payout added to cash and sessionWon. A
                // win starts the glow display with a random pattern; otherwise play goes idle and
                // a tip is queued, the game-over one when no top or bottom nudges are left.
                if(elapsed > 3300L)
                    if(currentMachine.getPayout(lastBet) > 0)
                    {
                        glowFrame = 0;
                        glowPattern = Engine.randomInt(glowPatterns.length);
                        winStartMs = System.currentTimeMillis();
                        spinState = 4;
                        currentMachine.settle();
                        cash += currentMachine.getPayout(lastBet);
                        sessionWon += currentMachine.getPayout(lastBet);
                        // sessionWon only ever adds payouts and never subtracts bets, so the
                        // stored high is the total won this session; wins of 5 and then 10 leave
                        // it at 15.
                        if(currentMachine.getHighest() < sessionWon)
                            currentMachine.setHighest(sessionWon);
                        System.out.println("Finished spin - Winner");
                    } else
                    {
                        spinState = 0;
                        currentMachine.settle();
                        cash += currentMachine.getPayout(lastBet);
                        sessionWon += currentMachine.getPayout(lastBet);
                        if(currentMachine.getHighest() < sessionWon)
                            currentMachine.setHighest(sessionWon);
                        System.out.println("Finished spin");
                        if(currentMachine.getTopNudges() <= 0 && currentMachine.getBottomNudges() <= 0)
                        {
                            setState(stateGameOver);
                            gameOver = true;
                        } else
                        {
                            setState(stateNext);
                            canContinue = true;
                        }
                    }
                // Each call advances every blur frame through 0..3 and counts down stop bounces.
                // reelBounce values 6..0 give offsets of 0, 2, 4, 6, 4, 2 and 0 px in paintSymbols.
                for(int i = 0; i < 3; i++)
                {
                    reelShift[i] = reelShift[i] != 3 ? reelShift[i] + 1 : 0;
                    if(reelBounce[i] > 0)
                        reelBounce[i]--;
                }

            } else
            if(spinState == 1)
            {
                // If the sound never reports that it is playing, the spin starts silently 4000 ms
                // after it was requested.
                if(System.currentTimeMillis() - soundWaitStartMs > 4000L)
                    startSpin(false);
            } else
            if(spinState == 4)
            {
                // The win display lasts 3500 ms, stepping glowFrame through the chosen pattern and
                // looping back to its start. When it ends, nudge focus is dropped, and focus on
                // the bet-cycling button moves to the spin button.
                if(System.currentTimeMillis() - winStartMs > 3500L)
                {
                    nudgeSelecting = false;
                    if(selectedButton == 1)
                        selectedButton = 0;
                    spinState = 0;
                } else
                if(glowFrame == glowPatterns[glowPattern].length - 1)
                    glowFrame = 0;
                else
                    glowFrame++;
            } else
            if(spinState == 5)
                if(nudgeOffset < symbolHeight + 6 && nudgeVelocity > 0)
                {
                    nudgeOffset += nudgeVelocity;
                    nudgeVelocity /= 2;
                    if(nudgeVelocity <= 4)
                        nudgeVelocity = 4;
                } else
                {
                    if(nudgeVelocity > 0)
                    {
                        nudgeVelocity = -4;
                    } else
                    {
                        nudgeVelocity++;
                        if(nudgeVelocity >= -2)
                            nudgeVelocity = -2;
                    }
                    nudgeOffset += nudgeVelocity;
                    if(nudgeOffset <= symbolHeight)
                    {
                        nudgeOffset = symbolHeight;
                        // Once the reel rests, a win plays the win sound and starts the glow
                        // display as after a spin; otherwise play goes idle, with game over only
                        // when top, bottom and extra nudges are all used up. This path queues no
                        // continue tip.
                        if(currentMachine.getPayout(lastBet) > 0)
                        {
                            Engine.playSound("win");
                            glowFrame = 0;
                            glowPattern = Engine.randomInt(glowPatterns.length);
                            winStartMs = System.currentTimeMillis();
                            spinState = 4;
                            currentMachine.settle();
                            cash += currentMachine.getPayout(lastBet);
                            sessionWon += currentMachine.getPayout(lastBet);
                            if(currentMachine.getHighest() < sessionWon)
                                currentMachine.setHighest(sessionWon);
                            System.out.println("Finished spin - Winner");
                        } else
                        {
                            spinState = 0;
                            if(currentMachine.getTopNudges() == 0 && currentMachine.getBottomNudges() == 0 && currentMachine.getExtraNudges() == 0)
                            {
                                setState(stateGameOver);
                                gameOver = true;
                            }
                        }
                    }
                }
        }
    }

    /**
     * In play the reels are drawn first, then at most one overlay: a message or error, else a
     * pending tip, else the menu; soft-key labels appear only while idle with none of these open.
     * The picker and loading views check a pending tip before messages.
     */
    public void paint(Graphics graphics, int width, int height)
    {
        if(screenState == 2)
        {
            paintReels(graphics, width, height);
            if(showingMessage || showingError)
                paintMessage(graphics, currentMachine.getName());
            else
            if(pendingState != stateNone)
                paintMessage(graphics, MenuText.stateTitles[pendingState]);
            else
            if(menuOpen)
            {
                paintMenu(graphics);
                Engine.drawLeftSoftkey(graphics, MenuText.selectLabel);
                Engine.drawRightSoftkey(graphics, MenuText.backLabel);
            } else
            if(spinState == 0)
                if(showingPaytable)
                    Engine.drawRightSoftkey(graphics, MenuText.closeLabel);
                else
                    Engine.drawLeftSoftkey(graphics, MenuText.menuLabel);
        } else
        if(screenState == 1 || screenState == 0)
        {
            paintMachineSelect(graphics, width, height);
            if(pendingState != stateNone)
            {
                paintMessage(graphics, MenuText.stateTitles[pendingState]);
            } else
            if(!showingMessage && !showingError)
            {
                if(menuOpen)
                {
                    paintMenu(graphics);
                    Engine.drawLeftSoftkey(graphics, MenuText.selectLabel);
                    Engine.drawRightSoftkey(graphics, MenuText.backLabel);
                } else
                {
                    Engine.drawLeftSoftkey(graphics, MenuText.menuLabel);
                    Engine.drawRightSoftkey(graphics, MenuText.playLabel);
                }
            } else
            {
                // runMenuAction sets currentMachine from machineIndex before showMachineInfo, so
                // this title names the machine under the picker.
                paintMessage(graphics, currentMachine.getName());
            }
        }
    }

    /**
     * Draws the cabinet, lights and text, then the reels. The cabinet is drawn only in states 0,
     * 1, 2 and 4, and the cash or win text in every state but 3.
     */
    public void paintReels(Graphics graphics, int width, int height)
    {
        if(spinState == 0 || spinState == 1 || spinState == 2 || spinState == 4)
        {
            graphics.drawImage(machineTop, 0, 0, Graphics.TOP | Graphics.LEFT);
            // An extended machine that is full uses the alternate base, a banner 40 px lower and
            // the two nudge counters.
            if(currentMachine.isExtended() && currentMachine.isFull())
            {
                if(machineAltBase != null)
                    graphics.drawImage(machineAltBase, 0, machineTop.getHeight(), Graphics.TOP | Graphics.LEFT);
                if(banners[machineIndex] != null)
                    graphics.drawImage(banners[machineIndex], bannerPos[0], bannerPos[1] + 40, Graphics.TOP | Graphics.LEFT);
                // Each counter clips a 9x9 window and slides a horizontal strip of 9 px frames
                // left by count * 9 px. With 2 bottom nudges the strip starts at x 171, so strip
                // columns 18 to 26 show.
                graphics.setClip(bottomNudgeCounterPos[0], bottomNudgeCounterPos[1], 9, 9);
                graphics.drawImage(nudgeCounter, bottomNudgeCounterPos[0] - currentMachine.getBottomNudges() * 9, bottomNudgeCounterPos[1], Graphics.TOP | Graphics.LEFT);
                graphics.setClip(topNudgeCounterPos[0], topNudgeCounterPos[1], 9, 9);
                graphics.drawImage(nudgeCounter, topNudgeCounterPos[0] - currentMachine.getTopNudges() * 9, topNudgeCounterPos[1], Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, width, height);
            } else
            {
                if(machineStandardBase != null)
                    graphics.drawImage(machineStandardBase, 0, machineTop.getHeight(), Graphics.TOP | Graphics.LEFT);
                if(banners[machineIndex] != null)
                    graphics.drawImage(banners[machineIndex], bannerPos[0], bannerPos[1], Graphics.TOP | Graphics.LEFT);
            }
            if(spinState == 4)
            {
                // The frame's mask picks which of the three glow images light up on this frame.
                int flags = glowPatterns[glowPattern][glowFrame];
                if((flags & flagLeft) == flagLeft)
                    graphics.drawImage(glowLeft, 0, 0, Graphics.TOP | Graphics.LEFT);
                if((flags & flagRight) == flagRight)
                    graphics.drawImage(glowRight, width - glowRight.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
                if((flags & flagTop) == flagTop)
                    graphics.drawImage(glowTop, 24, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
        // && binds tighter than ||, so the buttons show while idle, while waiting for the sound,
        // and during the hop only while hopOffset is 0 or less.
        if(spinState == 0 || spinState == 1 || spinState == 2 && hopOffset <= 0)
        {
            if(currentMachine.isExtended() && currentMachine.isFull())
            {
                for(int i = 0; i < 3; i++)
                {
                    // One lit image covers the whole nudge panel; clipping it to a button's rect
                    // lights only that button. A top-row button flashes while top nudges remain
                    // and stays lit while its reel is held.
                    graphics.setClip(nudgeButtonRects[i][0], nudgeButtonRects[i][1], nudgeButtonRects[i][2], nudgeButtonRects[i][3]);
                    if((currentMachine.getTopNudges() > 0 && blinkOn) || currentMachine.isHeld(i))
                        graphics.drawImage(nudgeOn, nudgeButtonPos[0], nudgeButtonPos[1], Graphics.TOP | Graphics.LEFT);
                }

                graphics.setClip(0, 0, width, height);
                if(currentMachine.getBottomNudges() > 0 && blinkOn)
                {
                    // The bottom row flashes as a whole while bottom nudges remain; unlike the top
                    // row it has no steady lit state.
                    for(int i = 0; i < 3; i++)
                    {
                        graphics.setClip(nudgeButtonRects[i + 3][0], nudgeButtonRects[i + 3][1], nudgeButtonRects[i + 3][2], nudgeButtonRects[i + 3][3]);
                        graphics.drawImage(nudgeOn, nudgeButtonPos[0], nudgeButtonPos[1], Graphics.TOP | Graphics.LEFT);
                    }

                }
                graphics.setClip(0, 0, width, height);
                // The focus glow goes on the selected nudge button, drawn over the row lights.
                if(nudgeSelecting)
                {
                    graphics.setClip(nudgeButtonRects[selectedNudge][0], nudgeButtonRects[selectedNudge][1], nudgeButtonRects[selectedNudge][2], nudgeButtonRects[selectedNudge][3]);
                    graphics.drawImage(nudgeGlow, nudgeButtonPos[0], nudgeButtonPos[1], Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 0, width, height);
                }
            }
            if(blinkOn)
                graphics.drawImage(buttonsOn, betButtonsPos[0], betButtonsPos[1], Graphics.TOP | Graphics.LEFT);
            // Outside the nudge grid the focused bet button glows, and the hold label window shows
            // frame selectedButton of a strip of 16 px frames: for button 2 the strip is drawn at
            // y 135, 32 px up.
            if(!nudgeSelecting)
            {
                graphics.setClip(betButtonRects[selectedButton][0], betButtonRects[selectedButton][1], betButtonRects[selectedButton][2], betButtonRects[selectedButton][3]);
                graphics.drawImage(buttonsGlow, betButtonsPos[0], betButtonsPos[1], Graphics.TOP | Graphics.LEFT);
                graphics.setClip(holdButtonRect[0], holdButtonRect[1], holdButtonRect[2], holdButtonRect[3]);
                graphics.drawImage(buttonText, holdButtonRect[0], holdButtonRect[1] - holdButtonRect[3] * selectedButton, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, width, height);
                // The arrows sit 8 px left and 3 px right of the label and move outward by
                // bobOffset >> 1, which is 0 to 3 px.
                graphics.drawImage(arrowLeft, holdButtonRect[0] - 8 - (bobOffset >> 1), holdButtonRect[1] + 6, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(arrowRight, (holdButtonRect[0] + holdButtonRect[2] + 3) + (bobOffset >> 1), holdButtonRect[1] + 6, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Subtraction binds tighter than >>, so the win text is centred at (width - textWidth) >>
        // 1; a 240 px screen and 100 px text put it at x 70. The coin count is right-aligned to x
        // 190 and uses the plural above one coin.
        if(spinState != 3)
            if(spinState == 4)
            {
                String winText = "You Win $" + currentMachine.getPayout(lastBet);
                font.drawText(graphics, winText, width - font.stringWidth(winText) >> 1, cashPos[1]);
            } else
            {
                font.drawText(graphics, "Cash $" + displayCash, cashPos[0], cashPos[1]);
                if(bet > 1)
                    font.drawText(graphics, bet + " Coins", coinsPos[0] - font.stringWidth(bet + " Coins"), coinsPos[1]);
                else
                    font.drawText(graphics, bet + " Coin", coinsPos[0] - font.stringWidth(bet + " Coin"), coinsPos[1]);
            }
        paintSymbols(graphics, width, height);
        graphics.setClip(0, 0, width, height);
        // Held reels get the hold badge, centred across the 40 px reel and on the reel's middle
        // row.
        if(spinState == 0)
        {
            for(int i = 0; i < 3; i++)
                if(currentMachine.isHeld(i))
                    graphics.drawImage(holdImage, reelRects[i][0] + (symbolWidth - holdImage.getWidth() >> 1), reelRects[i][1] + (reelRects[i][3] >> 1) - (holdImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);

        }
        if(showingPaytable)
            paintPaytable(graphics, width, height);
    
    }
    
    /**
     * baseY is the top of the middle row: 111 + 27 - 15 = 123. Rows sit at 93, 123 and 153, each
     * clipped to the reel window 111 to 166, so the top row shows its lower 12 px and the bottom
     * row its upper 13 px. Drawing a symbol strip at rowY - symbol * 30 puts that symbol's frame
     * inside the clip; getSymbol takes offsets -1, 0 and 1.
     */
    public void paintSymbols(Graphics graphics, int width, int height)
    {
        int baseY = (reelRects[0][1] + (reelRects[0][3] >> 1)) - (symbolHeight >> 1);
        int x = 0;
        int shift = 0;
        for(int i = 0; i < 3; i++)
        {
            x = reelRects[i][0];
            int y = reelRects[i][1];
            if(spinState == 5)
                if(i == nudgeReel)
                {
                    // The nudged reel shows an extra symbol above while it slides down
                    int nudgeY = (baseY - symbolHeight * 2) + nudgeOffset;
                    for(int j = 0; j < 4; j++)
                    {
                        if(nudgeY < y)
                            graphics.setClip(x, y, symbolWidth, symbolHeight - (y - nudgeY));
                        else
                        if(nudgeY + symbolHeight > y + reelRects[i][3])
                            graphics.setClip(x, nudgeY, symbolWidth, (y + reelRects[i][3]) - nudgeY);
                        else
                            graphics.setClip(x, nudgeY, symbolWidth, symbolHeight);
                        if(symbolImages[machineIndex] != null)
                            graphics.drawImage(symbolImages[machineIndex], x, nudgeY - currentMachine.getSymbol(i, -1 + j) * symbolHeight, Graphics.TOP | Graphics.LEFT);
                        nudgeY += symbolHeight;
                    }

                } else
                {
                    // Every other reel keeps its resting layout while one reel is nudged.
                    int prevY = baseY - symbolHeight;
                    for(int j = 0; j < 3; j++)
                    {
                        if(prevY < y)
                            graphics.setClip(x, y, symbolWidth, symbolHeight - (y - prevY));
                        else
                        if(prevY + symbolHeight > y + reelRects[i][3])
                            graphics.setClip(x, prevY, symbolWidth, (y + reelRects[i][3]) - prevY);
                        else
                            graphics.setClip(x, prevY, symbolWidth, symbolHeight);
                        if(symbolImages[machineIndex] != null)
                            graphics.drawImage(symbolImages[machineIndex], x, prevY - currentMachine.getSymbol(i, -1 + j) * symbolHeight, Graphics.TOP | Graphics.LEFT);
                        prevY += symbolHeight;
                    }
                }
            else
            if(spinState == 0 || spinState == 4 || spinState == 3 && reelsStopped >= i + 1)
            {
                // A reel shows its result while idle, during the win display, or once it has
                // stopped while the others still spin. A reel that has just stopped is pushed down
                // by its reelBounce.
                shift = 0;
                if(reelBounce[i] > 3)
                    shift = 2 * (6 - reelBounce[i]);
                else
                    shift = 2 * reelBounce[i];
                int yy = (baseY - symbolHeight) + shift;
                for(int j = 0; j < 3; j++)
                {
                    if(yy < y)
                        graphics.setClip(x, y, symbolWidth, symbolHeight - (y - yy));
                    else
                    if(yy + symbolHeight > y + reelRects[i][3])
                        graphics.setClip(x, yy, symbolWidth, (y + reelRects[i][3]) - yy);
                    else
                        graphics.setClip(x, yy, symbolWidth, symbolHeight);
                    if(symbolImages[machineIndex] != null)
                        graphics.drawImage(symbolImages[machineIndex], x, yy - currentMachine.getSymbol(i, -1 + j) * symbolHeight, Graphics.TOP | Graphics.LEFT);
                    yy += symbolHeight;
                }

            } else
            if(spinState == 2 || spinState == 1)
            {
                // Non-held reels ride the lever hop at twice hopOffset, from 4 px up to 8 px down,
                // and show getSpinSymbol rather than getSymbol; held reels stay put. In state 1
                // hopOffset is still 0.
                shift = hopOffset * 2;
                if(currentMachine.isHeld(i))
                    shift = 0;
                int yy = (baseY - symbolHeight) + shift;
                for(int j = 0; j < 3; j++)
                {
                    if(yy < y)
                        graphics.setClip(x, y, symbolWidth, symbolHeight - (y - yy));
                    else
                    if(yy + symbolHeight > y + reelRects[i][3])
                        graphics.setClip(x, yy, symbolWidth, (y + reelRects[i][3]) - yy);
                    else
                        graphics.setClip(x, yy, symbolWidth, symbolHeight);
                    if(symbolImages[machineIndex] != null)
                        graphics.drawImage(symbolImages[machineIndex], x, yy - currentMachine.getSpinSymbol(i, -1 + j) * symbolHeight, Graphics.TOP | Graphics.LEFT);
                    yy += symbolHeight;
                }

            } else
            if(currentMachine.isHeld(i))
            {
                int yy = baseY - symbolHeight;
                for(int j = 0; j < 3; j++)
                {
                    if(yy < y)
                        graphics.setClip(x, y, symbolWidth, symbolHeight - (y - yy));
                    else
                    if(yy + symbolHeight > y + reelRects[i][3])
                        graphics.setClip(x, yy, symbolWidth, (y + reelRects[i][3]) - yy);
                    else
                        graphics.setClip(x, yy, symbolWidth, symbolHeight);
                    if(symbolImages[machineIndex] != null)
                        graphics.drawImage(symbolImages[machineIndex], x, yy - currentMachine.getSymbol(i, -1 + j) * symbolHeight, Graphics.TOP | Graphics.LEFT);
                    yy += symbolHeight;
                }

            } else
            {
                // The blur strip holds 40 px wide frames side by side; shifting it left by
                // reelShift * 40 shows frame reelShift, so a value of 2 draws it 80 px to the
                // left.
                graphics.setClip(x, reelRects[i][1], reelRects[i][2], reelRects[i][3]);
                graphics.drawImage(blurImage, reelRects[i][0] - reelShift[i] * symbolWidth, reelRects[i][1], Graphics.TOP | Graphics.LEFT);
            }
            graphics.setClip(0, 0, width, height);
            // The fade overlay is drawn after the clip is reset, over every reel in every state.
            graphics.drawImage(reelFade, reelRects[i][0], reelRects[i][1], Graphics.TOP | Graphics.LEFT);
        }
    
    }
    
    /**
     * In state 1 only the chosen machine is drawn, at rest, with a loading caption. In state 0
     * every machine is laid out one screen apart and shifted by scrollX: with a 240 px screen and
     * scrollX 120, machine 0 starts at -120 and machine 1 at 120.
     */
    public void paintMachineSelect(Graphics graphics, int width, int height)
    {
        int originX = 0;
        int originY = 0;
        int baseY = (reelRects[0][1] + (reelRects[0][3] >> 1)) - (symbolHeight >> 1);
        if(screenState == 1)
        {
            graphics.drawImage(machineTop, originX, originY, Graphics.TOP | Graphics.LEFT);
            if(currentMachine.isExtended() && currentMachine.isFull())
            {
                if(machineAltBase != null)
                    graphics.drawImage(machineAltBase, originX, machineTop.getHeight(), Graphics.TOP | Graphics.LEFT);
                if(banners[machineIndex] != null)
                    graphics.drawImage(banners[machineIndex], originX + bannerPos[0], bannerPos[1] + 40 + originY, Graphics.TOP | Graphics.LEFT);
            } else
            {
                if(machineStandardBase != null)
                    graphics.drawImage(machineStandardBase, originX, machineTop.getHeight(), Graphics.TOP | Graphics.LEFT);
                if(banners[machineIndex] != null)
                    graphics.drawImage(banners[machineIndex], originX + bannerPos[0], bannerPos[1] + originY, Graphics.TOP | Graphics.LEFT);
            }
            for(int i = 0; i < 3; i++)
            {
                int y = reelRects[i][1];
                int prevY = baseY - symbolHeight;
                for(int j = 0; j < 3; j++)
                {
                    if(prevY < y)
                        graphics.setClip(originX + reelRects[i][0], y, symbolWidth, symbolHeight - (y - prevY));
                    else
                    if(prevY + symbolHeight > y + reelRects[i][3])
                        graphics.setClip(originX + reelRects[i][0], prevY, symbolWidth, (y + reelRects[i][3]) - prevY);
                    else
                        graphics.setClip(originX + reelRects[i][0], prevY, symbolWidth, symbolHeight);
                    if(symbolImages[machineIndex] != null)
                        graphics.drawImage(symbolImages[machineIndex], originX + reelRects[i][0], prevY - currentMachine.getSymbol(i, -1 + j) * symbolHeight, Graphics.TOP | Graphics.LEFT);
                    prevY += symbolHeight;
                }

                graphics.setClip(0, 0, width, height);
                graphics.drawImage(reelFade, originX + reelRects[i][0], reelRects[i][1], Graphics.TOP | Graphics.LEFT);
            }

            // The loading caption is centred on the cash text row.
            font.drawText(graphics, "Loading ...", (width - font.stringWidth("Loading ...")) / 2, cashPos[1]);
        } else
        {
            for(int i = 0; i < machines.size(); i++)
            {
                MachineData machine = (MachineData)machines.elementAt(i);
                originX = (width * i) - scrollX;
                graphics.drawImage(machineTop, originX, originY, Graphics.TOP | Graphics.LEFT);
                if(machine.isExtended() && machine.isFull())
                {
                    if(machineAltBase != null)
                        graphics.drawImage(machineAltBase, originX, machineTop.getHeight(), Graphics.TOP | Graphics.LEFT);
                    if(banners[i] != null)
                        graphics.drawImage(banners[i], originX + bannerPos[0], bannerPos[1] + 40 + originY, Graphics.TOP | Graphics.LEFT);
                } else
                {
                    if(machineStandardBase != null)
                        graphics.drawImage(machineStandardBase, originX, machineTop.getHeight(), Graphics.TOP | Graphics.LEFT);
                    if(banners[i] != null)
                        graphics.drawImage(banners[i], originX + bannerPos[0], bannerPos[1] + originY, Graphics.TOP | Graphics.LEFT);
                }
                for(int j = 0; j < 3; j++)
                {
                    int y = reelRects[j][1];
                    int prevY = baseY - symbolHeight;
                    for(int k = 0; k < 3; k++)
                    {
                        if(prevY < y)
                            graphics.setClip(originX + reelRects[j][0], y, symbolWidth, symbolHeight - (y - prevY));
                        else
                        if(prevY + symbolHeight > y + reelRects[j][3])
                            graphics.setClip(originX + reelRects[j][0], prevY, symbolWidth, (y + reelRects[j][3]) - prevY);
                        else
                            graphics.setClip(originX + reelRects[j][0], prevY, symbolWidth, symbolHeight);
                        if(symbolImages[i] != null)
                            graphics.drawImage(symbolImages[i], originX + reelRects[j][0], prevY - machine.getSymbol(j, -1 + k) * symbolHeight, Graphics.TOP | Graphics.LEFT);
                        prevY += symbolHeight;
                    }

                    graphics.setClip(0, 0, width, height);
                    graphics.drawImage(reelFade, originX + reelRects[j][0], reelRects[j][1], Graphics.TOP | Graphics.LEFT);
                }

                graphics.setClip(0, 0, width, height);
                // The info box is screen width less 20 and 110 px tall, centred in each machine's
                // page 5 px from the top.
                int boxWidth = Screen.screenWidth - 20;
                int boxHeight = 110;
                int boxX = width - boxWidth >> 1;
                // The box is drawn only when it overlaps the screen horizontally, so machines
                // scrolled well out of view skip their text.
                if(originX + boxX + boxWidth >= 0 && originX < width)
                {
                    int boxY = 5;
                    Draw.box(graphics, originX + boxX, boxY, boxWidth, boxHeight);
                    Engine.titleFont.drawText(graphics, machine.getName(), originX + (width - Engine.titleFont.stringWidth(machine.getName()) >> 1), boxY + 5);
                    int textY = boxY + 27;
                    for(int j = 0; j < machineTexts[i].length; j++)
                    {
                        Engine.bodyFont.drawText(graphics, machineTexts[i][j], originX + (width - Engine.bodyFont.stringWidth(machineTexts[i][j]) >> 1), textY);
                        // Body lines are spaced one pixel tighter than the font height.
                        textY += Engine.bodyFont.getHeight() - 1;
                    }

                }
                // The hands hint that more machines lie to the left or right and sway inward by
                // bobOffset; after loadSpinImages they are null and skipped.
                if(machineIndex > 0 && handLeft != null)
                    graphics.drawImage(handLeft, 5 + bobOffset, height - handLeft.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
                if(machineIndex < 3 && handRight != null)
                    graphics.drawImage(handRight, (width - 5 - bobOffset) - handRight.getWidth(), height - handRight.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
            }

        }
    }

    /**
     * A paytable no taller than the screen is centred over a tiled background; a taller one is
     * drawn at paytableScroll, which tick keeps within range.
     */
    public void paintPaytable(Graphics graphics, int width, int height)
    {
        if(paytableImage != null)
            if(paytableImage.getHeight() <= height)
            {
                for(int i = 0; i < width; i += 48)
                {
                    for(int j = 0; j < height; j += 64)
                        graphics.drawImage(Engine.tileImage, i, j, Graphics.TOP | Graphics.LEFT);

                }

                graphics.drawImage(paytableImage, 0, height - paytableImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
            } else
            {
                graphics.drawImage(paytableImage, 0, paytableScroll, Graphics.TOP | Graphics.LEFT);
            }
        Engine.drawRightSoftkey(graphics, MenuText.closeLabel);
    }

    /**
     * Stacks the menu above the soft-key bar at menuY = screenHeight - titleHeight - 4 -
     * itemHeight * count. With a 320 px screen and a 16 px title font, items are 20 px tall and
     * four items start at y 220. pointerPressed repeats this geometry for hit testing, so both
     * must change together.
     */
    public void paintMenu(Graphics graphics)
    {
        for(int i = 0; i < Screen.screenWidth; i += Engine.tileImage.getWidth())
        {
            for(int j = 0; j < Screen.screenHeight; j += Engine.tileImage.getHeight())
                graphics.drawImage(Engine.tileImage, i, j, Graphics.TOP | Graphics.LEFT);

        }

        int itemHeight = Engine.titleFont.getHeight() + 4;
        int menuHeight = itemHeight * menuItems.size();
        int menuWidth = 150;
        int menuX = 3;
        int menuY = (Screen.screenHeight - Engine.titleFont.getHeight() - 4) - menuHeight;
        graphics.setColor(0x2e6c1e);
        graphics.fillRect(menuX, menuY, menuWidth, menuHeight);
        graphics.setColor(0x4eb533);
        // The selected row is filled in a lighter green and drawn in the title font; the other
        // rows use the menu font.
        graphics.fillRect(menuX, menuY + menuSelected * itemHeight, menuWidth, itemHeight);
        graphics.setColor(0xffffff);
        graphics.drawRect(menuX, menuY, menuWidth - 1, menuHeight);
        for(int i = 0; i < menuItems.size(); i++)
        {
            MenuItem item = (MenuItem)menuItems.elementAt(i);
            if(i == menuSelected)
                Engine.titleFont.drawText(graphics, item.getLabel(), menuX + 5, menuY + itemHeight * i + 2);
            else
                Engine.menuFont.drawText(graphics, item.getLabel(), menuX + 5, menuY + itemHeight * i + 2);
        }

    }

    public void paintMessage(Graphics graphics, String title)
    {
        for(int i = 0; i < Screen.screenWidth; i += Engine.tileImage.getWidth())
            for(int j = 0; j < Screen.screenHeight; j += Engine.tileImage.getHeight())
                graphics.drawImage(Engine.tileImage, i, j, Graphics.TOP | Graphics.LEFT);

        if(messageStep < messageSteps)
        {
            // Box grows while opening and shrinks while closing
            if(messageMode == modeOpen)
            {
                // The box grows by messageW / messageSteps per step, using integer division: a 210
                // px box grows through 42, 84, 126 and 168 px, and at step 5 the full box with
                // text replaces it. Subtraction binds tighter than >>, so the box centres on the
                // area above the soft-key bar.
                int boxW = messageStep * (messageW / messageSteps);
                int boxH = messageStep * (messageH / messageSteps);
                Draw.box(graphics, Screen.screenWidth >> 1, Screen.screenHeight - Engine.titleFont.getHeight() >> 1, boxW, boxH, 
                    Graphics.VCENTER | Graphics.HCENTER, null, null);
            } else
            if(messageMode == modeClose)
            {
                // Closing runs the same sizes in reverse, from full size at step 0 down to one
                // fifth at step 4.
                int boxW = (messageSteps - messageStep) * (messageW / messageSteps);
                int boxH = (messageSteps - messageStep) * (messageH / messageSteps);
                Draw.box(graphics, Screen.screenWidth >> 1, Screen.screenHeight - Engine.titleFont.getHeight() >> 1, boxW, boxH, 
                    Graphics.VCENTER | Graphics.HCENTER, null, null);
            }
        } else
        {
            if(showingError)
            {
                // The error box is centred on the area above the soft-key bar.
                int boxX = Screen.screenWidth - messageW >> 1;
                int boxY = (Screen.screenHeight - messageH - Engine.titleFont.getHeight()) >> 1;
                Draw.box(graphics, boxX, boxY, messageW, messageH, Graphics.TOP | Graphics.LEFT, null, null);
                // The error lines are centred vertically as a block in that area and horizontally
                // one by one.
                int textY = ((Screen.screenHeight - Engine.titleFont.getHeight()) - Engine.bodyFont.getHeight() * messageLines.length) >> 1;
                if(messageLines != null)
                {
                    for(int i = 0; i < messageLines.length; i++)
                    {
                        Engine.bodyFont.drawText(graphics, messageLines[i], Screen.screenWidth - Engine.bodyFont.stringWidth(messageLines[i]) >> 1, textY);
                        textY += Engine.bodyFont.getHeight();
                    }

                }
            } else
            if(showingMessage || pendingState != stateNone)
            {
                // State tips get the watermark background and machine info does not. The title
                // sits at (25, 25), and text starts two title lines below it, showing at most
                // maxLines lines from scrollLine.
                if(pendingState != stateNone)
                    Draw.box(graphics, 15, 15, messageW, messageH, Graphics.TOP | Graphics.LEFT, null, messageBackground);
                else
                    Draw.box(graphics, 15, 15, messageW, messageH, Graphics.TOP | Graphics.LEFT, null, null);
                int titleY = 25;
                Engine.titleFont.drawText(graphics, title, 25, titleY);
                titleY += 2 * Engine.titleFont.getHeight();
                int textY = titleY;
                if(messageLines != null)
                {
                    for(int i = 0; i < maxLines && i + scrollLine < messageLines.length; i++)
                    {
                        Engine.bodyFont.drawText(graphics, messageLines[i + scrollLine], 25, titleY);
                        titleY += Engine.bodyFont.getHeight();
                    }

                }
                // The scroll thumb sits at trackHeight * scrollLine / (lines - maxLines), with the
                // ratio scaled by 10000 before dividing. With a 100 px track, 14 lines and
                // maxLines 10 the ratio is 250000, and scrollLine 2 puts the thumb at 50. On the
                // last page it is pinned to the track end so truncation never leaves it short.
                if(messageLines.length > maxLines)
                {
                    int barHeight = Engine.bodyFont.getHeight() * maxLines;
                    graphics.setColor(0xffffff);
                    graphics.fillRect(15 + messageW - 12, textY, 3, barHeight);
                    graphics.setColor(0);
                    graphics.drawRect(15 + messageW - 12, textY, 2, barHeight);
                    // The track leaves room for the thumb and a 3 px margin so the thumb stays
                    // inside the bar.
                    int trackHeight = (barHeight - 3) - Engine.scrollBarImage.getHeight();
                    int trackY = (trackHeight * 10000) / (messageLines.length - maxLines);
                    trackY = (trackY * scrollLine) / 10000;
                    if(messageLines.length - scrollLine <= maxLines)
                        trackY = trackHeight;
                    graphics.drawImage(Engine.scrollBarImage, 15 + messageW - 14, (textY + 2) + trackY, Graphics.TOP | Graphics.LEFT);
                }
            }
            Engine.drawRightSoftkey(graphics, MenuText.closeLabel);
        }
    }

    /**
     * Releasing any key stops message scrolling.
     */
    public void keyReleased(int keyCode, int action, int softKey)
    {
        scrollDir = 0;
    }

    /**
     * Input goes first to an open message, error or tip, then the paytable, then the menu, then
     * play or the picker; whichever of these is active keeps the key from the ones after it.
     */
    public void keyPressed(int keyCode, int action, int softKey)
    {
        if(!showingMessage && !showingError && pendingState <= stateNone)
        {
            if(showingPaytable)
            {
                // Up sets a positive step, which tick uses to move the paytable down toward its
                // top edge; down does the reverse.
                if(action == Canvas.UP)
                    paytableScrollStep = 10;
                else
                if(action == Canvas.DOWN)
                    paytableScrollStep = -10;
                else
                if(softKey == 2 || softKey == 1)
                    showingPaytable = false;
                return;
            }
            if(menuOpen)
            {
                if(softKey == 2)
                    menuOpen = false;
                else
                if(action == Canvas.UP)
                {
                    // Menu selection wraps from the first item to the last and back.
                    if(menuSelected == 0)
                        menuSelected = menuItems.size() - 1;
                    else
                        menuSelected--;
                } else
                if(action == Canvas.DOWN)
                {
                    if(menuSelected == menuItems.size() - 1)
                        menuSelected = 0;
                    else
                        menuSelected++;
                } else
                if(action == Canvas.FIRE || softKey == 1)
                    runMenuAction(((MenuItem)menuItems.elementAt(menuSelected)).getAction());
                return;
            }
            if(screenState == 2)
            {
                if(softKey == 1)
                {
                    if(spinState == 0)
                        openMenu();
                } else
                if(action == Canvas.LEFT && spinState == 0)
                {
                    // Nudge buttons are numbered 0 to 2 on the top row and 3 to 5 on the bottom;
                    // left and right wrap within a row, so left from 3 goes to 5.
                    if(nudgeSelecting)
                    {
                        if(selectedNudge == 0)
                            selectedNudge = 2;
                        else
                        if(selectedNudge == 3)
                            selectedNudge = 5;
                        else
                            selectedNudge--;
                    } else
                    if(selectedButton == 0)
                        selectedButton = 2;
                    else
                        selectedButton--;
                } else
                if(action == Canvas.RIGHT && spinState == 0)
                {
                    if(nudgeSelecting)
                    {
                        if(selectedNudge == 2)
                            selectedNudge = 0;
                        else
                        if(selectedNudge == 5)
                            selectedNudge = 3;
                        else
                            selectedNudge++;
                    } else
                    if(selectedButton == 2)
                        selectedButton = 0;
                    else
                        selectedButton++;
                } else
                if(action == Canvas.FIRE && spinState == 0)
                {
                    // Nudge button n runs action n + 3: the top row toggles holds (3 to 5), the
                    // bottom row nudges reels (6 to 8).
                    if(nudgeSelecting)
                        switch(selectedNudge)
                        {
                        case 0:
                            performAction(3);
                            break;
    
                        case 1:
                            performAction(4);
                            break;
    
                        case 2:
                            performAction(5);
                            break;
    
                        case 3:
                            performAction(6);
                            break;
    
                        case 4:
                            performAction(7);
                            break;
    
                        case 5:
                            performAction(8);
                            break;
                        }
                    else
                    if(selectedButton == 0)
                        performAction(0);
                    else
                    if(selectedButton == 2)
                        performAction(2);
                    else
                    if(selectedButton == 1)
                        performAction(1);
                } else
                if(action == Canvas.DOWN && spinState == 0)
                {
                    // Down enters the nudge grid only on an extended, full machine that has nudges
                    // left or a reel held, starting on the middle column from the max-bet button
                    // and on the first column otherwise; inside the grid it moves to the bottom
                    // row.
                    if(nudgeSelecting)
                    {
                        if(selectedNudge < 3)
                            selectedNudge += 3;
                    } else
                    if(currentMachine.isExtended() && currentMachine.isFull() && (currentMachine.getBottomNudges() > 0 || currentMachine.getTopNudges() > 0 || currentMachine.isHeld(0) || currentMachine.isHeld(1) || currentMachine.isHeld(2)))
                    {
                        if(selectedButton == 2)
                            selectedNudge = 1;
                        else
                            selectedNudge = 0;
                        nudgeSelecting = true;
                    }
                } else
                if(action == Canvas.UP && spinState == 0)
                {
                    // Up from the bottom row moves to the top row; from the top row it leaves the
                    // grid, focusing max bet from the second or third column and spin from the
                    // first.
                    if(nudgeSelecting && selectedNudge >= 3)
                        selectedNudge -= 3;
                    else
                    if(nudgeSelecting)
                    {
                        if(selectedNudge >= 1)
                            selectedButton = 2;
                        else
                            selectedButton = 0;
                        nudgeSelecting = false;
                    }
                }
            } else
            if(screenState == 0)
                if(softKey == 1)
                    openMenu();
                else
                if(softKey == 2)
                    slots.exitToMenu();
                else
                if(action == Canvas.LEFT)
                {
                    // Setting the speed to half a screen restarts tick's easing; the index stops
                    // at the first and last machine.
                    scrollSpeed = Screen.screenWidth / 2;
                    if(machineIndex > 0)
                        machineIndex--;
                } else
                if(action == Canvas.RIGHT)
                {
                    scrollSpeed = Screen.screenWidth / 2;
                    if(machineIndex < machines.size() - 1)
                        machineIndex++;
                } else
                if(action == Canvas.FIRE)
                {
                    // Choosing a machine hands over to Slots.enterMachine and queues the ready
                    // tip.
                    currentMachine = (MachineData)machines.elementAt(machineIndex);
                    slots.enterMachine();
                    setState(stateReady);
                }
        } else
        if(softKey == 2 || softKey == 1)
        {
            messageMode = modeClose;
            messageStep = 0;
            messageSteps = 5;
        } else
        if((action == Canvas.UP || action == Canvas.DOWN) && messageLines.length > maxLines)
            if(action == Canvas.UP)
                scrollDir = -1;
            else
            if(action == Canvas.DOWN)
                scrollDir = 1;
    }

    /**
     * With no message, error, tip or paytable up, taps act like keys, and in play they count only
     * while idle. On the picker, a tap within 50 px of either edge changes machine and one within
     * 25 px of the centre enters it. In menus and on buttons the first tap selects an item and a
     * second tap on it acts.
     */
    public void pointerPressed(int x, int y)
    {
        if(!showingMessage && !showingError && pendingState <= stateNone && !showingPaytable)
        {
            if(screenState == 0)
            {
                if(menuOpen)
                {
                    int itemHeight = Engine.titleFont.getHeight() + 4;
                    int menuHeight = itemHeight * menuItems.size();
                    int menuWidth = 150;
                    int menuX = 3;
                    int menuY = Screen.screenHeight - Engine.titleFont.getHeight() - 4 - menuHeight;
                    for(int i = 0; i < menuItems.size(); i++)
                    {
                        if(x >= menuX && x <= menuX + menuWidth && y >= menuY + i * itemHeight && y <= menuY + i * itemHeight + itemHeight)
                        {
                            if(menuSelected != i)
                                menuSelected = i;
                            else
                                runMenuAction(((MenuItem)menuItems.elementAt(menuSelected)).getAction());
                            return;
                        }
                    }

                    return;
                }
                if(x < 50)
                {
                    scrollSpeed = Screen.screenWidth / 2;
                    if(machineIndex > 0)
                        machineIndex--;
                } else
                if(x > Screen.screenWidth - 50)
                {
                    scrollSpeed = Screen.screenWidth / 2;
                    if(machineIndex < machines.size() - 1)
                        machineIndex++;
                } else
                if(x > Screen.screenWidth / 2 - 25 && x < Screen.screenWidth / 2 + 25)
                {
                    currentMachine = (MachineData)machines.elementAt(machineIndex);
                    slots.enterMachine();
                    setState(stateReady);
                }
            } else
            if(screenState == 2 && spinState == 0)
            {
                if(menuOpen)
                {
                    int itemHeight = Engine.titleFont.getHeight() + 4;
                    int menuHeight = itemHeight * menuItems.size();
                    int menuWidth = 150;
                    int menuX = 3;
                    int menuY = Screen.screenHeight - Engine.titleFont.getHeight() - 4 - menuHeight;
                    for(int i = 0; i < menuItems.size(); i++)
                    {
                        if(x >= menuX && x <= menuX + menuWidth && y >= menuY + i * itemHeight && y <= menuY + i * itemHeight + itemHeight)
                        {
                            if(menuSelected != i)
                                menuSelected = i;
                            else
                                runMenuAction(((MenuItem)menuItems.elementAt(menuSelected)).getAction());
                            return;
                        }
                    }

                    return;
                }
                for(int i = 0; i < 3; i++)
                {
                    if(x >= betButtonRects[i][0] && x <= betButtonRects[i][0] + betButtonRects[i][2] && y >= betButtonRects[i][1] && y <= betButtonRects[i][1] + betButtonRects[i][3])
                    {
                        // A second tap on the selected button triggers it
                        if(i == selectedButton && !nudgeSelecting)
                        {
                            if(i == 1)
                                performAction(1);
                            else
                            if(i == 0)
                                performAction(0);
                            else
                            if(i == 2)
                                performAction(2);
                        } else
                        {
                            selectedButton = i;
                            nudgeSelecting = false;
                        }
                    }
                }

                // Nudge taps follow the same select-then-act rule, but top-row buttons respond
                // only while top nudges remain or a reel is held, and bottom-row buttons only
                // while bottom nudges remain.
                if(currentMachine.isExtended() && currentMachine.isFull())
                {
                    for(int i = 0; i < 6; i++)
                    {
                        if(x >= nudgeButtonRects[i][0] && x <= nudgeButtonRects[i][0] + nudgeButtonRects[i][2] && y >= nudgeButtonRects[i][1] && y <= nudgeButtonRects[i][1] + nudgeButtonRects[i][3])
                        {
                            if(i < 3)
                            {
                                if(currentMachine.getTopNudges() > 0 || currentMachine.isHeld(0) || currentMachine.isHeld(1) || currentMachine.isHeld(2))
                                {
                                    if(selectedNudge == i && nudgeSelecting)
                                    {
                                        performAction(3 + i);
                                    } else
                                    {
                                        selectedNudge = i;
                                        nudgeSelecting = true;
                                    }
                                }
                            } else
                            if(currentMachine.getBottomNudges() > 0)
                            {
                                if(selectedNudge == i && nudgeSelecting)
                                {
                                    performAction(6 + (i - 3));
                                } else
                                {
                                    selectedNudge = i;
                                    nudgeSelecting = true;
                                }
                            }
                        }
                    }

                }
            }
            return;
        }
        // Reached when a message, error, tip or the paytable is up; the press row becomes the drag
        // origin.
        this.dragY = y;
    }

    public void pointerReleased(int x, int y)
    {
        scrollDir = 0;
        // Ending a touch stops all scrolling and forgets the drag origin.
        dragY = -1;
        paytableScrollStep = 0;
    }

    /**
     * Compares each move with the press row, which is never updated: more than 5 px down shows
     * earlier message lines and moves the paytable down, more than 5 px up does the reverse.
     * Scrolling then continues every tick until release resets it.
     */
    public void pointerDragged(int x, int y)
    {
        if(dragY == -1)
            return;
        if(y - dragY > 5)
        {
            scrollDir = -1;
            paytableScrollStep = 10;
        } else
        if(y - dragY < -5)
        {
            scrollDir = 1;
            paytableScrollStep = -10;
        }
    }

    /**
     * Action 0 spins at the current bet, 1 cycles the bet 1, 2, 3, 1 with a matching coin sound, 2
     * sets the bet to 3 and spins, 3 to 5 toggle the hold on reels 0 to 2, and 6 to 8 nudge reels
     * 0 to 2, starting the slide only when nudge returns true.
     */
    public void performAction(int action)
    {
        switch(action)
        {
        case 0:
            // Cash is only checked here; startSpin takes the bet from cash when the reels actually
            // start.
            if(cash < bet)
            {
                showError("Sorry, you don't have enough money to place that bet");
                return;
            }
            if(Engine.soundOn)
            {
                // The spin starts once the sound reports that it is playing
                soundWaitStartMs = System.currentTimeMillis();
                reelsStopped = 0;
                hopOffset = 0;
                hopDown = false;
                // spin decides the outcome before the sound is chosen, so the winning variant of
                // the spin sound can accompany a spin that will pay.
                spinState = 1;
                currentMachine.spin();
                Engine.playSpinSound(currentMachine.getPayout(bet) > 0 ? "spin_win" : "spin");
                break;
            }
            // Without sound the hop starts at once; startSpin also records the start time and
            // takes the bet.
            reelsStopped = 0;
            hopOffset = 0;
            hopDown = false;
            spinState = 2;
            currentMachine.spin();
            startSpin(false);
            break;

        case 1:
            bet = bet == 3 ? 1 : bet + 1;
            if(bet == 3)
            {
                Engine.playSound("3coin");
                break;
            }
            if(bet == 2)
            {
                Engine.playSound("2coin");
                break;
            }
            Engine.playSound("1coin");
            break;

        case 2:
            // The bet is raised to 3 before the cash check, so it stays at 3 even when the spin is
            // refused.
            bet = 3;
            if(cash < bet)
            {
                showError("Sorry, you don't have enough money to place that bet");
                return;
            }
            if(Engine.soundOn)
            {
                soundWaitStartMs = System.currentTimeMillis();
                reelsStopped = 0;
                hopOffset = 0;
                hopDown = false;
                spinState = 1;
                currentMachine.spin();
                Engine.playSpinSound(currentMachine.getPayout(bet) > 0 ? "spin_win" : "spin");
                break;
            }
            reelsStopped = 0;
            hopOffset = 0;
            hopDown = false;
            spinState = 2;
            currentMachine.spin();
            startSpin(false);
            break;

        case 3:
            currentMachine.toggleHold(0);
            break;

        case 4:
            currentMachine.toggleHold(1);
            break;

        case 5:
            currentMachine.toggleHold(2);
            break;

        case 6:
            if(currentMachine.nudge(0))
            {
                Engine.playSound("nudge");
                nudgeOffset = 0;
                nudgeReel = 0;
                // The start speed is two thirds of a symbol: 30 - 10 = 20 px per call.
                nudgeVelocity = symbolHeight - symbolHeight / 3;
                spinState = 5;
            }
            break;

        case 7:
            if(currentMachine.nudge(1))
            {
                Engine.playSound("nudge");
                nudgeOffset = 0;
                nudgeReel = 1;
                nudgeVelocity = symbolHeight - symbolHeight / 3;
                spinState = 5;
            }
            break;

        case 8:
            if(currentMachine.nudge(2))
            {
                Engine.playSound("nudge");
                nudgeOffset = 0;
                nudgeReel = 2;
                nudgeVelocity = symbolHeight - symbolHeight / 3;
                spinState = 5;
            }
            break;

        default:
            break;
        }
    }

    /**
     * Acts only while a spin waits for its sound: event 2 starts it through startSpin(true), which
     * plays the spin sound, and events 7 and 8 start it silently. Every event is logged with its
     * name and time.
     */
    public void onSoundEvent(SoundManager source, int event)
    {
        System.out.println("soundManagerEvent: " + SoundManager.EVENT_NAMES[event] + " @ " + System.currentTimeMillis());
        if(spinState == 1)
        {
            if(event == 2)
                startSpin(true);
            else
            if(event == 7 || event == 8)
                startSpin(false);
        }
    }

    /**
     * Moves to the lever hop, stamps spinStartMs for tick's reel-stop timings, and takes the bet
     * from cash. lastBet keeps the stake this spin was paid for, and tick uses it for every payout
     * read: with cash 10 and bet 3, cash drops to 7 and the payout is read for 3 coins.
     */
    public void startSpin(boolean withSound)
    {
        spinState = 2;
        spinStartMs = System.currentTimeMillis();
        lastBet = bet;
        cash -= lastBet;
        if(withSound)
            if(currentMachine.getPayout(bet) > 0)
                Engine.playSound("spin_win");
            else
                Engine.playSound("spin");
    }

    /**
     * Stores and flushes a new high for the current machine, only after a machine has been entered
     * and only when sessionWon reaches the highest, which tick has already raised to it.
     */
    public void commitWinnings()
    {
        if(screenState != 0 && currentMachine != null && currentMachine.getHighest() <= sessionWon)
        {
            currentMachine.setHighest(sessionWon);
            currentMachine.flush();
        }
    }

    /**
     * Sizes a box 30 px smaller than the screen and clear of the soft-key bar, then fits as many
     * body lines as remain after 20 px of padding, the title and a two-line gap. On a 240x320
     * screen with a 16 px title font and a 12 px body font, messageH is 274 and maxLines is (274 -
     * 20 - 16 - 24) / 12 = 17.
     */
    public void showMachineInfo()
    {
        messageMode = modeOpen;
        messageStep = 0;
        messageSteps = 5;
        messageW = Screen.screenWidth - 30;
        messageH = Screen.screenHeight - Engine.titleFont.getHeight() - 30;
        scrollLine = 0;
        maxLines = ((messageH - 20) - Engine.titleFont.getHeight()) - 2 * Engine.bodyFont.getHeight();
        maxLines /= Engine.bodyFont.getHeight();
        messageLines = Engine.bodyFont.wrap(currentMachine.getHelp(), Screen.screenWidth - 60);
        showingMessage = true;
    }

    /**
     * Builds the same box as showMachineInfo, filled with the state's text; pendingState keeps the
     * tip on screen until a soft key closes it.
     */
    public void setState(int state)
    {
        // && binds tighter than ||. A message is queued only for positive states with
        // Engine.tipsOn, and after game over only a stateNext message while canContinue is
        // false.
        if(state > stateNone && Engine.tipsOn && (!gameOver || !canContinue && state == stateNext))
        {
            messageMode = modeOpen;
            messageStep = 0;
            messageSteps = 5;
            messageW = Screen.screenWidth - 30;
            messageH = Screen.screenHeight - Engine.titleFont.getHeight() - 30;
            scrollLine = 0;
            maxLines = ((messageH - 20) - Engine.titleFont.getHeight()) - 2 * Engine.bodyFont.getHeight();
            maxLines /= Engine.bodyFont.getHeight();
            messageLines = Engine.bodyFont.wrap(MenuText.stateTexts[state], Screen.screenWidth - 60);
            pendingState = state;
        }
    }

    /**
     * Errors use a short box five body lines tall: with a 12 px body font it is 60 px and holds
     * (60 - 20) / 12 = 3 lines.
     */
    public void showError(String message)
    {
        messageMode = modeOpen;
        messageStep = 0;
        messageSteps = 5;
        messageW = Screen.screenWidth - 30;
        messageH = Engine.bodyFont.getHeight() * 5;
        scrollLine = 0;
        maxLines = (messageH - 20) / Engine.bodyFont.getHeight();
        messageLines = Engine.bodyFont.wrap(message, Screen.screenWidth - 60);
        showingError = true;
    }

    /**
     * Rebuilds the items on every open: the picker offers action codes 4 and 2, play offers 0 to
     * 3, matching the cases in runMenuAction. Selection restarts at the first item.
     */
    public void openMenu()
    {
        menuItems.removeAllElements();
        if(screenState == 0)
        {
            menuItems.addElement(new MenuItem(this, MenuText.enterMachineLabel, 4));
            menuItems.addElement(new MenuItem(this, MenuText.menuItemLabels[2], 2));
        } else
        {
            menuItems.addElement(new MenuItem(this, MenuText.menuItemLabels[0], 0));
            menuItems.addElement(new MenuItem(this, MenuText.menuItemLabels[1], 1));
            menuItems.addElement(new MenuItem(this, MenuText.menuItemLabels[2], 2));
            menuItems.addElement(new MenuItem(this, MenuText.menuItemLabels[3], 3));
        }
        menuSelected = 0;
        menuOpen = true;
    }

    /**
     * The menu closes before any action runs.
     */
    public void runMenuAction(int action)
    {
        menuOpen = false;
        switch(action)
        {
        case 0:
            performAction(0);
            break;

        case 1:
            showingPaytable = true;
            break;

        case 2:
            // Info is shown for the machine under the picker, so currentMachine is taken from
            // machineIndex first; once a machine has been entered the two already agree.
            currentMachine = (MachineData)machines.elementAt(machineIndex);
            showMachineInfo();
            break;

        case 3:
            // Winnings are committed and the session saved before leaving, while screenState is
            // still 2, so saveSession writes its record.
            commitWinnings();
            saveSession();
            slots.exitToMenu();
            break;

        case 4:
            currentMachine = (MachineData)machines.elementAt(machineIndex);
            slots.enterMachine();
            setState(stateReady);
            break;
        }
    }

    /**
     * Saves only while in play. The layout is sessionStandardMode, machineIndex, cash, bet,
     * sessionWon, then a length-prefixed machine block, and loadSession reads it in the same order.
     * Failures are ignored.
     */
    public void saveSession()
    {
        // Only a session in play is saved; the picker and loading views leave the stored record as
        // it is.
        if(screenState != 2)
            return;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(baos);
        try
        {
            dout.writeBoolean(sessionStandardMode);
            dout.writeInt(machineIndex);
            dout.writeInt(cash);
            dout.writeInt(bet);
            dout.writeInt(sessionWon);
            byte data[] = currentMachine.toByteArray();
            dout.writeInt(data.length);
            // The length prefix lets loadSession allocate exactly the machine block's size.
            dout.write(data, 0, data.length);
            Storage.save(baos.toByteArray(), "session_data");
        }
        catch(Exception ex) { }
    }

    /**
     * Restores a saved session straight into idle play on the saved machine, and overrides
     * Engine.standardMode with the saved sessionStandardMode. Without a record nothing changes; a
     * read failure keeps whatever fields were already read.
     */
    public void loadSession()
    {
        byte data[] = null;
        try
        {
            if(!Storage.exists("session_data"))
                return;
            data = Storage.load("session_data");
        }
        catch(Exception ex) { }
        if(data == null)
            return;
        DataInputStream din = new DataInputStream(new ByteArrayInputStream(data));
        try
        {
            sessionStandardMode = din.readBoolean();
            // Loading overrides the global mode, so isInProgress holds for the restored session.
            Engine.standardMode = sessionStandardMode;
            machineIndex = din.readInt();
            // The index read from the record selects currentMachine directly.
            currentMachine = (MachineData)machines.elementAt(machineIndex);
            currentMachine.setStandard(Engine.standardMode);
            cash = din.readInt();
            displayCash = cash;
            bet = din.readInt();
            sessionWon = din.readInt();
            byte data2[] = new byte[din.readInt()];
            din.read(data2);
            currentMachine.restore(data2);
            screenState = 2;
            spinState = 0;
        }
        catch(Exception ex) { }
    }

    private Slots slots;
    private MachineData currentMachine;
    private int symbolHeight;
    private int symbolWidth;
    private Image machineTop;
    private Image machineStandardBase;
    private Image machineAltBase;
    private Image machineFrame;
    private Image paytableImage;
    private Image blurImage;
    private Image glowLeft;
    private Image glowRight;
    private Image glowTop;
    private Image arrowLeft;
    private Image arrowRight;
    private Image nudgeCounter;
    private Image holdImage;
    private Image buttonText;
    private Image buttonsOn;
    private Image buttonsGlow;
    private Image nudgeOn;
    private Image nudgeGlow;
    private Image handLeft;
    private Image handRight;
    private Image symbolImages[];
    private Image reelFade;
    private Image banners[];
    private int bobOffset;
    private boolean bobUp;
    private int selectedButton;
    private int selectedNudge;
    private boolean nudgeSelecting;
    /**
     * Only state 0 accepts game input; keyPressed and pointerPressed ignore play controls in every
     * other state.
     */
    private int spinState;
    private long spinStartMs;
    private int reelsStopped;
    private long soundWaitStartMs;
    private int reelShift[];
    private int reelBounce[];
    private int hopOffset;
    private boolean hopDown;
    private int nudgeOffset;
    private int nudgeReel;
    private int nudgeVelocity;
    /**
     * Cash given at construction and on every reset.
     */
    private int startingCash = 100;
    private int bet;
    private int cash;
    /**
     * The cash figure on screen, which tick moves toward cash a step at a time.
     */
    private int displayCash;
    private int lastBet;
    private int sessionWon;
    private boolean sessionStandardMode;
    /**
     * Public; hasWinnings, isInProgress, commitWinnings and saveSession all test it.
     */
    public int screenState;
    private Vector machines;
    private int machineIndex;
    /**
     * Pixel offset of the picker strip; machine i fills the screen when scrollX equals i *
     * screenWidth.
     */
    private int scrollX;
    private int scrollSpeed;
    private BitmapFont font;
    private boolean showingPaytable;
    private int paytableScroll;
    private int paytableScrollStep;
    private long winStartMs;
    private int glowPatterns[][];
    private int glowPattern;
    private int glowFrame;
    private boolean blinkOn;
    private Vector menuItems;
    private boolean menuOpen;
    private int menuSelected;
    private int modeOpen;
    private int modeClose;
    private int messageMode;
    private int messageW;
    private int messageH;
    private int messageSteps;
    private int messageStep;
    private int maxLines;
    private int scrollLine;
    private int scrollDir;
    /**
     * Wrapped lines of the message now shown, shared by machine info, tips and errors.
     */
    private String messageLines[];
    /**
     * Wrapped picker text per machine; set to null once the play images load.
     */
    private String machineTexts[][];
    private boolean showingMessage;
    private boolean showingError;
    private int stateNone;
    private int stateIntro;
    private int stateReady;
    private int stateGameOver;
    private int stateNext;
    private int stateExtra;
    /**
     * The tip awaiting dismissal, or stateNone; setState sets it and tick clears it when the
     * closing animation ends.
     */
    private int pendingState;
    private boolean gameOver;
    private boolean canContinue;
    private Image messageBackground;
    public int dragY;
    /**
     * Reel windows as x, y, width, height; all three share y 111 and height 55, so the row layout
     * worked out from reel 0 holds for every reel.
     */
    private static final int reelRects[][] = {
        {
            52, 111, 40, 55
        }, {
            100, 111, 40, 55
        }, {
            147, 111, 40, 55
        }
    };
    /**
     * Top-left corners of the 9x9 windows for the bottom and top nudge counters; the top one sits
     * 22 px higher.
     */
    private static final int bottomNudgeCounterPos[] = {
        189, 219
    };
    private static final int topNudgeCounterPos[] = {
        189, 197
    };
    /**
     * Banner corner; extended full machines draw the banner 40 px lower.
     */
    private static final int bannerPos[] = {
        45, 209
    };
    /**
     * Position of the cash text; its y also places the win text and the loading caption.
     */
    private static final int cashPos[] = {
        47, 64
    };
    /**
     * Right edge the coin count is aligned to, on the cash row.
     */
    private static final int coinsPos[] = {
        190, 64
    };
    private static final int betButtonsPos[] = {
        53, 167
    };
    /**
     * Three bet buttons laid end to end from betButtonsPos: 24, 30 and 26 px wide at x 53, 77 and
     * 107, all 16 px tall.
     */
    private static final int betButtonRects[][] = {
        {
            betButtonsPos[0], betButtonsPos[1], 24, 16
        }, {
            betButtonsPos[0] + 24, betButtonsPos[1], 30, 16
        }, {
            betButtonsPos[0] + 54, betButtonsPos[1], 26, 16
        }
    };
    /**
     * Window, as x, y, width, height, that shows one 16 px frame of the button label strip.
     */
    private static final int holdButtonRect[] = {
        144, 167, 46, 16
    };
    /**
     * Corner where the full lit and glow nudge panel images are drawn before clipping to one
     * button.
     */
    private static final int nudgeButtonPos[] = {
        47, 183
    };
    /**
     * Two rows of three nudge buttons: the top row, 29 px tall at y 183, toggles holds; the bottom
     * row, 26 px tall at y 213, nudges reels. Columns start at x 47, 94 and 141.
     */
    private static final int nudgeButtonRects[][] = {
        {
            nudgeButtonPos[0], nudgeButtonPos[1], 48, 29
        }, {
            nudgeButtonPos[0] + 47, nudgeButtonPos[1], 48, 29
        }, {
            nudgeButtonPos[0] + 94, nudgeButtonPos[1], 46, 29
        }, {
            nudgeButtonPos[0], nudgeButtonPos[1] + 30, 48, 26
        }, {
            nudgeButtonPos[0] + 47, nudgeButtonPos[1] + 30, 48, 26
        }, {
            nudgeButtonPos[0] + 94, nudgeButtonPos[1] + 30, 46, 26
        }
    };
    /**
     * Glow bits for glowPatterns, set in the constructor before the table is built.
     */
    private int flagLeft;
    private int flagRight;
    private int flagTop;

}
