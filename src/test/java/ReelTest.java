/*
 * Plays a level from the set 0 browser once for each reel symbol from 0 to 10. For each symbol it
 * checks the reel message, subMode and subIndex, then that symbol's effect, and returns to the
 * browser through the pause menu before the next symbol. Symbols 0 to 5 set subMode to the symbol
 * with subIndex -1. Symbols 6 to 10 leave subMode at 0 and store the symbol in subIndex.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The hint reel's eleven symbols, each played from the level browser of set 0. */
public class ReelTest {
    /**
     * Expected reel messages, indexed by symbol.
     */
    private static final String[] MESSAGES = {"Normal game", "Mirror: left and right swap", "Storm: the figure flashes",
        "15 seconds for each piece", "Laser lines", "Light balls", "A free piece!", "+30 seconds", "+15 seconds",
        "-30 seconds", "-15 seconds"};

    @BeforeClass
    public static void startGame() throws Exception {
        Host.start();
        Host.toMainMenu();
        Host.openSet(0);
    }

    /**
     * Pauses, takes the fourth entry, Level select, and waits for the browser, so that the next
     * symbol starts from there.
     */
    private static void backToBrowser() throws Exception {
        Host.press(Host.RIGHT_SOFT);
        Host.waitFor(() -> GameScreen.subState == 2, 2000);
        for (int i = 0; i < 3; i++) {
            Host.press(Host.DOWN);
        }
        Host.press(Host.FIRE);
        Host.waitFor(() -> GameScreen.state == 8 && GameScreen.board != null, 5000);
    }

    @Test
    public void everySymbolGivesItsVariantOrReward() throws Exception {
        for (int symbol = 0; symbol <= 10; symbol++) {
            Host.playWithReel(symbol);
            assertEquals(MESSAGES[symbol], Host.reelMessage);
            assertEquals(symbol <= 5 ? symbol : 0, GameScreen.subMode);
            assertEquals(symbol <= 5 ? -1 : symbol, GameScreen.subIndex);
            switch (symbol) {
                case 1: {
                    // Mirror: after LEFT the cursor's x must be larger.
                    int x = GameScreen.cursorPos[0];
                    Host.press(Host.LEFT);
                    assertTrue("left moves the cursor right", GameScreen.cursorPos[0] > x);
                    break;
                }
                case 2:
                    Host.waitFor(() -> GameScreen.blinkOn, 3000);      // the figure hides after 1 s
                    assertTrue(Host.placePiece(0));
                    assertFalse("a good placement shows the figure again", GameScreen.blinkOn);
                    break;
                case 3: {
                    // The per-piece timer starts at 15 and counts down while piece 1 is carried;
                    // the 17 s wait covers the full 15 s. Once timeUp clears, nothing is carried
                    // and piece 1 is active again.
                    assertEquals(15, GameScreen.timeLeft);
                    Host.lift(1);
                    Host.waitFor(() -> GameScreen.timeLeft < 14, 3000);
                    Host.waitFor(() -> GameScreen.timeUp, 17000);
                    Host.waitFor(() -> !GameScreen.timeUp, 5000);
                    assertEquals(-1, GameScreen.dragPiece);
                    assertTrue("the flung piece is back in the tray", GameScreen.activeBoard.cells[1].active);
                    break;
                }
                case 4: {
                    // Laser lines: lineB's x must move within 2 s, and the screen's lineYPos must
                    // equal lineA's y.
                    int x = GameScreen.lineB[0];
                    Host.waitFor(() -> GameScreen.lineB[0] != x, 2000);
                    assertEquals(GameScreen.lineA[1], Host.screen().lineYPos);
                    break;
                }
                case 5:
                    Host.waitFor(() -> GameScreen.confetti != null, 2000);
                    // Light balls: five confetti entries with Ball.stage at 3. A bonus placement
                    // raises the stage by one and a -2 miss lowers it by one.
                    assertEquals(5, GameScreen.confetti.length);
                    assertEquals(3, Ball.stage);
                    assertTrue(Host.placePiece(0));
                    assertEquals("+5", Host.shown);
                    assertEquals("a bonus placement adds a ball", 4, Ball.stage);
                    Host.lift(2);
                    Host.moveCursor(10, 100);
                    assertEquals("-2", Host.drop());
                    assertEquals("a miss takes one away", 3, Ball.stage);
                    // With bounds at (100, 100), 40 by 40, a new ball's position must lie between
                    // 100 and 124 on both axes.
                    Ball.setBounds(100, 100, 40, 40);
                    int[] start = (int[]) Host.field(new Ball(0, (byte) 2), "position");
                    assertTrue("a ball starts inside bounds away from the origin",
                        start[0] >= 100 && start[0] <= 124 && start[1] >= 100 && start[1] <= 124);
                    break;
                case 6:
                    // Keys wait while the drop animation of the placed piece plays.
                    Host.waitFor(() -> GameScreen.cursorBubble.currentSequence == -1, 3000);
                    // A free piece: exactly one piece is placed once the drop animation ends.
                    int placed = 0;
                    for (Piece piece : GameScreen.activeBoard.cells) {
                        placed += piece.placed ? 1 : 0;
                    }
                    assertEquals(1, placed);
                    break;
                default:
                    if (symbol >= 7) {
                        // Symbols 7 to 10 map to +30, +15, -30 and -15. For symbol 8 the index is
                        // 1 and the delta 15, so deltaText ends in +15 and the clock rises by 15
                        // within a second once the text clears.
                        int delta = new int[]{30, 15, -30, -15}[symbol - 7];
                        assertTrue(GameScreen.deltaText.endsWith((delta > 0 ? "+" : "") + delta));
                        int before = Host.clock();
                        Host.waitFor(() -> GameScreen.deltaText == null, 3000);
                        assertEquals(before + delta, Host.clock(), 1);
                    }
                    break;
            }
            backToBrowser();
        }
    }
}
