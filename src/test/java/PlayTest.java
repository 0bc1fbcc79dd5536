/*
 * Plays set 0 with the keys in one shared game session, checking the clock, time bonuses and
 * penalties, the pause menu, time running out and leaving a level. The tests run in name order and
 * each picks up where the last one left off. Test a ends in the browser on level 2. Tests b and c
 * work on the level 2 board that b starts, and d ends it by letting time run out. A fresh level
 * always starts at three minutes on Host.clock(), within one second.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Levels of set 0 played from the start with the keys, in one MIDlet run. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Host.start();
        Host.toMainMenu();
    }

    @Test
    public void a_solvesTheFirstLevelOfSetZeroWithTimeBonuses() throws Exception {
        // openSet(0) lands on level 1 because nothing is solved yet in this run.
        Host.openSet(0);
        assertEquals(1, GameScreen.board.level);
        Host.playWithReel(0);
        assertEquals(3 * 60, Host.clock(), 1);
        // The bonus is 5 s, so once the delta text clears the clock must be at least 4 s above its
        // value at the drop, which allows one tick to pass.
        assertTrue(Host.placePiece(0));
        assertEquals("+5", Host.shown);
        Host.waitFor(() -> GameScreen.deltaText == null, 3000);
        assertTrue(Host.clock() >= Host.clockAtDrop + 4);
        // The other six pieces finish the board, and the slide must settle at mid-screen before
        // FIRE is taken.
        for (int i = 1; i < 7; i++) {
            assertTrue("piece " + i, Host.placePiece(i));
        }
        Host.waitFor(() -> GameScreen.subState == 3 && GameScreen.slideX == GameScreen.screenWidth >> 1, 5000);
        Host.press(Host.FIRE);
        Host.waitFor(() -> GameScreen.state == 8 && GameScreen.board != null, 5000);
        assertTrue(GameScreen.puzzleSets[0].isSolved(1));
        assertEquals(2, GameScreen.board.level);                  // the browser moves on to the next unsolved level
    }

    @Test
    public void b_dropsOffTheBoardOrOntoTheFigureCostTwoSeconds() throws Exception {
        // Plays level 2, where the browser moved to after test a.
        Host.playWithReel(0);
        int start = Host.clock();
        Host.waitFor(() -> Host.clock() < start, 2000);          // the clock runs
        Host.lift(2);
        // A drop at (10, 100) costs two seconds, shown as -2.
        Host.moveCursor(10, 100);
        assertEquals("-2", Host.drop());
        assertEquals(2, GameScreen.dragPiece);                   // off the board it stays carried
        // The second target is the centre of cell 0's triangle, offset by the cell's x and y. A
        // drop there is refused with the same penalty, and afterwards piece 2 is neither placed
        // nor active.
        Piece target = GameScreen.board.cells[0];
        int[] middle = Geometry.centerOfTriangle(target.corners());
        Host.moveCursor(target.x + middle[0], target.y + middle[1]);
        assertEquals("-2", Host.drop());                              // on the figure, not snapped
        Host.waitFor(() -> GameScreen.dragPiece == -1, 3000);
        Piece piece = GameScreen.activeBoard.cells[2];
        assertFalse(piece.placed);
        assertFalse(piece.active);
        // Lifted again and dropped on a free corner of the board: no penalty.
        Host.lift(2);
        // Candidate cursor spots near the board's four corners. Subtracting the pivot turns each
        // spot into a piece position, and the first spot where part 1 of the piece overlaps no
        // part of any figure cell is used.
        int[][] free = {{18, 28}, {154, 28}, {18, 160}, {154, 160}};
        for (int[] spot : free) {
            int[] at = {spot[0] - piece.pivot[0], spot[1] - piece.pivot[1]};
            boolean clear = true;
            for (Piece cell : GameScreen.board.cells) {
                for (int p = 1; p <= cell.partCount; p++) {
                    // Parts are numbered from 1 to partCount, and &= keeps clear false once any
                    // overlap is found.
                    clear &= !Geometry.partsOverlap(piece.getPart(1), at, cell.getPart(p), cell.getPosition());
                }
            }
            if (clear) {
                Host.moveCursor(spot[0], spot[1]);
                // Host.drop gives null when no delta text appears.
                assertNull(Host.drop());
                Host.waitFor(() -> GameScreen.dragPiece == -1, 3000);
                // The test ends at the first clear spot; fail is reached only if all four spots
                // are covered.
                return;
            }
        }
        fail("no free corner");
    }

    @Test
    public void c_pauseMenuContinuesAndRestartsWithAFreshTray() throws Exception {
        // In the pause menu, Continue is the first entry and Restart the second.
        Host.press(Host.RIGHT_SOFT);
        Host.waitFor(() -> GameScreen.subState == 2, 2000);
        Host.press(Host.FIRE);                                   // Continue
        Host.waitFor(() -> GameScreen.subState == 1, 2000);
        // Continue keeps the board as it was, so piece 2 is still not active after test b.
        assertFalse(GameScreen.activeBoard.cells[2].active);
        Host.press(Host.RIGHT_SOFT);
        Host.waitFor(() -> GameScreen.subState == 2, 2000);
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);                                   // Restart
        Host.waitFor(() -> GameScreen.subState == 1, 2000);
        // Restart resets the clock to three minutes and makes every piece active and unplaced
        // again.
        assertEquals(3 * 60, Host.clock(), 1);
        for (Piece piece : GameScreen.activeBoard.cells) {
            assertTrue(piece.active);
            assertFalse(piece.placed);
        }
    }

    @Test
    public void d_timeUpFlingsLoosePiecesAndReturnsToTheBrowser() throws Exception {
        // Piece 3 is carried when the time runs out, so there is a loose piece to fling.
        Host.lift(3);
        GameScreen.minutes = 0;                                  // the test winds the clock on
        GameScreen.seconds = 2;
        // The clock reaching zero leads to subState 5, and the slide must settle at mid-screen
        // before FIRE.
        Host.waitFor(() -> GameScreen.subState == 5, 5000);
        Host.waitFor(() -> GameScreen.slideX == GameScreen.screenWidth >> 1, 5000);
        Host.press(Host.FIRE);
        Host.waitFor(() -> GameScreen.state == 8 && GameScreen.board != null, 5000);
        // Going back to the browser clears activeBoard.
        assertNull(GameScreen.activeBoard);
    }

    @Test
    public void e_leavingThroughThePauseMenuGivesTheNextLevelAFreshStart() throws Exception {
        // From level 2 in the browser, RIGHT shows level 3, which is played with piece 4 lifted
        // and then left.
        Host.press(Host.RIGHT);
        Host.waitFor(() -> GameScreen.board != null && GameScreen.board.level == 3, 3000);
        Host.playWithReel(0);
        Host.lift(4);
        Host.press(Host.RIGHT_SOFT);
        Host.waitFor(() -> GameScreen.subState == 2, 2000);
        // Three DOWN presses from Continue reach the fourth entry.
        for (int i = 0; i < 3; i++) {
            Host.press(Host.DOWN);
        }
        Host.press(Host.FIRE);                                   // Level select
        Host.waitFor(() -> GameScreen.state == 8 && GameScreen.board != null, 5000);
        assertEquals(2, GameScreen.board.level);                  // the browser opens on the first unsolved level
        // Playing level 2 carries nothing over from level 3: no carried piece, piece 4 active and
        // a full three minutes.
        Host.playWithReel(0);
        assertEquals(2, GameScreen.activeBoard.level);
        assertEquals(-1, GameScreen.dragPiece);
        assertTrue(GameScreen.activeBoard.cells[4].active);
        assertEquals(3 * 60, Host.clock(), 1);
        Host.press(Host.RIGHT_SOFT);
        Host.waitFor(() -> GameScreen.subState == 2, 2000);
        // Four DOWN presses reach the fifth entry.
        for (int i = 0; i < 4; i++) {
            Host.press(Host.DOWN);
        }
        Host.press(Host.FIRE);                                   // Main menu
        Host.waitFor(() -> GameScreen.state == 5 && GameScreen.menuScreen == 1, 5000);
    }
}
