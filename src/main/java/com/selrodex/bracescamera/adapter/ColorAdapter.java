/*
 * Shows each colour string as a plain square filled with that colour; the public constructor uses
 * 50 dp cells, and the package one takes the size in pixels.
 */
package com.selrodex.bracescamera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selrodex.bracescamera.other.DisplayUtil;

/** Swatches of colours given as "#rrggbb". */
public class ColorAdapter extends ItemAdapter {

    public ColorAdapter(String[] items, Context context) {
        this(items, context, DisplayUtil.dip2px(context, 50));
    }

    ColorAdapter(String[] items, Context context, int size) {
        super(items, context, size);
    }

    @Override
    protected View createView() {
        View view = new View(context);
        // Four fifths of size per side, plus a tenth of margin on each side, fills the cell
        // exactly: at 100 px, 80 + 10 + 10.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size * 4 / 5, size * 4 / 5);
        params.setMargins(size / 10, size / 10, size / 10, size / 10);
        view.setLayoutParams(params);
        return view;
    }

    @Override
    protected void bindView(View view, String item) {
        view.setBackgroundColor(Color.parseColor(item));
    }
}
