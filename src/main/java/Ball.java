/*
 * Moves a tinted light sprite inside a rectangle shared by all balls, and draws it with a pulsing
 * outline whose size is also shared. setBounds must run before a Ball is built, because
 * randomStart and move both read the static bounds. grow and shrink set up a resize, and repeated
 * pulse calls then step currentRadius until resizing turns off.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Ball {

    public static int stage;

    private int[] position;
    private Image sprite;
    private int color;

    private boolean movingX;
    private boolean movingY;
    private byte speed;
    /**
     * Static, so the most recently loaded sprite sets it for every ball.
     */
    private static byte radius;

    // --- CAMPOS ESTÁTICOS ---
    private static int[] bounds;
    public static boolean resizing;
    public static boolean growing;
    private static byte currentRadius;

    public Ball(int color, byte speed) {
        // Each new ball resets the shared stage to 3, the lowest value shrink will step down to.
        stage = 3;
        this.color = color;
        // The sprite sets the radius that randomStart keeps from the edges.
        loadSprite();
        this.position = randomStart();
        this.speed = speed;
        this.movingY = randomDirection();
        this.movingX = randomDirection();
    }

    private void loadSprite() {
        try {
            sprite = Image.createImage("/sprites/light.png");
            // Half the sprite width, so a 32-pixel image gives 16. If loading throws, radius keeps
            // its earlier value.
            radius = (byte) (sprite.getWidth() >> 1);
            sprite = GameScreen.tintImage(sprite, color, 170);
        } catch (Exception e) {
            System.out.println("fallo cargar imagen");
        }
    }

    public static void setBounds(int x, int y, int width, int height) {
        bounds = new int[4];
        bounds[0] = x;
        bounds[1] = y;
        bounds[2] = width;
        bounds[3] = height;
    }

    private static boolean randomDirection() {
        return (System.currentTimeMillis() % 2) > 0;
    }

    /**
     * movingX true means x decreases, and movingY true means y decreases. At an edge the axis
     * reverses and the other axis is picked again, with no step taken that call. For example, with
     * bounds x 0 and width 100, radius 8, speed 3, x at 80 and moving right: 80+3+16=99 is under
     * 100, so x becomes 83. From 83, 102 turns the ball.
     */
    public final void move() {
        if (movingX) {
            if (position[0] - speed > bounds[0]) {
                position[0] -= speed;
            } else {
                movingY = randomDirection();
                movingX = false;
            }
        } else {
            if (position[0] + speed + (radius << 1) < bounds[2] + bounds[0]) {
                position[0] += speed;
            } else {
                movingY = randomDirection();
                movingX = true;
            }
        }

        if (movingY) {
            if (position[1] - speed > bounds[1]) {
                position[1] -= speed;
            } else {
                movingY = false;
                movingX = randomDirection();
            }
        } else {
            if (position[1] + speed + (radius << 1) < bounds[3] + bounds[1]) {
                position[1] += speed;
            } else {
                movingY = true;
                movingX = randomDirection();
            }
        }
    }

    /**
     * Bounds 0, 0, 100, 80 with radius 8 give x limits 8 and 84 and y limits 8 and 64.
     */
    private static int[] randomStart() {
        return new int[]{
            RandomUtil.randomInt(bounds[0] + radius, bounds[0] + bounds[2] - (radius << 1)),
            RandomUtil.randomInt(bounds[1] + radius, bounds[1] + bounds[3] - (radius << 1))
        };
    }
    public final void draw(Graphics g) {
        GameScreen.drawImage(g, sprite, position[0], position[1], 0);
    }

    public final void drawOutline(Graphics g) {
        g.setColor(color);
        g.drawArc(
            position[0] - (currentRadius >> 2),
            position[1] - (currentRadius >> 2),
            currentRadius << 1,
            currentRadius << 1,
            0, 360
        );
    }

    /**
     * With radius 16, grow sets currentRadius to 10, and each call adds 1 until it reaches 17.
     * shrink sets 6, and each call subtracts 1 until it reaches 0. At that point resizing clears.
     */
    public static void pulse() {
        if (resizing) {
            if (currentRadius > radius >> 1 && currentRadius < radius + 1) {
                currentRadius++;
            } else if (currentRadius < radius >> 1 && currentRadius > 0) {
                currentRadius--;
            } else {
                resizing = false;
            }
        }
    }

    public static void shrink() {
        if (stage <= 3) return;
        growing = false;
        stage--;
        resizing = true;
        currentRadius = (byte) ((radius >> 1) - 2);
    }

    public static void grow() {
        if (stage >= 5) return;
        growing = true;
        stage++;
        resizing = true;
        currentRadius = (byte) ((radius >> 1) + 2);
    }

    /**
     * bounds is static, so this clears it for every ball until setBounds runs again.
     */
    public final void release() {
        position = null;
        bounds = null;
        sprite = null;
    }

}
