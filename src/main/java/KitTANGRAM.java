import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts. It keeps itself and its Display in static fields, which GameScreen
 * reads to end the game, open a link and vibrate.
 */
public final class KitTANGRAM extends MIDlet {
    public static KitTANGRAM tangramMidlet;
    public static Display midletDisplay;
    private GameScreen screen;

    protected void startApp() {
        // startApp runs again after a pause; the screen and its thread are made only once.
        if (screen != null) {
            return;
        }
        tangramMidlet = this;
        midletDisplay = Display.getDisplay(this);
        screen = new GameScreen();
        midletDisplay.setCurrent(screen);
        screen.startThread();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
