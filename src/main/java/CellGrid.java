import javax.microedition.lcdui.Image;

/**
 * Holds seven cells, each paired by index with one image in images; index ranges 0 to 6 are
 * assumed everywhere and never checked.
 */
public final class CellGrid {
	public int level;
	public Piece[] cells = new Piece[7];
	public Image[] images;
	public int theme;
	public boolean playable;
	public boolean solved;
	/**
	 * Counts placed cells; solved becomes true only when this equals cells.length and
	 * checkSolved is called.
	 */
	private int placedCount;

	public CellGrid(int level, boolean playable, int theme) {
		this.level = level;
		this.playable = playable;
		this.theme = theme;
		for (int i = 0; i < cells.length; i++)
			cells[i] = new Piece(i, 2, 1, 2);
		images = new Image[7];
		for (int i = 0; i < 7; i++) {
			images[i] = GameScreen.getPieceImage(i, cells[i].direction, this.theme);
			cells[i].setOffset(images[i].getWidth(), images[i].getHeight());
		}
		placedCount = 0;
		solved = false;
	}

	public final void setTheme(int theme) {
		this.theme = theme;
		rebuildImages();
	}

	public final void checkSolved() {
		if (placedCount == cells.length)
			solved = true;
		else
			solved = false;
	}

	public final Image getImage(int index) {
		return images[index];
	}

	public final void setCellGeometry(int index, int[] geometry) {
		cells[index].x = geometry[0];
		cells[index].y = geometry[1];
		cells[index].direction = geometry[2];
	}

	public final void placeCell(int index) {
		// Only an unplaced cell raises the count, so placing a placed cell is a no-op.
		if (cells[index].placed)
			return;
		cells[index].placed = true;
		placedCount += 1;
	}

	public final void liftCell(int index) {
		// Only a placed cell lowers the count, so lifting an unplaced cell is a no-op.
		if (cells[index].placed) {
			cells[index].placed = false;
			if (placedCount > 0)
				placedCount -= 1;
		}
	}

	public final void setCellPosition(int index, int x, int y) {
		if (!playable)
			return;
		cells[index].x = x;
		cells[index].y = y;
	}

	public final void setCellFrame(int index, int frame) {
		// Skips rebuilding the image when the frame is unchanged.
		if (cells[index].direction == frame)
			return;
		cells[index].direction = frame;
		refreshImage(index);
	}

	public final void turnCell(int index) {
		cells[index].rotate();
		refreshImage(index);
	}

	public final void reloadImages() {
		// Replaces the array, so references to the old images array keep the old images.
		images = new Image[7];
		rebuildImages();
	}

	// Recreates every cell image for the current theme and updates the cell offsets.
	private void rebuildImages() {
		for (int i = 0; i < 7; i++) {
			images[i] = GameScreen.getPieceImage(i, cells[i].direction, theme);
			cells[i].setOffset(images[i].getWidth(), images[i].getHeight());
		}
	}

	private void refreshImage(int index) {
		images[index] = GameScreen.getPieceImage(index, cells[index].direction, theme);
		cells[index].setOffset(images[index].getWidth(), images[index].getHeight());
		// Runs after setOffset, so loadShape sees the new image size.
		cells[index].loadShape();
	}
}
