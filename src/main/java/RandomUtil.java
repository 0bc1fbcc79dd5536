import java.util.Random;

public final class RandomUtil {

    private static final Random random = new Random();

    /**
     * Both bounds are inclusive, so randomInt(0, 6) can give 0 and 6.
     */
    public static int randomInt(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }
}
