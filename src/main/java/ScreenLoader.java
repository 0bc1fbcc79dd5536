import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads the resources of one screen in stages, one stage per call to advance, so that progress can
 * be shown between stages. It also releases each screen's resources by clearing the static fields
 * in Display that hold them.
 */
public final class ScreenLoader {

    public static int step;
    public static boolean stepDone;
    public static Image screenImage;

    public static void releaseCurrentScreen() {
        releaseScreen(Display.currentScreen);
    }

    /**
     * Drops the references held for one screen so the garbage collector can reclaim them. The
     * token cache is cleared first whenever it exists. A screen with no case here, such as 7, only
     * has its cache cleared and a collection requested.
     */
    private static void releaseScreen(int screen) {
        if (Display.tokenCache != null) {
            Display.clearCache();
        }
        switch (screen) {
            case 1:
                Display.publisherLogo = null;
                break;
            case 2:
                Display.startScreenResource = null;
                Display.startScreenExtraResource = null;
                Display.backgroundImage = null;
                break;
            case 3:
                Display.dialogImage = null;
                Display.backgroundImage = null;
                Display.mascotSprite = null;
                break;
            case 4:
                Display.splashImage = null;
                break;
            case 5:
                Display.box1Image = null;
                Display.box2Image = null;
                Display.box2Image = null;
                Display.menuArrowsImage = null;
                Display.logoImage = null;
                Display.menuResource1 = null;
                Display.menuRouletteResource = null;
                Display.menuGameResource1 = null;
                Display.menuResource2 = null;
                Display.menuGameResource2 = null;
                Display.menuResource3 = null;
                Display.menuGameResource3 = null;
                Display.menuGameResource4 = null;
                Display.menuGameResource5 = null;
                Display.menuResource4 = null;
                Display.menuResource5 = null;
                Display.menuResource6 = null;
                Display.menuResource7 = null;
                Display.menuResource8 = null;
                Display.menuResource9 = null;
                Display.menuResource10 = null;
                Display.menuResource11 = null;
                Display.menuResource12 = null;
                Display.menuResource13 = null;
                Display.menuResource14 = null;
                Display.menuResource15 = null;
                Display.menuResource16 = null;
                Display.menuResource17 = null;
                Display.menuResource18 = null;
                Display.menuResource19 = null;
                Display.menuResource20 = null;
                Display.menuResource21 = null;
                Display.menuResource22 = null;
                Display.menuResource22 = null;
                break;
            case 6:
                Display.infoResource1 = null;
                Display.infoResource2 = null;
                Display.infoResource3 = null;
                Display.infoResource4 = null;
                Display.infoResource5 = null;
                Display.infoResource6 = null;
                Display.infoResource7 = null;
                Display.infoResource8 = null;
                Display.infoResource9 = null;
                Display.infoResource10 = null;
                Display.infoResource11 = null;
                Display.infoResource12 = null;
                Display.infoResource13 = null;
                Display.infoResource14 = null;
                Display.controlsImage = null;
                Display.backgroundImage = null;
                break;
            case 8:
                Display.selectionResource = null;
                Display.puzzleSelectResource1 = null;
                Display.puzzleSelectResource2 = null;
                Display.puzzleSelectResource3 = null;
                // In mode 11 the selection image is kept and all token sets are dropped. In mode
                // 10 both the selection image and the tokens are kept. Any other mode drops both.
                if (Display.mode == 11) {
                    unloadTokens(true, true, true);
                } else if (Display.mode != 10) {
                    Display.selectionImage = null;
                    unloadTokens(true, true, true);
                }
                Display.bigLockedImage = null;
                Display.bigUnlockedImage = null;
                Display.smallLockedImage = null;
                Display.smallUnlockedImage = null;
                Display.backgroundImage = null;
                Display.gridImage = null;
                Display.gridBgImage = null;
                MidiManager.stopAll();
                Display.midi.releaseAll();
                break;
            case 9:
                Display.selectionResource = null;
                Display.levelSelectResource = null;
                // Same rule as screen 8: only mode 10 keeps the selection image and the tokens.
                if (Display.mode != 10) {
                    Display.selectionImage = null;
                    unloadTokens(true, true, true);
                }
                Display.bigLockedImage = null;
                Display.bigUnlockedImage = null;
                Display.smallLockedImage = null;
                Display.smallUnlockedImage = null;
                Display.backgroundImage = null;
                Display.gridImage = null;
                Display.gridBgImage = null;
                MidiManager.stopAll();
                Display.midi.releaseAll();
                break;
            case 10:
                Display.gameplayResource1 = null;
                Display.gameplayResource2 = null;
                Display.gameplayResource3 = null;
                Display.gameplayResource4 = null;
                Display.gameplayResource5 = null;
                Display.gameplayResource6 = null;
                Display.gameplayResource7 = null;
                Display.gameplayResource8 = null;
                Display.gameplayResource9 = null;
                Display.gameplayResource10 = null;
                Display.menuGameResource1 = null;
                Display.gameplayResource11 = null;
                Display.menuGameResource2 = null;
                Display.gameplayResource12 = null;
                Display.menuGameResource3 = null;
                Display.menuGameResource4 = null;
                Display.menuGameResource5 = null;
                Display.gameplayResource13 = null;
                Display.selectionImage = null;
                Display.gameplayResource14 = null;
                Display.pendingSelection = -1;
                Display.selectedCellX = -1;
                Display.selectedCellY = -1;
                Display.piecesBackImage = null;
                Display.cursorImage = null;
                Display.backgroundImage = null;
                Display.gridImage = null;
                Display.gridBgImage = null;
                Display.tormentaImage = null;
                // The sprites are disposed before their fields are nulled. dispose also drops the
                // sprite's image and tables.
                Display.resetGrid();
                Display.mascotSprite.dispose();
                Display.mascotSprite = null;
                Display.starSprite.dispose();
                Display.starSprite = null;
                Display.clockSprite.dispose();
                Display.clockSprite = null;
                // Puts the grid back at the horizontal centre and three quarters of the height.
                // For example, a 240x320 screen gives (120, 240).
                Display.gridPos[0] = (Display.screenWidth >> 1);
                Display.gridPos[1] = (Display.screenHeight >> 1) + (Display.screenHeight >> 2);
                Display.selectedCellX = -1;
                Display.selectedCellY = -1;
                Display.turnState = 0;
                MidiManager.stopAll();
                Display.midi.releaseAll();
                break;
            case 11:
                Display.teatreImage = null;
                Display.rulleteImage = null;
                Display.itemNormalModeImage = null;
                Display.itemMirrorModeImage = null;
                Display.itemStormModeImage = null;
                Display.itemExplosiveModeImage = null;
                Display.itemBonusPieceImage = null;
                Display.itemLaserModeImage = null;
                Display.itemLightModeImage = null;
                Display.itemExplosiveModeImage = null;
                Display.itemExtra30Image = null;
                Display.itemExtra15Image = null;
                Display.itemLess30Image = null;
                Display.itemLess15Image = null;
                Display.rouletteResource1 = null;
                Display.rouletteResource2 = null;
                Display.rouletteResource3 = null;
                Display.menuRouletteResource = null;
                LevelLoader.releaseFont(1);
                MidiManager.stopAll();
                Display.midi.releaseAll();
        }
        // Requested after the references are dropped so the freed images can be reclaimed before
        // the next screen loads.
        System.gc();
    }

    /**
     * Each call runs one stage and returns true only on the sixth call, stage 5, which resets step
     * to 0 and clears screenImage. Stage 1 does no work beyond setting stepDone. A full load of a
     * screen therefore takes exactly six calls.
     */
    public static boolean advance(int screen) {
        boolean done = false;
        stepDone = false;
        switch (step) {
            case 0:
                loadScreenImages(screen);
                break;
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
                step = 0;
                screenImage = null;
                done = true;
                break;
        }
        // step moves forward after every stage except the last, so the next call runs the next
        // stage. The last stage has already reset step to 0 for the next screen.
        if (!done) {
            step++;
        }
        return done;
    }

    /**
     * Each requested set holds 14 images. Index 2k is piece k+1 and index 2k+1 is its "_45"
     * variant. A set is built only while its field is null, so repeated calls reuse what is
     * loaded. An IOException is printed and leaves that piece's entries null, and the remaining
     * pieces still load.
     */
    public static void loadTokens(boolean color, boolean black, boolean red) {
        if (color && Display.tokenColorImages == null) {
            // The array is assigned before loading, so the set counts as loaded even if some
            // images fail.
            Display.tokenColorImages = new Image[14];
            for (int idx = 0; idx < 7; idx++) {
                try {
                    Display.tokenColorImages[idx * 2] = Image.createImage(new StringBuffer().append("/tokens/color/pieza_").append(idx + 1).append(".png").toString());
                    Display.tokenColorImages[idx * 2 + 1] = Image.createImage(new StringBuffer().append("/tokens/color/pieza_").append(idx + 1).append("_45.png").toString());
                } catch (IOException err) {
                    err.printStackTrace();
                }
            }
        }
        if (black && Display.tokenBlackImages == null) {
            Display.tokenBlackImages = new Image[14];
            for (int idx = 0; idx < 7; idx++) {
                try {
                    Display.tokenBlackImages[idx * 2] = Image.createImage(new StringBuffer().append("/tokens/black/pieza_").append(idx + 1).append("_black.png").toString());
                    Display.tokenBlackImages[idx * 2 + 1] = Image.createImage(new StringBuffer().append("/tokens/black/pieza_").append(idx + 1).append("_45_black.png").toString());
                } catch (IOException err) {
                    err.printStackTrace();
                }
            }
        }
        if (red && Display.tokenRedImages == null) {
            Display.tokenRedImages = new Image[14];
            for (int idx = 0; idx < 7; idx++) {
                try {
                    Display.tokenRedImages[idx * 2] = Image.createImage(new StringBuffer().append("/tokens/red/pieza_").append(idx + 1).append("_red.png").toString());
                    Display.tokenRedImages[idx * 2 + 1] = Image.createImage(new StringBuffer().append("/tokens/red/pieza_").append(idx + 1).append("_45_red.png").toString());
                } catch (IOException err) {
                    err.printStackTrace();
                }
            }
        }
    }

    /**
     * Drops only the requested sets. A later loadTokens call rebuilds them because their fields
     * are null again.
     */
    public static void unloadTokens(boolean color, boolean black, boolean red) {
        if (color && Display.tokenColorImages != null) {
            Display.tokenColorImages = null;
        }
        if (black && Display.tokenBlackImages != null) {
            Display.tokenBlackImages = null;
        }
        if (red && Display.tokenRedImages != null) {
            Display.tokenRedImages = null;
        }
    }

    /**
     * Creates the images for one screen. Any exception ends loading for that screen silently.
     * Images assigned before the failure stay in place and the rest keep their previous values.
     */
    private static void loadScreenImages(int screen) {
        try {
            switch (screen) {
                case 1:
                    Display.publisherLogo = Image.createImage("/logos/kitmaker.png");
                    break;
                case 2:
                    Display.backgroundImage = Image.createImage("/bg/menu_bg.png");
                    Display.box1Image = Image.createImage("/sprites/box1.png");
                    Display.box2Image = Image.createImage("/sprites/box2.png");
                    Display.menuArrowsImage = Image.createImage("/sprites/menuArrows.png");
                    break;
                case 3:
                    // The menu images may still be present from screen 2, so they are loaded only
                    // if missing.
                    if (Display.backgroundImage == null) {
                        Display.backgroundImage = Image.createImage("/bg/menu_bg.png");
                    }
                    if (Display.box1Image == null) {
                        Display.box1Image = Image.createImage("/sprites/box1.png");
                    }
                    if (Display.box2Image == null) {
                        Display.box2Image = Image.createImage("/sprites/box2.png");
                    }
                    Display.boxOkImage = Image.createImage("/sprites/box_ok.png");
                    Display.boxBackImage = Image.createImage("/sprites/box_back.png");
                    break;
                case 4:
                    // The background is dropped before the splash images are created, so both are
                    // not held at once.
                    Display.backgroundImage = null;
                    Display.splashImage = Image.createImage("/logos/splash.png");
                    Display.logoImage = Image.createImage("/logos/logo.png");
                    break;
                case 5:
                    // Box images are reused if an earlier screen left them loaded.
                    if (Display.box1Image == null) {
                        Display.box1Image = Image.createImage("/sprites/box1.png");
                    }
                    if (Display.box2Image == null) {
                        Display.box2Image = Image.createImage("/sprites/box2.png");
                    }
                    if (Display.boxOkImage == null) {
                        Display.boxOkImage = Image.createImage("/sprites/box_ok.png");
                    }
                    if (Display.boxBackImage == null) {
                        Display.boxBackImage = Image.createImage("/sprites/box_back.png");
                    }
                    Display.backgroundImage = Image.createImage("/bg/menu_bg.png");
                    Display.menuArrowsImage = Image.createImage("/sprites/menuArrows.png");
                    screenImage = null;
                    Display.logoImage = Image.createImage("/logos/logo.png");
                    break;
                case 6:
                    Display.backgroundImage = Image.createImage("/bg/info_bg.png");
                    Display.controlsImage = Image.createImage("/sprites/controls.png");
                    break;
                case 7:
                    Display.backgroundImage = Image.createImage("/bg/info_bg.png");
                    break;
                case 8:
                    loadTokens(true, true, false);
                    Display.backgroundImage = Image.createImage("/bg/puzzle_selection_bg.png");
                    Display.bigLockedImage = Image.createImage("/sprites/big_locked.png");
                    Display.smallLockedImage = Image.createImage("/sprites/small_locked.png");
                    Display.bigUnlockedImage = Image.createImage("/sprites/big_unlocked.png");
                    Display.smallUnlockedImage = Image.createImage("/sprites/small_unlocked.png");
                    Display.gridBgImage = Image.createImage("/sprites/grid_background_light.png");
                    break;
                case 9:
                    Display.backgroundImage = Image.createImage("/bg/puzzle_selection_bg.png");
                    Display.gridBgImage = Image.createImage("/sprites/grid_background_light.png");
                    loadTokens(false, true, false);
                    break;
                case 10:
                    LevelLoader.releaseFont(1);
                    // The variant chooses the gameplay background. Variant 2 loads no grid image
                    // but adds the storm image. Variants 4 and 5 load only a background. Any other
                    // value loads no background here.
                    switch (Display.variant) {
                        case 0:
                            Display.backgroundImage = Image.createImage("/bg/gameplay_bg1.png");
                            Display.gridImage = Image.createImage("/sprites/grid.png");
                            Display.gridBgImage = Image.createImage("/sprites/grid_background_dark.png");
                            break;
                        case 1:
                            Display.backgroundImage = Image.createImage("/bg/gameplay_mirror_bg.png");
                            Display.gridImage = Image.createImage("/sprites/grid.png");
                            Display.gridBgImage = Image.createImage("/sprites/grid_background_light.png");
                            break;
                        case 2:
                            Display.backgroundImage = Image.createImage("/bg/Tesla_Coils.png");
                            Display.gridBgImage = Image.createImage("/sprites/grid_background_light.png");
                            Display.tormentaImage = Image.createImage("/bg/tormenta.png");
                            break;
                        case 3:
                            Display.backgroundImage = Image.createImage("/bg/gameplay_explosion_bg.png");
                            Display.gridImage = Image.createImage("/sprites/grid.png");
                            Display.gridBgImage = Image.createImage("/sprites/grid_background_dark.png");
                            break;
                        case 4:
                        case 5:
                            Display.backgroundImage = Image.createImage("/bg/info_bg.png");
                            break;
                    }
                    // Color and black token sets are needed for play. Sets already loaded are kept
                    // as they are.
                    loadTokens(true, true, false);
                    Display.menuArrowsImage = Image.createImage("/sprites/menuArrows.png");
                    Display.piecesBackImage = Image.createImage("/sprites/piecesBack.png");
                    Display.cursorImage = Image.createImage("/sprites/cursor.png");
                    break;
                case 11:
                    Display.teatreImage = Image.createImage("/sprites/teatre.png");
                    Display.rulleteImage = Image.createImage("/sprites/rullete.png");
                    Display.itemNormalModeImage = Image.createImage("/sprites/itemNormalMode.png");
                    Display.itemMirrorModeImage = Image.createImage("/sprites/itemMirrorMode.png");
                    Display.itemStormModeImage = Image.createImage("/sprites/itemStormMode.png");
                    Display.itemExplosiveModeImage = Image.createImage("/sprites/itemExplosiveMode.png");
                    Display.itemLaserModeImage = Image.createImage("/sprites/itemLaserMode.png");
                    Display.itemLightModeImage = Image.createImage("/sprites/itemLightMode.png");
                    Display.itemBonusPieceImage = Image.createImage("/sprites/itemBonusPiece.png");
                    Display.itemExtra30Image = Image.createImage("/sprites/itemExtra30segs.png");
                    Display.itemExtra15Image = Image.createImage("/sprites/itemExtra15segs.png");
                    Display.itemLess30Image = Image.createImage("/sprites/itemLess30segs.png");
                    Display.itemLess15Image = Image.createImage("/sprites/itemLess15segs.png");
            }
            System.gc();
        } catch (Exception err) {
        }
    }

    /**
     * Sprites are created only when absent and reused otherwise. Exceptions are swallowed like in
     * image loading.
     */
    private static void loadSpriteObjects(int screen) {
        try {
            switch (screen) {
                case 10:
                    if (Display.mascotSprite == null) {
                        Display.mascotSprite = new SpriteAnimation("/sprites/mascota.png", LevelData.scoreRules, LevelData.animTables, LevelData.spriteFrames, false);
                    }
                    // Called on every load so the mascot restarts at sequence 0, even when the
                    // sprite was reused.
                    Display.mascotSprite.setSequence(0);
                    if (Display.starSprite == null) {
                        Display.starSprite = new SpriteAnimation("/sprites/stars.png", LevelData.bonusTables, LevelData.stageTables, LevelData.levelTable, true);
                    }
                    if (Display.clockSprite == null) {
                        Display.clockSprite = new SpriteAnimation("/sprites/reloj.png", LevelData.effectTables, LevelData.tileSets, LevelData.menuTables, false);
                        // The clock's sequence is set only when the sprite is created, so a reused
                        // clock keeps its current sequence.
                        Display.clockSprite.setSequence(0);
                    }
                    break;
                case 11:
                    if (Display.mascotSprite == null) {
                        Display.mascotSprite = new SpriteAnimation("/sprites/mascota.png", LevelData.scoreRules, LevelData.animTables, LevelData.spriteFrames, false);
                    }
                    Display.mascotSprite.setSequence(0);
                    break;
            }
            System.gc();
        } catch (Exception err) {
        }
    }

    /**
     * Starts or stops music and preloads sounds for the screen. Any exception is ignored.
     */
    private static void runScreenTasks(int screen) {
        try {
            switch (screen) {
                case 4:
                    Display.midi.play((byte) 0, true);
                    break;
                case 5:
                    // currentScreen is still the screen being left. Coming from screen 4, the
                    // music started there is not stopped.
                    if (Display.currentScreen != 4) {
                        MidiManager.stopAll();
                    }
                    Display.midi.loadSound((byte) 1);
                    Display.midi.play((byte) 0, true);
                    break;
                case 6:
                    MidiManager.stopAll();
                    Display.midi.play((byte) 1, true);
                    break;
                case 7:
                    MidiManager.stopAll();
                    break;
                case 8:
                    MidiManager.stopAll();
                    Display.midi.play((byte) 1, true);
                    break;
                case 9:
                    MidiManager.stopAll();
                    Display.midi.play((byte) 1, true);
                    break;
                case 10:
                    MidiManager.stopAll();
                    Display.midi.loadSound((byte) 4);
                    Display.midi.loadSound((byte) 6);
                    Display.midi.loadSound((byte) 5);
                    break;
                case 11:
                    MidiManager.stopAll();
                    Display.midi.loadSound((byte) 4);
                    Display.midi.loadSound((byte) 6);
                    Display.midi.loadSound((byte) 5);
                    break;
                case 12:
                    MidiManager.stopAll();
                    Display.midi.releaseAll();
            }
            System.gc();
        } catch (Exception err) {
        }
    }

    /**
     * Resets per-screen state once the screen's images and sprites are loaded.
     */
    private static void initScreen(int screen) {
        switch (screen) {
            case 1:
                Display.lastUpdate = System.currentTimeMillis();
                Display.playSound((byte) 0);
                break;
            case 3:
                Display.setState(0);
                break;
            case 5:
                Display.splashDone = true;
                Display.playSound((byte) 0);
                break;
            case 6:
                Display.playSound((byte) 0);
                break;
            case 7:
                Display.lastUpdate = System.currentTimeMillis();
                break;
            case 8:
                // Picks the first piece, counting from 1 up to the stage size, that the current
                // stage reports as not completed. For example, if pieces 1 and 2 are completed and
                // 3 is not, nextPiece is 3. If pieceCount is 0 or every piece is completed, it
                // falls back to 1.
                Display.nextPiece = -1;
                if (Display.pieceCount != 0) {
                    // The loop ends as soon as a piece is found, so the lowest incomplete index
                    // wins.
                    for (int i = 1; Display.nextPiece == -1 && i <= Display.stageList[Display.stageIndex].size; i++) {
                        if (!Display.stageList[Display.stageIndex].isCompleted(i)) {
                            Display.nextPiece = i;
                        }
                    }
                }
                if (Display.nextPiece == -1) {
                    Display.nextPiece = 1;
                }
                Display.selectedCellX = -1;
                Display.selectedCellY = -1;
                Display.playSound((byte) 0);
                Display.timer = 0;
                break;
            case 9:
                Display.selectedCellX = -1;
                Display.selectedCellY = -1;
                Display.playSound((byte) 0);
                Display.timer = 0;
                break;
            case 10:
                // The token sets may have been released since stage 0, so they are requested
                // again. Sets already present are not reloaded.
                loadTokens(true, true, false);
                Display.playSound((byte) 0);
                Display.timer = 0;
                break;
            case 11:
                long seed = System.currentTimeMillis();
                seed = 0L;
                // Ten slots, where -1 marks a slot not yet filled.
                Display.shuffleOrder = new int[10];
                for (int idx = 0; idx < 10; idx++) {
                    Display.shuffleOrder[idx] = -1;
                }
                // The last three slots are fixed; the rest are filled with random distinct items.
                for (int idx = 0; idx < 10; idx++) {
                    if (idx == 9) {
                        Display.shuffleOrder[idx] = 0;
                        continue;
                    }
                    if (idx == 8) {
                        Display.shuffleOrder[idx] = 8;
                        continue;
                    }
                    if (idx == 7) {
                        Display.shuffleOrder[idx] = 10;
                        continue;
                    }
                    // Slots 0..6 draw values from RandomUtil.nextInt(0, 10) until the draw does
                    // not match any slot filled so far. A draw of 0 skips the duplicate check
                    // entirely and is always accepted.
                    while (Display.shuffleOrder[idx] == -1) {
                        int newItem = RandomUtil.nextInt(0, 10);
                        boolean repeated = false;
                        for (int idx2 = 0; idx2 < 10 && !repeated && newItem != 0; idx2++) {
                            if (newItem == Display.shuffleOrder[idx2]) {
                                repeated = true;
                            }
                        }
                        if (!repeated) {
                            Display.shuffleOrder[idx] = newItem;
                        }
                    }
                }
                Display.rangeStart = 0;
                Display.rangeFlag = false;
                Display.highlightedSlot = -1;
                Display.landedSlot = -1;
                // rangeEnd is the last slot index, 9.
                Display.rangeEnd = (Display.shuffleOrder.length - 1);
        }
        System.gc();
    }

    /**
     * Maps step 0..5 onto 0..100 in steps of 20. For example, step 3 gives 60. advance has already
     * incremented step, so the value counts finished stages.
     */
    public static int getProgress() {
        return step * 100 / 5;
    }

    /**
     * A fixed table by screen number. Any number not listed returns false.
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
