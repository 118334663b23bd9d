package com.selrodex.bracescamera.adapter;

import android.content.Context;

/** Swatches of colours, as high as the list. */
public class ColorAdapter2 extends ColorAdapter {

    public ColorAdapter2(String[] items, Context context, int height) {
        super(items, context, height);
    }
}
