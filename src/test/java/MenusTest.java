/*
 * Runs one MIDlet through first start, options, progress reset, info pages and the exit dialog by
 * pressing keys through Host; each menu test starts on the screen the previous one left, so the
 * letter prefixes with NAME_ASCENDING fix their order. The last two draw into offscreen images to
 * check text wrapping and the font marker.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import javax.microedition.lcdui.Image;

/** First start, options, info pages and the exit dialog, in one MIDlet run; then the text layout of those pages. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Host.start();
    }

    /**
     * Main menu rows: 2 opens options, 3 the info list, 4 the exit dialog; the DOWN count matches
     * the row only with the cursor on the first row.
     */
    private static void openMain(int row) throws Exception {
        Host.waitFor(() -> GameScreen.state == 5 && GameScreen.menuScreen == 1, 5000);
        for (int i = 0; i < row; i++) {
            Host.press(Host.DOWN);
        }
        Host.press(Host.FIRE);
    }

    @Test
    public void a_firstStartAsksLanguageAndSoundThenShowsCreditsAndMenu() throws Exception {
        Host.waitFor(() -> GameScreen.state == 2 && GameScreen.menuScreen == 0, 5000);
        // Russian sits on row 0 and English on row 1, which toMainMenu picks.
        assertEquals("Русский", GameScreen.menuLabels[0]);
        assertEquals("English", GameScreen.menuLabels[1]);
        Host.toMainMenu();
        assertEquals("Quick game", GameScreen.menuLabels[0]);
        assertEquals("Exit", GameScreen.menuLabels[4]);
        assertFalse(GameScreen.soundOn);
    }

    @Test
    public void b_optionsToggleAndLanguageSwitchesEveryText() throws Exception {
        openMain(2);
        Host.waitFor(() -> GameScreen.menuScreen == 2, 3000);
        assertEquals("Sound:  No", GameScreen.menuLabels[0]);
        // Fire flips the highlighted option and relabels it at once; Host.press spaces repeated
        // fire presses past the 800 ms filter.
        Host.press(Host.FIRE);
        assertTrue(GameScreen.soundOn);
        assertEquals("Sound:  Yes", GameScreen.menuLabels[0]);
        Host.press(Host.FIRE);
        assertFalse(GameScreen.soundOn);
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        assertTrue(GameScreen.vibrateOn);
        assertEquals("Vibration:  Yes", GameScreen.menuLabels[1]);
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        assertTrue(GameScreen.optionOn);
        assertEquals("Fast cursor:  On", GameScreen.menuLabels[2]);
        Host.press(Host.DOWN);
        // The fourth row opens the language list with Russian on top, so fire alone switches.
        Host.press(Host.FIRE);                                   // Language
        Host.waitFor(() -> GameScreen.menuScreen == 0, 3000);
        Host.press(Host.FIRE);                                   // Russian
        Host.waitFor(() -> GameScreen.menuScreen == 2, 3000);
        assertEquals("Звук:  Нет", GameScreen.menuLabels[0]);
        assertEquals("Разминка", GameScreen.puzzleSets[0].name);
        // Index 0 is Russian, and set names switch with the menu texts.
        assertEquals(0, GameScreen.languageIndex);
        Host.press(Host.RIGHT_SOFT);
        Host.waitFor(() -> GameScreen.menuScreen == 1, 3000);
        assertEquals("Быстрая игра", GameScreen.menuLabels[0]);
        openMain(2);                                             // back to English
        Host.waitFor(() -> GameScreen.menuScreen == 2, 3000);
        for (int i = 0; i < 3; i++) {
            Host.press(Host.DOWN);
        }
        Host.press(Host.FIRE);
        Host.waitFor(() -> GameScreen.menuScreen == 0, 3000);
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        Host.waitFor(() -> GameScreen.menuScreen == 2, 3000);
        assertEquals("Warm-up", GameScreen.puzzleSets[0].name);
        Host.press(Host.RIGHT_SOFT);
    }

    @Test
    public void c_resetConfirmClearsProgressAndBackKeepsIt() throws Exception {
        // Progress is seeded directly so the reset has a solved level and an unlocked set to
        // clear.
        GameScreen.puzzleSets[0].restoreSolved(1);
        GameScreen.puzzleSets[2].unlock();
        openMain(2);
        Host.waitFor(() -> GameScreen.menuScreen == 2, 3000);
        for (int i = 0; i < 4; i++) {
            Host.press(Host.DOWN);
        }
        Host.press(Host.FIRE);
        Host.waitFor(() -> GameScreen.dialogVisible && GameScreen.dialogType == 1, 2000);
        // The right soft key closes the reset dialog and keeps progress; fire on the same row
        // reopens it and fire again confirms.
        Host.press(Host.RIGHT_SOFT);
        Host.waitFor(() -> !GameScreen.dialogVisible, 3000);
        assertEquals(1, GameScreen.puzzleSets[0].solvedCount);
        Host.press(Host.FIRE);
        Host.waitFor(() -> GameScreen.dialogVisible && GameScreen.dialogType == 1, 2000);
        Host.press(Host.FIRE);
        Host.waitFor(() -> !GameScreen.dialogVisible, 3000);
        assertEquals(0, GameScreen.puzzleSets[0].solvedCount);
        assertTrue(GameScreen.puzzleSets[2].locked);
        Host.press(Host.RIGHT_SOFT);
        Host.waitFor(() -> GameScreen.menuScreen == 1, 3000);
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        Host.waitFor(() -> GameScreen.menuScreen == 4, 3000);
        Host.press(Host.FIRE);
        Host.waitFor(() -> GameScreen.menuScreen == 5, 3000);
        // After the reset the first two sets stay open, labelled with 0 of 3 solved, and row 8
        // shows ???.
        assertFalse(GameScreen.puzzleSets[0].locked);
        assertFalse(GameScreen.puzzleSets[1].locked);
        assertEquals("Warm-up (0/3)", GameScreen.menuLabels[0]);
        assertEquals("???", GameScreen.menuLabels[8]);
        Host.press(Host.RIGHT_SOFT);
        Host.press(Host.RIGHT_SOFT);
    }

    @Test
    public void d_infoPagesOpenScrollAndReturn() throws Exception {
        for (int page = 0; page < 4; page++) {
            openMain(3);
            Host.waitFor(() -> GameScreen.menuScreen == 3, 3000);
            for (int i = 0; i < page; i++) {
                Host.press(Host.DOWN);
            }
            Host.press(Host.FIRE);
            // Copied into an effectively final local for the lambda.
            int shown = page;
            Host.waitFor(() -> GameScreen.state == 6 && GameScreen.infoPage == shown, 3000);
            // Pages 0 to 2 hold a text widget, scrolled down and back; leaving any page must set
            // menuWidget to null.
            if (page < 3) {
                Host.waitFor(() -> GameScreen.menuWidget != null, 3000);
                Host.press(Host.DOWN);
                Host.press(Host.UP);
            }
            Host.press(Host.RIGHT_SOFT);
            Host.waitFor(() -> GameScreen.state == 5 && GameScreen.menuScreen == 3, 3000);
            assertNull(GameScreen.menuWidget);
            Host.press(Host.RIGHT_SOFT);
        }
    }

    @Test
    public void e_exitBackKeepsRunningAndConfirmEndsTheMidlet() throws Exception {
        openMain(4);
        // Declining exit keeps state 5; confirming reaches state 12, and after a short wait the
        // host holds no context for the MIDlet.
        Host.waitFor(() -> GameScreen.dialogVisible && GameScreen.dialogType == 2, 2000);
        Host.press(Host.RIGHT_SOFT);
        Host.waitFor(() -> !GameScreen.dialogVisible, 3000);
        assertEquals(5, GameScreen.state);
        Host.press(Host.FIRE);
        Host.waitFor(() -> GameScreen.dialogVisible, 2000);
        Host.press(Host.FIRE);
        Host.waitFor(() -> GameScreen.state == 12, 3000);
        Thread.sleep(300);
        assertNull(org.microemu.MIDletBridge.getMIDletContext(KitTANGRAM.tangramMidlet));
    }

    /**
     * At a width of exactly one word, "Wide Wide" takes two lines, each line height plus the
     * 2-pixel baseline, and drawWrapped must return what measureWrapped does; the "\\n" marker
     * breaks once even at full width.
     */
    @Test(timeout = 10000)
    public void f_wrappingKeepsAWordThatFitsAndBreaksOnceAtANewlineAfterAWord() throws Exception {
        TextLayout layout = new TextLayout(0);
        Image image = Image.createImage(176, 220);
        int word = layout.measureLine("Wide"), line = TextLayout.getLineHeight() + 2;
        assertEquals(2 * line, layout.measureWrapped("Wide Wide", word, 2));
        assertEquals(2 * line, layout.drawWrapped(image.getGraphics(), "Wide Wide", 0, 0, 0, word, 2));
        assertEquals(2 * line, layout.drawWrapped(image.getGraphics(), "Wide\\nWide", 0, 0, 0, 176, 2));
    }

    @Test
    public void g_aFontMarkerDrawsTheRestOfTheLineInTheOtherFont() throws Exception {
        TextLayout layout = new TextLayout(0);
        Image image = Image.createImage(176, 60);
        layout.drawWrapped(image.getGraphics(), "^WWW", 0, 0, 0, 176, 0);
        // The font index goes back to 0 so the centred line also starts in the first font, as
        // TextBox does after drawing.
        TextLayout.setFontIndex(0);
        layout.drawAlignedLine(image.getGraphics(), "^WWW", 88, 30, 1);
        // Each 30-pixel band, wrapped text above and the centred line below, needs font 1's colour
        // and no pixel of font 0's.
        for (int top = 0; top < 60; top += 30) {
            int[] rgb = new int[176 * 30];
            image.getRGB(rgb, 0, 176, 0, top, 176, 30);
            int blue = 0;
            for (int pixel : rgb) {
                assertNotEquals("font 0's colour", 0xE3E000, pixel & 0xFFFFFF);
                blue += (pixel & 0xFFFFFF) == 0x98C1FF ? 1 : 0;
            }
            assertTrue("font 1's colour", blue > 0);
        }
    }
}
