/*
 * Starts the game in the headless host and, from the main menu, checks every level of all eleven
 * sets: the loaded pieces' corners must lie inside the 158-pixel board, no two pieces may overlap,
 * and each piece set down 3 pixels right and 2 up from its target must snap back exactly until the
 * board reports solved. The loop writes GameScreen's static board and drag fields directly and
 * clears them at the end.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every level of every set is a figure of the seven pieces, inside the board and without overlap,
 * and each piece dropped a few pixels off its place snaps onto it through the game's placement.
 */
public class LevelsTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Host.start();
        Host.toMainMenu();
        ScreenLoader.loadTokens(true, true, false);
    }

    @Test
    public void everyLevelIsAFigureThatThePlacementSolves() throws Exception {
        for (int set = 0; set < 11; set++) {
            int levels = GameScreen.puzzleSets[set].levelCount;
            assertTrue(levels >= 3);
            // Set 10 is played in pairs, so its level count must be even.
            if (set == 10) {
                assertEquals(0, levels % 2);
            }
            for (int level = 1; level <= levels; level++) {
                String name = set + "/" + level;
                CellGrid board = (CellGrid) Host.call(GameScreen.class, "loadPuzzle", set, level, false);
                assertEquals(level, board.level);
                for (Piece cell : board.cells) {
                    // Level positions are relative to the board, so the origin is added before
                    // corners are checked in screen coordinates.
                    cell.x += BoardOrigin.origin[0];
                    cell.y += BoardOrigin.origin[1];
                    for (int[] corner : cell.corners()) {
                        assertTrue(name, Geometry.insideRect(new int[]{corner[0] + cell.x, corner[1] + cell.y},
                            BoardOrigin.origin[0], BoardOrigin.origin[1], 158, 158));
                    }
                }
                for (int a = 0; a < 7; a++) {
                    for (int b = a + 1; b < 7; b++) {
                        assertFalse(name + " pieces " + a + " " + b, (Boolean) Host.call(GameScreen.class, "overlaps", board.cells[a], board.cells[b]));
                    }
                }
                GameScreen.board = board;
                GameScreen.activeBoard = new CellGrid(level, true, 0);
                for (int i = 0; i < 7; i++) {
                    Piece target = board.cells[i];
                    GameScreen.activeBoard.setCellFrame(i, target.direction);
                    GameScreen.activeBoard.cells[i].loadShape();
                    // Turned to the target's direction, each corner is off by |3| + |2| = 5, under
                    // the 6 + 6 snap range.
                    GameScreen.activeBoard.cells[i].x = target.x + 3;
                    GameScreen.activeBoard.cells[i].y = target.y - 2;
                    GameScreen.dragPiece = i;
                    // The shifted piece is made the dragged one before the drop steps run on it.
                    Host.call(GameScreen.class, "resetDrag");
                    Host.call(Host.screen(), "sampleAnchors");
                    assertTrue(name + " piece " + i, (Boolean) Host.call(Host.screen(), "snapToTarget"));
                    assertEquals(target.x, GameScreen.activeBoard.cells[i].x);
                    assertEquals(target.y, GameScreen.activeBoard.cells[i].y);
                }
                // Only after all seven pieces snap must the board count as solved.
                assertTrue(name, GameScreen.activeBoard.solved);
            }
        }
        GameScreen.board = null;
        GameScreen.activeBoard = null;
        GameScreen.dragPiece = -1;
    }
}
