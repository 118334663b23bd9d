/*
 * Decodes in two passes: a bounds-only pass reads the size, sampleSize picks a power-of-two
 * subsample, the real decode uses it, and fit then scales the result down to the limit, keeping
 * its aspect ratio.
 */
package com.selrodex.bracescamera.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/** Decodes a photo or an asset to fit within maxSize ({width, height}); null when it is not an image. */
public class BitmapLoader {

    public static Bitmap load(Context context, int[] maxSize, String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = sampleSize(options, maxSize);
        options.inJustDecodeBounds = false;
        return fit(BitmapFactory.decodeFile(filePath, options), maxSize);
    }

    public static Bitmap loadFromAsset(Context context, int[] maxSize, String assetPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            // The stream is opened twice because the bounds pass reads the first one through.
            InputStream in = context.getAssets().open(assetPath);
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = sampleSize(options, maxSize);
            options.inJustDecodeBounds = false;
            in = context.getAssets().open(assetPath);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return fit(bitmap, maxSize);
        } catch (IOException e) {
            // A missing asset returns null, just as a file that is not an image does.
            return null;
        }
    }

    /** The largest power of two that keeps the decoded image at least as large as maxSize. */
    private static int sampleSize(BitmapFactory.Options options, int[] maxSize) {
        int sampleSize = 1;
        // For 4000 by 3000 into 1440 by 1440: halving once gives 2000, still at least 1440, so 2;
        // halving again gives 1000 and 750, both below the limit, so the loop stops at 2.
        while (options.outWidth / (sampleSize * 2) >= maxSize[0] || options.outHeight / (sampleSize * 2) >= maxSize[1]) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private static Bitmap fit(Bitmap bitmap, int[] maxSize) {
        if (bitmap == null || (bitmap.getWidth() <= maxSize[0] && bitmap.getHeight() <= maxSize[1])) {
            return bitmap;
        }
        // The smaller ratio keeps the aspect ratio and fits both sides: 2000 by 1500 scales by
        // 0.72 to 1440 by 1080.
        float scale = Math.min((float) maxSize[0] / bitmap.getWidth(), (float) maxSize[1] / bitmap.getHeight());
        return BitmapProcessing.resizeBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
    }
}
