import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A MIDP font drawn in one color over a one-pixel black outline. tracking is the gap added after
 * each character and lineSpacing the gap added below each line.
 */
public final class OutlinedFont {
    public int tracking;
    public int lineSpacing;
    private Font font;
    private int color;

    public OutlinedFont(int face, int style, int size, int color, byte tracking, byte lineSpacing) {
        this.font = Font.getFont(face, style, size);
        this.color = color;
        this.tracking = tracking;
        this.lineSpacing = lineSpacing;
    }

    public final int charWidth(char c) {
        return font.charWidth(c);
    }

    public final int getFontHeight() {
        return font.getHeight();
    }

    public final int getLineHeight() {
        return font.getHeight() + lineSpacing;
    }

    /**
     * (x, y) is the top-left corner of the character.
     */
    public final void drawOutlinedChar(Graphics g, char c, int x, int y) {
        g.setFont(font);
        g.setColor(0);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                if (dx != 0 || dy != 0) {
                    g.drawChar(c, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        g.setColor(color);
        g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void release() {
        font = null;
    }
}
