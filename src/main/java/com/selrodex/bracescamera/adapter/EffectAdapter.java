package com.selrodex.bracescamera.adapter;

import android.content.Context;

/** Thumbnails of the colour effects, as high as the list. */
public class EffectAdapter extends GalleryAdapter {

    public EffectAdapter(String[] items, Context context, int height) {
        super(items, context, height);
    }
}
