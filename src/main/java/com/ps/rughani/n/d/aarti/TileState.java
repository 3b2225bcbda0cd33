package com.ps.rughani.n.d.aarti;

/**
 * Where an image tile is in its life: no bitmap, decoding, or shown.
 */
enum TileState {
    UN_ALLOCATED,
    /**
     * A decode has started but no bitmap is shown yet.
     */
    IN_PROGRESS,
    ALLOCATED
}
