/*
 * Callback that receives a decoded tile bitmap, or null when decoding failed.
 */
package com.ps.rughani.n.d.aarti;

import android.graphics.Bitmap;

interface OnDecodeImageTileListener {
    void onTileDecoded(Bitmap bmp);
}
