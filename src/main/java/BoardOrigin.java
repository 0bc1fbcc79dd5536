/**
 * Layout of the 158x158 board on the 176x220 screen.
 */
public interface BoardOrigin {

	/** Top-left corner of the board; its frame image is drawn one pixel in. */
	int origin[] = { 8, 16 };

	/** Top of the piece tray at rest, just below the board. */
	int baseY = 176;

	/** Blinking prompt over the board. */
	int titleY = 27;

	/** First of the two sliding lines of the solved and time-up screens. */
	int textY = 130;
}
