/**
 * One set of levels and which of them are solved. Levels count from 1. A new set is
 * locked until unlock is called. Set 10 is played in pairs, so its total counts
 * pairs while solvedCount and levelCount count single levels.
 */
public final class PuzzleSet {
    public boolean locked;
    public String name;
    public int solvedCount;
    public int levelCount;
    private int index;
    private int[] levels;

    public PuzzleSet(int index, String name, int levelCount, int[] levels) {
        this.index = index;
        this.name = name;
        this.levelCount = levelCount;
        this.levels = levels;
        locked = true;
    }

    public final int getTotal() {
        if (index == 10) {
            return levelCount >> 1;
        }
        return levelCount;
    }

    public final int getSolved() {
        return solvedCount;
    }

    public final boolean isSolved(int level) {
        return levels[level - 1] != 0;
    }

    /**
     * Marks a level solved in play. Solving the last open level of the set raises
     * GameScreen.firstClear, which checkUnlocks turns into the set-complete popup.
     */
    public final void solve(int level) {
        if (isSolved(level)) {
            return;
        }
        restoreSolved(level);
        if (solvedCount == levelCount) {
            GameScreen.firstClear = true;
        }
    }

    /**
     * Marks a level solved from saved progress.
     */
    public final void restoreSolved(int level) {
        if (levels[level - 1] == 0) {
            levels[level - 1] = 1;
            solvedCount++;
        }
    }

    public final void reset() {
        for (int i = 0; i < levels.length; i++) {
            levels[i] = 0;
        }
        solvedCount = 0;
    }

    public final void lock() {
        locked = true;
    }

    public final void unlock() {
        locked = false;
    }
}
