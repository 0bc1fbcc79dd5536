import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game's MIDlet in MicroEmulator's Headless host and presses its keys through the
 * host's display, as a player would.
 */
public final class Host {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Starts the MIDlet with an empty record store held in memory. */
    public static void start() throws Exception {
        start("--rms", "memory");
    }

    public static void start(String... rms) throws Exception {
        System.setProperty("java.awt.headless", "true");
        String[] args = new String[rms.length + 3];
        System.arraycopy(rms, 0, args, 0, rms.length);
        args[rms.length] = "--appclassloader";
        args[rms.length + 1] = "system";
        args[rms.length + 2] = "KitTANGRAM";
        Headless.main(args);
        waitFor(() -> GameScreen.state == 2 || GameScreen.state == 3, 15000);
    }

    /** First start: English from the language list, sound off, credits, then the main menu. */
    public static void toMainMenu() throws Exception {
        waitFor(() -> GameScreen.state == 2 && GameScreen.menuScreen == 0, 5000);
        press(DOWN);
        press(FIRE);
        waitFor(() -> GameScreen.state == 3, 5000);
        press(RIGHT_SOFT);
        waitFor(() -> GameScreen.state == 4, 20000);
        press(FIRE);
        waitFor(() -> GameScreen.state == 5 && GameScreen.menuScreen == 1 && !GameScreen.needsReload, 20000);
    }

    private static int lastKey;
    private static long lastPress;

    /**
     * A short press, held for three frames. Menus drop a key equal to the one read last within
     * 800 ms, so the same key is pressed again only after that.
     */
    public static void press(int key) throws Exception {
        long wait = lastPress + 900 - System.currentTimeMillis();
        if (key == lastKey && wait > 0) {
            Thread.sleep(wait);
        }
        lastKey = key;
        lastPress = System.currentTimeMillis();
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        Thread.sleep(150);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        Thread.sleep(150);
    }

    /** Holds the key until the condition holds. */
    public static void hold(int key, Condition until, long timeout) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        try {
            waitFor(until, timeout);
        } finally {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
            Thread.sleep(100);
        }
    }

    public static void waitFor(Condition condition, long timeout) throws Exception {
        long end = System.currentTimeMillis() + timeout;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out in state " + GameScreen.state + "/" + GameScreen.subState);
            }
            Thread.sleep(20);
        }
    }

    /** Moves the cursor with the arrow keys to within two pixels of (x, y) on each axis. */
    public static void moveCursor(int x, int y) throws Exception {
        step(x, 0, LEFT, RIGHT);
        step(y, 1, UP, DOWN);
    }

    private static void step(int target, int axis, int less, int more) throws Exception {
        for (int tries = 0; tries < 20 && Math.abs(GameScreen.cursorPos[axis] - target) > 2; tries++) {
            int key = GameScreen.cursorPos[axis] > target ? less : more;
            if (axis == 0 && GameScreen.subMode == 1) {
                key = key == less ? more : less;             // the mirror variant swaps left and right
            }
            int before = GameScreen.cursorPos[axis];
            // A key held past 400 ms moves 5 pixels a frame; nearer, single frames of 1 pixel.
            if (Math.abs(before - target) > 12) {
                hold(key, () -> Math.abs(GameScreen.cursorPos[axis] - target) <= 8, 5000);
            } else {
                MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
                waitFor(() -> GameScreen.cursorPos[axis] != before, 2000);
                MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
                Thread.sleep(60);
            }
        }
    }

    public static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method m : type.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target instanceof Class ? null : target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    public static GameScreen screen() {
        return (GameScreen) KitTANGRAM.midletDisplay.getCurrent();
    }

    public static Object field(Object target, String name) throws Exception {
        Field f = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target instanceof Class ? null : target);
    }

    /**
     * Plays piece i onto its own target with the keys: hover it in the tray, lift it with fire,
     * turn it with short fire presses, carry it over the target and place it with the left soft
     * key. Returns true when the piece locked there.
     */
    public static boolean placePiece(int i) throws Exception {
        Piece piece = GameScreen.activeBoard.cells[i];
        Piece target = GameScreen.board.cells[i];
        waitFor(() -> GameScreen.dragPiece == -1, 5000);
        lift(i);
        while (piece.direction != target.direction) {
            int before = piece.direction;
            Thread.sleep(450);
            press(FIRE);
            waitFor(() -> piece.direction != before, 2000);
        }
        moveCursor(target.x + target.pivot[0], target.y + target.pivot[1]);
        shown = drop();
        waitFor(() -> GameScreen.dragPiece == -1, 5000);
        return piece.placed && piece.x == target.x && piece.y == target.y;
    }

    /** Hovers piece i, waiting for the tray to come to rest first, and lifts it with fire. */
    public static void lift(int i) throws Exception {
        Piece piece = GameScreen.activeBoard.cells[i];
        waitFor(() -> !piece.active || GameScreen.slideY == GameScreen.screenHeight - 10 - GameScreen.trayImage.getHeight(), 5000);
        int[] inside = Geometry.centerOfTriangle(piece.getPart(1));
        moveCursor(piece.x + inside[0], piece.y + inside[1]);
        waitFor(() -> GameScreen.selectedPiece == i, 2000);
        press(FIRE);
        waitFor(() -> GameScreen.dragPiece == i, 2000);
    }

    /** From the main menu: Play, Single, then the set on the given row, to its level browser. */
    public static void openSet(int row) throws Exception {
        waitFor(() -> GameScreen.state == 5 && GameScreen.menuScreen == 1, 5000);
        press(DOWN);
        press(FIRE);
        waitFor(() -> GameScreen.menuScreen == 4, 3000);
        press(FIRE);
        waitFor(() -> GameScreen.menuScreen == 5, 3000);
        for (int i = 0; i < row; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitFor(() -> GameScreen.state == 8 && GameScreen.board != null, 5000);
    }

    /**
     * From the level browser: the hint reel, spun and stopped, then play. The test fixes the reel's
     * random order so that it stops on the given symbol.
     */
    public static void playWithReel(int symbol) throws Exception {
        press(LEFT_SOFT);
        waitFor(() -> GameScreen.state == 11 && GameScreen.spinOrder != null, 5000);
        for (int i = 0; i < GameScreen.spinOrder.length; i++) {
            GameScreen.spinOrder[i] = symbol;
        }
        press(FIRE);
        waitFor(() -> GameScreen.hintCountdown == 10, 3000);
        press(FIRE);
        waitFor(() -> GameScreen.hintMessage != null, 10000);
        reelMessage = GameScreen.hintMessage;
        press(LEFT_SOFT);
        waitFor(() -> GameScreen.state == 10 && GameScreen.subState == 1, 5000);
    }

    /** The message the reel showed when it stopped. */
    public static String reelMessage;

    /** The time text the last placePiece showed, and the clock when its piece was dropped. */
    public static String shown;
    public static int clockAtDrop;

    /** Presses the left soft key and returns the time text the drop shows, or null for none. */
    public static String drop() throws Exception {
        clockAtDrop = clock();
        press(LEFT_SOFT);
        String seen = null;
        for (int i = 0; i < 25; i++) {
            if (GameScreen.deltaText != null) {
                seen = GameScreen.deltaText;
            }
            Thread.sleep(20);
        }
        return seen;
    }

    public static int clock() {
        return GameScreen.minutes * 60 + GameScreen.seconds;
    }
}
