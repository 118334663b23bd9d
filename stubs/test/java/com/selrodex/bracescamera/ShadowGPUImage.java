// Stand-in for GPUImage's GL rendering, which the host (Robolectric) cannot run: it has no GPU, so the filtered
// image handed back is the image itself. Registered for every run in robolectric.properties.
package com.selrodex.bracescamera;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.cyberagent.android.gpuimage.GPUImage;

@Implements(value = GPUImage.class, isInAndroidSdk = false)
public class ShadowGPUImage {

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        // Real GPUImage instead returns a newly rendered bitmap.
        return bitmap;
    }
}
