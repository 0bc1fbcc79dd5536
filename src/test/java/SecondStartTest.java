import static org.junit.Assert.*;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import org.junit.Test;

/** Settings saved on exit come back on the next start from the Tangram_Config record store. */
public class SecondStartTest {

    @Test
    public void secondStartSkipsTheLanguageListAndRestoresSettings() throws Exception {
        Host.start();
        Host.toMainMenu();
        Host.press(Host.DOWN);
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);                                   // Options
        Host.waitFor(() -> GameScreen.menuScreen == 2, 3000);
        Host.press(Host.DOWN);
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);                                   // fast cursor on
        assertTrue(GameScreen.optionOn);
        Host.press(Host.RIGHT_SOFT);
        Host.waitFor(() -> GameScreen.menuScreen == 1, 3000);
        for (int i = 0; i < 4; i++) {
            Host.press(Host.DOWN);
        }
        Host.press(Host.FIRE);                                   // Exit, confirmed
        Host.waitFor(() -> GameScreen.dialogVisible, 2000);
        Host.press(Host.LEFT_SOFT);
        Host.waitFor(() -> GameScreen.state == 12, 3000);
        Thread.sleep(500);
        GameScreen.optionOn = false;

        // The host starts the MIDlet again, with the record stores it kept.
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        Host.waitFor(() -> GameScreen.state == 3, 5000);
        assertEquals(1, GameScreen.languageIndex);
        assertTrue(GameScreen.optionOn);
        assertEquals("Turn the sound on?", GameScreen.dialogText);
    }
}
