/*
 * Screen changes run through this class: advance is called again and again with the target screen
 * number, and each call runs one stage in a fixed order (images, an empty stage, animation
 * objects, per-screen state setup, sound tasks). The sixth call returns true, and getProgress
 * turns the current step into a percentage. releaseCurrentScreen clears the GameScreen fields of
 * the screen recorded in GameScreen.previousState, and for screens 8 and 9 what it keeps depends
 * on GameScreen.nextState. loadTokens and unloadTokens manage three sets of piece images that
 * several screens share; each set is loaded once and kept until it is cleared. Screens are plain
 * integers, and every switch here must agree on their meaning.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads the resources of one screen in stages, one stage per call to advance, so that progress can
 * be shown between stages. It also releases each screen's resources by clearing the static fields
 * in GameScreen that hold them.
 */
public final class ScreenLoader {

    /**
     * Stage index for advance, running from 0 through 5. It is back at 0 after a load completes,
     * so getProgress reads 0 before the first call and between loads.
     */
    public static int step;
    /**
     * True only after the call to advance that ran stage 1, which loads nothing. Each call to
     * advance clears it first.
     */
    public static boolean stepDone;
    /**
     * Only ever set to null in the shown code: at the final stage of advance and when screen 5
     * loads its images.
     */
    public static Image screenImage;

    /**
     * The screen to release is read from previousState rather than passed in, so previousState
     * must name the screen being left when this is called.
     */
    public static void releaseCurrentScreen() {
        releaseScreen(GameScreen.previousState);
    }

    private static void releaseScreen(int screen) {
        // Any open menu widget is released first, whatever the screen number.
        if (GameScreen.menuWidget != null) {
            GameScreen.releaseMenu();
        }
        // Screen numbers without a case, such as 7 and 12, release nothing beyond the menu but
        // still reach the garbage collection below.
        switch (screen) {
            case 1:
                GameScreen.splashImage = null;
                break;
            case 2:
                GameScreen.introTextOne = null;
                GameScreen.introTextTwo = null;
                GameScreen.backgroundImage = null;
                break;
            case 3:
                GameScreen.dialogOkText = null;
                GameScreen.backgroundImage = null;
                GameScreen.hintBubble = null;
                break;
            case 4:
                GameScreen.bannerImage = null;
                break;
            case 5:
                GameScreen.itemBox = null;
                GameScreen.itemBoxBorder = null;
                GameScreen.arrowsImage = null;
                GameScreen.logoImage = null;
                GameScreen.menuStartLabel = null;
                GameScreen.titleLabel = null;
                GameScreen.optionsLabel = null;
                GameScreen.infoLabel = null;
                GameScreen.exitLabel = null;
                GameScreen.linkLabel = null;
                GameScreen.exitPrompt = null;
                GameScreen.soundLabel = null;
                GameScreen.vibrateLabel = null;
                GameScreen.languageLabel = null;
                GameScreen.resetLabel = null;
                GameScreen.resetPrompt = null;
                GameScreen.puzzleLabel = null;
                GameScreen.puzzleSubhead = null;
                GameScreen.puzzleFooter = null;
                GameScreen.puzzleHeader = null;
                GameScreen.singleModeLabel = null;
                GameScreen.pairModeLabel = null;
                GameScreen.levelOneLabel = null;
                GameScreen.levelTwoLabel = null;
                GameScreen.levelThreeLabel = null;
                GameScreen.levelFourLabel = null;
                GameScreen.levelFiveLabel = null;
                GameScreen.levelSixLabel = null;
                GameScreen.levelSevenLabel = null;
                GameScreen.levelEightLabel = null;
                GameScreen.levelNineLabel = null;
                GameScreen.levelTenLabel = null;
                break;
            case 6:
                GameScreen.endingTextA = null;
                GameScreen.endingTextB = null;
                GameScreen.endingTextC = null;
                GameScreen.endingTextD = null;
                GameScreen.endingTextE = null;
                GameScreen.endingTextF = null;
                GameScreen.endingTextG = null;
                GameScreen.endingTextH = null;
                GameScreen.endingTextI = null;
                GameScreen.creditsText = null;
                GameScreen.creditsSubA = null;
                GameScreen.creditsSubB = null;
                GameScreen.creditsSubC = null;
                GameScreen.finalText = null;
                GameScreen.controlsImage = null;
                GameScreen.backgroundImage = null;
                break;
            case 8:
                GameScreen.resultText = null;
                GameScreen.winText = null;
                GameScreen.loseText = null;
                GameScreen.endingNote = null;
                // Going to screen 10 keeps both the board and the piece images. Going to screen 11
                // unloads the pieces but keeps the board. Any other destination clears both.
                if (GameScreen.nextState == 11) {
                    unloadTokens(true, true, true);
                } else if (GameScreen.nextState != 10) {
                    GameScreen.board = null;
                    unloadTokens(true, true, true);
                }
                GameScreen.buttonImage = null;
                GameScreen.okButtonImage = null;
                GameScreen.buttonDisabledImage = null;
                GameScreen.okButtonDisabled = null;
                GameScreen.backgroundImage = null;
                GameScreen.boardImage = null;
                GameScreen.frameImage = null;
                // Music is stopped and every loaded sound released, so the next screen's
                // runScreenTasks starts from no loaded sounds.
                MidiManager.stopAll();
                GameScreen.sfx.releaseAll();
                break;
            case 9:
                GameScreen.resultText = null;
                GameScreen.timeWarningText = null;
                // Unlike screen 8 there is no separate case for screen 11: only a move to screen
                // 10 keeps the board and pieces.
                if (GameScreen.nextState != 10) {
                    GameScreen.board = null;
                    unloadTokens(true, true, true);
                }
                GameScreen.buttonImage = null;
                GameScreen.okButtonImage = null;
                GameScreen.buttonDisabledImage = null;
                GameScreen.okButtonDisabled = null;
                GameScreen.backgroundImage = null;
                GameScreen.boardImage = null;
                GameScreen.frameImage = null;
                MidiManager.stopAll();
                GameScreen.sfx.releaseAll();
                break;
            case 10:
                GameScreen.timeText = null;
                GameScreen.tipText = null;
                GameScreen.cursorText = null;
                GameScreen.cursorTextAlt = null;
                GameScreen.timeUpText = null;
                GameScreen.timeUpSubText = null;
                GameScreen.timerText = null;
                GameScreen.thanksText = null;
                GameScreen.thanksSubText = null;
                GameScreen.restartLabel = null;
                GameScreen.optionsLabel = null;
                GameScreen.levelSelectLabel = null;
                GameScreen.exitLabel = null;
                GameScreen.mainMenuLabel = null;
                GameScreen.exitPrompt = null;
                GameScreen.soundLabel = null;
                GameScreen.vibrateLabel = null;
                GameScreen.fastCursorLabel = null;
                // Clears both board references and resets the piece indices to -1, the same value
                // initScreen gives them for screens 8 and 9.
                GameScreen.board = null;
                GameScreen.activeBoard = null;
                GameScreen.pendingDelta = -1;
                GameScreen.selectedPiece = -1;
                GameScreen.dragPiece = -1;
                GameScreen.trayImage = null;
                GameScreen.cursorImage = null;
                GameScreen.backgroundImage = null;
                GameScreen.boardImage = null;
                GameScreen.frameImage = null;
                GameScreen.flashImage = null;
                GameScreen.releaseConfetti();
                // dispose is called with no null check on each of the three animations, so they
                // must still exist. loadSpriteObjects creates all three when screen 10 loads.
                GameScreen.hintBubble.dispose();
                GameScreen.hintBubble = null;
                GameScreen.cursorBubble.dispose();
                GameScreen.cursorBubble = null;
                GameScreen.timerBubble.dispose();
                GameScreen.timerBubble = null;
                // Moves the cursor to the horizontal centre, at three quarters of the height. On a
                // 240x320 screen, x is 240>>1 = 120 and y is 160 + 80 = 240.
                GameScreen.cursorPos[0] = (GameScreen.screenWidth >> 1);
                GameScreen.cursorPos[1] = (GameScreen.screenHeight >> 1) + (GameScreen.screenHeight >> 2);
                GameScreen.selectedPiece = -1;
                GameScreen.dragPiece = -1;
                GameScreen.cursorMode = 0;
                MidiManager.stopAll();
                GameScreen.sfx.releaseAll();
                break;
            case 11:
                GameScreen.stripImage = null;
                GameScreen.scrollImage = null;
                GameScreen.tileSprite0 = null;
                GameScreen.tileSprite1 = null;
                GameScreen.tileSprite2 = null;
                GameScreen.tileSprite3 = null;
                GameScreen.tileSprite6 = null;
                GameScreen.tileSprite4 = null;
                GameScreen.tileSprite5 = null;
                GameScreen.tileSprite7 = null;
                GameScreen.tileSprite8 = null;
                GameScreen.tileSprite9 = null;
                GameScreen.tileSprite10 = null;
                GameScreen.helpTextA = null;
                GameScreen.helpTextB = null;
                GameScreen.hintMessage = null;
                GameScreen.titleLabel = null;
                // Font slot 1 is released on leaving screen 11, just as it is released when screen
                // 10 loads its images.
                TextLayout.releaseFont(1);
                MidiManager.stopAll();
                GameScreen.sfx.releaseAll();
        }
        // A collection is requested after every release so the cleared images can be reclaimed
        // before the next screen loads.
        System.gc();
    }

    /**
     * Runs the stage for the current step, then increments step, except at stage 5, which resets
     * step to 0 and returns true. A full load takes six calls: the first five return false and
     * leave step at 1 through 5, and the sixth returns true. step is shared by all screens, so the
     * same screen number must be passed on every call of one load.
     */
    public static boolean advance(int screen) {
        boolean done = false;
        stepDone = false;
        switch (step) {
            case 0:
                loadScreenImages(screen);
                break;
            // Stage 1 loads nothing. It only sets stepDone, which gives callers one pass where
            // that flag is true.
            case 1:
                stepDone = true;
                break;
            case 2:
                loadSpriteObjects(screen);
                break;
            case 3:
                initScreen(screen);
                break;
            case 4:
                runScreenTasks(screen);
                break;
            case 5:
                // Rewinding step here makes the next advance call start a fresh load at stage 0.
                step = 0;
                screenImage = null;
                done = true;
                break;
        }
        if (!done) {
            step++;
        }
        return done;
    }

    /**
     * Each flag selects one set: color for piecesA, black for piecesB and red for piecesC. A set
     * is read only while its array is null, so repeated calls reuse the images already in memory.
     */
    public static void loadTokens(boolean color, boolean black, boolean red) {
        if (color && GameScreen.piecesA == null) {
            // Fourteen slots hold seven pieces in pairs: slot 2*i is the upright image of piece
            // i+1 and slot 2*i+1 is its _45 variant. For example, piece 3 fills slot 4 from
            // pieza_3.png and slot 5 from pieza_3_45.png.
            GameScreen.piecesA = new Image[14];
            for (int idx = 0; idx < 7; idx++) {
                try {
                    GameScreen.piecesA[idx * 2] = Image.createImage(new StringBuffer().append("/tokens/color/pieza_").append(idx + 1).append(".png").toString());
                    GameScreen.piecesA[idx * 2 + 1] = Image.createImage(new StringBuffer().append("/tokens/color/pieza_").append(idx + 1).append("_45.png").toString());
                } catch (IOException err) {
                    // A failed read is printed and the loop moves on to the next piece, leaving
                    // null in the slots it did not fill. The array is already non-null at this
                    // point, so a later call does not try this set again.
                    err.printStackTrace();
                }
            }
        }
        // The black and red sets use the same slot layout, with _black or _red added to the file
        // names.
        if (black && GameScreen.piecesB == null) {
            GameScreen.piecesB = new Image[14];
            for (int idx = 0; idx < 7; idx++) {
                try {
                    GameScreen.piecesB[idx * 2] = Image.createImage(new StringBuffer().append("/tokens/black/pieza_").append(idx + 1).append("_black.png").toString());
                    GameScreen.piecesB[idx * 2 + 1] = Image.createImage(new StringBuffer().append("/tokens/black/pieza_").append(idx + 1).append("_45_black.png").toString());
                } catch (IOException err) {
                    err.printStackTrace();
                }
            }
        }
        if (red && GameScreen.piecesC == null) {
            GameScreen.piecesC = new Image[14];
            for (int idx = 0; idx < 7; idx++) {
                try {
                    GameScreen.piecesC[idx * 2] = Image.createImage(new StringBuffer().append("/tokens/red/pieza_").append(idx + 1).append("_red.png").toString());
                    GameScreen.piecesC[idx * 2 + 1] = Image.createImage(new StringBuffer().append("/tokens/red/pieza_").append(idx + 1).append("_45_red.png").toString());
                } catch (IOException err) {
                    err.printStackTrace();
                }
            }
        }
    }

    /**
     * Clears only the sets whose flags are true. The next loadTokens call for a cleared set reads
     * all fourteen images again.
     */
    public static void unloadTokens(boolean color, boolean black, boolean red) {
        if (color && GameScreen.piecesA != null) {
            GameScreen.piecesA = null;
        }
        if (black && GameScreen.piecesB != null) {
            GameScreen.piecesB = null;
        }
        if (red && GameScreen.piecesC != null) {
            GameScreen.piecesC = null;
        }
    }

    /**
     * The outer catch swallows any exception, including an IOException from a missing resource. A
     * failure ends that screen's case at the failing image: later fields in the same case stay as
     * they were, and System.gc is skipped.
     */
    private static void loadScreenImages(int screen) {
        try {
            switch (screen) {
                case 1:
                    GameScreen.splashImage = Image.createImage("/logos/kitmaker.png");
                    break;
                case 2:
                    GameScreen.backgroundImage = Image.createImage("/bg/menu_bg.png");
                    GameScreen.itemBox = Image.createImage("/sprites/box1.png");
                    GameScreen.itemBoxBorder = Image.createImage("/sprites/box2.png");
                    GameScreen.arrowsImage = Image.createImage("/sprites/menuArrows.png");
                    break;
                case 3:
                    // Screen 3 reuses the background and box images when an earlier screen left
                    // them loaded, and reads only the ones that are null.
                    if (GameScreen.backgroundImage == null) {
                        GameScreen.backgroundImage = Image.createImage("/bg/menu_bg.png");
                    }
                    if (GameScreen.itemBox == null) {
                        GameScreen.itemBox = Image.createImage("/sprites/box1.png");
                    }
                    if (GameScreen.itemBoxBorder == null) {
                        GameScreen.itemBoxBorder = Image.createImage("/sprites/box2.png");
                    }
                    GameScreen.titleLeftImage = Image.createImage("/sprites/box_ok.png");
                    GameScreen.titleRightImage = Image.createImage("/sprites/box_back.png");
                    break;
                case 4:
                    // Screen 4 clears the shared background before reading its two logo images.
                    GameScreen.backgroundImage = null;
                    GameScreen.bannerImage = Image.createImage("/logos/splash.png");
                    GameScreen.logoImage = Image.createImage("/logos/logo.png");
                    break;
                case 5:
                    // The box and title images are reused when present; the background, arrows and
                    // logo are always read again.
                    if (GameScreen.itemBox == null) {
                        GameScreen.itemBox = Image.createImage("/sprites/box1.png");
                    }
                    if (GameScreen.itemBoxBorder == null) {
                        GameScreen.itemBoxBorder = Image.createImage("/sprites/box2.png");
                    }
                    if (GameScreen.titleLeftImage == null) {
                        GameScreen.titleLeftImage = Image.createImage("/sprites/box_ok.png");
                    }
                    if (GameScreen.titleRightImage == null) {
                        GameScreen.titleRightImage = Image.createImage("/sprites/box_back.png");
                    }
                    GameScreen.backgroundImage = Image.createImage("/bg/menu_bg.png");
                    GameScreen.arrowsImage = Image.createImage("/sprites/menuArrows.png");
                    screenImage = null;
                    GameScreen.logoImage = Image.createImage("/logos/logo.png");
                    break;
                case 6:
                    GameScreen.backgroundImage = Image.createImage("/bg/info_bg.png");
                    GameScreen.controlsImage = Image.createImage("/sprites/controls.png");
                    break;
                case 7:
                    GameScreen.backgroundImage = Image.createImage("/bg/info_bg.png");
                    break;
                case 8:
                    loadTokens(true, true, false);
                    GameScreen.backgroundImage = Image.createImage("/bg/puzzle_selection_bg.png");
                    GameScreen.buttonImage = Image.createImage("/sprites/big_locked.png");
                    GameScreen.buttonDisabledImage = Image.createImage("/sprites/small_locked.png");
                    GameScreen.okButtonImage = Image.createImage("/sprites/big_unlocked.png");
                    GameScreen.okButtonDisabled = Image.createImage("/sprites/small_unlocked.png");
                    GameScreen.frameImage = Image.createImage("/sprites/grid_background_light.png");
                    break;
                case 9:
                    GameScreen.backgroundImage = Image.createImage("/bg/puzzle_selection_bg.png");
                    GameScreen.frameImage = Image.createImage("/sprites/grid_background_light.png");
                    loadTokens(false, true, false);
                    break;
                case 10:
                    // Font slot 1 is released before the screen 10 images are read.
                    TextLayout.releaseFont(1);
                    // subMode picks the background and grid images. Values 0, 1 and 3 load a
                    // background, the grid and a frame; 2 loads a frame and the flash image but no
                    // grid; 4 and 5 load only a background. Any other value loads none of these.
                    switch (GameScreen.subMode) {
                        case 0:
                            GameScreen.backgroundImage = Image.createImage("/bg/gameplay_bg1.png");
                            GameScreen.boardImage = Image.createImage("/sprites/grid.png");
                            GameScreen.frameImage = Image.createImage("/sprites/grid_background_dark.png");
                            break;
                        case 1:
                            GameScreen.backgroundImage = Image.createImage("/bg/gameplay_mirror_bg.png");
                            GameScreen.boardImage = Image.createImage("/sprites/grid.png");
                            GameScreen.frameImage = Image.createImage("/sprites/grid_background_light.png");
                            break;
                        case 2:
                            GameScreen.backgroundImage = Image.createImage("/bg/Tesla_Coils.png");
                            GameScreen.frameImage = Image.createImage("/sprites/grid_background_light.png");
                            GameScreen.flashImage = Image.createImage("/bg/tormenta.png");
                            break;
                        case 3:
                            GameScreen.backgroundImage = Image.createImage("/bg/gameplay_explosion_bg.png");
                            GameScreen.boardImage = Image.createImage("/sprites/grid.png");
                            GameScreen.frameImage = Image.createImage("/sprites/grid_background_dark.png");
                            break;
                        case 4:
                        case 5:
                            GameScreen.backgroundImage = Image.createImage("/bg/info_bg.png");
                            break;
                    }
                    // Colour and black pieces are requested for every subMode. loadTokens skips
                    // sets already in memory, such as those kept when screen 8 or 9 was left for
                    // screen 10.
                    loadTokens(true, true, false);
                    GameScreen.arrowsImage = Image.createImage("/sprites/menuArrows.png");
                    GameScreen.trayImage = Image.createImage("/sprites/piecesBack.png");
                    GameScreen.cursorImage = Image.createImage("/sprites/cursor.png");
                    break;
                case 11:
                    // Screen 11 reads the two reel images and eleven item sprites, tileSprite0
                    // through tileSprite10.
                    GameScreen.stripImage = Image.createImage("/sprites/teatre.png");
                    GameScreen.scrollImage = Image.createImage("/sprites/rullete.png");
                    GameScreen.tileSprite0 = Image.createImage("/sprites/itemNormalMode.png");
                    GameScreen.tileSprite1 = Image.createImage("/sprites/itemMirrorMode.png");
                    GameScreen.tileSprite2 = Image.createImage("/sprites/itemStormMode.png");
                    GameScreen.tileSprite3 = Image.createImage("/sprites/itemExplosiveMode.png");
                    GameScreen.tileSprite4 = Image.createImage("/sprites/itemLaserMode.png");
                    GameScreen.tileSprite5 = Image.createImage("/sprites/itemLightMode.png");
                    GameScreen.tileSprite6 = Image.createImage("/sprites/itemBonusPiece.png");
                    GameScreen.tileSprite7 = Image.createImage("/sprites/itemExtra30segs.png");
                    GameScreen.tileSprite8 = Image.createImage("/sprites/itemExtra15segs.png");
                    GameScreen.tileSprite9 = Image.createImage("/sprites/itemLess30segs.png");
                    GameScreen.tileSprite10 = Image.createImage("/sprites/itemLess15segs.png");
            }
            System.gc();
        } catch (Exception err) {
        }
    }

    /**
     * Only screens 10 and 11 build animation objects. Each is created only while its field is
     * null, so an animation left from an earlier screen is reused in its current state. Exceptions
     * are swallowed here as well.
     */
    private static void loadSpriteObjects(int screen) {
        try {
            switch (screen) {
                case 10:
                    if (GameScreen.hintBubble == null) {
                        GameScreen.hintBubble = new SpriteAnimation("/sprites/mascota.png", LevelData.scoreRules, LevelData.animTables, LevelData.spriteFrames, false);
                    }
                    // setSequence returns without resetting anything when the animation is already
                    // on sequence 0, so a reused hint animation carries on from its current frame.
                    GameScreen.hintBubble.setSequence(0);
                    if (GameScreen.cursorBubble == null) {
                        // A newly created cursorBubble gets no sequence here. It keeps
                        // currentSequence -1 from its constructor and draws nothing until a
                        // sequence is set.
                        GameScreen.cursorBubble = new SpriteAnimation("/sprites/stars.png", LevelData.bonusTables, LevelData.stageTable, LevelData.levelTable, true);
                    }
                    if (GameScreen.timerBubble == null) {
                        GameScreen.timerBubble = new SpriteAnimation("/sprites/reloj.png", LevelData.enlightenCloudsMenus, LevelData.squareTablesMenu, LevelData.menuTables, false);
                        // timerBubble is put on sequence 0 only when it is created; a reused one
                        // keeps its current sequence.
                        GameScreen.timerBubble.setSequence(0);
                    }
                    break;
                case 11:
                    if (GameScreen.hintBubble == null) {
                        GameScreen.hintBubble = new SpriteAnimation("/sprites/mascota.png", LevelData.scoreRules, LevelData.animTables, LevelData.spriteFrames, false);
                    }
                    GameScreen.hintBubble.setSequence(0);
                    break;
            }
            System.gc();
        } catch (Exception err) {
        }
    }

    /**
     * This is stage 4 of advance, which runs after images and state are ready. It stops music and
     * loads or starts sounds for the screen. Screens 1 to 3 have no task, and screen 12 only stops
     * and releases sound.
     */
    private static void runScreenTasks(int screen) {
        try {
            switch (screen) {
                case 4:
                    GameScreen.sfx.play((byte) 0, true);
                    break;
                case 5:
                    // previousState is still the screen being left. Coming from screen 4, the
                    // music started there is not stopped.
                    if (GameScreen.previousState != 4) {
                        MidiManager.stopAll();
                    }
                    GameScreen.sfx.loadSound((byte) 1);
                    GameScreen.sfx.play((byte) 0, true);
                    break;
                case 6:
                    MidiManager.stopAll();
                    GameScreen.sfx.play((byte) 1, true);
                    break;
                case 7:
                    MidiManager.stopAll();
                    break;
                case 8:
                    MidiManager.stopAll();
                    GameScreen.sfx.play((byte) 1, true);
                    break;
                case 9:
                    MidiManager.stopAll();
                    GameScreen.sfx.play((byte) 1, true);
                    break;
                case 10:
                    MidiManager.stopAll();
                    // Screens 10 and 11 only stop music and preload sounds 4, 6 and 5; nothing
                    // starts playing at this stage.
                    GameScreen.sfx.loadSound((byte) 4);
                    GameScreen.sfx.loadSound((byte) 6);
                    GameScreen.sfx.loadSound((byte) 5);
                    break;
                case 11:
                    MidiManager.stopAll();
                    GameScreen.sfx.loadSound((byte) 4);
                    GameScreen.sfx.loadSound((byte) 6);
                    GameScreen.sfx.loadSound((byte) 5);
                    break;
                case 12:
                    MidiManager.stopAll();
                    GameScreen.sfx.releaseAll();
            }
            System.gc();
        } catch (Exception err) {
        }
    }

    /**
     * This is stage 3 of advance. Unlike the other stages it has no try/catch, so an exception
     * here leaves advance before step is incremented, and the next call repeats this stage.
     */
    private static void initScreen(int screen) {
        switch (screen) {
            case 1:
                // Screens 1 and 7 record in stateStartTime the time they were entered.
                GameScreen.stateStartTime = System.currentTimeMillis();
                GameScreen.requestFont((byte) 0);
                break;
            case 3:
                GameScreen.showDialog(0);
                break;
            case 5:
                GameScreen.splashDone = true;
                GameScreen.requestFont((byte) 0);
                break;
            case 6:
                GameScreen.requestFont((byte) 0);
                break;
            case 7:
                GameScreen.stateStartTime = System.currentTimeMillis();
                break;
            case 8:
                // Picks the first level of the set, counting from 1, that is not solved. For
                // example, if levels 1 and 2 are solved and 3 is not, levelIndex is 3. In random
                // mode (menuMode 0) or with every level solved, it falls back to 1.
                GameScreen.levelIndex = -1;
                if (GameScreen.menuMode != 0) {
                    // isSolved is asked about levels numbered from 1 up to levelCount inclusive.
                    for (int i = 1; GameScreen.levelIndex == -1 && i <= GameScreen.puzzleSets[GameScreen.puzzleIndex].levelCount; i++) {
                        if (!GameScreen.puzzleSets[GameScreen.puzzleIndex].isSolved(i)) {
                            GameScreen.levelIndex = i;
                        }
                    }
                }
                if (GameScreen.levelIndex == -1) {
                    GameScreen.levelIndex = 1;
                }
                GameScreen.selectedPiece = -1;
                GameScreen.dragPiece = -1;
                GameScreen.requestFont((byte) 0);
                GameScreen.timeLeft = 0;
                break;
            case 9:
                GameScreen.selectedPiece = -1;
                GameScreen.dragPiece = -1;
                GameScreen.requestFont((byte) 0);
                GameScreen.timeLeft = 0;
                break;
            case 10:
                // Stage 0 already asked for these sets, and loadTokens skips arrays that are
                // non-null. So this call only has an effect when stage 0 stopped before reaching
                // its own loadTokens call, for example after a failed background image.
                loadTokens(true, true, false);
                GameScreen.requestFont((byte) 0);
                GameScreen.timeLeft = 0;
                break;
            case 11:
                // All ten reel slots start at -1, the value the while loop below treats as
                // unfilled.
                GameScreen.spinOrder = new int[10];
                for (int idx = 0; idx < 10; idx++) {
                    GameScreen.spinOrder[idx] = -1;
                }
                // The last three slots are fixed and filled first; the rest are filled with random
                // distinct items.
                for (int idx = 9; idx >= 0; idx--) {
                    if (idx == 9) {
                        GameScreen.spinOrder[idx] = 0;
                        continue;
                    }
                    if (idx == 8) {
                        GameScreen.spinOrder[idx] = 8;
                        continue;
                    }
                    if (idx == 7) {
                        GameScreen.spinOrder[idx] = 10;
                        continue;
                    }
                    // Slots 6..0 draw values from RandomUtil.randomInt(0, 10) until the draw does
                    // not match any slot filled so far, the fixed ones included.
                    while (GameScreen.spinOrder[idx] == -1) {
                        int newItem = RandomUtil.randomInt(0, 10);
                        boolean repeated = false;
                        // Example: with slots 7 to 9 holding 10, 8 and 0, a draw of 8 is rejected
                        // and drawn again, while a draw of 3 fills the slot.
                        for (int idx2 = 0; idx2 < 10 && !repeated; idx2++) {
                            if (newItem == GameScreen.spinOrder[idx2]) {
                                repeated = true;
                            }
                        }
                        if (!repeated) {
                            GameScreen.spinOrder[idx] = newItem;
                        }
                    }
                }
                GameScreen.hintSlide = 0;
                GameScreen.hintBusy = false;
                GameScreen.hintCountdown = -1;
                GameScreen.hintChoice = -1;
                // The reel starts at its last slot index, 9.
                GameScreen.hintRotation = (GameScreen.spinOrder.length - 1);
        }
        System.gc();
    }

    /**
     * Maps step 0..5 to 0..100 in steps of 20 by integer division; for example, step 3 gives 300/5
     * = 60. After the final stage step is 0 again, so this reads 0.
     */
    public static int getProgress() {
        return step * 100 / 5;
    }

    /**
     * Answers true for screens 2, 5, 6, 8, 9, 10 and 11, and false for 1, 3, 4, 7 and any number
     * without a case. The answer depends only on the number, not on what is in memory.
     */
    public static boolean isLoadedScreen(int screen) {
        switch (screen) {
            case 1:
                return false;
            case 2:
                return true;
            case 3:
                return false;
            case 4:
                return false;
            case 5:
                return true;
            case 6:
                return true;
            case 7:
                return false;
            case 8:
                return true;
            case 9:
                return true;
            case 10:
                return true;
            case 11:
                return true;
        }
        return false;
    }
}
