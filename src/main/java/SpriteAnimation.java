/*
 * Plays animations built from pieces of one image, driven by three int tables: sequences lists
 * timed frames, tiles lists the parts of each frame, and regions gives source rectangles in the
 * image. setSequence picks a sequence, and isFinished reports completion and also advances the
 * frame by elapsed time. paint draws the current frame without advancing it, so the animation
 * moves only when isFinished is called.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteAnimation {

    private Image image;
    private Image[] frameImages;
    /**
     * Entries 1 to 4 of each row are the source x, y, width and height in the image.
     */
    private int[][] regions;
    private int[][][] tiles;
    /**
     * sequences[s][0][1] == 1 marks a looping sequence. Rows from 1 on are frames of {tile index,
     * x offset, y offset, duration in ms}.
     */
    private int[][][] sequences;
    public int currentSequence;
    public int currentFrame;
    private boolean looping;
    private long frameStartTime;

    public SpriteAnimation(String imagePath, int[][][] sequences, int[][][] tiles, int[][] regions, boolean hasFrameImages) {
        this.sequences = sequences;
        this.tiles = tiles;
        this.regions = regions;
        loadImage(imagePath);
        // -1 means no sequence, so paint and isFinished do nothing until setSequence is called.
        this.currentSequence = -1;
    }

    private void drawRegion(Graphics graphics, int regionIndex, int x, int y) {
        graphics.drawRegion(this.image, this.regions[regionIndex][1], this.regions[regionIndex][2], this.regions[regionIndex][3], this.regions[regionIndex][4], 0, x, y, 0);
    }

    private void loadImage(String imagePath) {
        try {
            // If the image cannot be read, the exception is ignored and image stays null.
            this.image = Image.createImage(imagePath);
        } catch (IOException err) {
        }
    }

    private void drawFrame(Graphics graphics, int[][] frame, int x, int y) {
        // Row 0 of a tile is skipped. Each later row is {region index, dx, dy}, relative to the
        // frame position.
        for (int idx = 1; idx < frame.length; idx++) {
            drawRegion(graphics, frame[idx][0], x + frame[idx][1], y + frame[idx][2]);
        }
    }

    public final void setSequence(int sequenceIndex) {
        if (this.currentSequence == sequenceIndex) {
            return;
        }
        this.currentSequence = sequenceIndex;
        if (this.currentSequence < 0) {
            return;
        }
        this.currentFrame = 1;
        // -1 makes updateFrame start the timer on its first call instead of here.
        this.frameStartTime = -1;
        if (this.sequences[this.currentSequence][0][1] == 1) {
            this.looping = true;
        } else {
            this.looping = false;
        }
    }

    public final boolean isFinished() {
        if (this.currentSequence < 0) {
            return false;
        }
        // A non-looping sequence is finished once it reaches its last row. With a header and three
        // frames, it stops at frame 3 and updateFrame is no longer called.
        if (!this.looping && this.currentFrame == this.sequences[this.currentSequence].length - 1) {
            return true;
        }
        updateFrame();
        return false;
    }

    private void updateFrame() {
        if (this.frameStartTime == -1) {
            this.frameStartTime = System.currentTimeMillis();
        }
        // The frame moves on only after its duration is exceeded, and it wraps from the last row
        // back to row 1.
        if (System.currentTimeMillis() - this.frameStartTime > this.sequences[this.currentSequence][this.currentFrame][3]) {
            this.currentFrame++;
            if (this.currentFrame >= this.sequences[this.currentSequence].length) {
                this.currentFrame = 1;
            }
            this.frameStartTime = System.currentTimeMillis();
        }
    }

    public final void setFrame(int frameIndex) {
        // Indices at or past the row count are ignored. A sequence must already be set, or the
        // lookup fails.
        if (frameIndex < this.sequences[this.currentSequence].length) {
            this.currentFrame = frameIndex;
            this.frameStartTime = System.currentTimeMillis();
        }
    }

    public final void paint(Graphics graphics, int x, int y) {
        if (this.currentSequence < 0) {
            return;
        }
        // The frame's x offset is added and its y offset subtracted, so a positive y offset moves
        // the drawing up.
        drawFrame(graphics, this.tiles[this.sequences[this.currentSequence][this.currentFrame][0]], x + this.sequences[this.currentSequence][this.currentFrame][1], y - this.sequences[this.currentSequence][this.currentFrame][2]);
    }

    public final void dispose() {
        this.image = null;
        this.frameImages = null;
        this.regions = null;
        this.tiles = null;
        this.sequences = null;
        this.currentSequence = -1;
        System.gc();
    }
}
