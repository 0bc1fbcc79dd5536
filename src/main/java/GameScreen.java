/*
 * Runs a tangram puzzle game on one full-screen canvas. run() loops on its own thread: each pass
 * calls the update method for the static state field, then the matching draw method, then flushes
 * the frame and pauses 50 ms. Every change of state goes through setState, which
 * holds the game in loading state 0 until ScreenLoader reports the target ready. Play (state 10)
 * is further split by subState, by menuMode and by the subMode picked on the hint reel. Key events
 * are folded into bit masks and read once per frame through pollInput or pollPointer. Puzzle
 * layouts are streamed from /puzzles/N.bin into CellGrid objects: board is the target silhouette
 * and activeBoard the pieces the player moves. Solved levels and settings persist in two record
 * stores, and because nearly all fields are static and shared, several draw methods also advance
 * timers and animations.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameScreen extends GameCanvas implements Runnable {
  /**
   * Set once in the constructor to 176 by 220. All layout below is computed from these two values
   * and never from the canvas's reported size.
   */
  public static int screenWidth;
  public static int screenHeight;
  /**
   * state is the screen index dispatched in run() and renderFrame(). previousState keeps the one
   * setState left. nextState is the target that loading state 0 switches to once ScreenLoader
   * reports it is loaded.
   */
  public static int previousState;
  public static int state;
  public static int nextState;
  /**
   * When true, updateMenuList calls loadPuzzles before reading input, and loadPuzzles clears the
   * flag again. It starts true, so the first list screen loads the sets.
   */
  public static boolean needsReload = true;
  /**
   * Eleven sets. Indices 0 to 9 are picked from the set list and index 10 is played in pair mode.
   * A locked set can't be chosen from the menus and its label shows no count.
   */
  public static PuzzleSet[] puzzleSets;
  /**
   * Set whose levels are browsed or played. handleModeMenu may write it after setState, because the
   * loading state only starts on the next frame.
   */
  public static int puzzleIndex;
  /**
   * Set just opened by checkUnlocks, named in popups 2 to 4; -1 when no set was opened.
   */
  public static int unlockedSet;
  /**
   * Level shown before a re-roll in random mode, passed to pickRandomLevel so the next pick
   * differs from it.
   */
  public static int lastRandomLevel;
  /**
   * Level to load next. It is only meaningful while board is null, because loadPuzzle sets it back
   * to -1 after every load.
   */
  public static int levelIndex;
  /**
   * board holds the target silhouette, its cells shifted into screen space by BoardOrigin.origin
   * right after loading. activeBoard holds the movable pieces, and its indices match board's cell
   * by cell.
   */
  public static CellGrid board;
  public static CellGrid activeBoard;
  /**
   * Reference time shared by the splash and link delays, the blink mode and the blinking-text
   * helpers; those helpers restart it in place.
   */
  public static long stateStartTime;
  public static boolean splashDone;
  /**
   * Pixel widths of the last soft-key labels, cached by drawTitleBottom and recomputed only when
   * the label text changes.
   */
  public static int titleWidth;
  public static int bottomWidth;
  public static String titleText = "";
  public static String bottomText = "";
  /**
   * Game clock. minutes and seconds count down once per second in tickTimer, and a timerStart of
   * -1 makes the next tick restart the one-second interval from the current time.
   */
  public static long timerStart;
  public static int minutes;
  public static int seconds;
  /**
   * dialogOpening selects the grow or the shrink animation. dialogVisible stays true until the
   * shrink animation ends. dialogHeight is the full height and dialogAnimHeight the current
   * animated one.
   */
  public static boolean dialogOpening;
  public static boolean dialogVisible;
  public static int dialogHeight;
  public static int dialogAnimHeight;
  public static String dialogText;
  /**
   * 1 asks to reset progress, 2 asks to exit and 0 shows a single text; drawDialog sets it to -1
   * once the dialog has fully closed.
   */
  public static int dialogType;
  /**
   * Scrolling text box reused by the text screens of state 6 and by the result popups. releaseMenu
   * drops it so the next screen builds a fresh one.
   */
  public static TextBox menuWidget;
  public static boolean soundOn;
  public static MidiManager sfx;
  /**
   * Checked by vibrate(). It is saved in the config record together with optionOn and the language
   * index; soundOn is not saved.
   */
  public static boolean vibrateOn;
  /**
   * When set, cursor moves use larger steps: 3 pixels instead of 1, and 8 instead of 5 after a
   * long press.
   */
  public static boolean optionOn;
  /**
   * Language codes: 0 loads the _RU text file and 1 the _EN one. languageIndex indexes this array
   * and is -1 until a language is chosen or restored.
   */
  public static int[] languages;
  public static int languageIndex;
  public static StringTable textTable;
  public int keyBits = 0;                    //Битовая маска зажатых клавиш
  /**
   * Mask of keyBits bits that survive takeKeyBits. keyReleased ANDs the released key's bit into
   * it.
   */
  public int heldBits = 0;
  /**
   * Keys currently held, as pollPointer sees them; replaced by the latest keyBits on every press.
   */
  public int pointerBits = 0;
  /**
   * Copy of pointerBits saved when a direction key is pressed while another key is held, so
   * releasing the new key can bring the earlier set back in releaseBits.
   */
  public int releasedBits = 0;
  /**
   * Value returned by the previous pollInput call, used to drop an identical value arriving within
   * 800 ms.
   */
  private int lastKeyBits = 0;
  public static long lastInputTime = 0L;
  /**
   * Start of the current hold. pollPointer raises longPressed once a key has been held more than
   * 400 ms.
   */
  public static long pointerDownTime = 0L;
  public static boolean longPressed;
  /**
   * Cursor centre in screen pixels. Its home position is the horizontal centre at three quarters
   * of the height, (88, 165) on the 176 by 220 screen.
   */
  public static int[] cursorPos = new int[2];
  /**
   * Picks the region of cursorImage to draw: 0 when nothing is under the cursor, 1 while carrying,
   * 2 while hovering a piece, 3 after a rotation.
   */
  public static int cursorMode;
  /**
   * Set by startMove for one frame, so updatePlay snaps the carried piece to the cursor instead of
   * sampling an anchor.
   */
  public static boolean pointerMoved;
  /**
   * menuMode is 0 for a random level, 1 for single levels from a chosen set and 2 for pairs of
   * consecutive levels from set 10. subMode picks the play variant that drawPlayfield draws and
   * updateVariant runs. subIndex is the hint reward applied on entering play.
   */
  public static int menuMode;
  public static int subMode;
  public static int subIndex;
  /**
   * Phase inside state 10: 0 setup, 1 play, 2 pause menu, 3 solved, 4 restart (which passes
   * straight on to 1), 5 time up.
   */
  public static int subState;
  /**
   * pendingMove defers tryPlacePiece to the next frame, after an anchor has been sampled.
   * tapPending asks updatePlay to rotate the carried piece.
   */
  public boolean pendingMove;
  public boolean tapPending;
  /**
   * Time of the last pickup or rotation. A tap only rotates when more than 400 ms have passed
   * since it.
   */
  public static long lastTapTime = 0L;
  /**
   * selectedPiece is the tray piece under the cursor, not yet lifted; dragPiece is the one being
   * carried. -1 means none, and pickPiece moves the index from the first to the second.
   */
  public static int selectedPiece;
  public static int dragPiece;
  /**
   * Horizontal position of the sliding result text. It starts at -(screenWidth / 2) and is driven
   * to screenWidth / 2.
   */
  public static int slideX;
  /**
   * Result popup shown after a solve, as returned by checkUnlocks or set by nextPuzzleSet; -1
   * shows the board instead.
   */
  public static int popupType;
  public static boolean firstClear;
  public static boolean firstMove;
  public static boolean retryPending;
  /**
   * Pair-mode flags. inPhase is set after the first board of a pair is solved. restartFlag asks
   * updatePairSolved to load the second board once. retryPending and placingFlag mark the second board
   * solved, so both levels get recorded.
   */
  public static boolean inPhase;
  public static boolean placingFlag;
  public static boolean restartFlag;
  /**
   * Order of the reel symbols on the hint roulette; each value indexes tileSprite0 to tileSprite10
   * and becomes hintChoice when the reel stops.
   */
  public static int[] spinOrder;
  /**
   * Reel speed in pixels per frame. It is -1 before the first spin, climbs to 10 while hintBusy
   * and falls after release.
   */
  public static int hintCountdown;
  /**
   * hintSlide is the reel offset inside one 27-pixel tile. hintRotation is the spinOrder index
   * drawn at y 78 + hintSlide.
   */
  public static int hintSlide;
  public static boolean hintBusy;
  public static int hintRotation;
  /**
   * Symbol the reel stopped on; -1 until it stops.
   */
  public static int hintChoice;
  /**
   * Per-corner snap candidates filled by sampleAnchor: the nearest target point in that target
   * cell's local coordinates, the target cell index and the Manhattan distance to it.
   */
  public static int[][] anchorOffsets;
  public static int anchorIndex;
  public static int[] anchorPieces;
  public static int[] anchorDistances;
  /**
   * Offset applied to the hovered piece; animateDragHint moves it round a diamond between -2 and
   * 2.
   */
  public static int[] wobble = new int[2];
  public static boolean wobbleRight = true;
  public static boolean wobbleDown = true;
  /**
   * Floating text over the board. popupPos holds x, y and how many pixels the text has risen. When
   * it finishes, pendingDelta seconds are added to the clock; -1 means nothing is queued, so a
   * delta of exactly -1 can't be queued.
   */
  public static String deltaText;
  public static int[] popupPos = new int[3];
  public static int pendingDelta = -1;
  /**
   * Top of the piece tray. It rises while the tray overruns the bottom margin and sinks back to
   * BoardOrigin.baseY while a piece is carried.
   */
  public static int slideY;
  /**
   * In subMode 2, true while the silhouette is hidden.
   */
  public static boolean blinkOn;
  public static boolean timeUp;
  /**
   * Seconds each piece gets in subMode 3. timeLeft counts them down and timeColor reflects how
   * much is left.
   */
  public static byte maxTime = 15;
  public static byte timeLeft;
  public static int timeColor;
  /**
   * Set on entering play so the subMode 4 and 5 effects initialise on their first update.
   */
  public boolean firstFrame = false;
  /**
   * Bouncing balls of subMode 5; only the first Ball.stage of them move and are drawn.
   */
  public static Ball[] confetti;
  /**
   * Crossing-line effect of subMode 4. lineXPos and lineYPos move together along the diagonal,
   * lineDepth widens the spread while lineHold is set, and lineA and lineB hold the endpoints of
   * the horizontal and vertical line.
   */
  public boolean lineDirection;
  public int lineXPos;
  public int lineYPos;
  public int lineDepth;
  public boolean lineHold;
  public static int[] lineA = new int[4];
  public static int[] lineB = new int[4];
  /**
   * Vertical phase of the stripes drawn behind result popups, advanced 2 pixels per drawn frame.
   */
  private static int scrollPhase = 0;
  public static TextLayout fontRenderer = new TextLayout(0);
  /**
   * A value passed to requestFont waits here until the next loading step applies it as the font
   * index.
   */
  private static boolean fontPending = false;
  private static byte fontArg = 0;
  /**
   * Current list screen, -1 for none. menuItems holds item ids, menuLabels their texts,
   * visibleCount how many rows fit, firstVisible the top row shown and selectedIndex the
   * highlighted row.
   */
  public static int menuScreen;
  public static int[] menuItems;
  public static int visibleCount;
  public static String[] menuLabels;
  public static int selectedIndex;
  public static int firstVisible;
  /**
   * 0 draws the list as image buttons with drawScrollList; 1 draws it as wrapped text rows with
   * drawMenuList.
   */
  public static int titleMode;
  /**
   * Which of the four text pages of state 6 is shown; selectInfoPage sets it before that state's
   * texts are loaded.
   */
  public static int infoPage;
  /**
   * Piece images for three themes, two per piece, at index piece * 2 and piece * 2 + 1.
   */
  public static Image[] piecesA;
  public static Image[] piecesB;
  public static Image[] piecesC;
  public static Image splashImage;
  public static Image bannerImage;
  public static Image logoImage;
  public static Image backgroundImage;
  public static Image boardImage;
  public static Image frameImage;
  public static Image titleLeftImage;
  public static Image titleRightImage;
  public static Image itemBox;
  public static Image itemBoxBorder;
  public static Image arrowsImage;
  public static Image buttonImage;
  public static Image buttonDisabledImage;
  public static Image okButtonImage;
  public static Image okButtonDisabled;
  public static Image trayImage;
  public static Image cursorImage;
  public static Image controlsImage;
  public static Image flashImage;
  public static Image stripImage;
  public static Image scrollImage;
  /**
   * Reel symbols, drawn by drawReelItem for values 0 to 10.
   */
  public static Image tileSprite0;
  public static Image tileSprite1;
  public static Image tileSprite2;
  public static Image tileSprite3;
  public static Image tileSprite4;
  public static Image tileSprite5;
  public static Image tileSprite6;
  public static Image tileSprite7;
  public static Image tileSprite8;
  public static Image tileSprite9;
  public static Image tileSprite10;
  /**
   * Sprite animations: hintBubble is switched to different sequences on play events, cursorBubble
   * plays around the cursor on pickup and drop, and timerBubble sits beside the clock.
   */
  public static SpriteAnimation hintBubble;
  public static boolean timeWarning;
  public static SpriteAnimation cursorBubble;
  public static SpriteAnimation timerBubble;
  /**
   * Localised strings fetched by id through getText. Many are loaded only for the screen that
   * needs them and set back to null afterwards to free memory.
   */
  public static String introTextOne;
  public static String introTextTwo;
  public static String menuStartLabel;
  public static String titleLabel;
  public static String optionsLabel;
  public static String infoLabel;
  public static String linkLabel;
  public static String exitLabel;
  public static String soundLabel;
  public static String vibrateLabel;
  public static String fastCursorLabel;
  public static String languageLabel;
  public static String resetLabel;
  public static String puzzleLabel;
  public static String puzzleHeader;
  public static String puzzleSubhead;
  public static String puzzleFooter;
  public static String dialogOkText;
  public static String onText;
  public static String offText;
  public static String optionOnText;
  public static String optionOffText;
  public static String backLabel;
  public static String softKeyLabel;
  public static String appName;
  public static String authorLine;
  public static String singleModeLabel;
  public static String pairModeLabel;
  public static String levelOneLabel;
  public static String levelTwoLabel;
  public static String levelThreeLabel;
  public static String levelFourLabel;
  public static String levelFiveLabel;
  public static String levelSixLabel;
  public static String levelSevenLabel;
  public static String levelEightLabel;
  public static String levelNineLabel;
  public static String levelTenLabel;
  public static String loadingText;
  public static String resultText;
  public static String winText;
  public static String loseText;
  public static String endingNote;
  public static String cursorText;
  public static String cursorTextAlt;
  public static String timeText;
  public static String restartLabel;
  public static String levelSelectLabel;
  public static String popupLeftLabel;
  public static String popupRightLabel;
  public static String mainMenuLabel;
  public static String nextLevelText;
  public static String unlockedText;
  public static String unlockedSuffix;
  public static String allDoneText;
  public static String bonusTextA;
  public static String bonusTextB;
  public static String bonusUnlockedText;
  public static String completeText;
  public static String timeWarningText;
  public static String thanksText;
  public static String thanksSubText;
  public static String timeUpText;
  public static String timeUpSubText;
  public static String tipText;
  public static String timerText;
  public static String finalText;
  public static String creditsText;
  public static String creditsSubA;
  public static String creditsSubB;
  public static String creditsSubC;
  public static String endingTextI;
  public static String endingTextA;
  public static String endingTextB;
  public static String endingTextC;
  public static String endingTextD;
  public static String endingTextE;
  public static String endingTextF;
  public static String endingTextG;
  public static String endingTextH;
  public static String resetPrompt;
  public static String exitPrompt;
  public static String helpTextA;
  public static String helpTextB;
  public static String hintMessage;
  public static String hintPrefix;

  public GameScreen() {
    // false keeps key events flowing to keyPressed and keyReleased, which this class relies on for
    // all input.
    super(false);
    //Включить полноэкранный режим
    setFullScreenMode(true);
    // Fixed logical size used by every layout computation in this class.
    screenWidth = 176;
    screenHeight = 220;
  }

  /**
   * Starts the game loop. run() only returns after state 12, so it has to run on its own thread.
   */
  public final void startThread() {
    new Thread(this).start();
  }

  private void initGame() {
    // Enters splash state 1 through the loading state. languageIndex -1 marks that no language is
    // known yet, and splashDone lets updateSplash load the saved config exactly once.
    setState(1, false);
    languageIndex = -1;
    splashDone = true;
    initLanguages();
    sfx = new MidiManager();
  }

  /**
   * Loads the text table for languages[languageIndex], so languageIndex must already be valid. A
   * code other than 0 or 1 falls back to the plain texts.txt name.
   */
  private void loadTexts() {
    String fileName = "texts";
    switch(languages[languageIndex]) {
      case 0: //Русский
        fileName = fileName + "_RU";
        break;
      case 1: //Английский
        fileName = fileName + "_EN";
        break;
      default:
        break;
    }
    String path = fileName + ".txt";
    InputStream stream = getClass().getResourceAsStream(path);
    textTable = new StringTable();
    textTable.load(null, stream, 1500, 99);
  }

  public final void run() {
    boolean running = true;
    initGame();
    // Основной цикл: обновление логики/звука и непрерывная отрисовка
    while(running) {
      // Exactly one update method runs per frame for the current state; state 12 ends the loop
      // after the current frame is drawn.
      switch(state) {
        case 0:
          updateLoading();
          break;
        case 1:
          updateSplash();
          break;
        case 2:
          updateLanguageList();
          break;
        case 3:
          updateSoundQuestion();
          break;
        case 4:
          updateCredits();
          break;
        case 5:
          updateMenuList();
          break;
        case 6:
          updateInfoPage();
          break;
        case 7:
          checkPlatformLink();
          break;
        case 8:
          updateLevelBrowser();
          break;
        case 9:
          updateRandomPreview();
          break;
        case 10:
          updateGame();
          break;
        case 11:
          updateHintReel();
          break;
        case 12:
          running = false;
          break;
        default:
          break;
      }
      // Sound is serviced and the frame drawn on every pass, including the pass in which running
      // became false.
      MidiManager.update();
      renderFrame();
      flushGraphics();
      // Cursor steps, the reel, slides and popups move per frame, at about 20 frames a second.
      try {
        Thread.sleep(50L);
      } catch(InterruptedException ignored) {
      }
    }
    // On exit the language, option and vibration settings are written before the midlet is
    // destroyed.
    saveOrLoadConfig(true);
    KitTANGRAM.tangramMidlet.notifyDestroyed();
  }

  /**
   * Draws the frame for the current state. The clip is reset first because drawDialog and
   * drawReel leave their own clips behind.
   */
  private void renderFrame() {
    Graphics graphics;
    (graphics = getGraphics()).setClip(0, 0, screenWidth, screenHeight);
    switch(state) {
      case 0:
        drawLoading(graphics);
        return;
      case 1:
        drawSplash(graphics);
        return;
      case 2:
        drawLanguageList(graphics);
        return;
      case 3:
        drawSoundQuestion(graphics);
        return;
      case 4:
        drawCredits(graphics);
        return;
      case 5:
        drawMenuScreen(graphics);
        return;
      case 6:
        drawInfoPage(graphics);
        return;
      case 7:
        drawLinkScreen(graphics);
        return;
      case 8:
        drawLevelSelect(graphics);
        return;
      case 9:
        drawRandomPreview(graphics);
        return;
      case 10:
        // In play, a pending result popup replaces the whole board view.
        if(popupType != -1) {
          drawResultPopup(graphics);
        } else {
          drawGame(graphics);
        }
        // The pause menu (subState 2) is drawn over the game, and an open exit dialog is drawn
        // over the menu instead of the soft-key label.
        if(subState == 2) {
          drawScrollList(graphics, 54, 4);
          if(isDialogVisible()) {
            drawDialog(graphics, 0, 6970061, screenWidth - 160 >> 1, screenHeight - dialogHeight >> 1, 160, dialogHeight, true, getDialogMode(), onText, offText);
            return;
          }
          if(menuScreen == 7) {
            drawTitleBottom(graphics, null, softKeyLabel);
            return;
          }
        }
        break;
      case 11:
        drawHintReel(graphics);
        break;
      default:
        break;
    }
  }

  /**
   * After two seconds on this screen, asks the platform to open a fixed address and quits through
   * state 12. If the request throws, it is simply tried again on the next frame.
   */
  private void checkPlatformLink() {
    if(System.currentTimeMillis() - stateStartTime >= 2000L) {
      try {
        KitTANGRAM.tangramMidlet.platformRequest("http://wap.portal.example");
        setState(12, true);
      } catch(Exception ignored) {
      }
    }
    int input;
    // The key on mask 0x10000 (a key code of absolute value 7) returns to main menu screen 1
    // instead.
    if(((input = pollInput()) & 0x10000) > 0) {
      setState(5, true);
      setScreen(1);
    }
  }

  /**
   * Shows the address inside a full-width box centred vertically, with the back label in the
   * corner.
   */
  private void drawLinkScreen(Graphics graphics) {
    drawImage(graphics, backgroundImage, 0, 0, 0);
    int boxHeight = 2 * TextLayout.getLineHeight();
    drawBox(graphics, 0, 8613887, 0, (screenHeight >> 1) - (boxHeight >> 2), screenWidth, boxHeight - (TextLayout.getBaseline() >> 1), false);
    fontRenderer.drawAlignedLine(graphics, "http://wap.portal.example", screenWidth >> 1, screenHeight >> 1, 1);
    drawTitleBottom(graphics, null, softKeyLabel);
  }

  /**
   * Called after each press. If keys were already held and the new press includes one of the
   * direction masks used by updatePlay, the old held set is saved in releasedBits. pointerBits
   * then becomes the full pressed set, and the hold clock restarts only when nothing was saved.
   */
  private void updateKeyHeld() {
    if(pointerBits != 0 && ((keyBits & 0x408) > 0 || (keyBits & 0x1002) > 0 || (keyBits & 0x820) > 0 || (keyBits & 0x2080) > 0)) {
      releasedBits = pointerBits;
    } else {
      releasedBits &= 0;
    }
    pointerBits &= 0;
    pointerBits |= keyBits;
    if(releasedBits == 0) {
      pointerDownTime = System.currentTimeMillis();
    }
  }

  /**
   * Called on release with the released key's bit. With nothing saved, every held bit and the
   * long-press flag are cleared. If a saved set exists and a held direction key is released, the
   * earlier set comes back, so letting go of the second of two held keys resumes the first.
   * Releasing a key that isn't held, or a non-direction key, just drops the saved set.
   */
  private void releaseBits(int bits) {
    if(releasedBits == 0) {
      pointerBits &= 0;
      longPressed = false;
      return;
    }
    if((bits & 0x408) > 0 || (bits & 0x1002) > 0 || (bits & 0x820) > 0 || (bits & 0x2080) > 0) {
      if((bits & pointerBits) <= 0) {
        releasedBits &= 0;
        return;
      }
      pointerBits = releasedBits;
    }
    releasedBits &= 0;
  }

  // Битовая маска клавиши или её дополнение для сброса
  private static int keyMask(int keyCode, boolean set) {
    // Key codes are compared by absolute value, so a code and its negation map to the same bit. -6
    // gives 0x8000 and -7 gives 0x10000, and each clear value is 0xFFFFFF minus the set bit, e.g.
    // 32768 pairs with 16744447.
    if(Geometry.abs(keyCode) == Geometry.abs(-6)) {
      return set ? 32768 : 16744447;
    }
    if(Geometry.abs(keyCode) == Geometry.abs(-7)) {
      return set ? 65536 : 16711679;
    }
    // Codes 48 to 57 are the MIDP number keys 0 to 9 and take bits 0x200 and 0x1 to 0x100. Codes 1
    // to 5 take 0x1000, 0x2000, 0x400, 0x800 and 0x4000. The masks used elsewhere accept either
    // form: 0x1002 is code 1 or key 2, 0x408 is code 3 or key 4, 0x4010 is code 5 or key 5, and
    // 0xc010 adds the 0x8000 key. Any other code gives 0 and is ignored.
    switch(Geometry.abs(keyCode)) {
      case 1:
        return set ? 4096 : 16773119;
      case 2:
        return set ? 8192 : 16769023;
      case 3:
        return set ? 1024 : 16776191;
      case 4:
        return set ? 2048 : 16775167;
      case 5:
        return set ? 16384 : 16760831;
      case 48:
        return set ? 512 : 16776703;
      case 49:
        return set ? 1 : 16777214;
      case 50:
        return set ? 2 : 16777213;
      case 51:
        return set ? 4 : 16777211;
      case 52:
        return set ? 8 : 16777207;
      case 53:
        return set ? 16 : 16777199;
      case 54:
        return set ? 32 : 16777183;
      case 55:
        return set ? 64 : 16777151;
      case 56:
        return set ? 128 : 16777087;
      case 57:
        return set ? 256 : 16776959;
      default:
        return 0;
    }
  }

  /**
   * Bits accumulate until the game loop takes them, so a press and release that both happen
   * between two frames is still seen once.
   */
  public final void keyPressed(int keyCode) {
    keyBits |= keyMask(keyCode, true);
    updateKeyHeld();
  }

  /**
   * Only the held-key state is updated here; keyBits keeps the press until takeKeyBits reads it.
   */
  public final void keyReleased(int keyCode) {
    heldBits &= keyMask(keyCode, true);
    releaseBits(keyMask(keyCode, true));
  }

  /**
   * Returns every press since the last call and keeps only the bits that are also in heldBits.
   */
  private int takeKeyBits() {
    int bits = keyBits;
    keyBits &= heldBits;
    return bits;
  }

  /**
   * Used where holding a key matters (moving the cursor, scrolling text). It returns the held set
   * rather than the fresh presses. After 400 ms of continuous hold it raises longPressed, and
   * whenever the held set equals the fresh presses the hold clock restarts.
   */
  private int pollPointer() {
    int bits = takeKeyBits();
    if(pointerBits != 0 && System.currentTimeMillis() - pointerDownTime > 400L) {
      longPressed = true;
    } else if(pointerBits == bits) {
      pointerDownTime = System.currentTimeMillis();
    }
    return pointerBits;
  }

  /**
   * Edge-style input for menus. It returns the fresh presses, but returns 0 when they equal what
   * the previous call returned and less than 800 ms have passed since that call. A frame with no
   * presses stores 0, so only back-to-back identical values are dropped.
   */
  private int pollInput() {
    int bits = takeKeyBits();
    if(lastKeyBits == bits && System.currentTimeMillis() - lastInputTime < 800L) {
      bits = 0;
    }
    lastKeyBits = bits;
    lastInputTime = System.currentTimeMillis();
    return bits;
  }

  /**
   * Every transition passes through loading state 0, which holds nextState until
   * ScreenLoader.advance reports it loaded; releaseScreen frees the current screen's resources
   * first. Entering play resets the sub-state. The list screen is cleared so the next state's
   * update rebuilds it with setScreen.
   */
  private void setState(int target, boolean releaseScreen) {
    previousState = state;
    state = 0;
    nextState = target;
    if(releaseScreen) {
      ScreenLoader.releaseCurrentScreen();
    }
    if(target == 10) {
      setSubState(0);
    }
    menuScreen = -1;
    selectedIndex = -1;
  }

  /**
   * Picks the play mode and clears the play variant and hint reward before a new run of levels
   * begins.
   */
  private static void setPlayMode(int mode) {
    subMode = 0;
    subIndex = -1;
    menuMode = mode;
  }

  private void setSubState(int newState) {
    int previous = subState;
    subState = newState;
    switch(subState) {
      // Fresh play setup: every flag left from the previous round is cleared, the tray returns to
      // its base position and the frame-one effect setup is armed.
      case 0:
        firstMove = false;
        retryPending = false;
        inPhase = false;
        placingFlag = false;
        firstClear = false;
        timeWarning = false;
        popupType = -1;
        restartFlag = false;
        stateStartTime = System.currentTimeMillis();
        blinkOn = false;
        timeUp = false;
        firstFrame = true;
        slideY = BoardOrigin.baseY;
        subState = 0;
        break;
      case 1:
        // Returning from the pause menu only frees that menu's labels and box images; the clock,
        // the pieces and the popup are kept as they were.
        if(previous == 2) {
          restartLabel = null;
          optionsLabel = null;
          levelSelectLabel = null;
          exitLabel = null;
          soundLabel = null;
          vibrateLabel = null;
          fastCursorLabel = null;
          exitPrompt = null;
          itemBox = null;
          itemBoxBorder = null;
          break;
        }
        timeWarning = false;
        // In pair mode inPhase is still set when play starts on the second board, so the clock
        // carries over from the first board instead of restarting.
        if(!inPhase) {
          resetTimer();
        }
        deltaText = null;
        // The old popup is cleared before the reward below, so the position showPopup sets
        // survives.
        popupPos[0] = -1;
        popupPos[1] = -1;
        popupPos[2] = -1;
        // Reward picked on the hint reel: 6 places one random piece; 7 to 10 queue +30, +15, -30
        // or -15 seconds, which tickPopup adds once the message has finished rising.
        switch(subIndex) {
          case 6:
            showPopup(hintPrefix);
            hintBubble.setSequence(2);
            autoPlacePiece();
            break;
          case 7:
            showPopup(hintPrefix + "\\n+30");
            hintBubble.setSequence(2);
            pendingDelta = 30;
            break;
          case 8:
            showPopup(hintPrefix + "\\n+15");
            hintBubble.setSequence(2);
            pendingDelta = 15;
            break;
          case 9:
            showPopup(hintPrefix + "\\n-30");
            hintBubble.setSequence(4);
            pendingDelta = -30;
            break;
          case 10:
            showPopup(hintPrefix + "\\n-15");
            hintBubble.setSequence(4);
            pendingDelta = -15;
            break;
          default:
            break;
        }
        // The cursor returns home and nothing is hovered or carried.
        stateStartTime = System.currentTimeMillis();
        cursorPos[0] = screenWidth >> 1;
        cursorPos[1] = (screenHeight >> 1) + (screenHeight >> 2);
        selectedPiece = -1;
        dragPiece = -1;
        break;
      case 2:
        // Pause menu: builds list screen 6 and loads its box and arrow images; the box images are
        // dropped again on the return to subState 1.
        setScreen(6);
        try {
          itemBox = Image.createImage("/sprites/box1.png");
          itemBoxBorder = Image.createImage("/sprites/box2.png");
          arrowsImage = Image.createImage("/sprites/menuArrows.png");
          break;
        } catch(Exception ex) {
          ex.printStackTrace();
          break;
        }
      case 3:
        // Shift binds looser than subtraction, so this is (0 - screenWidth) >> 1, which is -88 on
        // a 176-pixel screen. updateSolved then adds 25 per frame up to 112 and steps back
        // one pixel per frame to 88, the centre.
        slideX = 0 - screenWidth >> 1;
        // Single mode only flags the solve for updateSingleSolved. Pair mode, on its first board, arms
        // loading of the second board; on the second board it marks both levels for saving.
        if(menuMode == 1) {
          firstMove = true;
          sfx.releaseAll();
          sfx.play((byte)2, false);
          break;
        }
        if(menuMode == 2) {
          if(!inPhase) {
            restartFlag = true;
            inPhase = true;
            placingFlag = false;
            break;
          }
          retryPending = true;
          inPhase = false;
          placingFlag = true;
          sfx.releaseAll();
          sfx.play((byte)2, false);
        }
        break;
      case 4:
        // Restart: the clock and tray are rebuilt. If the first board of a pair was already
        // solved, board kind - 1 (the first board) is loaded again in place of the second.
        resetTimer();
        slideY = BoardOrigin.baseY;
        for(int i = 0; i < activeBoard.cells.length; i++) {
          layoutPiece(activeBoard, i);
          activeBoard.cells[i].resetAttempts();
        }
        cursorPos[0] = screenWidth >> 1;
        cursorPos[1] = (screenHeight >> 1) + (screenHeight >> 2);
        selectedPiece = -1;
        dragPiece = -1;
        if(inPhase) {
          inPhase = false;
          int level = board.level - 1;
          board = null;
          board = loadPuzzle(puzzleIndex, level, false);
          for(int i = 0; i < board.cells.length; i++) {
            board.cells[i].x = board.cells[i].x + BoardOrigin.origin[0];
            board.cells[i].y = board.cells[i].y + BoardOrigin.origin[1];
          }
        }
        // Continues straight into play, so subState 4 never lasts a frame.
        setSubState(1);
        break;
      case 5:
        // Time up uses the same slide-in start as a solve, plus its own sound.
        slideX = 0 - screenWidth >> 1;
        inPhase = false;
        sfx.releaseAll();
        sfx.play((byte)3, false);
        break;
      default:
        break;
    }
    // Every sub-state change ends with a collection, since several branches drop images and
    // strings.
    System.gc();
  }

  private static void setTitleMode(int mode) {
    titleMode = mode;
  }

  /**
   * Draws the visible window of list items as image buttons stacked from top, each itemBox high
   * plus spacing, with the label centred on the button. itemBox and itemBoxBorder must be loaded
   * before this is called. Up and down arrows appear only when the list scrolls and items lie
   * beyond the window in that direction.
   */
  private static void drawScrollList(Graphics graphics, int top, int spacing) {
    if(menuScreen == -1) {
      return;
    }
    int y = top;
    if(visibleCount < menuItems.length && firstVisible > 0 && arrowsImage != null) {
      drawImage(graphics, arrowsImage, (screenWidth >> 1) - (arrowsImage.getWidth() >> 1), top - arrowsImage.getHeight() - 2, 0);
    }
    for(int i = 0; i < visibleCount; i++) {
      if(i + firstVisible == selectedIndex) {
        // The selected row gets both 50-pixel ends of itemBoxBorder: the right-hand end drawn at
        // the left edge 3 pixels lower, and the left-hand end at the right edge 3 pixels higher.
        graphics.drawRegion(itemBoxBorder, itemBoxBorder.getWidth() - 50, 0, 50, itemBoxBorder.getHeight(), 0, 0, y + 3, 0);
        graphics.drawRegion(itemBoxBorder, 0, 0, 50, itemBoxBorder.getHeight(), 0, screenWidth - 50, y - 3, 0);
      }
      drawImage(graphics, itemBox, (screenWidth >> 1) - (itemBox.getWidth() >> 1), y, 0);
      int textY = (itemBox.getHeight() >> 1) - TextLayout.getLineHeight() / 2 + y;
      fontRenderer.drawAlignedLine(graphics, menuLabels[i + firstVisible], screenWidth >> 1, textY, 1);
      y += itemBox.getHeight() + spacing;
    }
    if(visibleCount < menuItems.length && firstVisible + visibleCount < menuItems.length && arrowsImage != null) {
      // Transform 3 is a 180-degree rotation in MIDP, which turns the up arrow into a down arrow.
      drawImageFlip(graphics, arrowsImage, (screenWidth >> 1) - (arrowsImage.getWidth() >> 1), y, 3, 0);
    }
  }

  /**
   * Text-row version of the list. Each row is as tall as its label wrapped to screenWidth - 10
   * plus 10 pixels, or three lines on screen 4, and the selected row gets a filled box behind it.
   */
  private void drawMenuList(Graphics graphics, int top) {
    if(menuScreen == -1) {
      return;
    }
    int y = top;
    int wrapWidth = screenWidth - 10;
    int highlight = 8613887;
    if(visibleCount < menuItems.length && firstVisible > 0 && arrowsImage != null) {
      drawImage(graphics, arrowsImage, (screenWidth >> 1) - (arrowsImage.getWidth() >> 1), top - arrowsImage.getHeight() - 2, 0);
    }
    for(int i = 0; i < visibleCount; i++) {
      int itemHeight;
      if(menuScreen == 4) {
        itemHeight = TextLayout.getLineHeight() * 3;
      } else {
        itemHeight = fontRenderer.measureWrapped(menuLabels[i + firstVisible], wrapWidth, 0) + 10;
      }
      // On the set list, open sets are drawn in font 0 and locked ones in font 1 with a second
      // highlight color. Once changed, that color stays for the rows below, and the font is reset
      // to 0 at the end.
      if(menuScreen == 5) {
        if(!puzzleSets[i + firstVisible].locked) {
          TextLayout.setFontIndex(0);
        } else {
          TextLayout.setFontIndex(1);
          highlight = 15613952;
        }
      }
      if(i + firstVisible == selectedIndex) {
        drawBox(graphics, 0, highlight, 0, y, screenWidth, itemHeight - (TextLayout.getBaseline() >> 1), false);
      }
      int textY = y + (TextLayout.getLineHeight() >> 1);
      if(menuScreen == 4) {
        fontRenderer.drawAlignedLine(graphics, menuLabels[i + firstVisible], screenWidth >> 1, textY, 1);
        y += itemHeight + (TextLayout.getLineHeight() >> 1);
      } else {
        fontRenderer.drawWrapped(graphics, menuLabels[i + firstVisible], screenWidth >> 1, textY, 1, wrapWidth, 0);
        // Wrapped rows advance by their height less half a line; the fixed rows of screen 4
        // advance by three and a half lines.
        y += itemHeight - (TextLayout.getLineHeight() >> 1);
      }
    }
    if(visibleCount < menuItems.length && firstVisible + visibleCount < menuItems.length && arrowsImage != null) {
      int arrowY = y + TextLayout.getLineAdvance();
      drawImageFlip(graphics, arrowsImage, (screenWidth >> 1) - (arrowsImage.getWidth() >> 1), arrowY - (TextLayout.getBaseline() << 1), 3, 0);
    }
    TextLayout.setFontIndex(0);
  }

  /**
   * Picks a random open set and a random level in it that differs from previous; puzzleIndex is
   * written as a side effect. Only sets 0 to 7 are counted, and the set is drawn between 0 and
   * that count minus 1, so with sets 0 to 2 open it comes from 0 to 2. Levels are drawn again
   * until one differs from previous.
   */
  private static int pickRandomLevel(int previous) {
    int level = previous;
    int unlocked = 0;
    for(int i = 0; i <= 7; i++) {
      if(!puzzleSets[i].locked) {
        unlocked++;
      }
    }
    puzzleIndex = RandomUtil.randomInt(0, unlocked - 1);
    while(level == previous) {
      level = RandomUtil.randomInt(1, puzzleSets[puzzleIndex].getTotal());
    }
    return level;
  }

  /**
   * Builds the movable pieces for the target's level number and lays each one into the tray; board
   * must already be loaded.
   */
  private void createBoard() {
    activeBoard = new CellGrid(board.level, true, 0);
    for(int i = 0; i < activeBoard.cells.length; i++) {
      layoutPiece(activeBoard, i);
      activeBoard.cells[i].resetAttempts();
    }
  }

  /**
   * Puts piece index at its tray slot. Each LevelData table holds an x and y offset from the
   * tray's left edge and slideY, followed by the frame to show. The piece is deselected, reloaded
   * in that frame and marked active, meaning it is in the tray.
   */
  private static void layoutPiece(CellGrid grid, int index) {
    grid.liftCell(index);
    int left = (screenWidth >> 1) - (trayImage.getWidth() >> 1);
    int top = slideY;
    switch(index) {
      // Index 0 ends with break rather than return, so it also runs the code after the switch and
      // lays out piece 1; index 1 goes there directly.
      case 0:
        grid.setCellPosition(0, left + LevelData.largeTriangleASlot[0], top + LevelData.largeTriangleASlot[1]);
        grid.setCellFrame(0, LevelData.largeTriangleASlot[2]);
        grid.cells[0].loadShape();
        grid.cells[0].active = true;
        break;
      case 1:
        break;
      case 2:
        grid.setCellPosition(2, left + LevelData.smallTriangleASlot[0], top + LevelData.smallTriangleASlot[1]);
        grid.setCellFrame(2, LevelData.smallTriangleASlot[2]);
        grid.cells[2].loadShape();
        grid.cells[2].active = true;
        return;
      case 3:
        grid.setCellPosition(3, left + LevelData.squareSlot[0], top + LevelData.squareSlot[1]);
        grid.setCellFrame(3, LevelData.squareSlot[2]);
        grid.cells[3].loadShape();
        grid.cells[3].active = true;
        return;
      case 4:
        grid.setCellPosition(4, left + LevelData.smallTriangleBSlot[0], top + LevelData.smallTriangleBSlot[1]);
        grid.setCellFrame(4, LevelData.smallTriangleBSlot[2]);
        grid.cells[4].loadShape();
        grid.cells[4].active = true;
        return;
      case 5:
        grid.setCellPosition(5, left + LevelData.parallelogramSlot[0], top + LevelData.parallelogramSlot[1]);
        grid.setCellFrame(5, LevelData.parallelogramSlot[2]);
        grid.cells[5].loadShape();
        grid.cells[5].active = true;
        return;
      case 6:
        grid.setCellPosition(6, left + LevelData.mediumTriangleSlot[0], top + LevelData.mediumTriangleSlot[1]);
        grid.setCellFrame(6, LevelData.mediumTriangleSlot[2]);
        grid.cells[6].loadShape();
        // Index 6 falls through into default, which returns.
        grid.cells[6].active = true;
      default:
        return;
    }
    grid.setCellPosition(1, left + LevelData.largeTriangleBSlot[0], top + LevelData.largeTriangleBSlot[1]);
    grid.setCellFrame(1, LevelData.largeTriangleBSlot[2]);
    grid.cells[1].loadShape();
    grid.cells[1].active = true;
  }

  /**
   * Draws the background and board area for the current play variant; every case paints the full
   * screen first.
   */
  private void drawPlayfield(Graphics graphics) {
    int fillColor = 12569817;
    int lineColor = 79464;
    switch(subMode) {
      case 0:
      case 1:
        drawImage(graphics, backgroundImage, 0, 0, 0);
        // Modes 0 and 1 show the plain board: frame image first, then board image.
        drawTrack(graphics, lineColor, fillColor, BoardOrigin.origin[0], BoardOrigin.origin[1], 5, 158, 158);
        return;
      case 2: {
        int white = 16777215;
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Mode 2 flickers: the flash image shows when bit 1 of the millisecond clock is set, and
        // the board frame only when bit 1 or bit 2 is. Both are skipped while blinkOn hides the
        // silhouette.
        if(!blinkOn && (System.currentTimeMillis() >> 1) % 2L > 0L) {
          drawImage(graphics, flashImage, 0, 0, 0);
        }
        drawImage(graphics, backgroundImage, 0, 0, 0);
        if(!blinkOn && ((System.currentTimeMillis() >> 2) % 2L > 0L || (System.currentTimeMillis() >> 1) % 2L > 0L)) {
          drawTrack(graphics, -1, white, BoardOrigin.origin[0], BoardOrigin.origin[1], 5, 158, 158);
        }
        break;
      }
      case 3:
        drawImage(graphics, backgroundImage, 0, 0, 0);
        drawExplosiveBoard(graphics, BoardOrigin.origin[0], BoardOrigin.origin[1], 158, 158);
        return;
      case 4:
        drawImage(graphics, backgroundImage, 0, 0, 0);
        drawLaserBoard(graphics, BoardOrigin.origin[0], BoardOrigin.origin[1], 158, 158);
        return;
      case 5:
        drawImage(graphics, backgroundImage, 0, 0, 0);
        drawLightBoard(graphics, BoardOrigin.origin[0], BoardOrigin.origin[1], 158, 158);
        return;
      default:
        break;
    }
  }

  /**
   * Draws the tray and also moves it by one pixel per frame. With nothing carried it rises,
   * lifting the tray pieces with it, while its bottom lies below screenHeight - 10; it moves only
   * if at least one piece moved. While a piece is carried it sinks back toward BoardOrigin.baseY.
   */
  private static void drawPieceTray(Graphics graphics) {
    if(activeBoard != null && activeBoard.cells != null) {
      int moved = 0;
      if(dragPiece == -1) {
        if(slideY + trayImage.getHeight() > screenHeight - 10) {
          for(int i = 0; i < activeBoard.cells.length; i++) {
            if(!activeBoard.cells[i].placed && activeBoard.cells[i].active && dragPiece != i) {
              activeBoard.cells[i].y = activeBoard.cells[i].y - 1;
              moved |= 1;
            }
          }
          if(moved != 0) {
            slideY--;
          }
        }
      } else if(slideY < BoardOrigin.baseY) {
        for(int i = 0; i < activeBoard.cells.length; i++) {
          if(!activeBoard.cells[i].placed && activeBoard.cells[i].active && dragPiece != i) {
            activeBoard.cells[i].y = activeBoard.cells[i].y + 1;
          }
        }
        slideY++;
      }
      drawImage(graphics, trayImage, (screenWidth >> 1) - (trayImage.getWidth() >> 1), slideY, 0);
    }
  }

  /**
   * Layer order matters: playfield, silhouette, character, clock and score popup, tray, tray
   * pieces, cursor, and finally the result texts on top.
   */
  private void drawGame(Graphics graphics) {
    drawPlayfield(graphics);
    // blinkOn hides the silhouette in mode 2.
    if(board != null && !blinkOn) {
      drawBoard(graphics, board);
    }
    // In mode 2 the character is painted at y 130 instead of 5.
    if(subMode == 2) {
      hintBubble.paint(graphics, 116, 130);
    } else {
      hintBubble.paint(graphics, 116, 5);
    }
    // The clock and score popup are hidden during setup and on the solved screen.
    if(subState != 3 && subState != 0) {
      drawTimer(graphics);
      drawPopup(graphics);
    }
    drawPieceTray(graphics);
    if(subState == 1) {
      drawImageFlip(graphics, arrowsImage, screenWidth - arrowsImage.getWidth() - 3, screenHeight - arrowsImage.getHeight(), 3, 0);
    }
    // Theme 2 hides the movable pieces; updatePairSolved sets it while a pair switches to its second
    // board.
    if(activeBoard != null && activeBoard.theme != 2) {
      drawBoard(graphics, activeBoard);
    }
    switch(subState) {
      case 1:
        // Cursor glyphs come from one strip: regions of 19x18, 14x15, 17x15 and 15x15 pixels for
        // modes 0 to 3. All are centred on cursorPos except mode 2, whose top-left corner sits at
        // cursorPos.
        switch(cursorMode) {
          case 0:
            graphics.drawRegion(cursorImage, 0, 0, 19, 18, 0, cursorPos[0] - 9, cursorPos[1] - 9, 0);
            break;
          case 1:
            graphics.drawRegion(cursorImage, 19, 0, 14, 15, 0, cursorPos[0] - 7, cursorPos[1] - 7, 0);
            break;
          case 2:
            graphics.drawRegion(cursorImage, 34, 0, 17, 15, 0, cursorPos[0], cursorPos[1], 0);
            break;
          case 3:
            graphics.drawRegion(cursorImage, 51, 0, 15, 15, 0, cursorPos[0] - 7, cursorPos[1] - 7, 0);
            break;
          default:
            break;
        }
        if(dragPiece != -1) {
          drawTitleBottom(graphics, tipText, null);
          return;
        }
        break;
      case 3:
        // Solved screen: two text lines slide in from opposite sides (at slideX and screenWidth -
        // slideX), and once centred a title blinks. Pair mode shows its own texts after the first
        // board and the normal ones after the second.
        if(menuMode != 1 && menuMode != 0) {
          if(menuMode == 2) {
            if(inPhase) {
              if(slideX == screenWidth >> 1) {
                // While centred, each 1.5-second cycle draws the solved pieces during its first
                // second, and the target is drawn over them every frame.
                if(System.currentTimeMillis() - stateStartTime < 1000L) {
                  drawBoard(graphics, activeBoard);
                } else if(System.currentTimeMillis() - stateStartTime > 1500L) {
                  stateStartTime = System.currentTimeMillis();
                }
                drawBoard(graphics, board);
                TextLayout.setFontIndex(1);
                drawTimedText(graphics, appName + "\\n" + thanksSubText, screenWidth >> 1, BoardOrigin.titleY, 1);
                TextLayout.setFontIndex(0);
              }
              fontRenderer.drawAlignedLine(graphics, cursorText, slideX, BoardOrigin.textY, 1);
              fontRenderer.drawWrapped(graphics, thanksText, screenWidth - slideX, BoardOrigin.textY + TextLayout.getLineAdvance(), 1, screenWidth, 0);
              return;
            }
            if(placingFlag) {
              fontRenderer.drawAlignedLine(graphics, cursorText, slideX, BoardOrigin.textY, 1);
              fontRenderer.drawAlignedLine(graphics, cursorTextAlt, screenWidth - slideX, BoardOrigin.textY + TextLayout.getLineAdvance(), 1);
              if(slideX == screenWidth >> 1) {
                TextLayout.setFontIndex(1);
                drawTimedText(graphics, appName + "\\n" + timeText, screenWidth >> 1, BoardOrigin.titleY, 1);
                TextLayout.setFontIndex(0);
              }
            }
          }
          break;
        }
        fontRenderer.drawAlignedLine(graphics, cursorText, slideX, BoardOrigin.textY, 1);
        fontRenderer.drawAlignedLine(graphics, cursorTextAlt, screenWidth - slideX, BoardOrigin.textY + TextLayout.getLineAdvance(), 1);
        if(slideX == screenWidth >> 1) {
          TextLayout.setFontIndex(1);
          drawTimedText(graphics, appName + "\\n" + timeText, screenWidth >> 1, BoardOrigin.titleY, 1);
          TextLayout.setFontIndex(0);
          return;
        }
        break;
      case 5:
        // Time up uses the same slide-in, with its own two lines.
        fontRenderer.drawAlignedLine(graphics, timeUpText, slideX, BoardOrigin.textY, 1);
        fontRenderer.drawAlignedLine(graphics, timeUpSubText, screenWidth - slideX, BoardOrigin.textY + TextLayout.getLineAdvance(), 1);
        if(slideX == screenWidth >> 1) {
          TextLayout.setFontIndex(1);
          drawTimedText(graphics, appName + "\\n" + timeText, screenWidth >> 1, BoardOrigin.titleY, 1);
          TextLayout.setFontIndex(0);
          return;
        }
        break;
      default:
        break;
    }
  }

  private static void drawSplash(Graphics graphics) {
    drawImage(graphics, splashImage, 0, 0, 0);
  }

  /**
   * Draws only once ScreenLoader.isLoadedScreen(nextState) is true. When logoImage isn't available
   * yet, the logo is loaded into ScreenLoader.screenImage on first use.
   */
  private static void drawLoading(Graphics graphics) {
    if(ScreenLoader.isLoadedScreen(nextState)) {
      graphics.setColor(5609898);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      if(logoImage != null) {
        drawImage(graphics, logoImage, (screenWidth >> 1) - (logoImage.getWidth() >> 1), 15, 0);
      } else {
        if(ScreenLoader.screenImage == null) {
          try {
            ScreenLoader.screenImage = Image.createImage("/logos/logo.png");
          } catch(Exception ignored) {
          }
        }
        drawImage(graphics, ScreenLoader.screenImage, (screenWidth >> 1) - (ScreenLoader.screenImage.getWidth() >> 1), 15, 0);
      }
      if(loadingText != null) {
        fontRenderer.drawAlignedLine(graphics, loadingText, screenWidth >> 1, 160, 1);
      }
      graphics.setColor(6908265);
      graphics.fillRoundRect(13, 180, 150, 15, 5, 5);
      graphics.setColor(14423100);
      // The bar width is the progress percentage of 150 pixels, so 40 percent fills 60.
      graphics.fillRoundRect(13, 180, ScreenLoader.getProgress() * 150 / 100, 15, 5, 5);
    }
  }

  /**
   * Level browser: the current level number on the centre button, its neighbours on smaller side
   * buttons, and either a loading text or the target silhouette with its solved state.
   */
  private void drawLevelSelect(Graphics graphics) {
    TextLayout.setFontIndex(0);
    drawImage(graphics, backgroundImage, 0, 0, 0);
    int shown;
    int raw;
    int prevRaw;
    int nextRaw;
    int prevShown;
    int nextShown;
    // Single mode numbers levels directly, and the neighbours are one level away.
    if(menuMode == 1) {
      if(board == null) {
        shown = levelIndex;
        raw = levelIndex;
      } else {
        shown = raw = board.level;
      }
      prevRaw = raw - 1;
      nextRaw = raw + 1;
      prevShown = prevRaw;
      nextShown = nextRaw;
    } else {
      // В парном режиме номер уровня показывается по парам
      if(board == null) {
        // Pair mode steps two levels at a time and shows pair numbers: kind 3 shows (3 >> 1) + 1 =
        // 2, with neighbours shown as 1 and 3 and levels 1 and 5 checked for their solved state.
        shown = (levelIndex >> 1) + 1;
        raw = levelIndex;
      } else {
        shown = ((raw = board.level) >> 1) + 1;
      }
      prevRaw = raw - 2;
      nextRaw = raw + 2;
      prevShown = shown - 1;
      nextShown = shown + 1;
    }
    // While board is null the level is still being loaded, and levelIndex still holds the
    // requested level.
    if(board == null) {
      if(frameImage != null) {
        drawImage(graphics, frameImage, 9, 17, 0);
      }
      fontRenderer.drawAlignedLine(graphics, loadingText, 88, 96, 1);
      TextLayout.setFontIndex(1);
      if(levelIndex > 1) {
        // A side button uses the ok variant when the level it stands for is solved.
        if(puzzleSets[puzzleIndex].isSolved(prevRaw)) {
          drawImage(graphics, okButtonDisabled, screenWidth >> 2, 182, 0);
        } else {
          drawImage(graphics, buttonDisabledImage, screenWidth >> 2, 182, 0);
        }
        fontRenderer.drawAlignedLine(graphics, "" + prevShown,
            (screenWidth >> 2) + (okButtonDisabled.getWidth() >> 1), 182 + (okButtonDisabled.getHeight() >> 1) - (TextLayout.getLineHeight() >> 1), 1);
      }
      if(shown < puzzleSets[puzzleIndex].getTotal()) {
        if(puzzleSets[puzzleIndex].isSolved(nextRaw)) {
          drawImage(graphics, okButtonDisabled, (screenWidth >> 1) + (screenWidth >> 2) - okButtonDisabled.getWidth(), 182, 0);
        } else {
          drawImage(graphics, buttonDisabledImage, (screenWidth >> 1) + (screenWidth >> 2) - buttonDisabledImage.getWidth(), 182, 0);
        }
        fontRenderer.drawAlignedLine(graphics, "" + nextShown,
            screenWidth - (screenWidth >> 2) - (okButtonDisabled.getWidth() >> 1), 182 + (okButtonDisabled.getHeight() >> 1) - (TextLayout.getLineHeight() >> 1), 1);
      }
      TextLayout.setFontIndex(0);
      if(puzzleSets[puzzleIndex].isSolved(levelIndex)) {
        drawImage(graphics, okButtonImage, (screenWidth >> 1) - (okButtonImage.getWidth() >> 1), 178, 0);
      } else {
        drawImage(graphics, buttonImage, (screenWidth >> 1) - (buttonImage.getWidth() >> 1), 178, 0);
      }
      fontRenderer.drawAlignedLine(graphics, "" + shown, screenWidth >> 1,
          178 + (okButtonImage.getHeight() >> 1) - (TextLayout.getLineHeight() >> 1), 1);
    } else {
      if(frameImage != null) {
        drawImage(graphics, frameImage, 9, 17, 0);
      }
      drawBoard(graphics, board);
      if(puzzleSets[puzzleIndex].isSolved(raw)) {
        drawImage(graphics, okButtonImage, (screenWidth >> 1) - (okButtonImage.getWidth() >> 1), 178, 0);
      } else {
        drawImage(graphics, buttonImage, (screenWidth >> 1) - (buttonImage.getWidth() >> 1), 178, 0);
      }
      fontRenderer.drawAlignedLine(graphics, "" + shown, screenWidth >> 1,
          178 + (okButtonImage.getHeight() >> 1) - (TextLayout.getLineHeight() >> 1), 1);
      if(puzzleSets[puzzleIndex].isSolved(raw)) {
        fontRenderer.drawAlignedLine(graphics, winText, screenWidth >> 1, 145, 1);
        TextLayout.setFontIndex(1);
        // The extra note blinks only for a solved board whose theme is 1.
        if(board.theme == 1) {
          drawTimedText(graphics, appName + "\\n" + endingNote, screenWidth >> 1, BoardOrigin.titleY, 1);
        }
        TextLayout.setFontIndex(0);
      } else {
        fontRenderer.drawAlignedLine(graphics, loseText, screenWidth >> 1, 145, 1);
      }
      if(raw > 1) {
        TextLayout.setFontIndex(1);
        if(puzzleSets[puzzleIndex].isSolved(prevRaw)) {
          drawImage(graphics, okButtonDisabled, (screenWidth >> 2) - (okButtonDisabled.getWidth() >> 1), 182, 0);
        } else {
          drawImage(graphics, buttonDisabledImage, (screenWidth >> 2) - (buttonDisabledImage.getWidth() >> 1), 182, 0);
        }
        fontRenderer.drawAlignedLine(graphics, "" + prevShown, screenWidth >> 2,
            182 + (okButtonDisabled.getHeight() >> 1) - (TextLayout.getLineHeight() >> 1), 1);
      }
      if(shown < puzzleSets[puzzleIndex].getTotal()) {
        TextLayout.setFontIndex(1);
        if(puzzleSets[puzzleIndex].isSolved(nextRaw)) {
          drawImage(graphics, okButtonDisabled, screenWidth - (screenWidth >> 2) - (okButtonDisabled.getWidth() >> 1), 182, 0);
        } else {
          drawImage(graphics, buttonDisabledImage, screenWidth - (screenWidth >> 2) - (buttonDisabledImage.getWidth() >> 1), 182, 0);
        }
        fontRenderer.drawAlignedLine(graphics, "" + nextShown, screenWidth - (screenWidth >> 2),
            182 + (okButtonDisabled.getHeight() >> 1) - (TextLayout.getLineHeight() >> 1), 1);
      }
      TextLayout.setFontIndex(0);
    }
    if(board != null) {
      drawTitleBottom(graphics, resultText, softKeyLabel);
    } else {
      drawTitleBottom(graphics, null, softKeyLabel);
    }
    // Header: the set name followed by its solved percentage.
    fontRenderer.drawWrapped(graphics, puzzleSets[puzzleIndex].name + " " + formatPercent(solvedPercent(puzzleIndex)), screenWidth >> 1, 2, 1,
        screenWidth - 4, -2);
  }

  /**
   * Preview for random mode: the target silhouette with a blinking prompt, wrapped to screenWidth
   * - 10 on screens narrower than 240 pixels and to 230 otherwise.
   */
  private void drawRandomPreview(Graphics graphics) {
    TextLayout.setFontIndex(0);
    drawImage(graphics, backgroundImage, 0, 0, 0);
    if(board == null) {
      if(frameImage != null) {
        drawImage(graphics, frameImage, 9, 17, 0);
      }
      fontRenderer.drawAlignedLine(graphics, loadingText, 88, 96, 1);
    } else {
      if(frameImage != null) {
        drawImage(graphics, frameImage, 9, 17, 0);
      }
      drawBoard(graphics, board);
      if(screenWidth < 240) {
        drawTimedTextWrapped(graphics, appName + " " + timeWarningText, screenWidth >> 1, 150, 1, screenWidth - 10, 0);
      } else {
        drawTimedTextWrapped(graphics, appName + " " + timeWarningText, screenWidth >> 1, 150, 1, 230, 0);
      }
    }
    if(board != null) {
      drawTitleBottom(graphics, resultText, softKeyLabel);
      return;
    }
    drawTitleBottom(graphics, null, softKeyLabel);
  }

  /**
   * Language list of state 2, drawn as image buttons.
   */
  private void drawLanguageList(Graphics graphics) {
    drawImage(graphics, backgroundImage, 0, 0, 0);
    drawScrollList(graphics, 40, 4);
  }

  /**
   * Sound question of state 3: the dialog animates through getDialogMode, with the on and off
   * labels as soft keys.
   */
  private void drawSoundQuestion(Graphics graphics) {
    drawImage(graphics, backgroundImage, 0, 0, 0);
    drawTitleBottom(graphics, onText, offText);
    drawDialog(graphics, 0, 6970061, screenWidth - 160 >> 1, screenHeight - dialogHeight >> 1, 160, dialogHeight, true, getDialogMode(), null, null);
  }

  private void drawCredits(Graphics graphics) {
    drawImage(graphics, bannerImage, 0, 0, 0);
    drawImage(graphics, logoImage, (screenWidth >> 1) - (logoImage.getWidth() >> 1), screenHeight >> 4, 0);
    drawTimedText(graphics, appName + "\\n " + authorLine, screenWidth >> 1, screenHeight - 40, 1);
  }

  /**
   * Hint reel of state 11.
   */
  private void drawHintReel(Graphics graphics) {
    // The fill uses whatever color the graphics object currently holds.
    graphics.fillRect(0, 0, screenWidth, screenHeight);
    // The strip image is drawn left of centre and mirrored with transform 2 to the right of it.
    drawImage(graphics, stripImage, (screenWidth >> 1) - stripImage.getWidth(), (screenHeight >> 1) - (stripImage.getHeight() >> 1), 0);
    drawImageFlip(graphics, stripImage, screenWidth >> 1, (screenHeight >> 1) - (stripImage.getHeight() >> 1), 2, 0);
    drawReel(graphics, 20, 70);
    hintBubble.paint(graphics, 100, 100);
    // After the reel stops, the result text and a soft-key label appear.
    if(hintChoice != -1 && hintMessage != null) {
      fontRenderer.drawWrapped(graphics, hintMessage, screenWidth >> 1, 10, 1, screenWidth - 10, -2);
      drawTitleBottom(graphics, titleLabel, null);
    }
    // Before the first spin the start prompt blinks; at full speed the stop prompt blinks.
    if(hintCountdown == -1) {
      drawTimedTextWrapped(graphics, appName + " " + helpTextA, screenWidth >> 1, 170, 1, screenWidth - 10, -2);
      return;
    }
    if(hintBusy && hintCountdown == 10) {
      drawTimedTextWrapped(graphics, appName + " " + helpTextB, screenWidth >> 1, 170, 1, screenWidth - 10, -2);
    }
  }

  // Барабан с символами, прокручиваемый на hintSlide пикселей
  private void drawReel(Graphics graphics, int left, int top) {
    // The window is 27 pixels wide and 81 high, three 27-pixel tiles starting at y 78. Tiles are
    // drawn at 78 + hintSlide and 27 and 54 pixels below it, plus the wrapping neighbour above
    // when hintSlide > 0, so no gap opens at the top.
    int inset = scrollImage.getWidth() >> 2;
    int stripX = left + scrollImage.getWidth() - inset;
    graphics.setClip(stripX, 78, 27, 81);
    graphics.fillRect(stripX, 78, 27, 81);
    if(hintSlide > 0) {
      if(hintRotation > 0) {
        // Wrap-around: before index 0 comes the last entry, and after the last entry comes index
        // 0.
        drawReelItem(graphics, spinOrder[hintRotation - 1], stripX, 51 + hintSlide);
      } else {
        drawReelItem(graphics, spinOrder[spinOrder.length - 1], stripX, 51 + hintSlide);
      }
    }
    drawReelItem(graphics, spinOrder[hintRotation], stripX, 78 + hintSlide);
    if(hintRotation + 1 < spinOrder.length) {
      drawReelItem(graphics, spinOrder[hintRotation + 1], stripX, 78 + hintSlide + 27);
      if(hintRotation + 2 < spinOrder.length) {
        drawReelItem(graphics, spinOrder[hintRotation + 2], stripX, 78 + hintSlide + 54);
      } else {
        drawReelItem(graphics, spinOrder[0], stripX, 78 + hintSlide + 54);
      }
    } else {
      drawReelItem(graphics, spinOrder[0], stripX, 78 + hintSlide + 27);
      drawReelItem(graphics, spinOrder[1], stripX, 78 + hintSlide + 54);
    }
    // The clip is restored before the two side caps are drawn, the left one mirrored.
    graphics.setClip(0, 0, screenWidth, screenHeight);
    drawImageFlip(graphics, scrollImage, left, top, 2, 0);
    drawImageFlip(graphics, scrollImage, stripX + 27 - inset, top, 0, 0);
  }

  /**
   * Maps a reel value to its sprite; values outside 0 to 10 draw nothing.
   */
  private static void drawReelItem(Graphics graphics, int tile, int x, int y) {
    switch(tile) {
      case 0:
        drawImage(graphics, tileSprite0, x, y, 0);
        return;
      case 1:
        drawImage(graphics, tileSprite1, x, y, 0);
        return;
      case 2:
        drawImage(graphics, tileSprite2, x, y, 0);
        return;
      case 3:
        drawImage(graphics, tileSprite3, x, y, 0);
        return;
      case 4:
        drawImage(graphics, tileSprite4, x, y, 0);
        return;
      case 5:
        drawImage(graphics, tileSprite5, x, y, 0);
        return;
      case 6:
        drawImage(graphics, tileSprite6, x, y, 0);
        return;
      case 7:
        drawImage(graphics, tileSprite7, x, y, 0);
        return;
      case 8:
        drawImage(graphics, tileSprite8, x, y, 0);
        return;
      case 9:
        drawImage(graphics, tileSprite9, x, y, 0);
        return;
      case 10:
        drawImage(graphics, tileSprite10, x, y, 0);
        break;
      default:
        break;
    }
  }

  /**
   * Draws the list screens of state 5 on the shared background with the logo on top, as buttons or
   * as text rows depending on titleMode.
   */
  private void drawMenuScreen(Graphics graphics) {
    if(menuScreen == -1) {
      return;
    }
    drawImage(graphics, backgroundImage, 0, 0, 0);
    switch(titleMode) {
      case 0:
        drawImage(graphics, logoImage, (screenWidth >> 1) - (logoImage.getWidth() >> 1), 15, 0);
        drawScrollList(graphics, 70, 4);
        // An open dialog replaces the soft-key label, and top-level screen 1 shows no back label
        // at all.
        if(isDialogVisible()) {
          drawDialog(graphics, 0, 6970061, screenWidth - 160 >> 1, screenHeight - dialogHeight >> 1, 160, dialogHeight, true, getDialogMode(), onText, offText);
          return;
        }
        if(menuScreen != 1) {
          drawTitleBottom(graphics, null, softKeyLabel);
          return;
        }
        break;
      case 1:
        drawImage(graphics, logoImage, (screenWidth >> 1) - (logoImage.getWidth() >> 1), 15, 0);
        drawMenuList(graphics, 85);
        drawTitleBottom(graphics, null, softKeyLabel);
        break;
      default:
        break;
    }
  }

  /**
   * Two languages are always listed, so the language list is offered whenever no language has been
   * saved.
   */
  private static void initLanguages() {
    languages = new int[2];
    languages[0] = 0;
    languages[1] = 1;
  }

  /**
   * Result popup: animated stripes, the message box, and soft-key labels that depend on the popup
   * type; types 3 to 6 only show the right-hand label.
   */
  private void drawResultPopup(Graphics graphics) {
    graphics.setColor(6970061);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
    drawStripes(graphics);
    if(menuWidget != null) {
      menuWidget.paint(graphics);
    }
    switch(popupType) {
      case 1:
        drawTitleBottom(graphics, popupLeftLabel, popupRightLabel);
        break;
      case 2:
        drawTitleBottom(graphics, timeText, popupLeftLabel);
        break;
      case 3:
        drawTitleBottom(graphics, null, popupRightLabel);
        break;
      case 4:
        drawTitleBottom(graphics, null, popupRightLabel);
        break;
      case 5:
        drawTitleBottom(graphics, null, popupRightLabel);
        break;
      case 6:
        drawTitleBottom(graphics, null, popupRightLabel);
        break;
      default:
        break;
    }
    hintBubble.paint(graphics, 48, (screenHeight >> 1) + 20);
  }

  /**
   * Hint reel logic of state 11. Once the reel has stopped (not busy, speed at or below 0) and a
   * choice exists, that choice becomes a play variant (0 to 5 set subMode) or a reward (6 to 10
   * set subIndex), with its message and sound. This happens only once, because hintMessage is then
   * no longer null.
   */
  private void updateHintReel() {
    if(hintBubble.isFinished()) {
      hintBubble.setSequence(0);
    }
    if(!hintBusy && hintCountdown <= 0) {
      if(hintChoice != -1 && hintMessage == null) {
        switch(hintChoice) {
          case 0:
            subMode = 0;
            subIndex = -1;
            hintMessage = getText(86);
            hintBubble.setSequence(2);
            sfx.play((byte)4, false);
            break;
          case 1:
            subMode = 1;
            subIndex = -1;
            hintMessage = getText(87);
            hintBubble.setSequence(3);
            sfx.play((byte)5, false);
            break;
          case 2:
            subMode = 2;
            subIndex = -1;
            hintMessage = getText(88);
            hintBubble.setSequence(4);
            sfx.play((byte)5, false);
            break;
          case 3:
            subMode = 3;
            subIndex = -1;
            hintMessage = getText(89);
            hintBubble.setSequence(4);
            sfx.play((byte)5, false);
            break;
          case 4:
            subMode = 4;
            subIndex = -1;
            hintMessage = getText(90);
            hintBubble.setSequence(3);
            sfx.play((byte)5, false);
            break;
          case 5:
            subMode = 5;
            subIndex = -1;
            hintMessage = getText(91);
            hintBubble.setSequence(4);
            sfx.play((byte)5, false);
            break;
          case 6:
            subMode = 0;
            subIndex = 6;
            hintMessage = getText(92);
            hintPrefix = hintMessage;
            hintBubble.setSequence(6);
            sfx.play((byte)4, false);
            break;
          case 7:
            subMode = 0;
            subIndex = 7;
            hintMessage = getText(93);
            hintPrefix = getText(97);
            hintBubble.setSequence(6);
            sfx.play((byte)4, false);
            break;
          case 8:
            subMode = 0;
            subIndex = 8;
            hintMessage = getText(94);
            hintPrefix = getText(97);
            hintBubble.setSequence(2);
            sfx.play((byte)4, false);
            break;
          case 9:
            subMode = 0;
            subIndex = 9;
            hintMessage = getText(95);
            hintPrefix = getText(98);
            hintBubble.setSequence(3);
            sfx.play((byte)5, false);
            break;
          case 10:
            subMode = 0;
            subIndex = 10;
            hintMessage = getText(96);
            hintPrefix = getText(98);
            hintBubble.setSequence(3);
            sfx.play((byte)5, false);
            break;
          default:
            break;
        }
      }
    } else {
      // Until it stops, the reel keeps moving.
      updateHintBar();
    }
    int input;
    // Fire (mask 0x4010) starts the reel from rest and, at top speed 10, releases it so it slows
    // to a stop. The 0x8000 key enters play once a choice exists.
    if(((input = pollInput()) & 0x4010) > 0) {
      if(!hintBusy && hintCountdown == -1) {
        hintBusy = true;
        hintCountdown = 0;
        hintMessage = null;
        sfx.play((byte)6, false);
        return;
      }
      if(hintCountdown == 10) {
        hintBusy = false;
        return;
      }
    } else if((input & 0x8000) > 0 && hintChoice != -1) {
      setState(10, true);
    }
  }

  /**
   * Reel physics per frame. Speed rises by 1 while busy up to 10, then falls by 1 after release.
   * If it would reach 0 off a tile boundary (hintSlide not 27), it is held at 1 so the reel creeps
   * on. If it reaches 0 exactly at 27, the symbol then in the middle slot,
   * spinOrder[hintRotation], becomes the choice.
   */
  private static void updateHintBar() {
    if(hintBusy && hintCountdown >= 0 && hintCountdown < 10) {
      hintCountdown++;
    } else if(!hintBusy) {
      hintCountdown--;
      if(hintCountdown == 0 && hintSlide != 27) {
        hintCountdown = 1;
      } else if(hintCountdown == 0) {
        hintChoice = spinOrder[hintRotation];
      }
    }
    // Each time the offset passes a full 27-pixel tile, it wraps and the reel index steps back
    // one, wrapping to the end; an offset of 30 becomes 3.
    if(hintSlide > 27) {
      hintSlide -= 27;
      hintRotation--;
      if(hintRotation < 0) {
        hintRotation = spinOrder.length - 1;
      }
    }
    hintSlide += hintCountdown;
  }

  /**
   * Play dispatcher by sub-state. Setup takes two frames: the pieces are built on the first and
   * play starts on the second.
   */
  private void updateGame() {
    switch(subState) {
      case 0:
        if(activeBoard == null) {
          createBoard();
          resetDrag();
          return;
        }
        hintBubble.setSequence(0);
        setSubState(1);
        return;
      case 1:
        updatePlay();
        return;
      case 2:
        updatePauseMenu();
        return;
      case 3:
        updateSolved();
        return;
      case 5:
        updateTimeout();
        break;
      default:
        break;
    }
  }

  /**
   * Maps items 27 to 30 to text pages 0 to 3 and opens state 6. loadStateTexts picks that state's
   * strings by infoPage, so the index must be set first.
   */
  private void selectInfoPage() {
    switch(menuItems[selectedIndex]) {
      case 27:
        infoPage = 0;
        break;
      case 28:
        infoPage = 1;
        break;
      case 29:
        infoPage = 2;
        break;
      case 30:
        infoPage = 3;
        break;
      default:
        break;
    }
    setState(6, false);
  }

  /**
   * Text page input: held up and down keys scroll the box on every frame through pollPointer, and
   * the back key frees the box and returns to list screen 3.
   */
  private void updateInfoPage() {
    int input;
    if(((input = pollPointer()) & 0x1002) > 0) {
      if(menuWidget != null) {
        menuWidget.scroll(1);
        return;
      }
    } else if((input & 0x2080) > 0) {
      if(menuWidget != null) {
        menuWidget.scroll(0);
        return;
      }
    } else if((input & 0x10000) > 0) {
      if(menuWidget != null) {
        releaseMenu();
      }
      setState(5, true);
      setScreen(3);
    }
  }

  /**
   * Each page returns early until its texts have been loaded. It then builds its TextBox once, on
   * the first draw, and paints it every frame.
   */
  private void drawInfoPage(Graphics graphics) {
    drawImage(graphics, backgroundImage, 0, 0, 0);
    switch(infoPage) {
      case 0: {
        if(endingTextF == null) {
          return;
        }
        drawImage(graphics, controlsImage, (screenWidth >> 1) - (controlsImage.getWidth() >> 1), 30, 0);
        fontRenderer.drawAlignedLine(graphics, endingTextA, screenWidth >> 1, 30 - TextLayout.getLineHeight(), 1);
        fontRenderer.drawAlignedLine(graphics, endingTextB, screenWidth >> 1, 30 + controlsImage.getHeight(), 1);
        fontRenderer.drawAlignedLine(graphics, endingTextC, (screenWidth >> 1) - (controlsImage.getWidth() >> 1) + 8, 30 + (controlsImage.getHeight() >> 1), 2);
        fontRenderer.drawAlignedLine(graphics, endingTextD, (screenWidth >> 1) + (controlsImage.getWidth() >> 1) - 8, 30 + (controlsImage.getHeight() >> 1), 0);
        fontRenderer.drawAlignedLine(graphics, endingTextE, screenWidth >> 1, 30 + (controlsImage.getWidth() >> 2), 1);
        if(menuWidget == null) {
          // The box starts below the framed header at y 130 and leaves 25 pixels at the bottom for
          // the soft keys.
          menuWidget = new TextBox(fontRenderer, 14, 130, screenWidth - 28, screenHeight - 130 - 25, 1, false);
          menuWidget.appendText(endingTextF, false);
          menuWidget.newLine();
          menuWidget.appendText(endingTextG, false);
          menuWidget.newLine();
          menuWidget.appendText(endingTextH, false);
        }
        menuWidget.paint(graphics);
        break;
      }
      case 1: {
        if(endingTextI == null) {
          return;
        }
        drawImage(graphics, logoImage, (screenWidth >> 1) - (logoImage.getWidth() >> 1), 15, 0);
        // The value drawWrapped returns after the header is used as the top of the box.
        int textTop = fontRenderer.drawWrapped(graphics, puzzleHeader, screenWidth >> 1, 83, 1, screenWidth - 40, 0);
        if(menuWidget == null) {
          menuWidget = new TextBox(fontRenderer, 14, textTop, screenWidth - 28, screenHeight - textTop - 20, 1, false);
          menuWidget.appendText(endingTextI, false);
        }
        menuWidget.paint(graphics);
        break;
      }
      case 2: {
        if(creditsText == null) {
          return;
        }
        int textTop = fontRenderer.drawWrapped(graphics, creditsText, screenWidth >> 1, 13, 1, screenWidth - 40, 0);
        if(menuWidget == null) {
          menuWidget = new TextBox(fontRenderer, 14, textTop, screenWidth - 28, screenHeight - textTop - 25, 1, false);
          menuWidget.appendHeading(menuStartLabel);
          menuWidget.appendText(creditsSubA, true);
          menuWidget.appendHeading(singleModeLabel);
          menuWidget.appendText(creditsSubB, true);
          menuWidget.appendHeading(pairModeLabel);
          menuWidget.appendText(creditsSubC, true);
        }
        menuWidget.paint(graphics);
        break;
      }
      case 3: {
        if(finalText == null) {
          return;
        }
        drawImage(graphics, logoImage, (screenWidth >> 1) - (logoImage.getWidth() >> 1), 15, 0);
        fontRenderer.drawAlignedLine(graphics, finalText, screenWidth >> 1, 83, 1);
        break;
      }
      default:
        break;
    }
    TextLayout.setFontIndex(0);
    drawTitleBottom(graphics, null, softKeyLabel);
  }

  /**
   * Splash timing: the saved config is read once after 500 ms, and after 1 s the texts are loaded
   * and the game moves on. With no saved language and more than one available, language 0 is used
   * for the labels of the language list (state 2); otherwise the sound question (state 3) follows.
   */
  private void updateSplash() {
    if(splashDone && System.currentTimeMillis() - stateStartTime >= 500L) {
      saveOrLoadConfig(false);
      splashDone = false;
    }
    if(System.currentTimeMillis() - stateStartTime >= 1000L) {
      if(languageIndex == -1 && languages.length > 1) {
        // Показываем экран выбора языка при первом запуске
        languageIndex = 0;
        if(textTable == null) {
          loadTexts();
        }
        setState(2, true);
        return;
      }
      if(languageIndex == -1) {
        languageIndex = 0;
      }
      if(textTable == null) {
        loadTexts();
      }
      setState(3, true);
    }
  }

  /**
   * Advances the loader one step per frame. The target state's texts are fetched on the step
   * ScreenLoader flags as stepDone, and the state switches once loading reports it is complete.
   */
  private void updateLoading() {
    boolean loaded = ScreenLoader.advance(nextState);
    // A queued requestFont value is applied here as the font index, on the game thread.
    if(fontPending) {
      fontPending = false;
      TextLayout.setFontIndex(fontArg);
    }
    if(ScreenLoader.stepDone) {
      loadStateTexts(nextState, false);
    }
    if(loaded) {
      state = nextState;
    }
  }

  /**
   * Fetches the strings the target state needs. Shared labels are fetched only while still null,
   * unless reload forces them after a language change; per-state strings are always fetched. The
   * splash state needs none.
   */
  private void loadStateTexts(int target, boolean reload) {
    if(target != 1) {
      if(backLabel == null || reload) {
        backLabel = getText(24);
      }
      if(softKeyLabel == null || reload) {
        softKeyLabel = getText(25);
      }
      if(popupLeftLabel == null || reload) {
        popupLeftLabel = getText(50);
      }
      if(offText == null || reload) {
        offText = getText(21);
      }
      if(onText == null || reload) {
        onText = getText(20);
      }
      if(optionOnText == null || reload) {
        optionOnText = getText(22);
      }
      if(optionOffText == null || reload) {
        optionOffText = getText(23);
      }
      if(appName == null || reload) {
        appName = getText(26);
      }
      if(authorLine == null || reload) {
        authorLine = getText(27);
      }
      if(loadingText == null || reload) {
        loadingText = getText(40);
      }
      if(popupRightLabel == null || reload) {
        popupRightLabel = getText(52);
      }
    }
    switch(target) {
      case 3:
        dialogOkText = getText(19);
        return;
      case 6:
        switch(infoPage) {
          case 0:
            endingTextA = getText(74);
            endingTextB = getText(75);
            endingTextC = getText(76);
            endingTextD = getText(77);
            endingTextE = getText(78);
            endingTextF = getText(79);
            endingTextG = getText(80);
            endingTextH = getText(81);
            return;
          case 1:
            endingTextI = getText(73);
            return;
          case 2:
            creditsText = getText(69);
            creditsSubA = getText(70);
            singleModeLabel = getText(28);
            creditsSubB = getText(71);
            pairModeLabel = getText(29);
            creditsSubC = getText(72);
            return;
          case 3:
            finalText = getText(68);
            break;
          default:
            break;
        }
        return;
      case 8:
        resultText = getText(41);
        winText = getText(42);
        loseText = getText(43);
        endingNote = getText(44);
        return;
      case 9:
        resultText = getText(41);
        timeWarningText = getText(61);
        return;
      case 10:
        timeText = getText(47);
        tipText = getText(66);
        cursorText = getText(45);
        cursorTextAlt = getText(46);
        timeUpText = getText(64);
        timeUpSubText = getText(65);
        timerText = getText(67);
        // Pair mode adds its own solved texts.
        if(menuMode == 2) {
          thanksText = getText(62);
          thanksSubText = getText(63);
          return;
        }
        break;
      case 11:
        helpTextA = getText(84);
        helpTextB = getText(85);
        titleLabel = getText(5);
        // Clearing hintMessage lets updateHintReel fill it in once a choice is made.
        hintMessage = null;
        break;
      default:
        break;
    }
  }

  /**
   * Drops the popup strings so buildPopup fetches fresh ones for the next popup.
   */
  private static void clearTexts() {
    cursorText = null;
    nextLevelText = null;
    allDoneText = null;
    unlockedText = null;
    unlockedSuffix = null;
    bonusTextA = null;
    bonusUnlockedText = null;
    bonusTextB = null;
    completeText = null;
    System.gc();
  }

  /**
   * Main menu actions by item id: 16 random level, 17 mode list, 18 options, 19 info list, 20 link
   * screen, 21 exit prompt.
   */
  private void handleMainMenu() {
    switch(menuItems[selectedIndex]) {
      case 16:
        setPlayMode(0);
        setState(9, true);
        return;
      case 17:
        setScreen(4);
        return;
      case 18:
        setScreen(2);
        return;
      case 19:
        setScreen(3);
        return;
      case 20:
        setState(7, false);
        break;
      case 21:
        showDialog(2);
        return;
      default:
        break;
    }
  }

  /**
   * Mode and set list actions. 31 opens the set list in single mode, 32 starts pair mode on set
   * 10, and 33 to 42 open sets 0 to 9 unless they are locked.
   */
  private void handleModeMenu() {
    switch(menuItems[selectedIndex]) {
      case 31:
        setPlayMode(1);
        setScreen(5);
        return;
      case 32:
        setPlayMode(2);
        setState(8, true);
        puzzleIndex = 10;
        return;
      case 33:
        if(puzzleSets[0].locked) {
          return;
        }
        setState(8, true);
        puzzleIndex = 0;
        return;
      case 34:
        if(puzzleSets[1].locked) {
          return;
        }
        setState(8, true);
        puzzleIndex = 1;
        return;
      case 35:
        if(puzzleSets[2].locked) {
          return;
        }
        setState(8, true);
        puzzleIndex = 2;
        return;
      case 36:
        if(puzzleSets[3].locked) {
          return;
        }
        setState(8, true);
        puzzleIndex = 3;
        return;
      case 37:
        if(puzzleSets[4].locked) {
          return;
        }
        setState(8, true);
        puzzleIndex = 4;
        return;
      case 38:
        if(puzzleSets[5].locked) {
          return;
        }
        setState(8, true);
        puzzleIndex = 5;
        return;
      case 39:
        if(puzzleSets[6].locked) {
          return;
        }
        setState(8, true);
        puzzleIndex = 6;
        return;
      case 40:
        if(puzzleSets[7].locked) {
          return;
        }
        setState(8, true);
        puzzleIndex = 7;
        return;
      case 41:
        if(puzzleSets[8].locked) {
          return;
        }
        setState(8, true);
        puzzleIndex = 8;
        return;
      case 42:
        if(puzzleSets[9].locked) {
          return;
        }
        setState(8, true);
        puzzleIndex = 9;
        break;
      default:
        break;
    }
  }

  /**
   * Makes the highlighted language row current, reloads the text table, saves the choice and
   * renames the sets in the new language. Rows follow the languages array order, so the row index
   * is the language index.
   */
  private void applyLanguage() {
    languageIndex = selectedIndex;
    loadTexts();
    saveOrLoadConfig(true);
    refreshPuzzleNames();
  }

  /**
   * Option toggles rebuild the labels so the on or off text updates. Turning sound on plays track
   * 0 looping, and turning vibration on gives a 250 ms sample.
   */
  private void handleOptions() {
    switch(menuItems[selectedIndex]) {
      case 22:
        if(soundOn) {
          soundOn = false;
          MidiManager.stopAll();
        } else {
          soundOn = true;
          sfx.play((byte)0, true);
        }
        refreshMenuLabels();
        return;
      case 23:
        if(vibrateOn) {
          vibrateOn = false;
        } else {
          vibrateOn = true;
          vibrate(250);
        }
        refreshMenuLabels();
        return;
      case 24:
        setScreen(0);
        return;
      case 25:
        showDialog(1);
        break;
      case 26:
        if(optionOn) {
          optionOn = false;
        } else {
          optionOn = true;
        }
        refreshMenuLabels();
        return;
      default:
        break;
    }
  }

  /**
   * One frame of play. Animations and the variant effect run first, then the clock. While a drop
   * animation plays or pieces are flying after a time-out, no input is read.
   */
  private void updatePlay() {
    boolean dropping = tickAnimations();
    updateVariant();
    if(tickTimer()) {
      hintBubble.setSequence(4);
      setSubState(5);
      vibrate(750);
      return;
    }
    if(!dropping && !timeUp) {
      if(activeBoard.solved) {
        hintBubble.setSequence(6);
        setSubState(3);
        vibrate(250);
        return;
      }
      // A short fire press while carrying rotates the piece here on a later frame, but only with
      // no key held and more than 400 ms after the last pickup or turn.
      if(tapPending) {
        if(pointerBits == 0 && System.currentTimeMillis() - lastTapTime > 400L) {
          lastTapTime = System.currentTimeMillis();
          cursorBubble.setSequence(0);
          cursorMode = 3;
          rotatePiece();
          sfx.play((byte)6, false);
        }
        tapPending = false;
      } else if(pendingMove) {
        tryPlacePiece();
      }
      int input;
      if(((input = pollPointer()) & 0x408) > 0) {
        // Mode 1 swaps left and right: left moves the cursor right and right moves it left.
        if(subMode == 1) {
          startMove(2, false, true);
        } else {
          startMove(2, false, false);
        }
      } else if((input & 0x820) > 0) {
        if(subMode == 1) {
          startMove(3, false, true);
        } else {
          startMove(3, false, false);
        }
      } else if((input & 0x1002) > 0) {
        startMove(0, false, false);
      } else if((input & 0x2080) > 0) {
        startMove(1, false, false);
      } else if((input & 0x4010) > 0) {
        // Fire lifts the hovered piece. While carrying, a long press places the piece and a short
        // one asks for a rotation.
        if(selectedPiece != -1) {
          pickPiece();
          lastTapTime = System.currentTimeMillis();
          if(!timeWarning) {
            hintBubble.setSequence(1);
          }
        } else if(dragPiece != -1) {
          if(longPressed) {
            if(dragPiece != -1) {
              pendingMove = true;
              sampleAnchor();
              releaseBits(input);
            }
          } else {
            tapPending = true;
          }
        }
      } else if((input & 0x8000) > 0) {
        // The 0x8000 key samples every corner before placing, so the snap can use all of them at
        // once.
        if(dragPiece != -1) {
          sampleAnchors();
          pendingMove = true;
          releaseBits(input);
        }
      } else if((input & 0x10000) > 0) {
        setSubState(2);
      }
      // When the cursor stayed still, a free cursor looks for a piece under it and a carried piece
      // samples one more corner. When the cursor moved, the carried piece follows it.
      if(!pointerMoved) {
        if(selectedPiece == -1 && dragPiece == -1) {
          findTouchedPiece();
        } else if(dragPiece != -1) {
          sampleAnchor();
        }
      } else {
        if(dragPiece != -1) {
          snapPieceToCursor();
        }
        pointerMoved = false;
      }
      animateDragHint();
    }
  }

  /**
   * Runs the current play variant's effect once per frame, and moves the score popup first.
   */
  private void updateVariant() {
    tickPopup();
    switch(subMode) {
      case 2:
        updateBlink(false);
        return;
      case 3:
        // While pieces are flying after the per-piece time ran out, they are flung and the time
        // stays at 0.
        if(timeUp) {
          updatePieces(true);
          timeLeft = 0;
          return;
        }
        if(subState != 1) {
          return;
        }
        if(timeLeft == 0) {
          timeLeft = maxTime;
        }
        // This runs before tickTimer in the same frame, so it sees the same one-second tick before
        // tickTimer restarts timerStart.
        if(System.currentTimeMillis() - timerStart > 1000L) {
          // Время идёт, пока есть фигуры в лотке или фигура в руке
          int pending = 0;
          for(int i = 0; i < activeBoard.cells.length && pending == 0; i++) {
            pending |= !activeBoard.cells[i].active ? 1 : 0;
          }
          if((pending | (dragPiece != -1 ? 1 : 0)) != 0) {
            timeLeft--;
          }
        }
        if(timeLeft < 1) {
          timeUp = true;
        }
        // With maxTime 15, the color changes below 3 seconds (15 >> 2) and below 7 (15 >> 1).
        if(timeLeft < maxTime >> 2) {
          timeColor = 16711680;
          return;
        }
        if(timeLeft < maxTime >> 1) {
          timeColor = 255;
          return;
        }
        timeColor = 65280;
        break;
      case 4:
        // The crossing point moves 2 pixels per frame along the diagonal and turns back at the
        // board edges.
        if(lineDirection) {
          lineXPos--;
          lineYPos--;
          lineXPos--;
          lineYPos--;
          if(lineXPos <= BoardOrigin.origin[0] || lineYPos <= BoardOrigin.origin[1]) {
            lineDirection = false;
          }
        } else {
          lineXPos++;
          lineYPos++;
          lineXPos++;
          lineYPos++;
          if(lineXPos > BoardOrigin.origin[0] + 158 || lineYPos > BoardOrigin.origin[1] + 158) {
            lineDirection = true;
          }
        }
        // Passing the centre starts a hold that widens the line spread to 21 steps before it
        // narrows again.
        if(lineXPos == BoardOrigin.origin[1] + 79 || lineYPos == BoardOrigin.origin[0] + 79) {
          lineHold = true;
        }
        if(lineHold) {
          lineDepth++;
          if(lineDepth > 20) {
            lineHold = false;
          }
        } else if(lineDepth > 0) {
          lineDepth--;
        }
        // The first frame starts at the centre with both lines spanning the whole 158-pixel board.
        if(firstFrame) {
          lineDirection = false;
          lineDepth = 0;
          lineHold = true;
          firstFrame = false;
          lineYPos = BoardOrigin.origin[1] + 79;
          lineXPos = BoardOrigin.origin[0] + 79;
          lineA[0] = BoardOrigin.origin[0];
          lineA[1] = lineYPos;
          lineA[2] = BoardOrigin.origin[0] + 158;
          lineA[3] = lineYPos;
          lineB[0] = lineXPos;
          lineB[1] = BoardOrigin.origin[1];
          lineB[2] = lineXPos;
          lineB[3] = BoardOrigin.origin[1] + 158;
          return;
        }
        lineA[1] = lineYPos;
        lineA[3] = lineYPos;
        lineB[0] = lineXPos;
        lineB[2] = lineXPos;
        return;
      case 5:
        // The first frame creates five balls bounded by the board.
        if(firstFrame) {
          firstFrame = false;
          Ball.setBounds(BoardOrigin.origin[0], BoardOrigin.origin[1], 158, 158);
          confetti = new Ball[5];
          for(int i = 0; i < confetti.length; i++) {
            switch(i) {
              case 1:
                confetti[i] = new Ball(16138830, (byte)2);
                break;
              case 2:
                confetti[i] = new Ball(4388422, (byte)3);
                break;
              case 3:
                confetti[i] = new Ball(3565055, (byte)2);
                break;
              case 4:
                confetti[i] = new Ball(16340479, (byte)2);
                break;
              default:
                confetti[i] = new Ball(16448067, (byte)3);
                break;
            }
          }
          return;
        }
        // Only the first Ball.stage balls move, and the one currently resizing stays still.
        for(int i = 0; i < Ball.stage; i++) {
          if(!Ball.resizing || i != (Ball.growing ? Ball.stage - 1 : Ball.stage)) {
            confetti[i].move();
          }
        }
        Ball.pulse();
        return;
      default:
        break;
    }
  }

  /**
   * Restarts finished animations with the sequence that fits the current situation and ends the
   * drop animation. Returns true while the drop (cursorBubble sequence 1) is playing; when it
   * finishes, the cursor goes home and the carried piece is let go.
   */
  private static boolean tickAnimations() {
    boolean dropping = false;
    if(hintBubble.isFinished()) {
      if(subState == 1) {
        if(timeWarning) {
          hintBubble.setSequence(3);
        } else if(dragPiece != -1) {
          hintBubble.setSequence(1);
        } else {
          hintBubble.setSequence(0);
        }
      } else if(subState == 3) {
        if(popupType == 6) {
          hintBubble.setSequence(3);
        } else {
          hintBubble.setSequence(7);
        }
      }
    }
    if(cursorBubble.currentSequence == 0) {
      if(cursorBubble.isFinished()) {
        cursorBubble.setSequence(-1);
      } else if(cursorBubble.currentFrame > 2) {
        cursorMode = 1;
      }
    } else if(cursorBubble.currentSequence == 1) {
      if(cursorBubble.isFinished()) {
        cursorBubble.setSequence(-1);
        cursorPos[0] = screenWidth >> 1;
        cursorPos[1] = (screenHeight >> 1) + (screenHeight >> 2);
        dragPiece = -1;
        cursorMode = 0;
      } else {
        dropping = true;
      }
    }
    if(timerBubble.isFinished()) {
      timerBubble.setSequence(0);
    }
    return dropping;
  }

  /**
   * Pause menu of subState 2. Items 43 resume, 44 restart, 45 return to the level screen and 46 to
   * the main menu; the option items toggle in place. While the exit dialog is open it takes all
   * input.
   */
  private void updatePauseMenu() {
    updateVariant();
    tickAnimations();
    int input = pollInput();
    if(isDialogVisible()) {
      if((input & 0xc010) > 0) {
        // Confirming the exit dialog quits the game.
        closeDialog();
        setState(12, true);
        return;
      }
      if((input & 0x10000) > 0) {
        closeDialog();
      }
      return;
    }
    if((input & 0x1002) > 0) {
      moveMenuSelection(0);
      return;
    }
    if((input & 0x2080) > 0) {
      moveMenuSelection(1);
      return;
    }
    if((input & 0x10000) > 0) {
      setScreen(6);
      return;
    }
    if((input & 0xc010) > 0) {
      switch(menuItems[selectedIndex]) {
        case 18:
          setScreen(7);
          return;
        case 21:
          showDialog(2);
          return;
        case 22:
          if(soundOn) {
            soundOn = false;
          } else {
            soundOn = true;
          }
          refreshMenuLabels();
          return;
        case 23:
          if(vibrateOn) {
            vibrateOn = false;
          } else {
            vibrateOn = true;
            vibrate(250);
          }
          refreshMenuLabels();
          break;
        case 26:
          if(optionOn) {
            optionOn = false;
          } else {
            optionOn = true;
          }
          refreshMenuLabels();
          return;
        case 43:
          setSubState(1);
          return;
        case 44:
          setSubState(4);
          return;
        case 45:
          if(inPhase) {
            inPhase = false;
          }
          if(menuMode == 0) {
            setState(9, true);
            return;
          }
          setState(8, true);
          return;
        case 46:
          if(inPhase) {
            inPhase = false;
          }
          setState(5, true);
          setScreen(1);
          setTitleMode(0);
          return;
        default:
          break;
      }
    }
  }

  /**
   * Time-up screen: flying pieces are returned to their places and the texts slide in. Fire then
   * goes back to the random preview (mode 0) or the level browser.
   */
  private void updateTimeout() {
    updateVariant();
    tickAnimations();
    updatePieces(false);
    if(slideX != screenWidth >> 1) {
      if(slideX < screenWidth >> 1) {
        slideX += 25;
        return;
      }
      if(slideX > screenWidth >> 1) {
        slideX--;
        return;
      }
    } else {
      int input;
      if(((input = pollInput()) & 0x4010) > 0) {
        if(menuMode == 0) {
          setState(9, true);
          return;
        }
        setState(8, true);
      }
    }
  }

  /**
   * Solved screen: slides the texts to the centre (see setSubState case 3), then hands input to
   * the handler for the current mode.
   */
  private void updateSolved() {
    updateVariant();
    tickAnimations();
    if(slideX != screenWidth >> 1) {
      if(slideX < screenWidth >> 1) {
        slideX += 25;
        return;
      }
      if(slideX > screenWidth >> 1) {
        slideX--;
        return;
      }
    } else {
      switch(menuMode) {
        case 0:
          updateRandomSolved();
          break;
        case 1:
          updateSingleSolved();
          return;
        case 2:
          updatePairSolved();
          return;
        default:
          break;
      }
    }
  }

  /**
   * Single-mode solved screen: marks the level solved in memory on the first frame, then builds
   * any popup and handles its keys.
   */
  private void updateSingleSolved() {
    int input = pollPointer();
    if(firstMove) {
      firstMove = false;
      puzzleSets[puzzleIndex].solve(activeBoard.level);
    }
    if(popupType != -1) {
      buildPopup(input);
    }
    handlePopupKeys(input);
  }

  /**
   * Builds the popup's text box once, fetching any missing strings first; held up and down keys
   * scroll it.
   */
  private void buildPopup(int input) {
    switch(popupType) {
      case 1:
        if(cursorText == null) {
          cursorText = getText(45);
        }
        if(nextLevelText == null) {
          nextLevelText = getText(53);
        }
        if(menuWidget == null) {
          menuWidget = new TextBox(fontRenderer, 14, 10, screenWidth - 28, (screenHeight >> 1) - 10, 1, true);
          menuWidget.appendText(cursorText, false);
          menuWidget.newLine();
          menuWidget.appendText(nextLevelText, false);
          TextBox.resetStyle();
          menuWidget.setBackground(9361895);
        }
        break;
      case 2:
        if(cursorText == null) {
          cursorText = getText(45);
        }
        if(unlockedText == null) {
          unlockedText = getText(54);
        }
        if(unlockedSuffix == null) {
          unlockedSuffix = getText(55);
        }
        if(menuWidget == null) {
          menuWidget = new TextBox(fontRenderer, 14, 10, screenWidth - 28, (screenHeight >> 1) - 10, 1, true);
          menuWidget.appendText(cursorText, false);
          menuWidget.newLine();
          menuWidget.appendText(unlockedText, false);
          menuWidget.newLine();
          menuWidget.appendText(puzzleSets[unlockedSet].name, false);
          menuWidget.newLine();
          menuWidget.appendText(unlockedSuffix, false);
          TextBox.resetStyle();
          menuWidget.setBackground(9895697);
        }
        break;
      case 3:
        if(cursorText == null) {
          cursorText = getText(45);
        }
        if(bonusTextA == null) {
          bonusTextA = getText(57);
        }
        if(bonusUnlockedText == null) {
          bonusUnlockedText = getText(59);
        }
        if(menuWidget == null) {
          menuWidget = new TextBox(fontRenderer, 14, 10, screenWidth - 28, (screenHeight >> 1) - 10, 1, true);
          menuWidget.appendText(cursorText, false);
          menuWidget.newLine();
          menuWidget.appendText(bonusTextA, false);
          menuWidget.newLine();
          menuWidget.appendText(bonusUnlockedText, false);
          menuWidget.newLine();
          menuWidget.appendText(puzzleSets[unlockedSet].name, false);
          TextBox.resetStyle();
          menuWidget.setBackground(14696701);
        }
        break;
      case 4:
        if(cursorText == null) {
          cursorText = getText(45);
        }
        if(bonusTextB == null) {
          bonusTextB = getText(58);
        }
        if(bonusUnlockedText == null) {
          bonusUnlockedText = getText(59);
        }
        if(menuWidget == null) {
          menuWidget = new TextBox(fontRenderer, 14, 10, screenWidth - 28, (screenHeight >> 1) - 10, 1, true);
          menuWidget.appendText(cursorText, false);
          menuWidget.newLine();
          menuWidget.appendText(bonusTextB, false);
          menuWidget.newLine();
          menuWidget.appendText(bonusUnlockedText, false);
          menuWidget.newLine();
          menuWidget.appendText(puzzleSets[unlockedSet].name, false);
          TextBox.resetStyle();
          menuWidget.setBackground(14696701);
        }
        break;
      case 5:
        if(cursorText == null) {
          cursorText = getText(45);
        }
        if(completeText == null) {
          completeText = getText(60);
        }
        if(menuWidget == null) {
          menuWidget = new TextBox(fontRenderer, 14, 10, screenWidth - 28, (screenHeight >> 1) - 10, 1, true);
          menuWidget.appendText(cursorText, false);
          menuWidget.newLine();
          menuWidget.appendText(completeText, false);
          TextBox.resetStyle();
          menuWidget.setBackground(16375552);
        }
        break;
      case 6:
        if(allDoneText == null) {
          allDoneText = getText(56);
        }
        if(menuWidget == null) {
          menuWidget = new TextBox(fontRenderer, 14, 10, screenWidth - 28, (screenHeight >> 1) - 10, 1, true);
          menuWidget.appendText(allDoneText, false);
          TextBox.resetStyle();
          menuWidget.setBackground(15996672);
        }
        break;
      default:
        break;
    }
    if((input & 0x1002) > 0) {
      if(menuWidget != null) {
        menuWidget.scroll(1);
        return;
      }
    } else if((input & 0x2080) > 0 && menuWidget != null) {
      menuWidget.scroll(0);
    }
  }

  /**
   * Random mode: fire goes back to the preview for another level.
   */
  private void updateRandomSolved() {
    int input;
    if(((input = pollInput()) & 0x4010) > 0) {
      setState(9, true);
    }
  }

  /**
   * Pair-mode solved screen.
   */
  private void updatePairSolved() {
    if(inPhase) {
      // Once after the first board: the second board (kind + 1) is loaded and shifted into place,
      // the image sets are swapped, and the pieces are hidden with theme 2.
      if(restartFlag) {
        restartFlag = false;
        ScreenLoader.unloadTokens(true, false, false);
        levelIndex = board.level + 1;
        board = loadPuzzle(puzzleIndex, levelIndex, false);
        for(int i = 0; i < board.cells.length; i++) {
          board.cells[i].x = board.cells[i].x + BoardOrigin.origin[0];
          board.cells[i].y = board.cells[i].y + BoardOrigin.origin[1];
        }
        System.gc();
        ScreenLoader.loadTokens(false, false, true);
        activeBoard.setTheme(2);
        selectedPiece = -1;
        dragPiece = -1;
      }
      int input;
      // Fire reloads fonts and play images, lays the pieces back in the tray and resumes play.
      // inPhase stays set, so the clock carries on.
      if(((input = pollInput()) & 0x4010) > 0) {
        TextLayout.releaseFont(1);
        ScreenLoader.unloadTokens(false, false, true);
        ScreenLoader.loadTokens(true, false, false);
        System.gc();
        activeBoard.setTheme(0);
        for(int i = 0; i < activeBoard.cells.length; i++) {
          layoutPiece(activeBoard, i);
          activeBoard.cells[i].resetAttempts();
        }
        setSubState(1);
        activeBoard.solved = false;
        hintBubble.setSequence(0);
      }
      return;
    }
    if(placingFlag) {
      // After the second board, both levels of the pair are marked solved in memory and saved,
      // once.
      if(retryPending) {
        retryPending = false;
        puzzleSets[puzzleIndex].solve(activeBoard.level);
        saveSolved(puzzleIndex, activeBoard.level);
        puzzleSets[puzzleIndex].solve(activeBoard.level + 1);
        saveSolved(puzzleIndex, activeBoard.level + 1);
      }
      int input = pollPointer();
      handlePopupKeys(input);
      if(popupType != -1) {
        buildPopup(input);
      }
    }
  }

  /**
   * Before any popup, fire saves the solve (single mode) and asks checkUnlocks for a popup; with
   * none, it returns to the level browser. Inside a popup the keys depend on the popup's type.
   */
  private void handlePopupKeys(int input) {
    if(popupType == -1) {
      if((input & 0x4010) > 0) {
        if(menuMode == 1) {
          saveSolved(puzzleIndex, activeBoard.level);
        }
        popupType = checkUnlocks(true);
        if(popupType != -1) {
          hintBubble.setSequence(7);
          hintBubble.setFrame(1);
          return;
        }
        setState(8, true);
        return;
      }
    } else {
      switch(popupType) {
        case 1:
          if((input & 0x10000) > 0) {
            clearTexts();
            setState(5, true);
            return;
          }
          // If the next set is locked, nextPuzzleSet switches this popup to type 6 and the screen
          // stays.
          if((input & 0x8000) > 0) {
            puzzleIndex = nextPuzzleSet();
            if(popupType != 6) {
              clearTexts();
              setState(8, true);
              return;
            }
          }
          break;
        case 2:
          if((input & 0x10000) > 0) {
            // Popup 2's back key jumps to the set that was just opened.
            puzzleIndex = unlockedSet;
            clearTexts();
            setState(8, true);
            return;
          }
          if((input & 0x8000) > 0) {
            clearTexts();
            setState(8, true);
            return;
          }
          break;
        case 3:
          if((input & 0x10000) > 0) {
            clearTexts();
            setState(5, true);
            return;
          }
          break;
        case 4:
          if((input & 0x10000) > 0) {
            clearTexts();
            setState(5, true);
            return;
          }
          break;
        case 5:
          if((input & 0x10000) > 0) {
            clearTexts();
            setState(5, true);
          }
          break;
        case 6:
          if((input & 0x10000) > 0) {
            clearTexts();
            setState(5, true);
            return;
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Level browser input. Changing level sets levelIndex and nulls board, and the next frame loads
   * the new level. Left and right step by 1 level (2 in pair mode); down and up jump by tens in
   * single mode.
   */
  private void updateLevelBrowser() {
    if(board == null) {
      // Loaded shapes are in board-local coordinates and are moved into screen space once, here.
      board = loadPuzzle(puzzleIndex, levelIndex, false);
      for(int i = 0; i < board.cells.length; i++) {
        board.cells[i].x = board.cells[i].x + BoardOrigin.origin[0];
        board.cells[i].y = board.cells[i].y + BoardOrigin.origin[1];
      }
    }
    int input;
    if(((input = pollInput()) & 0x408) > 0) {
      if(menuMode == 1) {
        if(board.level > 1) {
          levelIndex = board.level - 1;
          board = null;
          return;
        }
      } else if(menuMode == 2 && board.level > 1) {
        levelIndex = board.level - 2;
        board = null;
        return;
      }
    } else if((input & 0x820) > 0) {
      if(menuMode == 1) {
        if(board.level < puzzleSets[puzzleIndex].getTotal()) {
          levelIndex = board.level + 1;
          board = null;
          return;
        }
      } else if(menuMode == 2 && (board.level >> 1) + 1 < puzzleSets[puzzleIndex].getTotal()) {
        levelIndex = board.level + 2;
        board = null;
        return;
      }
    } else if((input & 0x2080) > 0) {
      if(menuMode == 1 && board.level > 1) {
        // Down goes back ten levels through Geometry.roundDownTen, or to level 1 from within the
        // first ten.
        if(board.level > 10) {
          levelIndex = Geometry.roundDownTen(board.level - 1);
        } else {
          levelIndex = 1;
        }
        board = null;
        return;
      }
    } else if((input & 0x1002) > 0) {
      if(menuMode == 1 && board.level < puzzleSets[puzzleIndex].getTotal()) {
        // Up goes forward ten levels, or to the last level when fewer than ten remain.
        if(board.level + 10 < puzzleSets[puzzleIndex].getTotal()) {
          levelIndex = Geometry.roundDownTen(board.level + 10);
        } else {
          levelIndex = puzzleSets[puzzleIndex].getTotal();
        }
        board = null;
        return;
      }
    } else if((input & 0x4010) > 0) {
      // Fire on a solved level whose board isn't marked solved switches the preview to theme 0.
      if(puzzleSets[puzzleIndex].isSolved(board.level) && !board.solved) {
        board.setTheme(0);
        return;
      }
    } else if((input & 0x10000) > 0) {
      setState(5, true);
      if(menuMode == 1) {
        setScreen(5);
        return;
      }
      if(menuMode == 2) {
        setScreen(4);
        return;
      }
    } else if((input & 0x8000) > 0) {
      // Starting play marks the target with theme 1. Single mode passes through the hint reel
      // first, while pair mode goes straight to play.
      board.setTheme(1);
      if(menuMode == 1) {
        setState(11, true);
        return;
      }
      setState(10, true);
    }
  }

  /**
   * Random-mode preview: fire draws another level different from the current one, back returns to
   * the main menu, and 0x8000 plays the shown level.
   */
  private void updateRandomPreview() {
    if(board == null) {
      levelIndex = pickRandomLevel(lastRandomLevel);
      board = loadPuzzle(puzzleIndex, levelIndex, false);
      for(int i = 0; i < board.cells.length; i++) {
        board.cells[i].x = board.cells[i].x + BoardOrigin.origin[0];
        board.cells[i].y = board.cells[i].y + BoardOrigin.origin[1];
      }
    }
    int input;
    if(((input = pollInput()) & 0x4010) > 0) {
      lastRandomLevel = board.level;
      board = null;
      return;
    }
    if((input & 0x10000) > 0) {
      setScreen(1);
      setState(5, true);
      return;
    }
    if((input & 0x8000) > 0) {
      setState(10, true);
    }
  }

  /**
   * Language list: fire applies the chosen language, refetches every shared label in it and moves
   * on to the sound question.
   */
  private void updateLanguageList() {
    if(menuScreen == -1) {
      setScreen(0);
    }
    int input;
    if(((input = pollInput()) & 0x1002) > 0) {
      moveMenuSelection(0);
      return;
    }
    if((input & 0x2080) > 0) {
      moveMenuSelection(1);
      return;
    }
    if((input & 0xc010) > 0) {
      applyLanguage();
      // Called with the current state 2 and reload set, so only the shared labels are refreshed.
      loadStateTexts(state, true);
      refreshMenuLabels();
      setState(3, true);
    }
  }

  /**
   * Sound question: 0x8000 turns sound on and 0x10000 turns it off, both closing the dialog. State
   * 4 follows as soon as no dialog is visible.
   */
  private void updateSoundQuestion() {
    int input;
    if(((input = pollInput()) & 0x8000) > 0) {
      soundOn = true;
      closeDialog();
    } else if((input & 0x10000) > 0) {
      soundOn = false;
      closeDialog();
    }
    if(!isDialogVisible()) {
      setState(4, true);
    }
  }

  /**
   * The credits wait for fire before the main menu.
   */
  private void updateCredits() {
    int input;
    if(((input = pollInput()) & 0x4010) > 0) {
      setState(5, true);
    }
  }

  /**
   * List screens of state 5. An open dialog takes all input; otherwise up and down move the
   * highlight, back goes up a level and fire runs the screen's action.
   */
  private void updateMenuList() {
    if(menuScreen == -1) {
      setScreen(1);
    }
    if(needsReload) {
      loadPuzzles();
    }
    int input = pollInput();
    if(isDialogVisible()) {
      if((input & 0xc010) > 0) {
        // Reset: zeros the saved progress, clears every set and calls lock() on sets 2 to 10;
        // the next checkUnlocks reopens sets 0, 1 and 10.
        if(dialogType == 1) {
          resetProgress();
          for(int i = 0; i < puzzleSets.length; i++) {
            puzzleSets[i].reset();
            if(i > 1) {
              puzzleSets[i].lock();
            }
          }
        } else if(dialogType == 2) {
          setState(12, true);
        }
        closeDialog();
        return;
      }
      if((input & 0x10000) > 0) {
        closeDialog();
      }
      return;
    }
    if((input & 0x1002) > 0) {
      moveMenuSelection(0);
      return;
    }
    if((input & 0x2080) > 0) {
      moveMenuSelection(1);
      return;
    }
    if((input & 0x10000) > 0) {
      // Back goes up one level: the options, info and mode lists return to the main menu, the
      // language list to the options, and the set list to the mode list.
      if(menuScreen == 2 || menuScreen == 3 || menuScreen == 4) {
        setScreen(1);
        return;
      }
      if(menuScreen == 0) {
        setScreen(2);
        return;
      }
      if(menuScreen == 5) {
        setScreen(4);
        return;
      }
    } else if((input & 0xc010) > 0) {
      // Действие меню зависит от режима: старт уровня, переход или настройка
      switch(menuScreen) {
        case 0:
          applyLanguage();
          loadStateTexts(state, true);
          setScreen(2);
          return;
        case 1:
          handleMainMenu();
          return;
        case 2:
          handleOptions();
          return;
        case 3:
          selectInfoPage();
          return;
        case 4:
          handleModeMenu();
          return;
        case 5:
          handleModeMenu();
          break;
        default:
          break;
      }
    }
  }

  /**
   * Returns entry id from the table loaded by loadTexts.
   */
  private static String getText(int id) {
    return textTable.get(id);
  }

  // Текст мигает: секунду виден, полсекунды скрыт
  private static void drawTimedText(Graphics graphics, String text, int x, int y, int align) {
    // The shared stateStartTime is restarted after 1.5 s, so this helper also resets the clock
    // that the blink mode and the link screen read.
    if(System.currentTimeMillis() - stateStartTime < 1000L) {
      fontRenderer.drawAlignedLine(graphics, text, x, y, align);
      return;
    }
    if(System.currentTimeMillis() - stateStartTime > 1500L) {
      stateStartTime = System.currentTimeMillis();
    }
  }

  /**
   * Wrapped variant with the same 1-second-on, half-second-off cycle.
   */
  private static void drawTimedTextWrapped(Graphics graphics, String text, int x, int y, int align, int width, int spacing) {
    if(System.currentTimeMillis() - stateStartTime < 1000L) {
      fontRenderer.drawWrapped(graphics, text, x, y, align, width, spacing);
      return;
    }
    if(System.currentTimeMillis() - stateStartTime > 1500L) {
      stateStartTime = System.currentTimeMillis();
    }
  }

  /**
   * Queues a value that updateLoading applies with TextLayout.setFontIndex on its next step.
   */
  public static void requestFont(byte value) {
    fontPending = true;
    fontArg = value;
  }

  /**
   * Opens a list screen: fetches its labels, chooses button or text rows, and rebuilds the items
   * with the first row selected and at the top.
   */
  private void setScreen(int screen) {
    menuScreen = screen;
    switch(menuScreen) {
      case 0:
        introTextOne = getText(2);
        introTextTwo = getText(3);
        setTitleMode(0);
        break;
      case 1:
        menuStartLabel = getText(4);
        titleLabel = getText(5);
        optionsLabel = getText(6);
        infoLabel = getText(7);
        exitLabel = getText(9);
        linkLabel = getText(8);
        exitPrompt = getText(83);
        setTitleMode(0);
        break;
      case 2:
        soundLabel = getText(10);
        vibrateLabel = getText(11);
        fastCursorLabel = getText(12);
        languageLabel = getText(13);
        resetLabel = getText(14);
        resetPrompt = getText(82);
        setTitleMode(0);
        break;
      case 3:
        puzzleLabel = getText(15);
        puzzleSubhead = getText(17);
        puzzleFooter = getText(18);
        puzzleHeader = getText(16);
        setTitleMode(0);
        break;
      case 4:
        singleModeLabel = getText(28);
        pairModeLabel = getText(29);
        setTitleMode(1);
        break;
      case 5:
        levelOneLabel = getText(30);
        levelTwoLabel = getText(31);
        levelThreeLabel = getText(32);
        levelSixLabel = getText(35);
        levelSevenLabel = getText(36);
        levelEightLabel = getText(37);
        levelTenLabel = getText(39);
        levelFourLabel = getText(33);
        levelNineLabel = getText(38);
        levelFiveLabel = getText(34);
        setTitleMode(1);
        break;
      case 6:
        timeText = getText(47);
        restartLabel = getText(48);
        optionsLabel = getText(6);
        levelSelectLabel = getText(49);
        mainMenuLabel = getText(51);
        exitLabel = getText(9);
        exitPrompt = getText(83);
        setTitleMode(0);
        break;
      case 7:
        soundLabel = getText(10);
        vibrateLabel = getText(11);
        fastCursorLabel = getText(12);
        setTitleMode(0);
        break;
      default:
        break;
    }
    selectedIndex = 0;
    firstVisible = selectedIndex;
    menuItems = buildMenu(menuScreen);
    menuLabels = new String[menuItems.length];
    for(int i = 0; i < menuItems.length; i++) {
      menuLabels[i] = menuLabel(menuItems[i]);
    }
  }

  /**
   * Rebuilds the labels of the current items, after a toggle or a language change.
   */
  private void refreshMenuLabels() {
    menuLabels = new String[menuItems.length];
    for(int i = 0; i < menuItems.length; i++) {
      menuLabels[i] = menuLabel(menuItems[i]);
    }
  }

  /**
   * Moves the highlight with wrap-around, scrolling the window when the list is longer than
   * visibleCount. With 10 items and 4 visible, up from row 0 selects row 9 and shows rows 6 to 9.
   * Down from row 3 selects row 4 and shows rows 1 to 4.
   */
  private static void moveMenuSelection(int direction) {
    boolean scrolls = false;
    if(visibleCount < menuItems.length) {
      scrolls = true;
    }
    if(direction == 0) {
      if(scrolls && firstVisible > 0 && selectedIndex == firstVisible) {
        firstVisible--;
      }
      selectedIndex--;
      if(selectedIndex < 0) {
        selectedIndex = menuItems.length - 1;
        if(scrolls) {
          firstVisible = menuItems.length - visibleCount;
          return;
        }
        firstVisible = 0;
        return;
      }
    } else if(direction == 1) {
      selectedIndex++;
      if(scrolls && selectedIndex >= visibleCount && firstVisible + visibleCount < menuItems.length) {
        firstVisible++;
      }
      if(selectedIndex >= menuItems.length) {
        selectedIndex = 0;
        firstVisible = selectedIndex;
      }
    }
  }

  /**
   * Item ids for each screen. Only the set list limits visibleCount (4 of its 10 rows); every
   * other screen shows all its items.
   */
  private static int[] buildMenu(int screen) {
    int[] items = null;
    int limit = 0;
    switch(screen) {
      case 0: {
        // Language rows follow the languages order: code 0 gives item 15 and code 1 gives item 10.
        int[] languageItems = new int[languages.length];
        for(int i = 0; i < languages.length; i++) {
          switch(languages[i]) {
            case 0:
              languageItems[i] = 15;
              break;
            case 1:
              languageItems[i] = 10;
              break;
            default:
              break;
          }
        }
        items = languageItems;
        limit = 0;
        break;
      }
      case 1:
        items = new int[]{16, 17, 18, 19, 21};
        limit = 0;
        break;
      case 2:
        // The language entry is offered only when more than one language exists.
        if(languages.length > 1) {
          items = new int[]{22, 23, 26, 24, 25};
        } else {
          items = new int[]{22, 23, 26, 25};
        }
        limit = 0;
        break;
      case 3:
        items = new int[]{27, 28, 29, 30};
        limit = 0;
        break;
      case 4:
        items = new int[]{31, 32};
        limit = 0;
        break;
      case 5:
        items = new int[]{33, 34, 35, 36, 37, 38, 39, 40, 41, 42};
        limit = 4;
        break;
      case 6:
        items = new int[]{43, 44, 18, 45, 46, 21};
        limit = 0;
        break;
      case 7:
        items = new int[]{22, 23, 26};
        limit = 0;
        break;
      default:
        break;
    }
    if(limit == 0) {
      visibleCount = items.length;
    } else if(limit < items.length && limit > 0) {
      visibleCount = limit;
    } else {
      visibleCount = items.length;
    }
    return items;
  }

  /**
   * Text for an item id. Toggle items append the current on or off value, and open set rows append
   * solved/total.
   */
  private static String menuLabel(int item) {
    switch(item) {
      case 10:
        return introTextOne;
      case 15:
        return introTextTwo;
      case 16:
        return menuStartLabel;
      case 17:
        return titleLabel;
      case 18:
        return optionsLabel;
      case 19:
        return infoLabel;
      case 20:
        return linkLabel;
      case 21:
        return exitLabel;
      case 22: {
        String label;
        if(soundOn) {
          label = soundLabel + ":  " + onText;
        } else {
          label = soundLabel + ":  " + offText;
        }
        return label;
      }
      case 23: {
        String label;
        if(vibrateOn) {
          label = vibrateLabel + ":  " + onText;
        } else {
          label = vibrateLabel + ":  " + offText;
        }
        return label;
      }
      case 24:
        return languageLabel;
      case 25:
        return resetLabel;
      case 26: {
        String label;
        if(optionOn) {
          label = fastCursorLabel + ":  " + optionOnText;
        } else {
          label = fastCursorLabel + ":  " + optionOffText;
        }
        return label;
      }
      case 27:
        return puzzleLabel;
      case 28:
        return puzzleHeader;
      case 29:
        return puzzleSubhead;
      case 30:
        return puzzleFooter;
      case 31:
        return singleModeLabel + "\\n" + formatPercent(totalPercent());
      case 32:
        return pairModeLabel + "\\n" + formatPercent(solvedPercent(10));
      case 33: {
        String label = levelOneLabel;
        if(!puzzleSets[0].locked) {
          label = label + " " + formatCount(puzzleSets[0].getSolved(), puzzleSets[0].getTotal());
        }
        return label;
      }
      case 34: {
        String label = levelTwoLabel;
        if(!puzzleSets[1].locked) {
          label = label + " " + formatCount(puzzleSets[1].getSolved(), puzzleSets[1].getTotal());
        }
        return label;
      }
      case 35: {
        String label = levelThreeLabel;
        if(!puzzleSets[2].locked) {
          label = label + " " + formatCount(puzzleSets[2].getSolved(), puzzleSets[2].getTotal());
        }
        return label;
      }
      case 36: {
        String label = levelFourLabel;
        if(!puzzleSets[3].locked) {
          label = label + " " + formatCount(puzzleSets[3].getSolved(), puzzleSets[3].getTotal());
        }
        return label;
      }
      case 37: {
        String label = levelFiveLabel;
        if(!puzzleSets[4].locked) {
          label = label + " " + formatCount(puzzleSets[4].getSolved(), puzzleSets[4].getTotal());
        }
        return label;
      }
      case 38: {
        String label = levelSixLabel;
        if(!puzzleSets[5].locked) {
          label = label + " " + formatCount(puzzleSets[5].getSolved(), puzzleSets[5].getTotal());
        }
        return label;
      }
      case 39: {
        String label = levelSevenLabel;
        if(!puzzleSets[6].locked) {
          label = label + " " + formatCount(puzzleSets[6].getSolved(), puzzleSets[6].getTotal());
        }
        return label;
      }
      case 40: {
        String label = levelEightLabel;
        if(!puzzleSets[7].locked) {
          label = label + " " + formatCount(puzzleSets[7].getSolved(), puzzleSets[7].getTotal());
        }
        return label;
      }
      case 41: {
        String label = levelNineLabel;
        if(!puzzleSets[8].locked) {
          return label + " " + formatCount(puzzleSets[8].getSolved(), puzzleSets[8].getTotal());
        }
        // Sets 8 and 9 hide their names while locked.
        return "???";
      }
      case 42: {
        String label = levelTenLabel;
        if(!puzzleSets[9].locked) {
          return label + " " + formatCount(puzzleSets[9].getSolved(), puzzleSets[9].getTotal());
        }
        return "???";
      }
      case 43:
        return timeText;
      case 44:
        return restartLabel;
      case 45:
        return levelSelectLabel;
      case 46:
        return mainMenuLabel;
      default:
        return "ERROR MENU STRING";
    }
  }

  /**
   * Draws the soft-key labels in the bottom corners, each over an optional backing image. A label
   * wider than its image is anchored at the screen edge with the image centred under it; otherwise
   * the text is centred on the image.
   */
  private static void drawTitleBottom(Graphics graphics, String left, String right) {
    Image leftImage = titleLeftImage;
    Image rightImage = titleRightImage;
    if(left != null) {
      if(!left.equals(titleText)) {
        titleText = left;
        titleWidth = fontRenderer.measureLine(left);
      }
      if(leftImage != null) {
        if(leftImage.getWidth() < titleWidth) {
          drawImage(graphics, leftImage, 3 + (titleWidth >> 1) - (leftImage.getWidth() >> 1), screenHeight - leftImage.getHeight(), 0);
          fontRenderer.drawAlignedLine(graphics, left, 3, screenHeight - (3 + TextLayout.getLineHeight()), 0);
        } else {
          drawImage(graphics, leftImage, 3, screenHeight - leftImage.getHeight(), 0);
          fontRenderer.drawAlignedLine(graphics, left, 3 + (leftImage.getWidth() >> 1), screenHeight - (3 + TextLayout.getLineHeight()), 1);
        }
      } else {
        fontRenderer.drawAlignedLine(graphics, left, 3, screenHeight - (3 + TextLayout.getLineHeight()), 0);
      }
    }
    if(right != null) {
      if(!right.equals(bottomText)) {
        bottomText = right;
        bottomWidth = fontRenderer.measureLine(right);
      }
      if(rightImage != null) {
        if(rightImage.getWidth() < bottomWidth) {
          drawImage(graphics, rightImage, screenWidth - 3 - (bottomWidth >> 1) - (rightImage.getWidth() >> 1), screenHeight - rightImage.getHeight(), 0);
          fontRenderer.drawAlignedLine(graphics, right, screenWidth - 3, screenHeight - (3 + TextLayout.getLineHeight()), 2);
          return;
        }
        drawImage(graphics, rightImage, screenWidth - 3 - rightImage.getWidth(), screenHeight - rightImage.getHeight(), 0);
        fontRenderer.drawAlignedLine(graphics, right, screenWidth - 3 - (rightImage.getWidth() >> 1), screenHeight - (3 + TextLayout.getLineHeight()), 1);
        return;
      }
      fontRenderer.drawAlignedLine(graphics, right, screenWidth - 3, screenHeight - (3 + TextLayout.getLineHeight()), 2);
    }
  }

  /**
   * The border color fills the whole rectangle and the fill color its inside, 1 pixel in; the
   * shadow sits 2 pixels down and to the right.
   */
  private static void drawBox(Graphics graphics, int borderColor, int fillColor, int x, int y, int width, int height, boolean shadow) {
    if(shadow) {
      graphics.setColor(7240587);
      graphics.fillRect(x + 2, y + 2, width, height);
    }
    graphics.setColor(borderColor);
    graphics.fillRect(x, y, width, height);
    graphics.setColor(fillColor);
    graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
  }

  /**
   * Same layering as drawBox, with 5-pixel rounded corners.
   */
  private static void drawRoundBox(Graphics graphics, int borderColor, int fillColor, int x, int y, int width, int height, boolean shadow) {
    if(shadow) {
      graphics.setColor(7240587);
      graphics.fillRoundRect(x + 2, y + 2, width, height, 5, 5);
    }
    graphics.setColor(borderColor);
    graphics.fillRoundRect(x, y, width, height, 5, 5);
    graphics.setColor(fillColor);
    graphics.fillRoundRect(x + 1, y + 1, width - 2, height - 2, 5, 5);
  }

  // 4 — диалог раскрывается, 5 — сворачивается
  private static int getDialogMode() {
    if(dialogOpening) {
      return 4;
    }
    return 5;
  }

  /**
   * Opens a dialog of the given type. Its full height is the text wrapped at 156 pixels plus half
   * a line (type 0), or plus two lines to leave room for the soft keys (types 1 and 2). The prompt
   * strings must already be loaded, as setScreen does for resetPrompt and exitPrompt.
   */
  public static void showDialog(int type) {
    dialogType = type;
    switch(type) {
      case 0:
        dialogText = dialogOkText;
        dialogHeight = fontRenderer.measureWrapped(dialogText, 156, 0) + (TextLayout.getLineHeight() >> 1);
        break;
      case 1:
        dialogText = resetPrompt;
        dialogHeight = fontRenderer.measureWrapped(dialogText, 156, 0) + (TextLayout.getLineHeight() << 1);
        break;
      case 2:
        dialogText = exitPrompt;
        dialogHeight = fontRenderer.measureWrapped(dialogText, 156, 0) + (TextLayout.getLineHeight() << 1);
        break;
      default:
        break;
    }
    dialogVisible = true;
    dialogOpening = true;
  }

  /**
   * Only switches to the shrink animation. dialogVisible stays true until drawDialog has shrunk
   * the dialog, so callers keep sending input to it until then.
   */
  private static void closeDialog() {
    dialogOpening = false;
  }

  private static boolean isDialogVisible() {
    return dialogVisible;
  }

  /**
   * Animates and draws the dialog centred in its area. Opening adds 6 pixels per frame while the
   * height is at most the full height, so a full height of 60 ends at 66. Closing removes 8 per
   * frame and hides the dialog once it is at or below 2, which from 66 takes 8 frames. Text and
   * soft keys are clipped to the current height and only appear above 4 pixels.
   */
  private void drawDialog(Graphics graphics, int borderColor, int fillColor, int x, int y, int width, int height, boolean shadow, int mode, String left,
      String right) {
    if(mode == 4 && dialogAnimHeight <= height) {
      dialogAnimHeight += 6;
      dialogVisible = true;
    } else if(mode == 5) {
      dialogAnimHeight -= 8;
      if(dialogAnimHeight <= 2) {
        dialogVisible = false;
        dialogText = null;
        dialogType = -1;
        return;
      }
    }
    drawRoundBox(graphics, borderColor, fillColor, x, y + (height >> 1) - (dialogAnimHeight >> 1), width, dialogAnimHeight, shadow);
    if(dialogAnimHeight > 4) {
      graphics.setClip(x, y + height / 2 - dialogAnimHeight / 2, width, dialogAnimHeight);
      fontRenderer.drawWrapped(graphics, dialogText, x + (width >> 1), y + (height >> 1) - (dialogAnimHeight >> 1) + (TextLayout.getLineHeight() >> 1), 1, width - 4, 0);
      if(left != null) {
        fontRenderer.drawAlignedLine(graphics, left, x + 5, y + (height >> 1) + (dialogAnimHeight >> 1) - TextLayout.getLineAdvance(), 0);
      }
      if(right != null) {
        fontRenderer.drawAlignedLine(graphics, right, x + width - 5, y + (height >> 1) + (dialogAnimHeight >> 1) - TextLayout.getLineAdvance(), 2);
      }
    }
    graphics.setClip(0, 0, screenWidth, screenWidth);
  }

  /**
   * Creates the eleven sets once. The first byte of each file is its level count, names come from
   * texts 30 to 39 (set 10 uses text 29), and saved progress is read. checkUnlocks then opens
   * every set whose condition is met, without showing popups.
   */
  private void loadPuzzles() {
    if(puzzleSets == null) {
      puzzleSets = new PuzzleSet[11];
      int textId = 30;
      for(int i = 0; i < 11; i++) {
        byte levelCount = 0;
        try {
          InputStream stream = GameScreen.class.getResourceAsStream("/puzzles/" + i + ".bin");
          byte[] header = new byte[1];
          stream.read(header);
          stream.close();
          levelCount = header[0];
        } catch(IOException ex) {
          ex.printStackTrace();
        }
        String name;
        if(i == 10) {
          name = getText(29);
        } else {
          name = getText(textId);
        }
        int[] levels = new int[levelCount];
        puzzleSets[i] = new PuzzleSet(i, name, levelCount, levels);
        textId++;
        loadProgress(i);
      }
    }
    checkUnlocks(false);
    needsReload = false;
  }

  /**
   * Renames the sets after a language change, using the same text ids as loadPuzzles.
   */
  private void refreshPuzzleNames() {
    if(puzzleSets == null) {
      return;
    }
    int textId = 30;
    for(int i = 0; i < 11; i++) {
      String name;
      if(i == 10) {
        name = getText(29);
      } else {
        name = getText(textId);
      }
      puzzleSets[i].name = name;
      textId++;
    }
  }

  /**
   * Applies the unlock rules in order. With showPopup it stops at the first newly opened set and
   * returns its popup type (2 for the chain, 3 for set 9, 4 for set 8, 1 or 5 for completion
   * notes), or -1. Without showPopup every rule runs in one pass.
   */
  private static int checkUnlocks(boolean showPopup) {
    unlockedSet = -1;
    // While sets 8 or 9 are played, the only possible outcome is popup 5, once both are complete.
    if(showPopup && (puzzleIndex == 9 || puzzleIndex == 8)) {
      firstClear = false;
      if(solvedPercent(8) == 100 && solvedPercent(9) == 100) {
        return 5;
      }
      return -1;
    }
    // Completing all of sets 0 to 7 opens set 9, and completing set 10 opens set 8.
    if(totalPercent() == 100 && puzzleSets[9].locked) {
      firstClear = false;
      puzzleSets[9].unlock();
      if(showPopup) {
        unlockedSet = 9;
        return 3;
      }
    }
    if(solvedPercent(10) == 100 && puzzleSets[8].locked) {
      firstClear = false;
      puzzleSets[8].unlock();
      if(showPopup) {
        unlockedSet = 8;
        return 4;
      }
    }
    if(showPopup && firstClear) {
      firstClear = false;
      return 1;
    }
    // Sets 10, 0 and 1 are always open.
    puzzleSets[10].unlock();
    puzzleSets[0].unlock();
    puzzleSets[1].unlock();
    // Each later set needs more than 60 percent of the one before, and set 2 needs both 0 and 1;
    // 13 of 20 levels is 65 percent.
    if(solvedPercent(0) > 60 && solvedPercent(1) > 60 && puzzleSets[2].locked) {
      puzzleSets[2].unlock();
      if(showPopup) {
        unlockedSet = 2;
        return 2;
      }
    }
    if(solvedPercent(2) > 60 && puzzleSets[3].locked) {
      puzzleSets[3].unlock();
      if(showPopup) {
        unlockedSet = 3;
        return 2;
      }
    }
    if(solvedPercent(3) > 60 && puzzleSets[4].locked) {
      puzzleSets[4].unlock();
      if(showPopup) {
        unlockedSet = 4;
        return 2;
      }
    }
    if(solvedPercent(4) > 60 && puzzleSets[5].locked) {
      puzzleSets[5].unlock();
      if(showPopup) {
        unlockedSet = 5;
        return 2;
      }
    }
    if(solvedPercent(5) > 60 && puzzleSets[6].locked) {
      puzzleSets[6].unlock();
      if(showPopup) {
        unlockedSet = 6;
        return 2;
      }
    }
    if(solvedPercent(6) > 60 && puzzleSets[7].locked) {
      puzzleSets[7].unlock();
      if(showPopup) {
        unlockedSet = 7;
        return 2;
      }
    }
    return -1;
  }

  /**
   * Returns the index after puzzleIndex. If that set is locked, popup 6 takes over the current
   * popup.
   */
  private static int nextPuzzleSet() {
    int next = puzzleIndex;
    next++;
    if(puzzleSets[next].locked) {
      popupType = 6;
      releaseMenu();
      hintBubble.setSequence(4);
      return next;
    }
    return next;
  }

  /**
   * Integer percentage rounded down, so 7 of 20 solved gives 35.
   */
  private static int solvedPercent(int setIndex) {
    return puzzleSets[setIndex].solvedCount * 100 / puzzleSets[setIndex].levelCount;
  }

  /**
   * Percentage over sets 0 to 7 combined, with any progress shown as at least 1: 1 of 160 would
   * round to 0 and returns 1.
   */
  private static int totalPercent() {
    int total = 0;
    int solved = 0;
    for(int i = 0; i <= 7; i++) {
      total += puzzleSets[i].getTotal();
      solved += puzzleSets[i].getSolved();
    }
    if(solved > 0 && solved * 100 / total == 0) {
      return 1;
    }
    return solved * 100 / total;
  }

  private static String formatPercent(int percent) {
    return "(" + percent + "%)";
  }

  private static String formatCount(int solved, int total) {
    return "(" + solved + "/" + total + ")";
  }

  // Уровни в файле разделены символом '#', на каждый уровень 7 фигур по 3 байта
  private static CellGrid loadPuzzle(int setIndex, int level, boolean playable) {
    CellGrid grid = null;
    int marks = 0;
    int found = 0;
    try {
      InputStream stream = GameScreen.class.getResourceAsStream("/puzzles/" + setIndex + ".bin");
      byte[] skip = new byte[21];
      // Scans one byte at a time for '#' (35). After each marker before the wanted one, that
      // level's 21 bytes are skipped, so the next byte read is the next marker. Level n starts
      // after the n-th marker, so numbering is 1-based.
      while(found == 0) {
        if(stream.read() == 35) {
          marks++;
        }
        if(marks != 0 && marks != level) {
          stream.read(skip);
          continue;
        }
        if(marks == level) {
          found = 1;
        }
      }
      // Seven pieces of three bytes each. Each triple is stored rotated: the first byte goes to
      // shape[2] and the next two to shape[0] and shape[1], all taken as absolute values.
      grid = new CellGrid(level, playable, 1);
      for(int i = 0; i < 7; i++) {
        byte[] data = new byte[3];
        stream.read(data);
        int[] shape;
        (shape = new int[3])[2] = Geometry.abs(data[0]);
        shape[0] = Geometry.abs(data[1]);
        shape[1] = Geometry.abs(data[2]);
        grid.setCellGeometry(i, shape);
      }
    } catch(IOException ex) {
      ex.printStackTrace();
    }
    // prepare() and loadShape() must follow the shape data.
    grid.reloadImages();
    for(int i = 0; i < grid.cells.length; i++) {
      grid.cells[i].loadShape();
    }
    // Side effect: levelIndex is reset to -1 after every load.
    levelIndex = -1;
    return grid;
  }

  /**
   * Draws all visible cells. For a playable grid, the hovered or carried piece is drawn last so it
   * sits on top, the hovered one shifted by the wobble; a hidden carried piece isn't drawn at all.
   * The cursor animation is painted after, offset by 20 or 25 pixels to centre it.
   */
  private static void drawBoard(Graphics graphics, CellGrid grid) {
    int x = 0;
    int y = 0;
    for(int i = 0; i < 7; i++) {
      if(!grid.cells[i].hidden && (!grid.playable || i != selectedPiece && i != dragPiece)) {
        x = grid.cells[i].x;
        y = grid.cells[i].y;
        drawImage(graphics, grid.getImage(i), x, y, 0);
      }
    }
    if(grid.playable && dragPiece != -1 && grid.cells[dragPiece].hidden) {
      return;
    }
    if(grid.playable && selectedPiece != -1) {
      x = grid.cells[selectedPiece].x + wobble[0];
      y = grid.cells[selectedPiece].y + wobble[1];
    } else if(grid.playable && dragPiece != -1) {
      x = grid.cells[dragPiece].x;
      y = grid.cells[dragPiece].y;
    }
    if(grid.playable && (selectedPiece != -1 || dragPiece != -1)) {
      int index;
      if(selectedPiece != -1) {
        index = selectedPiece;
      } else {
        index = dragPiece;
      }
      drawImage(graphics, grid.getImage(index), x, y, 0);
    }
    if(cursorBubble != null) {
      if(cursorBubble.currentSequence == 0) {
        cursorBubble.paint(graphics, cursorPos[0] - 20, cursorPos[1] - 20);
        return;
      }
      if(cursorBubble.currentSequence == 1) {
        cursorBubble.paint(graphics, cursorPos[0] - 25, cursorPos[1] - 25);
      }
    }
  }

  // Чётные кадры — обычная фигура, нечётные — вторая сторона; варианты 2..7 повёрнуты
  public static Image getPieceImage(int piece, int variant, int set) {
    Image image = null;
    // Transforms follow the MIDP Sprite values: 5 rotates 90 degrees, 3 rotates 180 and 6 rotates
    // 270. Variants 2 and 3 use 5, variants 4 and 5 use 3, and variants 6 and 7 use 6.
    switch(variant) {
      case 0:
        if(set == 0) {
          image = piecesA[piece * 2];
          break;
        }
        if(set == 1) {
          image = piecesB[piece * 2];
          break;
        }
        if(set == 2) {
          image = piecesC[piece * 2];
        }
        break;
      case 1:
        if(set == 0) {
          image = piecesA[piece * 2 + 1];
          break;
        }
        if(set == 1) {
          image = piecesB[piece * 2 + 1];
          break;
        }
        if(set == 2) {
          image = piecesC[piece * 2 + 1];
        }
        break;
      case 2:
        if(set == 0) {
          image = transformImage(piecesA[piece * 2], 5);
          break;
        }
        if(set == 1) {
          image = transformImage(piecesB[piece * 2], 5);
          break;
        }
        if(set == 2) {
          image = transformImage(piecesC[piece * 2], 5);
        }
        break;
      case 3:
        if(set == 0) {
          image = transformImage(piecesA[piece * 2 + 1], 5);
          break;
        }
        if(set == 1) {
          image = transformImage(piecesB[piece * 2 + 1], 5);
          break;
        }
        if(set == 2) {
          image = transformImage(piecesC[piece * 2 + 1], 5);
        }
        break;
      case 4:
        if(set == 0) {
          image = transformImage(piecesA[piece * 2], 3);
          break;
        }
        if(set == 1) {
          image = transformImage(piecesB[piece * 2], 3);
          break;
        }
        if(set == 2) {
          image = transformImage(piecesC[piece * 2], 3);
        }
        break;
      case 5:
        if(set == 0) {
          image = transformImage(piecesA[piece * 2 + 1], 3);
          break;
        }
        if(set == 1) {
          image = transformImage(piecesB[piece * 2 + 1], 3);
          break;
        }
        if(set == 2) {
          image = transformImage(piecesC[piece * 2 + 1], 3);
        }
        break;
      case 6:
        if(set == 0) {
          image = transformImage(piecesA[piece * 2], 6);
          break;
        }
        if(set == 1) {
          image = transformImage(piecesB[piece * 2], 6);
          break;
        }
        if(set == 2) {
          image = transformImage(piecesC[piece * 2], 6);
        }
        break;
      case 7:
        if(set == 0) {
          image = transformImage(piecesA[piece * 2 + 1], 6);
          break;
        }
        if(set == 1) {
          image = transformImage(piecesB[piece * 2 + 1], 6);
          break;
        }
        if(set == 2) {
          image = transformImage(piecesC[piece * 2 + 1], 6);
        }
        break;
      default:
        break;
    }
    // Piece 5 is also mirrored (transform 2) at 180 and 270 degrees.
    if(piece == 5 && (variant == 4 || variant == 5 || variant == 6 || variant == 7)) {
      image = transformImage(image, 2);
    }
    return image;
  }

  /**
   * Creates a new image on every call, so rotated variants are rebuilt each time they are
   * requested.
   */
  private static Image transformImage(Image image, int transform) {
    return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), transform);
  }

  /**
   * Keeps a three-byte record in Tangram_Config: language index, optionOn, vibrateOn. Saving
   * overwrites the first record or adds one. Loading reads the first record; if that throws, the
   * store is closed and the current in-memory values are saved instead. Returns true on success.
   */
  private static boolean saveOrLoadConfig(boolean save) {
    RecordStore store = null;
    RecordEnumeration enumeration = null;
    try {
      byte[] data = new byte[3];
      enumeration = (store = RecordStore.openRecordStore("Tangram_Config", true))
          .enumerateRecords(null, null, false);
      if(save) {
        data[0] = (byte)languageIndex;
        data[1] = (byte)(optionOn ? 1 : 0);
        data[2] = (byte)(vibrateOn ? 1 : 0);
        if(enumeration.hasNextElement()) {
          store.setRecord(enumeration.nextRecordId(), data, 0, data.length);
          return true;
        }
        store.addRecord(data, 0, data.length);
        return true;
      }
      try {
        byte[] record;
        // A stored language index of -1 reads back as -1, which makes the splash offer the
        // language list again.
        languageIndex = (record = store.getRecord(enumeration.nextRecordId()))[0];
        optionOn = record[1] != 0;
        vibrateOn = record[2] != 0;
        return true;
      } catch(Exception ex) {
        // Запись повреждена или отсутствует — пересоздаём её
        enumeration.reset();
        if(enumeration != null) {
          enumeration.destroy();
          enumeration = null;
        }
        if(store != null) {
          try {
            store.closeRecordStore();
          } catch(RecordStoreException ignored) {
          }
          store = null;
        }
        saveOrLoadConfig(true);
      }
    } catch(RecordStoreException ex) {
      return false;
    } finally {
      if(enumeration != null) {
        enumeration.destroy();
      }
      if(store != null) {
        try {
          store.closeRecordStore();
        } catch(RecordStoreException ignored) {
        }
      }
      System.gc();
    }
    return false;
  }

  // Прогресс набора: каждый уровень — один бит, старший бит байта первым
  private static void loadProgress(int setIndex) {
    // Reads record setIndex + 1 of Tangram_Gameplay. Level 1 is bit 7 of byte 0, level 8 bit 0,
    // and level 9 bit 7 of byte 1.
    boolean missing = false;
    try {
      RecordStore store;
      RecordEnumeration enumeration = (store = RecordStore.openRecordStore("Tangram_Gameplay", false))
          .enumerateRecords(null, null, false);
      byte[] record = store.getRecord(setIndex + 1);
      int bit = 7;
      int position = 0;
      for(int level = 1; level <= puzzleSets[setIndex].levelCount; level++) {
        if((record[position] & 1 << bit) > 0) {
          puzzleSets[setIndex].restoreSolved(level);
        }
        if(--bit < 0) {
          position++;
          bit = 7;
        }
      }
      if(enumeration != null) {
        enumeration.destroy();
      }
      if(store != null) {
        try {
          store.closeRecordStore();
        } catch(RecordStoreException ignored) {
        }
      }
    } catch(RecordStoreException ex) {
      missing = true;
    }
    // If the store can't be opened, any records are deleted and it is filled with one zeroed
    // 16-byte record per set, room for 128 levels each. Record ids then match set index + 1, and
    // this set's progress stays empty.
    if(missing) {
      try {
        RecordStore store;
        RecordEnumeration enumeration;
        (enumeration = (store = RecordStore.openRecordStore("Tangram_Gameplay", true))
            .enumerateRecords(null, null, false)).reset();
        for(int id = store.getNumRecords(); id > 0; id--) {
          store.deleteRecord(id);
        }
        for(int i = 0; i < puzzleSets.length; i++) {
          byte[] empty = new byte[16];
          store.addRecord(empty, 0, empty.length);
        }
        if(enumeration != null) {
          enumeration.destroy();
        }
        if(store != null) {
          try {
            store.closeRecordStore();
            return;
          } catch(RecordStoreException ignored) {
          }
        }
        return;
      } catch(RecordStoreException ex) {
        return;
      }
    }
  }

  /**
   * Overwrites each set's record with 16 zero bytes, opening the store once per set; a failure for
   * one set is ignored and the rest continue.
   */
  private static void resetProgress() {
    for(int i = 0; i < puzzleSets.length; i++) {
      try {
        RecordStore store;
        RecordEnumeration enumeration;
        (enumeration = (store = RecordStore.openRecordStore("Tangram_Gameplay", true))
            .enumerateRecords(null, null, false)).reset();
        byte[] empty = new byte[16];
        store.setRecord(i + 1, empty, 0, empty.length);
        if(enumeration != null) {
          enumeration.destroy();
        }
        if(store != null) {
          try {
            store.closeRecordStore();
          } catch(RecordStoreException ignored) {
          }
        }
      } catch(RecordStoreException ignored) {
      }
    }
  }

  /**
   * Sets the bit for level in record setIndex + 1 and writes the record back; level 10 sets mask
   * 0x40 in byte 1.
   */
  private static void saveSolved(int setIndex, int level) {
    try {
      RecordStore store;
      RecordEnumeration enumeration;
      (enumeration = (store = RecordStore.openRecordStore("Tangram_Gameplay", true))
          .enumerateRecords(null, null, false)).reset();
      byte[] record = store.getRecord(setIndex + 1);
      int bit = 7;
      int position = 0;
      for(int i = 1; i <= level; i++) {
        if(level == i) {
          record[position] |= (byte)(1 << bit);
        }
        if(--bit < 0) {
          position++;
          bit = 7;
        }
      }
      store.setRecord(setIndex + 1, record, 0, record.length);
      if(enumeration != null) {
        enumeration.destroy();
      }
      if(store == null) {
        return;
      }
      try {
        store.closeRecordStore();
      } catch(RecordStoreException ex) {
        return;
      }
    } catch(RecordStoreException ignored) {
    }
  }

  /**
   * A frameFlag other than -1 draws the frame image, and a lineColor of -1 stops there. The board
   * image is drawn next; if that throws, as drawRegion does for a null image, a grid of lines
   * every step pixels is drawn inside an inset border. x and y are only used by that grid.
   */
  private static void drawTrack(Graphics graphics, int lineColor, int frameFlag, int x, int y, int step, int width, int height) {
    if(frameFlag != -1) {
      drawImage(graphics, frameImage, BoardOrigin.origin[0] + 1, BoardOrigin.origin[1] + 1, 0);
    }
    if(lineColor == -1) {
      return;
    }
    try {
      drawImage(graphics, boardImage, BoardOrigin.origin[0], BoardOrigin.origin[1], 0);
      return;
    } catch(Exception ex) {
      // Без картинки поля рисуем сетку линиями
      graphics.setColor(lineColor);
      for(int offset = 0; offset <= width; offset += step) {
        graphics.drawLine(x + offset, y, x + offset, y + height);
      }
      for(int offset = 0; offset <= height; offset += step) {
        graphics.drawLine(x, y + offset, x + width, y + offset);
      }
      if(step > 1) {
        graphics.drawRect(x + (step >> 1), y + (step >> 1), width - (step >> 1 << 1), height - (step >> 1 << 1));
      }
      return;
    }
  }

  /**
   * Moves the cursor by 1 pixel (3 with optionOn), or by 5 (8) after a long press, which this move
   * consumes. If the new position leaves the margin checked by inBounds, the move is undone by
   * moving the same step the other way.
   */
  private void startMove(int direction, boolean invertVertical, boolean invertHorizontal) {
    pointerMoved = true;
    selectedPiece = -1;
    int step = optionOn ? 3 : 1;
    if(longPressed) {
      step = optionOn ? 8 : 5;
      longPressed = false;
    }
    moveCursor(direction, step, invertVertical, invertHorizontal);
    if(!inBounds(cursorPos, cursorImage.getWidth() >> 8, cursorImage.getHeight() >> 1)) {
      moveCursor(direction, step, !invertVertical, !invertHorizontal);
    }
  }

  /**
   * Directions are 0 up, 1 down, 2 left and 3 right, and each invert flag reverses its axis. Left
   * without invert breaks out to the shared x -= step line below.
   */
  private static void moveCursor(int direction, int step, boolean invertVertical, boolean invertHorizontal) {
    switch(direction) {
      case 0:
        if(!invertVertical) {
          cursorPos[1] -= step;
          return;
        }
        cursorPos[1] += step;
        return;
      case 1:
        if(!invertVertical) {
          cursorPos[1] += step;
          return;
        }
        cursorPos[1] -= step;
        return;
      case 2:
        if(!invertHorizontal) {
          break;
        }
        cursorPos[0] += step;
        return;
      case 3:
        if(!invertHorizontal) {
          cursorPos[0] += step;
          return;
        }
        break;
      default:
        return;
    }
    cursorPos[0] -= step;
  }

  /**
   * Clears the four corner snap slots. Their distance is set to screenHeight, which counts as too
   * far to snap.
   */
  private static void resetDrag() {
    anchorIndex = 0;
    anchorPieces = new int[4];
    anchorOffsets = new int[4][2];
    anchorDistances = new int[4];
    for(int i = 0; i < 4; i++) {
      anchorPieces[i] = -1;
      anchorOffsets[i][0] = -1;
      anchorOffsets[i][1] = -1;
      anchorDistances[i] = screenHeight;
    }
  }

  /**
   * Hovers the first tray piece, by lowest index, whose triangles contain the cursor.
   */
  private void findTouchedPiece() {
    for(int i = 0; i < activeBoard.cells.length && selectedPiece == -1; i++) {
      if(containsPoint(activeBoard.cells[i], cursorPos)) {
        selectedPiece = i;
      }
    }
    if(selectedPiece != -1) {
      cursorMode = 2;
      return;
    }
    cursorMode = 0;
  }

  /**
   * Samples one corner per slot, four calls in all.
   */
  private void sampleAnchors() {
    for(int i = 0; i < anchorOffsets.length; i++) {
      sampleAnchor();
    }
  }

  /**
   * Round-robin: each call matches one corner of the carried piece, in screen space, to the
   * nearest target point. The slot index wraps after the piece's last corner.
   */
  private void sampleAnchor() {
    int[] corner = {activeBoard.cells[dragPiece].corners()[anchorIndex][0], activeBoard.cells[dragPiece].corners()[anchorIndex][1]};
    corner[0] += activeBoard.cells[dragPiece].x;
    corner[1] += activeBoard.cells[dragPiece].y;
    anchorOffsets[anchorIndex] = nearestPoint(corner, anchorIndex);
    anchorIndex++;
    if(anchorIndex >= activeBoard.cells[dragPiece].corners().length) {
      anchorIndex = 0;
    }
  }

  /**
   * True when every outline point of the carried piece, moved by -shift, lies on some target cell
   * and on no other movable piece, and the carried piece in its current place overlaps no other
   * piece that isn't dirty.
   */
  private boolean canShift(int[] shift) {
    boolean fits = true;
    int[][] outline = activeBoard.cells[dragPiece].collisionPoints;
    for(int i = 0; i < outline.length && fits; i++) {
      boolean onTarget = false;
      boolean onOther = false;
      int[] point = {outline[i][0], outline[i][1]};
      point[0] += activeBoard.cells[dragPiece].x - shift[0];
      point[1] += activeBoard.cells[dragPiece].y - shift[1];
      for(int j = 0; j < board.cells.length; j++) {
        onTarget |= containsPoint(board.cells[j], point);
        if(j != dragPiece) {
          onOther |= containsPoint(activeBoard.cells[j], point);
        }
      }
      fits = fits & onTarget & !onOther;
    }
    boolean overlap = false;
    for(int i = 0; i < activeBoard.cells.length && !overlap; i++) {
      if(i != dragPiece && !activeBoard.cells[i].placed) {
        overlap |= overlaps(activeBoard.cells[dragPiece], activeBoard.cells[i]);
      }
    }
    return fits & !overlap;
  }

  /**
   * Tests the point against each triangular part, numbered from 1 to partCount, in piece-local
   * coordinates.
   */
  private static boolean containsPoint(Piece piece, int[] point) {
    int[] local = {point[0] - piece.x, point[1] - piece.y};
    boolean inside = false;
    for(int i = 1; i <= piece.partCount; i++) {
      int[][] part;
      if(Geometry.pointInTriangle((part = piece.getPart(i))[0], part[1], part[2], local) != 0) {
        inside = true;
      }
    }
    return inside;
  }

  /**
   * Stops at the first overlapping pair of parts.
   */
  private static boolean overlaps(Piece first, Piece second) {
    boolean hit = false;
    for(int i = 1; i <= first.partCount && !hit; i++) {
      int[][] part = first.getPart(i);
      for(int j = 1; j <= second.partCount && !hit; j++) {
        int[][] otherPart = second.getPart(j);
        hit |= Geometry.partsOverlap(part, first.getPosition(), otherPart, second.getPosition());
      }
    }
    return hit;
  }

  /**
   * Placement goes in order. All corners inside the 158-pixel board plus a snap onto the target
   * scores a success. Otherwise a drop inside the board that touches no other piece ends the
   * carry, with a penalty only if it overlaps the target without snapping. Anything else (off the
   * board, or colliding) costs a penalty and the piece stays carried. The drop animation started
   * by setSequence(1) lets the piece go when it ends.
   */
  private boolean tryPlacePiece() {
    pendingMove = false;
    if(dragPiece == -1) {
      return false;
    }
    boolean inside = true;
    int[][] corners = activeBoard.cells[dragPiece].corners();
    for(int i = 0; i < corners.length; i++) {
      inside &= Geometry.insideRect(new int[]{corners[i][0] + activeBoard.cells[dragPiece].getPosition()[0], corners[i][1] + activeBoard.cells[dragPiece].getPosition()[1]},
          BoardOrigin.origin[0], BoardOrigin.origin[1], 158, 158);
    }
    if(inside && snapToTarget()) {
      cursorBubble.setSequence(1);
      int bonus = scoreAttempt(true);
      // Variant effects of a good placement: mode 2 shows the silhouette again, mode 3 refills the
      // per-piece time, and mode 5 grows the balls when a bonus was earned.
      if(subMode == 2) {
        updateBlink(true);
      } else if(subMode == 3) {
        timeLeft = maxTime;
      } else if(subMode == 5 && bonus > 0) {
        Ball.grow();
      }
      if(!activeBoard.solved) {
        hintBubble.setSequence(2);
      }
      sfx.play((byte)4, false);
      vibrate(250);
      return true;
    }
    if(!collidesWithOthers() && inside) {
      cursorBubble.setSequence(1);
      if(outsideTarget()) {
        hintBubble.setSequence(0);
      } else {
        scoreAttempt(false);
        sfx.play((byte)5, false);
        vibrate(750);
        hintBubble.setSequence(0);
        hintBubble.setFrame(2);
      }
      if(subMode == 5) {
        Ball.shrink();
      }
      return true;
    }
    if(subMode == 5) {
      Ball.shrink();
    }
    scoreAttempt(false);
    hintBubble.setSequence(5);
    sfx.play((byte)5, false);
    vibrate(750);
    pendingMove = false;
    return false;
  }

  /**
   * Lifts the hovered piece: it leaves the tray (active false), the snap slots are cleared, and it
   * is centred on the cursor by its pivot.
   */
  private void pickPiece() {
    cursorMode = 1;
    dragPiece = selectedPiece;
    selectedPiece = -1;
    activeBoard.liftCell(dragPiece);
    activeBoard.cells[dragPiece].active = false;
    resetDrag();
    snapPieceToCursor();
  }

  private void rotatePiece() {
    activeBoard.turnCell(dragPiece);
    snapPieceToCursor();
  }

  /**
   * Places the carried piece so that its pivot sits exactly at the cursor.
   */
  private static void snapPieceToCursor() {
    activeBoard.cells[dragPiece].x = cursorPos[0] - activeBoard.cells[dragPiece].pivot[0];
    activeBoard.cells[dragPiece].y = cursorPos[1] - activeBoard.cells[dragPiece].pivot[1];
  }

  /**
   * Checks the carried piece against every other movable piece, placed or not.
   */
  private boolean collidesWithOthers() {
    boolean hit = false;
    for(int i = 0; i < activeBoard.cells.length && !hit; i++) {
      if(i != dragPiece) {
        hit |= overlaps(activeBoard.cells[dragPiece], activeBoard.cells[i]);
      }
    }
    return hit;
  }

  /**
   * True when the carried piece overlaps none of the target cells.
   */
  private boolean outsideTarget() {
    boolean clear = true;
    for(int i = 0; i < board.cells.length && clear; i++) {
      clear &= !overlaps(activeBoard.cells[dragPiece], board.cells[i]);
    }
    return clear;
  }

  // Пытается сдвинуть фигуру так, чтобы все её углы совпали с точками силуэта
  private boolean snapToTarget() {
    // For each corner with a sampled anchor closer than the sum of SnapRange.limits, computes the
    // shift that puts that corner on its anchor, then counts how many shifted corners land exactly
    // on target points. A corner at (50, 60) with its anchor at (52, 61) gives shift (-2, -1),
    // which moves the piece 2 right and 1 down.
    int[][] corners = activeBoard.cells[dragPiece].corners();
    int[] position = activeBoard.cells[dragPiece].getPosition();
    int count = corners.length;
    // Stops as soon as the piece is locked (dirty).
    for(int i = 0; i < count && !activeBoard.cells[dragPiece].placed; i++) {
      int matched = 0;
      int[] shift = new int[2];
      if(anchorPieces[i] != -1 && anchorDistances[i] < SnapRange.limits[0] + SnapRange.limits[1]) {
        matched = 0;
        shift[0] = position[0] + corners[i][0] - (board.cells[anchorPieces[i]].x + anchorOffsets[i][0]);
        shift[1] = position[1] + corners[i][1] - (board.cells[anchorPieces[i]].y + anchorOffsets[i][1]);
        int[][] moved = new int[count][2];
        int[][] hits = new int[count][2];
        for(int j = 0; j < count; j++) {
          moved[j][0] = corners[j][0] + activeBoard.cells[dragPiece].x - shift[0];
          moved[j][1] = corners[j][1] + activeBoard.cells[dragPiece].y - shift[1];
        }
        for(int j = 0; j < board.cells.length && matched < corners.length; j++) {
          for(int k = 0; k < board.cells[j].shapeCells.length; k++) {
            int[] point = {board.cells[j].shapeCells[k][0], board.cells[j].shapeCells[k][1]};
            point[0] += board.cells[j].x;
            point[1] += board.cells[j].y;
            for(int n = 0; n < count; n++) {
              if(moved[n][0] == point[0] && moved[n][1] == point[1] && moved[n][0] != hits[n][0]
                  && moved[n][1] != hits[n][1]) {
                hits[n] = moved[n];
                matched++;
              }
            }
          }
        }
      }
      // When every corner matches, the shift must also pass canShift; if it doesn't, all anchors
      // are dropped and the attempt fails. On success the cursor moves with the piece so it stays
      // on the pivot.
      if(matched >= count) {
        if(!canShift(shift)) {
          resetDrag();
          return false;
        }
        activeBoard.cells[dragPiece].x = activeBoard.cells[dragPiece].x - shift[0];
        activeBoard.cells[dragPiece].y = activeBoard.cells[dragPiece].y - shift[1];
        activeBoard.placeCell(dragPiece);
        activeBoard.checkSolved();
        cursorPos[0] -= shift[0];
        cursorPos[1] -= shift[1];
      }
    }
    return activeBoard.cells[dragPiece].placed;
  }

  /**
   * Measures the Manhattan distance to every target point and stores the best target index and
   * distance in the slot, stopping at an exact hit. It returns the point in that cell's local
   * coordinates. If no point is closer than screenHeight, the slot keeps its old values and (0, 0)
   * is returned.
   */
  private static int[] nearestPoint(int[] target, int slot) {
    int best = screenHeight;
    int[] result = {0, 0};
    for(int i = 0; i < board.cells.length; i++) {
      for(int j = 0; j < board.cells[i].shapeCells.length; j++) {
        int[] point = {board.cells[i].shapeCells[j][0], board.cells[i].shapeCells[j][1]};
        point[0] += board.cells[i].x;
        point[1] += board.cells[i].y;
        int distance;
        if((distance = Geometry.abs(point[0] - target[0]) + Geometry.abs(point[1] - target[1])) < best) {
          best = distance;
          result[0] = board.cells[i].shapeCells[j][0];
          result[1] = board.cells[i].shapeCells[j][1];
          anchorPieces[slot] = i;
          anchorDistances[slot] = best;
          if(distance == 0) {
            return result;
          }
        }
      }
    }
    return result;
  }

  /**
   * Steps the wobble once per frame round a diamond: (-2,0), (-1,1), (0,2), (1,1), (2,0), (1,-1),
   * (0,-2), (-1,-1). It is zeroed when nothing is hovered.
   */
  private static void animateDragHint() {
    if(selectedPiece != -1) {
      if(wobble[0] == 0 && wobble[1] == 0) {
        wobble[0] = -2;
        wobble[1] = 0;
        wobbleRight = true;
        wobbleDown = true;
      }
      if(wobble[0] == 2) {
        wobbleRight = false;
      } else if(wobble[0] == -2) {
        wobbleRight = true;
      }
      if(wobble[1] == 2) {
        wobbleDown = false;
      } else if(wobble[1] == -2) {
        wobbleDown = true;
      }
      if(wobbleRight) {
        wobble[0]++;
      } else {
        wobble[0]--;
      }
      if(wobbleDown) {
        wobble[1]++;
        return;
      }
      wobble[1]--;
      return;
    }
    wobble[0] = 0;
    wobble[1] = 0;
  }

  /**
   * Every mode starts the clock at 3:00, and mode 1 also refills the per-piece time. The loop
   * carries seconds above 59 into minutes, and timerStart -1 restarts the tick interval.
   */
  private static void resetTimer() {
    timeUp = false;
    switch(menuMode) {
      case 0:
        minutes = 3;
        seconds = 0;
        break;
      case 1:
        minutes = 3;
        seconds = 0;
        timeLeft = maxTime;
        break;
      case 2:
        minutes = 3;
        seconds = 0;
        break;
      default:
        break;
    }
    while(seconds > 59) {
      seconds -= 60;
      minutes++;
    }
    timerStart = -1L;
  }

  /**
   * Adds signed seconds with carry: 0:50 + 15 gives 1:05, while 0:10 - 30 borrows down to -1:40,
   * which is clamped to 0:00.
   */
  private static void addTime(int delta) {
    seconds += delta;
    if(seconds > 0) {
      while(seconds > 59) {
        seconds -= 60;
        minutes++;
      }
    } else if(seconds < 0) {
      while(seconds < 0) {
        seconds += 60;
        minutes--;
      }
    }
    if(minutes < 0) {
      minutes = 0;
      seconds = 0;
    }
    timerStart = -1L;
  }

  /**
   * Counts down one second whenever more than 1 s has passed since timerStart, borrowing a minute
   * at 0 seconds. Returns true when a second elapses at 0:00. The last 15 seconds raise
   * timeWarning, and the warning sound and vibration are started while the clock reads 0:15.
   */
  private boolean tickTimer() {
    if(timerStart == -1L) {
      timerStart = System.currentTimeMillis();
    }
    if(System.currentTimeMillis() - timerStart > 1000L) {
      timerStart = System.currentTimeMillis();
      if(seconds > 0) {
        seconds--;
      } else {
        if(minutes <= 0) {
          timerBubble.setSequence(2);
          return true;
        }
        minutes--;
        seconds = 59;
        timerBubble.setSequence(1);
      }
    }
    if(minutes == 0 && seconds == 15) {
      timeWarning = true;
      hintBubble.setSequence(3);
      sfx.play((byte)5, false);
      vibrate(750);
    }
    if(minutes == 0 && seconds < 15) {
      timeWarning = true;
    } else {
      timeWarning = false;
    }
    return false;
  }

  /**
   * Clock box at the top left, shown as m:ss (2:05, for example); the blinking warning shows under
   * it from 0:15 down to 0:01.
   */
  private void drawTimer(Graphics graphics) {
    String minuteText = "" + minutes;
    String secondText;
    if(seconds < 10) {
      secondText = "0" + seconds;
    } else {
      secondText = "" + seconds;
    }
    drawRoundBox(graphics, 3684408, 8613887, 0, 0, 80, TextLayout.getLineHeight() + 10, false);
    fontRenderer.drawAlignedLine(graphics, minuteText + ":" + secondText, 30, 5, 0);
    if(minutes == 0 && seconds != 0 && seconds <= 15) {
      drawTimedText(graphics, timerText, 30, 5 + TextLayout.getLineAdvance(), 0);
    }
    timerBubble.paint(graphics, 3, 1);
  }

  // Разлёт фигур из лотка, когда время вышло
  private void updatePieces(boolean reset) {
    // Each frame, every piece out of the tray (not hidden, not active) turns and moves 7 pixels
    // outward: up when it is in the middle half of the screen, down otherwise. A piece that leaves
    // the margin is laid back in the tray when reset is set (ending its carry), and otherwise hidden
    // with hide. When no such piece remains, timeUp clears.
    int loose = 0;
    for(int i = 0; i < activeBoard.cells.length; i++) {
      if(!activeBoard.cells[i].hidden && !activeBoard.cells[i].active) {
        loose++;
        activeBoard.turnCell(i);
        if(activeBoard.cells[i].x > screenWidth >> 2 && activeBoard.cells[i].x < (screenWidth >> 1) + (screenWidth >> 2)) {
          activeBoard.cells[i].y = activeBoard.cells[i].y - 5;
        } else {
          activeBoard.cells[i].y = activeBoard.cells[i].y + 5;
        }
        if(activeBoard.cells[i].x > screenWidth >> 1) {
          activeBoard.cells[i].x = activeBoard.cells[i].x + 7;
        } else {
          activeBoard.cells[i].x = activeBoard.cells[i].x - 7;
        }
        if(!inBounds(activeBoard.cells[i].getPosition(), activeBoard.cells[i].size(), activeBoard.cells[i].size())) {
          if(reset) {
            layoutPiece(activeBoard, i);
            if(dragPiece == i) {
              dragPiece = -1;
              cursorPos[0] = screenWidth >> 1;
              cursorPos[1] = (screenHeight >> 1) + (screenHeight >> 2);
              cursorMode = 0;
            }
          } else {
            activeBoard.cells[i].hide();
          }
        }
      }
    }
    if(loose == 0) {
      timeUp = false;
    }
  }

  /**
   * True when the box lies at least 10 pixels inside every screen edge.
   */
  private static boolean inBounds(int[] position, int width, int height) {
    boolean inside = true;
    if(position[0] < 10 || position[1] < 10 || position[0] + width > screenWidth - 10 || position[1] + height > screenHeight - 10) {
      inside = false;
    }
    return inside;
  }

  /**
   * Seconds gained or lost by a placement: +5 on a first try, +2 on a second, 0 after that, and -2
   * on a failure. A success raises attempts to at least 2 so the piece can't earn a second bonus.
   * The value is queued in pendingDelta and shown rising from just above the cursor.
   */
  private static int scoreAttempt(boolean success) {
    int attempts = activeBoard.cells[dragPiece].attempts;
    int delta;
    if(success) {
      switch(attempts) {
        case 0:
          delta = 5;
          deltaText = "+" + 5;
          break;
        case 1:
          delta = 2;
          deltaText = "+" + 2;
          break;
        default:
          delta = 0;
          deltaText = "+" + 0;
          break;
      }
      if(attempts < 2) {
        activeBoard.cells[dragPiece].attempts = 2;
      }
      pendingDelta = delta;
    } else {
      delta = -2;
      deltaText = "" + -2;
      pendingDelta = -2;
    }
    activeBoard.cells[dragPiece].countAttempt();
    popupPos[0] = cursorPos[0];
    popupPos[1] = cursorPos[1] - cursorImage.getHeight();
    popupPos[2] = 0;
    return delta;
  }

  /**
   * The popup rises one pixel per frame until popupPos[2] passes 8. The queued seconds are then
   * added and the popup disappears: 9 frames when it starts at scoreAttempt's 0, and 19 when it
   * starts at showPopup's -10.
   */
  private void tickPopup() {
    if(popupPos[2] <= 8) {
      popupPos[2] = popupPos[2] + 1;
      return;
    }
    if(deltaText != null) {
      if(pendingDelta != -1) {
        addTime(pendingDelta);
        pendingDelta = -1;
      }
      deltaText = null;
      popupPos[0] = -1;
      popupPos[1] = -1;
      popupPos[2] = -1;
    }
  }

  /**
   * Drawn popupPos[2] pixels above its start, so it drifts upward as tickPopup counts.
   */
  private static void drawPopup(Graphics graphics) {
    if(deltaText != null) {
      fontRenderer.drawAlignedLine(graphics, deltaText, popupPos[0], popupPos[1] - popupPos[2], 1);
    }
  }

  /**
   * Mode 3 board. While pieces are flying, a translucent overlay alternating between two colors
   * covers it; during play the per-piece time bar sits along its bottom.
   */
  private void drawExplosiveBoard(Graphics graphics, int x, int y, int width, int height) {
    int fillColor = 12569817;
    int lineColor = 79464;
    int flashColor = -1;
    if(timeUp) {
      if((System.currentTimeMillis() >> 1) % 2L > 0L) {
        flashColor = 16753920;
      } else {
        flashColor = 16776960;
      }
    }
    drawTrack(graphics, lineColor, fillColor, x, y, 5, width, height);
    if(flashColor != -1) {
      graphics.setColor(flashColor);
      fillTranslucent(graphics, (byte)40, flashColor, x, y, width, height);
    }
    if(subState == 1) {
      drawTimeBar(graphics, (screenWidth >> 1) - 50, BoardOrigin.origin[1] + 158 - 5, 100);
    }
  }

  /**
   * Mode 4 board: a black field with two crossing lines and end markers. While lineDepth is 2 or
   * more, parallel copies spread out lineDepth pixels apart, each blended a further 10 percent, up
   * to lineDepth squared or half the width. With lineDepth 5, offsets 0, 5, 10, 15 and 20 are
   * drawn.
   */
  private void drawLaserBoard(Graphics graphics, int x, int y, int width, int height) {
    graphics.setClip(x, y, width, height);
    graphics.setColor(0);
    graphics.fillRect(x, y, width, height);
    int color = 16711680;
    graphics.setColor(color);
    if(firstFrame) {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      return;
    }
    if(lineDepth < 2) {
      graphics.drawLine(lineA[0], lineA[1], lineA[2], lineA[3]);
      graphics.fillRect(lineA[0] - 1, lineA[1] - 1, 3, 3);
      graphics.fillRect(lineA[2] - 2, lineA[3] - 1, 3, 3);
      graphics.drawLine(lineB[0], lineB[1], lineB[2], lineB[3]);
      graphics.fillRect(lineB[0] - 1, lineB[1] - 1, 3, 3);
      graphics.fillRect(lineB[2] - 1, lineB[3] - 2, 3, 3);
    } else {
      for(int offset = 0; offset < width >> 1 && offset < lineDepth * lineDepth; offset += lineDepth) {
        color = blendColor(color, 255, 10);
        graphics.setColor(color);
        graphics.drawLine(lineA[0], lineA[1] - offset, lineA[2], lineA[3] - offset);
        graphics.drawLine(lineA[0], lineA[1] + offset, lineA[2], lineA[3] + offset);
        graphics.drawLine(lineB[0] - offset, lineB[1], lineB[2] - offset, lineB[3]);
        graphics.drawLine(lineB[0] + offset, lineB[1], lineB[2] + offset, lineB[3]);
      }
    }
    graphics.drawRect(x, y, width - 1, height - 1);
    graphics.setClip(0, 0, screenWidth, screenHeight);
  }

  /**
   * Mode 5 board: balls on black. The resizing ball uses its growing paint, and only the first
   * Ball.stage balls are drawn.
   */
  private void drawLightBoard(Graphics graphics, int x, int y, int width, int height) {
    graphics.setClip(x, y, width, height);
    graphics.setColor(0);
    graphics.fillRect(x, y, width, height);
    if(!firstFrame && confetti != null) {
      for(int i = 0; i < confetti.length; i++) {
        if(Ball.resizing && i == (Ball.growing ? Ball.stage - 1 : Ball.stage)) {
          confetti[i].drawOutline(graphics);
        } else if(i < Ball.stage) {
          confetti[i].draw(graphics);
        }
      }
      graphics.setColor(2241279);
      graphics.drawRect(x, y, width - 1, height - 1);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      return;
    }
    graphics.setClip(0, 0, screenWidth, screenHeight);
  }

  /**
   * The fill is timeLeft / maxTime of the width, so 6 of 15 seconds fills 40 of 100 pixels. The
   * marker line flickers with bit 4 of the millisecond clock.
   */
  private static void drawTimeBar(Graphics graphics, int x, int y, int width) {
    int filled = timeLeft * width / maxTime;
    int markerColor = (System.currentTimeMillis() >> 4) % 2L > 0L ? 8947848 : 16777215;
    graphics.setColor(0);
    graphics.fillRect(x, y, width, 10);
    graphics.setColor(7833753);
    graphics.fillRect(x + 1, y + 1, width - 2, 8);
    graphics.setColor(timeColor);
    graphics.fillRect(x + 2, y + 2, filled - 4, 6);
    graphics.setColor(markerColor);
    graphics.drawLine(x + filled - 2, y, x + filled - 2, y + 10);
  }

  /**
   * Mode 2 cycle: the silhouette is visible for 1 s, then hidden for 5 s. restart shows it again
   * from the start of the cycle, as after a good placement.
   */
  private static void updateBlink(boolean restart) {
    if(restart) {
      blinkOn = false;
      stateStartTime = System.currentTimeMillis();
    }
    if(blinkOn) {
      if(System.currentTimeMillis() - stateStartTime > 5000L) {
        blinkOn = false;
        stateStartTime = System.currentTimeMillis();
        return;
      }
    } else if(System.currentTimeMillis() - stateStartTime > 1000L) {
      blinkOn = true;
      stateStartTime = System.currentTimeMillis();
    }
  }

  /**
   * Centred message whose counter starts at -10, so it stays 19 frames before tickPopup applies
   * the queued seconds.
   */
  private static void showPopup(String text) {
    deltaText = text;
    popupPos[0] = screenWidth >> 1;
    popupPos[1] = screenHeight >> 2;
    popupPos[2] = -10;
  }

  /**
   * Hint reward: a random piece is set exactly on its target place and frame, then placed through
   * the normal path so it scores and locks. This relies on board and activeBoard sharing indices.
   */
  private void autoPlacePiece() {
    int index = RandomUtil.randomInt(0, 6);
    activeBoard.cells[index].x = board.cells[index].x;
    activeBoard.cells[index].y = board.cells[index].y;
    activeBoard.setCellFrame(index, board.cells[index].direction);
    dragPiece = index;
    sampleAnchors();
    tryPlacePiece();
    cursorBubble.setSequence(1);
  }

  /**
   * Background of the result popups: bundles of five diagonal lines rising 30 pixels across the
   * width, repeated every 30 pixels down the screen and then along the bottom, shifted 2 pixels
   * per frame. Past 30 the phase wraps, so 32 becomes 4.
   */
  private static void drawStripes(Graphics graphics) {
    int x = 0;
    int y = scrollPhase;
    while(x < screenWidth) {
      int startX = x;
      if(y > screenHeight) {
        x += 30;
      }
      graphics.setColor(6073582);
      graphics.drawLine(startX, y - 3, screenWidth, y - 30 - 3);
      graphics.drawLine(startX, y - 1, screenWidth, y - 30 - 1);
      graphics.drawLine(startX, y, screenWidth, y - 30);
      graphics.drawLine(startX, y + 1, screenWidth, y - 30 + 1);
      graphics.drawLine(startX, y + 3, screenWidth, y - 30 + 3);
      y += 30;
    }
    scrollPhase += 2;
    if(scrollPhase > 30) {
      scrollPhase = 0 + (scrollPhase - 30 + 2);
    }
  }

  public static void releaseConfetti() {
    if(confetti != null) {
      for(int i = 0; i < confetti.length; i++) {
        confetti[i].release();
      }
    }
    System.gc();
  }

  /**
   * Frees the shared text box so the next screen builds its own.
   */
  public static void releaseMenu() {
    if(menuWidget != null) {
      menuWidget.release();
    }
    menuWidget = null;
    System.gc();
  }

  /**
   * Does nothing while vibration is off.
   */
  private static void vibrate(int duration) {
    if(!vibrateOn) {
      return;
    }
    KitTANGRAM.midletDisplay.vibrate(duration);
  }

  /**
   * Draws the whole image with no transform; a null image throws, which drawTrack catches to draw
   * its grid instead.
   */
  public static void drawImage(Graphics graphics, Image image, int x, int y, int anchor) {
    graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, x, y, anchor);
  }

  public static void drawImageFlip(Graphics graphics, Image image, int x, int y, int transform, int anchor) {
    graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
  }

  /**
   * Builds a width-by-height ARGB image of one color with the given alpha and draws it; an alpha
   * of 40 becomes 0x28 in the top byte.
   */
  private static void fillTranslucent(Graphics graphics, byte alpha, int color, int x, int y, int width, int height) {
    int size;
    int[] pixels = new int[size = width * height];
    for(int i = 0; i < size; i++) {
      pixels[i] = color | alpha << 24;
    }
    drawImage(graphics, Image.createRGBImage(pixels, width, height, true), x, y, 0);
  }

  // Цвет первого пикселя считается фоном и становится прозрачным
  public static Image tintImage(Image image, int mask, int alpha) {
    // Pixels other than the background keep only the bits in mask and get the given alpha;
    // background pixels stay 0, which is fully transparent. Any failure returns the image
    // unchanged.
    try {
      int width = image.getWidth();
      int height = image.getHeight();
      int size;
      int[] result = new int[size = width * height];
      int[] pixels = new int[size];
      image.getRGB(pixels, 0, width, 0, 0, width, height);
      for(int i = 0; i < size; i++) {
        if(pixels[i] != pixels[0]) {
          result[i] = pixels[i] & mask | alpha << 24;
        }
      }
      return Image.createRGBImage(result, width, height, true);
    } catch(Exception ex) {
      return image;
    }
  }

  /**
   * Mixes each channel linearly, percent of the way toward to, so a channel of 200 moving 10
   * percent toward 100 becomes 190. Values outside 0 to 255 are replaced by 255.
   */
  private static int blendColor(int from, int to, int percent) {
    int fromRed = (from & 0xff0000) >> 16;
    int fromGreen = (from & 0xff00) >> 8;
    int fromBlue = from & 0xff;
    int toRed = (to & 0xff0000) >> 16;
    int toGreen = (to & 0xff00) >> 8;
    int toBlue = to & 0xff;
    int red = (fromRed * (100 - percent) + toRed * percent) / 100;
    int green = (fromGreen * (100 - percent) + toGreen * percent) / 100;
    int blue = (fromBlue * (100 - percent) + toBlue * percent) / 100;
    int clampedRed = red < 0 ? 255 : red;
    int clampedGreen = green < 0 ? 255 : green;
    int clampedBlue = blue < 0 ? 255 : blue;
    return (clampedRed > 255 ? 255 : clampedRed) << 16 | (clampedGreen > 255 ? 255 : clampedGreen) << 8 | (clampedBlue > 255 ? 255 : clampedBlue);
  }
}
