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
            if (set == 10) {
                assertEquals(0, levels % 2);
            }
            for (int level = 1; level <= levels; level++) {
                String name = set + "/" + level;
                CellGrid board = (CellGrid) Host.call(GameScreen.class, "loadPuzzle", set, level, false);
                assertEquals(level, board.kind);
                for (Piece cell : board.cells) {
                    cell.column += BoardOrigin.origin[0];
                    cell.row += BoardOrigin.origin[1];
                    for (int[] corner : cell.getShapeCells()) {
                        assertTrue(name, Geometry.insideRect(new int[]{corner[0] + cell.column, corner[1] + cell.row},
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
                    GameScreen.activeBoard.cells[i].column = target.column + 3;
                    GameScreen.activeBoard.cells[i].row = target.row - 2;
                    GameScreen.dragPiece = i;
                    Host.call(GameScreen.class, "resetDrag");
                    Host.call(Host.screen(), "sampleAnchors");
                    assertTrue(name + " piece " + i, (Boolean) Host.call(Host.screen(), "snapToTarget"));
                    assertEquals(target.column, GameScreen.activeBoard.cells[i].column);
                    assertEquals(target.row, GameScreen.activeBoard.cells[i].row);
                }
                assertTrue(name, GameScreen.activeBoard.full);
            }
        }
        GameScreen.board = null;
        GameScreen.activeBoard = null;
        GameScreen.dragPiece = -1;
    }
}
