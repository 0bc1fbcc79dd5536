import javax.microedition.lcdui.Graphics;

/**
 * A box of wrapped text drawn with the given TextLayout, which reads the text's "\n" and '^'
 * markers. The text is clipped to the box and scrolls one line per call to scroll.
 */
public final class TextBox {
    private TextLayout layout;
    private int x;
    private int y;
    private int width;
    private int height;
    private int align;
    private boolean framed;
    private int background = -1;
    private StringBuffer text = new StringBuffer();
    private int scrollY;

    /**
     * align is 0 left, 1 centred or 2 right, as in TextLayout. A framed box fills its background
     * color, once one is set, behind the text.
     */
    public TextBox(TextLayout layout, int x, int y, int width, int height, int align, boolean framed) {
        this.layout = layout;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.align = align;
        this.framed = framed;
    }

    /**
     * A paragraph ends with a line break after the text.
     */
    public final void appendText(String s, boolean paragraph) {
        text.append(s);
        if (paragraph) {
            newLine();
        }
    }

    /**
     * A heading is drawn in the second font, on a line of its own.
     */
    public final void appendHeading(String s) {
        text.append('^').append(s).append('^');
        newLine();
    }

    public final void newLine() {
        text.append(" \\n ");
    }

    public final void setBackground(int color) {
        background = color;
    }

    public static void resetStyle() {
        TextLayout.setFontIndex(0);
    }

    public final void paint(Graphics g) {
        if (framed && background != -1) {
            g.setColor(background);
            g.fillRoundRect(x - 4, y - 4, width + 8, height + 8, 8, 8);
        }
        g.setClip(x, y, width, height);
        int left = x;
        if (align == 1) {
            left = x + (width >> 1);
        } else if (align == 2) {
            left = x + width;
        }
        layout.drawWrapped(g, text.toString(), left, y - scrollY, align, width, TextLayout.getBaseline());
        resetStyle();
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

    /**
     * 1 scrolls up a line, 0 scrolls down a line while text remains below the box.
     */
    public final void scroll(int direction) {
        int line = TextLayout.getLineHeight() + TextLayout.getBaseline();
        if (direction == 1) {
            scrollY = scrollY > line ? scrollY - line : 0;
        } else if (scrollY + height < layout.measureWrapped(text.toString(), width, TextLayout.getBaseline())) {
            scrollY += line;
        }
        resetStyle();
    }

    public final void release() {
        text = null;
        layout = null;
    }
}
