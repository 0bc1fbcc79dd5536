import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** A level of set 0 played from the start with the keys, in one MIDlet run. */
public class PlayTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Host.start();
        Host.toMainMenu();
    }

    @Test
    public void solvesTheFirstLevelOfSetZero() throws Exception {
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);                                   // Play: the mode list
        Host.waitFor(() -> GameScreen.menuScreen == 4, 3000);
        Host.press(Host.FIRE);                                   // Single: the set list
        Host.waitFor(() -> GameScreen.menuScreen == 5, 3000);
        Host.press(Host.FIRE);                                   // set 0: the level browser
        Host.waitFor(() -> GameScreen.state == 8 && GameScreen.board != null, 5000);
        assertEquals(1, GameScreen.board.kind);
        Host.press(Host.LEFT_SOFT);                              // the hint reel
        Host.waitFor(() -> GameScreen.state == 11, 5000);
        Host.press(Host.FIRE);
        Host.waitFor(() -> GameScreen.hintCountdown == 10, 3000);
        Host.press(Host.FIRE);
        Host.waitFor(() -> GameScreen.hintMessage != null, 10000);
        Host.press(Host.LEFT_SOFT);
        Host.waitFor(() -> GameScreen.state == 10 && GameScreen.subState == 1, 5000);
        assertEquals(3, GameScreen.minutes);
        for (int i = 0; i < 7; i++) {
            if (!GameScreen.activeBoard.cells[i].dirty) {
                assertTrue("piece " + i, Host.placePiece(i));
            }
        }
        Host.waitFor(() -> GameScreen.subState == 3 && GameScreen.slideX == GameScreen.screenWidth >> 1, 5000);
        Host.press(Host.FIRE);
        Host.waitFor(() -> GameScreen.state == 8 && GameScreen.board != null, 5000);
        assertTrue(GameScreen.puzzleSets[0].isCollected(1));
        assertEquals(1, GameScreen.puzzleSets[0].solvedCount);
    }
}
