/*
 * Decodes one image tile off the main thread. decodeImageTile starts an AsyncTask that reads the
 * whole file at the tile's source path, stores the full bitmap on the ImageTile, crops the source
 * rectangle and scales it to the destination size. It records the elapsed milliseconds and hands
 * the result, or null on failure, to the listener on the main thread. cancel and removeListener
 * act on the most recently started task, and a cancelled task clears its listener so no callback
 * follows.
 */
package com.ps.rughani.n.d.aarti;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.FileInputStream;

class DecodeImageTile {

    /**
     * Holds only the latest task; a second decodeImageTile call replaces this reference while the
     * earlier task keeps running.
     */
    private DecodeImageAsyncTask mDecodeImageAsyncTask;

    void decodeImageTile(ImageTile imageTile, OnDecodeImageTileListener onDecodeImageTileListener) {
        mDecodeImageAsyncTask = new DecodeImageAsyncTask();
        mDecodeImageAsyncTask.setOnDecodeImageTileListener(onDecodeImageTileListener);
        mDecodeImageAsyncTask.execute(imageTile);
    }


    void cancel() {
        if (null != mDecodeImageAsyncTask) {
            mDecodeImageAsyncTask.cancel(true);
        }
    }

    /**
     * Must follow a decodeImageTile call, since the task reference is used without a null check.
     */
    void removeListener() {
        mDecodeImageAsyncTask.setOnDecodeImageTileListener(null);
    }

    static
    class DecodeImageAsyncTask extends AsyncTask<ImageTile, Void, Bitmap> {
        private ImageTile mImageTile;
        private OnDecodeImageTileListener onDecodeImageTileListener;
        private long startTime;
        private long endTime;

        @Override
        protected Bitmap doInBackground(ImageTile... imageTiles) {

            startTime = System.currentTimeMillis();
            int x, y, w, h;
            Bitmap bmp = null;
            mImageTile = imageTiles[0];
            if (null != mImageTile) {
                try {
                    // Checked once before the file is opened; cancellation after this point does
                    // not stop the decode, but onPostExecute is then skipped.
                    if (!isCancelled()) {
                        FileInputStream fis = new FileInputStream(mImageTile.getSrcImagePath());
                        Bitmap decodedBmp = BitmapFactory.decodeStream(fis);
                        fis.close();
                        mImageTile.setSrcBmp(decodedBmp);
                        x = mImageTile.getSrcTile().getOffsetX();
                        y = mImageTile.getSrcTile().getOffsetY();
                        w = mImageTile.getSrcTile().getWidth();
                        h = mImageTile.getSrcTile().getHeight();
                        // With a 720x360 source and a source tile at (360, 0) sized 360x360, this
                        // crops the right half; a rectangle past the bitmap's edges throws and
                        // leaves bmp null.
                        Bitmap cropBmp = Bitmap.createBitmap(mImageTile.getSrcBmp(), x, y, w, h);
                        bmp = Bitmap.createScaledBitmap(
                                cropBmp, mImageTile.getDstTile().getWidth(), mImageTile.getDstTile().getHeight(), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                endTime = System.currentTimeMillis();
                // Set even when decoding failed, so the time covers the whole attempt.
                mImageTile.setDecodeTime(endTime - startTime);
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            if (null != onDecodeImageTileListener) {
                onDecodeImageTileListener.onTileDecoded(bmp);
            }
        }

        @Override
        protected void onCancelled() {
            setOnDecodeImageTileListener(null);
            super.onCancelled();
        }

        void setOnDecodeImageTileListener(OnDecodeImageTileListener onDecodeImageTileListener) {
            this.onDecodeImageTileListener = onDecodeImageTileListener;
        }
    }
}
