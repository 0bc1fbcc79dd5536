/*
 * Drives one shared game session through quick play, the mode and set lists, the level browser,
 * pair play and set unlocking. It presses keys through Host and polls GameScreen's static fields
 * until each expected screen appears or a timeout passes. The tests run in name order and depend
 * on each other: each one starts on the screen the one before it left, and progress seeded with
 * restoreSolved carries forward. solveBoard places every unplaced piece and waits for the finish
 * slide, so callers press FIRE afterwards to leave that screen.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Quick game, the mode and set lists, the level browser, pair mode, an unlock and a locked next set, in one MIDlet run. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ModesTest {

    @BeforeClass
    public static void startGame() throws Exception {
        // Runs once for all five tests, so game state is never reset between them.
        Host.start();
        Host.toMainMenu();
    }

    /**
     * Places each of cells 0 to 6 of the active board that is not yet placed, failing with the
     * piece index if a placement is refused. It then waits up to 5 s for subState 3 with slideX at
     * half the screen width, the settled slide that FIRE moves on from.
     */
    private static void solveBoard() throws Exception {
        for (int i = 0; i < 7; i++) {
            if (!GameScreen.activeBoard.cells[i].placed) {
                assertTrue("piece " + i, Host.placePiece(i));
            }
        }
        Host.waitFor(() -> GameScreen.subState == 3 && GameScreen.slideX == GameScreen.screenWidth >> 1, 5000);
    }

    @Test
    public void a_quickGameShowsAnotherLevelPlaysItAndGoesBack() throws Exception {
        Host.press(Host.FIRE);
        Host.waitFor(() -> GameScreen.state == 9 && GameScreen.board != null, 5000);
        // Records the shown set and level so the next wait can tell that FIRE picked a different
        // one; the assert requires a quick game to pick set 0 or 1.
        int set = GameScreen.puzzleIndex, level = GameScreen.board.level;
        assertTrue(set <= 1);
        Host.press(Host.FIRE);
        // A change of either the set or the level counts, so a new pick from the same set still
        // passes.
        Host.waitFor(() -> GameScreen.board != null && (GameScreen.puzzleIndex != set || GameScreen.board.level != level), 3000);
        // LEFT_SOFT plays the previewed board, which opens with menuMode and subMode both 0.
        Host.press(Host.LEFT_SOFT);
        Host.waitFor(() -> GameScreen.state == 10 && GameScreen.subState == 1, 5000);
        assertEquals(0, GameScreen.menuMode);
        assertEquals(0, GameScreen.subMode);
        // In the pause menu, subState 2, three DOWN presses reach Level select, which from a quick
        // game returns to the preview in state 9 rather than to a browser.
        Host.press(Host.RIGHT_SOFT);
        Host.waitFor(() -> GameScreen.subState == 2, 2000);
        for (int i = 0; i < 3; i++) {
            Host.press(Host.DOWN);
        }
        Host.press(Host.FIRE);                                   // Level select: back to the preview
        Host.waitFor(() -> GameScreen.state == 9 && GameScreen.board != null, 5000);
        // Ends on the main menu, menuScreen 1, where test b starts.
        Host.press(Host.RIGHT_SOFT);
        Host.waitFor(() -> GameScreen.state == 5 && GameScreen.menuScreen == 1, 5000);
    }

    @Test
    public void b_listsShowProgressAndTheBrowserSteps() throws Exception {
        // Seeds level 1 of set 0 as solved, so the lists show 4% for Single and 1/3 for Warm-up.
        GameScreen.puzzleSets[0].restoreSolved(1);
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        Host.waitFor(() -> GameScreen.menuScreen == 4, 3000);
        // The label holds a backslash followed by n as literal text, so the expected string
        // escapes the backslash.
        assertEquals("Single\\n(4%)", GameScreen.menuLabels[0]);
        assertEquals("Pairs\\n(0%)", GameScreen.menuLabels[1]);
        // The set list shows solved/total for open sets, a bare name for locked set 2 and ??? for
        // sets 8 and 9.
        Host.press(Host.FIRE);
        Host.waitFor(() -> GameScreen.menuScreen == 5, 3000);
        assertEquals("Warm-up (1/3)", GameScreen.menuLabels[0]);
        assertEquals("Basics (0/3)", GameScreen.menuLabels[1]);
        assertEquals("Shapes", GameScreen.menuLabels[2]);
        assertEquals("???", GameScreen.menuLabels[8]);
        assertEquals("???", GameScreen.menuLabels[9]);
        Host.press(Host.DOWN);
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);                                   // a locked set does not open
        // Nothing is expected to change, so a fixed pause replaces a wait, and both state checks
        // must still show the set list.
        Thread.sleep(500);
        assertEquals(5, GameScreen.state);
        assertEquals(5, GameScreen.menuScreen);
        Host.press(Host.UP);
        Host.press(Host.UP);
        Host.press(Host.FIRE);
        // Warm-up opens on level 2 because level 1 was seeded as solved.
        Host.waitFor(() -> GameScreen.state == 8 && GameScreen.board != null, 5000);
        assertEquals("the first unsolved level", 2, GameScreen.board.level);
        // Each pair is a key and the level the browser must then show. Starting from 2: RIGHT
        // gives 3, a second RIGHT stays on 3, LEFT gives 2, UP gives 3 and DOWN gives 1, the
        // seeded solved level.
        int[][] steps = {{Host.RIGHT, 3}, {Host.RIGHT, 3}, {Host.LEFT, 2}, {Host.UP, 3}, {Host.DOWN, 1}};
        for (int[] step : steps) {
            Host.press(step[0]);
            Host.waitFor(() -> GameScreen.board != null && GameScreen.board.level == step[1], 3000);
        }
        assertTrue(GameScreen.puzzleSets[0].isSolved(GameScreen.board.level));
        // Two RIGHT_SOFT presses step back to the set list and then to the mode list, where test c
        // starts.
        Host.press(Host.RIGHT_SOFT);
        Host.waitFor(() -> GameScreen.state == 5 && GameScreen.menuScreen == 5, 5000);
        Host.press(Host.RIGHT_SOFT);
        Host.waitFor(() -> GameScreen.menuScreen == 4, 3000);
    }

    @Test
    public void c_pairsPlayTwoBoardsOnOneClockAndSaveBoth() throws Exception {
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        Host.waitFor(() -> GameScreen.state == 8 && GameScreen.board != null, 5000);
        // Pairs opens set 10 at level 1.
        assertEquals(10, GameScreen.puzzleIndex);
        assertEquals(1, GameScreen.board.level);
        // RIGHT moves from level 1 to 3 and LEFT back again, two levels per step.
        Host.press(Host.RIGHT);
        Host.waitFor(() -> GameScreen.board != null && GameScreen.board.level == 3, 3000);
        Host.press(Host.LEFT);
        Host.waitFor(() -> GameScreen.board != null && GameScreen.board.level == 1, 3000);
        Host.press(Host.LEFT_SOFT);                              // pairs go straight to play
        Host.waitFor(() -> GameScreen.state == 10 && GameScreen.subState == 1, 5000);
        // After the first board is solved, the game loads level 2 with activeBoard.theme 2 on its
        // own; FIRE then resumes play, subState 1, with theme 0.
        solveBoard();
        Host.waitFor(() -> GameScreen.board.level == 2 && GameScreen.activeBoard.theme == 2, 3000);
        // The clock counts down and must not rise when the second board starts, so both boards
        // share one countdown.
        int clock = Host.clock();
        Host.press(Host.FIRE);
        Host.waitFor(() -> GameScreen.subState == 1 && GameScreen.activeBoard.theme == 0, 3000);
        assertTrue("the clock goes on", Host.clock() <= clock);
        // Every piece of the second board starts active.
        for (Piece piece : GameScreen.activeBoard.cells) {
            assertTrue(piece.active);
        }
        solveBoard();
        // Both levels of the pair are saved as solved, and the browser moves on to level 3, the
        // next pair.
        Host.press(Host.FIRE);
        Host.waitFor(() -> GameScreen.state == 8 && GameScreen.board != null, 5000);
        assertTrue(GameScreen.puzzleSets[10].isSolved(1));
        assertTrue(GameScreen.puzzleSets[10].isSolved(2));
        assertEquals(3, GameScreen.board.level);
        // From the pair browser a single RIGHT_SOFT reaches the mode list.
        Host.press(Host.RIGHT_SOFT);
        Host.waitFor(() -> GameScreen.state == 5 && GameScreen.menuScreen == 4, 5000);
    }

    @Test
    public void d_solvingPastSixtyPercentOpensTheNextSetWithItsPopup() throws Exception {
        // Set 0 now has levels 1 and 2 solved, and set 1 has level 1, so solving level 2 of set 1
        // is the step that opens set 2.
        GameScreen.puzzleSets[0].restoreSolved(2);
        GameScreen.puzzleSets[1].restoreSolved(1);
        Host.press(Host.FIRE);
        Host.waitFor(() -> GameScreen.menuScreen == 5, 3000);
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);                                   // set 1, level 2
        Host.waitFor(() -> GameScreen.state == 8 && GameScreen.board != null, 5000);
        assertEquals(2, GameScreen.board.level);
        // Reel symbol 0 plays the normal game.
        Host.playWithReel(0);
        solveBoard();
        Host.press(Host.FIRE);
        // FIRE after the solve leads to popupType 2 with unlockedSet 2 and set 2 unlocked.
        Host.waitFor(() -> GameScreen.popupType == 2 && GameScreen.menuWidget != null, 3000);
        assertEquals(2, GameScreen.unlockedSet);
        assertFalse(GameScreen.puzzleSets[2].locked);
        Host.press(Host.RIGHT_SOFT);                             // to the set just opened
        Host.waitFor(() -> GameScreen.state == 8 && GameScreen.board != null, 5000);
        assertEquals(2, GameScreen.puzzleIndex);
        // The popup's button opens set 2 at level 1.
        assertEquals(1, GameScreen.board.level);
    }

    @Test
    public void e_nextSetOnALockedSetShowsItsOwnMessage() throws Exception {
        // With levels 2 and 3 of set 2 marked solved, solving level 1, the level test d opened,
        // completes set 2 and brings popupType 1 while set 3 is still locked.
        GameScreen.puzzleSets[2].restoreSolved(2);
        GameScreen.puzzleSets[2].restoreSolved(3);
        Host.playWithReel(0);
        solveBoard();
        Host.press(Host.FIRE);
        Host.waitFor(() -> GameScreen.popupType == 1 && GameScreen.menuWidget != null, 3000);
        assertTrue(GameScreen.puzzleSets[3].locked);
        Host.press(Host.LEFT_SOFT);                              // Next set: set 3 is locked
        Host.waitFor(() -> GameScreen.popupType == 6 && GameScreen.menuWidget != null, 3000);
        // The popup text, read through Host.field, must be allDoneText rather than the text of an
        // opened set.
        assertEquals(GameScreen.allDoneText, Host.field(GameScreen.menuWidget, "text").toString());
        Host.press(Host.RIGHT_SOFT);                             // Menu
        Host.waitFor(() -> GameScreen.state == 5, 5000);
    }
}
