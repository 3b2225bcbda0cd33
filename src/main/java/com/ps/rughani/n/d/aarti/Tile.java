/*
 * Holds the pixel rectangle of one image tile. The copy constructor builds a separate instance, so
 * moving the copy with setOffsetX leaves the original where it was. Only the horizontal offset can
 * change after construction.
 */
package com.ps.rughani.n.d.aarti;

/**
 * A rectangle of an image: its offset and size in pixels.
 */
class Tile {
    private int offsetX;
    private int offsetY;
    private int width;
    private int height;

    Tile(int offsetX, int offsetY, int width, int height) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.height = height;
    }

    Tile(Tile tile) {
        this(tile.offsetX, tile.offsetY, tile.width, tile.height);
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
