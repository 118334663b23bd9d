/*
 * Shows each asset image as a square thumbnail of size pixels, 70 dp through the public
 * constructor, decoded down so it fits within that square.
 */
package com.selrodex.bracescamera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.selrodex.bracescamera.bitmap.BitmapLoader;
import com.selrodex.bracescamera.other.DisplayUtil;

/** Thumbnails of asset images, given by their asset paths. */
public class GalleryAdapter extends ItemAdapter {

    public GalleryAdapter(String[] items, Context context) {
        this(items, context, DisplayUtil.dip2px(context, 70));
    }

    GalleryAdapter(String[] items, Context context, int size) {
        super(items, context, size);
    }

    @Override
    protected View createView() {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        // A tenth of size as padding on every side: at 140 px, a 14 px border.
        int padding = size / 10;
        imageView.setPadding(padding, padding, padding, padding);
        return imageView;
    }

    /**
     * A missing or unreadable asset gives null, which leaves the cell empty.
     */
    @Override
    protected void bindView(View view, String item) {
        ((ImageView) view).setImageBitmap(BitmapLoader.loadFromAsset(context, new int[]{size, size}, item));
    }
}
