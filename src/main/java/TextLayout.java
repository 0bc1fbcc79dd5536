/*
 * Lays out and draws text in two lazily created outlined fonts, wrapping words to a pixel width.
 * All methods share the static fonts array and fontIndex. A '^' in the text toggles fontIndex
 * between 0 and 1, and the two-character sequence backslash then n forces a new line. drawWrapped
 * breaks text into lines and passes each to drawAlignedLine, which uses computeAlignOffset to
 * place it; measureWrapped repeats the wrapping to total a height, and measureLine returns one
 * line's width. Except for computeAlignOffset, which restores it, fontIndex keeps the toggles a
 * call passed over, so the font a call starts in depends on earlier calls.
 */
import javax.microedition.lcdui.Graphics;

public final class TextLayout
{
    /**
     * Slots 0 and 1 are the only fonts the '^' toggle moves between; a slot is null until loadFont
     * fills it and again after releaseFont clears it.
     */
    public static OutlinedFont[] fonts = new OutlinedFont[2];
    /**
     * Index into fonts read by every measuring and drawing call; scanning markers changes it as a
     * side effect.
     */
    public static int fontIndex;

    /**
     * Instances hold no state of their own; construction only selects the shared static font,
     * creating it if needed.
     */
    public TextLayout(int i) {
        setFontIndex(i);
    }

    /**
     * Any index is stored, but loadFont builds a font only for 0 and 1.
     */
    public static void setFontIndex(int index) {
        // load the font if it isn't loaded yet, then make it current
        loadFont(index);
        fontIndex = index;
    }

    /**
     * Builds each slot's font once and keeps it until releaseFont; the two constructions differ
     * only in their fourth argument, and other indexes are ignored.
     */
    private static void loadFont(int index) {
        switch (index) {
            case 0:
                if (fonts[0] == null) {
                    fonts[0] = new OutlinedFont(0, 0, 0, 0xE3E000, (byte) 1, (byte) 3);
                    return;
                }
                break;
            case 1:
                if (fonts[1] == null) {
                    fonts[1] = new OutlinedFont(0, 0, 0, 0x98C1FF, (byte) 1, (byte) 3);
                }
                break;
        }
    }

    /**
     * Emptying the slot makes the next setFontIndex with this index build a fresh font; an already
     * empty slot is left untouched.
     */
    public static void releaseFont(int i) {//i = font index
        if (fonts[i] != null) {
            fonts[i].release();
            fonts[i] = null;
            System.gc();
        }
    }

    /**
     * Draws text wrapped to width pixels from (x, y) and returns the y just below the last line
     * drawn; empty or all-space text returns y unchanged. A word's width is the sum of charWidth
     * plus tracking for each visible character, and a placed word also reserves three tracking
     * units for its separator.
     */
    public final int drawWrapped(Graphics g, String text, int x, int y, int align, int width, int spacing) {
        int xCurr = x,//x
                yCurr = y,//y
                width2 = 0,//current width
                spacesWidth = 0,//width of the current word
                i = 0,
                n = width,//width limit
                start = i;
        boolean lineBreak = false;
        int yLayoutDisplacement = 0;

        // strip leading spaces
        while (i < text.length() && text.charAt(i) == ' ') {
            i++;
        }
        // Without this, a leading space would form an empty word that still costs a separator's
        // width.
        text = text.substring(i, text.length());
        i = 0;
        String currentLine = null;
        String currentWord = null;

        try {
            while (i < text.length()) {
                width2 = 0;
                currentLine = "";
                // Kept so the line is drawn in the font it began in, because measuring its words
                // toggles fontIndex through their markers.
                int lineFont = fontIndex;
                // The line ends when the text runs out, the width budget is passed, or lineBreak
                // is set by a newline sequence or a rewind.
                while (i < text.length() && width2 <= n && !lineBreak) {
                    currentWord = "";
                    // In the '^' branch start still points at the marker, so a rewound word
                    // re-reads it on the next line.
                    start = i;
                    if (text.charAt(i) == '^')// doesn't print '^' characters
                    {
                        currentWord += "^";
                        if (fontIndex == 1) setFontIndex(0);
                        else setFontIndex(1);
                        i++;
                    } else if (text.charAt(i) == '\\' && i + 1 < text.length() && text.charAt(i + 1) == 'n') {
                        currentWord += "\\n";
                        i += 2;
                        lineBreak = true;
                        continue;
                    }

                    spacesWidth = 0;
                    while (i < text.length() && text.charAt(i) != ' ' && !lineBreak) {
                        if (text.charAt(i) == '\\' && i + 1 < text.length() && text.charAt(i + 1) == 'n') {
                            i += 2;
                            lineBreak = true;
                            continue;
                        } else if (text.charAt(i) == '^')// doesnt print '^' characters
                        {
                            if (fontIndex == 1) setFontIndex(0);
                            else setFontIndex(1);
                            currentWord += "^";
                            i++;
                            continue;
                        }

                        spacesWidth += fonts[fontIndex].charWidth(text.charAt(i)) + fonts[fontIndex].tracking;
                        currentWord += "" + text.charAt(i);
                        i++;
                    }
                    width2 += spacesWidth;

                    // Only one space is consumed; a second space becomes an empty word that still
                    // adds a separator width.
                    if (i < text.length() && text.charAt(i) == ' ') //skip the trailing space
                    {
                        i++;
                    }

                    // Example with charWidth 5, tracking 1, width 20, text "ab cde": "ab" costs
                    // 12, fits, and with its separator width2 becomes 15; "cde" costs 18, making
                    // 33, so it is rewound and "ab " is drawn alone.
                    if (width2 <= n) //add to current line
                    {
                        currentLine += currentWord + " ";
                        // Reserves the width of the separating space that was appended after the
                        // word: three tracking units, the same width drawAlignedLine uses when it
                        // draws a space.
                        width2 += 3 * fonts[fontIndex].tracking;
                    } else {
                        // A word wider than the whole limit is kept on this line even though it
                        // overflows; width2 is then over the limit, so the line ends after it.
                        if (spacesWidth > n) {
                            currentLine += currentWord;
                        } else {
                            // Rewinds to the word's first character, or to the '^' before it, so
                            // the word opens the next line. Markers in it are read again there; the
                            // font is set back to the line's start before the line is drawn.
                            i = start;
                            lineBreak = true;
                        }
                    }
                }

                //print current line
                spacesWidth = 0;
                setFontIndex(lineFont);
                yLayoutDisplacement = drawAlignedLine(g, currentLine, xCurr, yCurr, align);
                // Moves down by the line count drawAlignedLine returns, using the height of
                // whichever font is current after drawing.
                yCurr += yLayoutDisplacement * (fonts[fontIndex].getFontHeight() + spacing);

                lineBreak = false;
            }
        } catch (Exception ex) {
        }

        return yCurr;
    }

    /**
     * Returns the height the wrapped text would take, using the same word fitting as drawWrapped;
     * empty or all-space text gives 0. No font is restored per line, so fontIndex carries every
     * toggle made while scanning.
     */
    public final int measureWrapped(String text, int width, int spacing) {
        int width2 = 0,//current width
            spacesWidth = 0,//width of the current word
            i = 0,
            n = width,//width limit
            start = i,
            ret = 0;//resulting height of wrapped text
            boolean lineBreak = false;
            for(; i < text.length() && text.charAt(i) == ' '; )i++;// strip leading spaces
        text = text.substring(i, text.length());
        i = 0;

        String currentLine = null;
        String currentWord = null;
        try {
            while (i < text.length())
            {
                width2 = 0;
                currentLine = "";
                while(i < text.length() && width2 <= n && !lineBreak)
                {
                    currentWord = "";
                    if(text.charAt(i) == '^')// doesn't print '^' characters
                    {
                        currentWord += "^";
                        if (fontIndex == 1) setFontIndex(0);
                        else setFontIndex(1);
                        i++;
                    } else if(text.charAt(i) == '\\' && i+1 < text.length() && text.charAt(i+1) == 'n')
                    {
                        currentWord += "\\n";
                        i += 2;
                        lineBreak = true;
                        continue;
                    }

                    // Here start is set after a leading '^' is handled, so a rewind goes back to
                    // the character after the marker rather than to the marker.
                    start = i;
                    spacesWidth = 0;
                    while(i < text.length() && text.charAt(i) != ' ' && !lineBreak)
                    {
                        if(text.charAt(i) == '\\' && i+1 < text.length() && text.charAt(i+1) == 'n')
                        {
                            i += 2;
                            currentWord += "\\n";
                            lineBreak = true;
                            continue;
                        } else if(text.charAt(i) == '^')// doesnt print '^' characters
                        {
                            if (fontIndex == 1) setFontIndex(0);
                            else setFontIndex(1);

                            currentWord += "^";
                            i++;
                            continue;
                        }

                        spacesWidth += fonts[fontIndex].charWidth(text.charAt(i)) + fonts[fontIndex].tracking;
                        currentWord += "" + text.charAt(i);
                        i++;
                    }
                    width2 += spacesWidth;

                    if(i < text.length() && text.charAt(i) == ' ')
                    {
                        i++;
                    }

                    if(width2 <= n)
                    {
                        currentLine += currentWord + " ";
                        width2 += 3* fonts[fontIndex].tracking;
                    }else{
                        if (spacesWidth > n) {
                            currentLine += currentWord;
                        } else {
                            i = start;
                            lineBreak = true;
                        }
                    }
                }

                // Height comes from the font current after the line's scan: the font's own
                // getLineHeight when spacing is zero or less, otherwise getFontHeight plus
                // spacing.
                if(spacing <= 0) ret += fonts[fontIndex].getLineHeight();
                else ret += fonts[fontIndex].getFontHeight() + spacing;

                lineBreak = false;
            }
        } catch (Exception ex) {
        }
        // An exception ends measuring early and the height summed so far is returned.
        return ret;
    }


    /**
     * Draws one string at (x, y), honouring markers and newline sequences, and returns how many
     * newline-separated lines it started, even if drawing stopped at the right edge.
     */
    public final int drawAlignedLine(Graphics g, String s, int x, int y, int align) {
        int xCurr = x,
                yCurr = y;
        int lineOffset = 0;
        // computeAlignOffset sets fontIndex back after the '^' markers it scans, so the drawing
        // loop begins in the line's own font.
        xCurr = computeAlignOffset(s, align, xCurr);
        int lineCount = 1;

        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '^') {
                if (fontIndex == 1) setFontIndex(0);
                else setFontIndex(1);
            } else if (s.charAt(i) == '\\' && i + 1 < s.length() && s.charAt(i + 1) == 'n') {
                // Moves down by the current font's getLineHeight, drops the consumed prefix and
                // realigns the rest from the original x; i = -1 lets the loop increment restart at
                // 0.
                lineOffset += fonts[fontIndex].getLineHeight();
                i += 2;
                s = s.substring(i);
                xCurr = computeAlignOffset(s, align, x);
                i = -1;
                lineCount++;
            } else if (s.charAt(i) == ' ')
                xCurr += 3 * fonts[fontIndex].tracking;
            else {
                // Characters whose right edge is at or left of 0 are not drawn but still advance
                // xCurr.
                if (fonts[fontIndex].charWidth(s.charAt(i)) + xCurr > 0) {
                    // Returning here leaves the rest of the string undrawn and fontIndex as the
                    // markers so far have set it.
                    if (fonts[fontIndex].charWidth(s.charAt(i)) + xCurr > GameScreen.screenWidth)
                        return lineCount;//stop once a char would run past the right edge
                    fonts[fontIndex].drawOutlinedChar(g, s.charAt(i), xCurr, yCurr + lineOffset);
                }
                xCurr += fonts[fontIndex].charWidth(s.charAt(i)) + fonts[fontIndex].tracking;
            }
        }

        return lineCount;
    }

    // align: 0 = left, 1 = centred, 2 = right
    private int computeAlignOffset(String s, int align, int x) {
        int xCurr = x, width = 0, lineFont = fontIndex;
        if (align != 0) {
            boolean nextLineToo = false;
            for (int j = 0; j < s.length() && !nextLineToo; j++) {
                if (s.charAt(j) == '^') {
                    if (fontIndex == 1) setFontIndex(0);
                    else setFontIndex(1);
                } else if (s.charAt(j) == '\\' && j + 1 < s.length() && s.charAt(j + 1) == 'n') {
                    nextLineToo = true;
                } else
                    width += fonts[fontIndex].charWidth(s.charAt(j)) + fonts[fontIndex].tracking;
            }
            if (align == 1) xCurr -= width / 2;
            else if (align == 2) xCurr -= width;
            // Puts back the font the scan began in, so drawing starts in the line's own font.
            setFontIndex(lineFont);
        }
        return xCurr;
    }

    /**
     * Returns the current font's getFontHeight; getLineAdvance returns its getLineHeight instead.
     */
    public static int getLineHeight() {
        return fonts[fontIndex].getFontHeight();
    }

    public static int getBaseline() {
        return fonts[fontIndex].lineSpacing;
    }

    public static int getLineAdvance() {
        return fonts[fontIndex].getLineHeight();
    }

    /**
     * Sums charWidth plus tracking up to the first newline sequence or the end; markers toggle
     * fontIndex and are not undone, so later calls start in the font the markers left.
     */
    public final int measureLine(String s) {
        int width2 = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\\' && i + 1 < s.length() && s.charAt(i + 1) == 'n')
                return width2;
            if (s.charAt(i) == '^') {
                if (fontIndex == 1) setFontIndex(0);
                else setFontIndex(1);
            } else
                width2 += fonts[fontIndex].charWidth(s.charAt(i)) + fonts[fontIndex].tracking;
        }
        return width2;
    }
}
