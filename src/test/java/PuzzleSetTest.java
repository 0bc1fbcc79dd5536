/*
 * Checks PuzzleSet on its own: the lock flag, counting of solved levels, reset and totals.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Counts, totals and locking of a set. */
public class PuzzleSetTest {

    @BeforeClass
    public static void startHost() throws Exception {
        // GameScreen's fonts need the host's device.
        Host.start();
    }

    @Test
    public void aNewSetIsLockedUntilUnlocked() {
        PuzzleSet set = new PuzzleSet(2, "Shapes", 3, new int[3]);
        assertTrue(set.locked);
        // Unlock and lock toggle the flag in either order.
        set.unlock();
        assertFalse(set.locked);
        set.lock();
        assertTrue(set.locked);
    }

    @Test
    public void solvingCountsEachLevelOnceAndResetClears() {
        PuzzleSet set = new PuzzleSet(0, "Warm-up", 3, new int[3]);
        // firstClear is shared static state, so it is cleared first.
        GameScreen.firstClear = false;
        set.solve(2);
        set.solve(2);
        // Solving the same level twice and then restoring it still counts it once.
        set.restoreSolved(2);
        assertEquals(1, set.getSolved());
        assertTrue(set.isSolved(2));
        assertFalse(set.isSolved(1));
        set.restoreSolved(1);
        // restoreSolved did not raise firstClear, but solve on the last unsolved level did.
        assertFalse(GameScreen.firstClear);
        set.solve(3);
        assertTrue("the set's last level raises firstClear", GameScreen.firstClear);
        set.reset();
        assertEquals(0, set.solvedCount);
        assertFalse(set.isSolved(3));
    }

    @Test
    public void thePairSetTotalsPairsButCountsLevels() {
        PuzzleSet pairs = new PuzzleSet(10, "Pairs", 4, new int[4]);
        // The pair set, index 10, totals 2 for its four levels, while a three-level set totals 3.
        assertEquals(2, pairs.getTotal());
        assertEquals(4, pairs.levelCount);
        assertEquals(3, new PuzzleSet(9, "Legends", 3, new int[3]).getTotal());
    }
}
