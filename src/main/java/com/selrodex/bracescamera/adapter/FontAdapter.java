/*
 * Lists asset fonts as rows 50 dp high, each showing the fixed sample in white, centred, with text
 * half the row height; bindView swaps in the row's typeface, loaded again from the asset each time
 * a row is bound.
 */
package com.selrodex.bracescamera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.selrodex.bracescamera.other.DisplayUtil;

/** A sample text in each font, given by its asset path. */
public class FontAdapter extends ItemAdapter {

    public FontAdapter(String[] items, Context context) {
        super(items, context, DisplayUtil.dip2px(context, 50));
    }

    @Override
    protected View createView() {
        TextView textView = new TextView(context);
        // Width wraps the sample, so rows differ in width from font to font, while height stays
        // fixed at size.
        textView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, size));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(size / 5, 0, size / 5, 0);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / 2f);
        textView.setText("Abc");
        return textView;
    }

    @Override
    protected void bindView(View view, String item) {
        ((TextView) view).setTypeface(Typeface.createFromAsset(context.getAssets(), item));
    }
}
