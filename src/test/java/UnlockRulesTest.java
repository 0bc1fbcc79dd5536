/*
 * Calls GameScreen.checkUnlocks directly on seeded progress and checks its return code,
 * unlockedSet and the lock flags. Before each test, freshProgress resets and locks all eleven
 * sets, clears firstClear and sets puzzleIndex to 0, so no test depends on another. Only the
 * session started by startGame is shared.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The unlock rules of checkUnlocks and the popups they lead to. */
public class UnlockRulesTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Host.start();
        Host.toMainMenu();
    }

    @Before
    public void freshProgress() {
        for (int i = 0; i < 11; i++) {
            GameScreen.puzzleSets[i].reset();
            GameScreen.puzzleSets[i].lock();
        }
        GameScreen.firstClear = false;
        GameScreen.puzzleIndex = 0;
    }

    private static int check() throws Exception {
        // Calls checkUnlocks with true through Host.call and unboxes the Integer it returns.
        return (Integer) Host.call(GameScreen.class, "checkUnlocks", true);
    }

    /**
     * Marks every level of a set with restoreSolved, which does not raise firstClear.
     */
    private static void solveAll(int set) {
        for (int level = 1; level <= GameScreen.puzzleSets[set].levelCount; level++) {
            GameScreen.puzzleSets[set].restoreSolved(level);
        }
    }

    @Test
    public void theChainNeedsMoreThanSixtyPercentOfTheSetsBefore() throws Exception {
        // With nothing solved, the check returns -1 and opens sets 0, 1 and 10.
        assertEquals(-1, check());
        assertFalse(GameScreen.puzzleSets[0].locked);
        assertFalse(GameScreen.puzzleSets[1].locked);
        assertFalse(GameScreen.puzzleSets[10].locked);
        GameScreen.puzzleSets[0].restoreSolved(1);
        GameScreen.puzzleSets[0].restoreSolved(2);
        GameScreen.puzzleSets[1].restoreSolved(1);
        // With 2 of 3 solved in set 0 and 1 of 3 in set 1, set 2 stays locked. A second level of
        // set 1 makes it open, and the check returns 2.
        assertEquals(-1, check());
        assertTrue(GameScreen.puzzleSets[2].locked);
        GameScreen.puzzleSets[1].restoreSolved(2);
        assertEquals(2, check());
        assertEquals(2, GameScreen.unlockedSet);
        GameScreen.puzzleSets[2].restoreSolved(1);
        GameScreen.puzzleSets[2].restoreSolved(3);
        // Two of set 2's three levels open set 3 the same way.
        assertEquals(2, check());
        assertEquals(3, GameScreen.unlockedSet);
    }

    @Test
    public void allOfSetsZeroToSevenOpenSetNineAndAllPairsOpenSetEight() throws Exception {
        for (int set = 0; set <= 7; set++) {
            solveAll(set);
        }
        // Completing sets 0 to 7 returns 3 and opens set 9; adding every pair returns 4 and opens
        // set 8.
        assertEquals(3, check());
        assertEquals(9, GameScreen.unlockedSet);
        assertFalse(GameScreen.puzzleSets[9].locked);
        solveAll(10);
        assertEquals(4, check());
        assertEquals(8, GameScreen.unlockedSet);
        // With puzzleIndex 9 there is nothing more to report, and filling sets 8 and 9 as well
        // returns 5.
        GameScreen.puzzleIndex = 9;
        assertEquals(-1, check());
        solveAll(8);
        solveAll(9);
        assertEquals(5, check());
    }

    @Test
    public void completingASetForTheFirstTimeGivesTheSetCompletePopup() throws Exception {
        // solve raises firstClear on set 3's last level, so the first check returns 1. The next
        // check returns 2 and opens set 4.
        GameScreen.puzzleSets[3].solve(1);
        GameScreen.puzzleSets[3].solve(2);
        GameScreen.puzzleSets[3].solve(3);
        GameScreen.puzzleIndex = 3;
        assertEquals(1, check());
        assertEquals("the next check opens the set after it", 2, check());
        assertEquals(4, GameScreen.unlockedSet);
    }
}
