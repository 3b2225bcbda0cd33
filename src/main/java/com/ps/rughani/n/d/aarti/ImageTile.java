/*
 * Mutable record for one tile of a larger image: directory and source file path, source and
 * destination rectangles, the id of the image view that shows it, its TileState, the full decoded
 * source bitmap and the decode time. DecodeImageTile reads the path and both rectangles and writes
 * the bitmap and the time.
 */
package com.ps.rughani.n.d.aarti;

import android.graphics.Bitmap;

class ImageTile {
    /**
     * Both rectangles default to a 360x360 square at the origin, so decoding without setting them
     * crops the top-left 360x360 and keeps its size.
     */
    private final int mTileSize = 360;
    private String directoryPath = "";
    private String srcImagePath = "";
    private Tile srcTile = new Tile(0, 0, mTileSize, mTileSize);
    private Tile dstTile = new Tile(0, 0, mTileSize, mTileSize);
    private int imageViewTileId;
    /**
     * Every tile starts as UN_ALLOCATED until setTileState changes it.
     */
    private TileState tileState = TileState.UN_ALLOCATED;
    /**
     * Holds the whole decoded image, not just the cropped tile.
     */
    private Bitmap srcBmp;
    private long decodeTime;


    public void setDirectoryPath(String directoryPath) {
        this.directoryPath = directoryPath;
    }

    public Tile getSrcTile() {
        return srcTile;
    }

    public void setSrcTile(Tile srcTile) {
        this.srcTile = srcTile;
    }

    public Tile getDstTile() {
        return dstTile;
    }

    public void setDstTile(Tile dstTile) {
        this.dstTile = dstTile;
    }

    public String getSrcImagePath() {
        return srcImagePath;
    }

    public void setSrcImagePath(String srcImagePath) {
        this.srcImagePath = srcImagePath;
    }

    public Bitmap getSrcBmp() {
        return srcBmp;
    }

    public void setSrcBmp(Bitmap srcBmp) {
        this.srcBmp = srcBmp;
    }

    public int getImageViewTileId() {
        return imageViewTileId;
    }

    public void setImageViewTileId(int imageViewTileId) {
        this.imageViewTileId = imageViewTileId;
    }

    public String getDirectoryPath() {
        return directoryPath;
    }

    public long getDecodeTime() {
        return decodeTime;
    }

    public void setDecodeTime(long decodeTime) {
        this.decodeTime = decodeTime;
    }

    public TileState getTileState() {
        return tileState;
    }

    public void setTileState(TileState tileState) {
        this.tileState = tileState;
    }
}
