/*
 * Scales a bitmap to exactly the given size with filtering; the aspect ratio is not kept.
 */
package com.selrodex.bracescamera.bitmap;

import android.graphics.Bitmap;

public class BitmapProcessing {

    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
