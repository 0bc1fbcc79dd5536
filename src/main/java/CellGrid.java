import javax.microedition.lcdui.Image;

/**
 * Holds seven cells, each paired by index with one image in images; index ranges 0 to 6 are
 * assumed everywhere and never checked.
 */
public final class CellGrid {
	public int kind;
	public Piece[] cells = new Piece[7];
	public Image[] images;
	public int theme;
	public boolean editable;
	public boolean full;
	/**
	 * Counts selected cells; full becomes true only when this equals cells.length and
	 * updateFullFlag is called.
	 */
	private int selectedCount;

	public CellGrid(int kind, boolean editable, int theme) {
		this.kind = kind;
		this.editable = editable;
		this.theme = theme;
		for (int i = 0; i < cells.length; i++)
			cells[i] = new Piece(i, 2, 1, 2);
		images = new Image[7];
		for (int i = 0; i < 7; i++) {
			images[i] = GameScreen.getPieceImage(i, cells[i].direction, this.theme);
			cells[i].setOffset(images[i].getWidth(), images[i].getHeight());
		}
		selectedCount = 0;
		full = false;
	}

	public final void setTheme(int theme) {
		this.theme = theme;
		rebuildImages();
	}

	public final void updateFullFlag() {
		if (selectedCount == cells.length)
			full = true;
		else
			full = false;
	}

	public final Image getImage(int index) {
		return images[index];
	}

	public final void setCellGeometry(int index, int[] geometry) {
		cells[index].column = geometry[0];
		cells[index].row = geometry[1];
		cells[index].direction = geometry[2];
	}

	public final void selectCell(int index) {
		// Only a clean cell raises the count, so selecting a selected cell is a no-op.
		if (cells[index].dirty)
			return;
		cells[index].dirty = true;
		selectedCount += 1;
	}

	public final void deselectCell(int index) {
		// Only a dirty cell lowers the count, so deselecting an unselected cell is a no-op.
		if (cells[index].dirty) {
			cells[index].dirty = false;
			if (selectedCount > 0)
				selectedCount -= 1;
		}
	}

	public final void setCellPosition(int index, int column, int row) {
		if (!editable)
			return;
		cells[index].column = column;
		cells[index].row = row;
	}

	public final void setCellFrame(int index, int frame) {
		// Skips rebuilding the image when the frame is unchanged.
		if (cells[index].direction == frame)
			return;
		cells[index].direction = frame;
		refreshImage(index);
	}

	public final void resetCell(int index) {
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
