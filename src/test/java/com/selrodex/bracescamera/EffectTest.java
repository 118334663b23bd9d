/*
 * Robolectric tests of the colour effects and the adjustment slider on an 800 x 600 JPEG, reading
 * back the filter set on gpuview after each tap. filters() flattens a GPUImageFilterGroup into the
 * classes it holds, so a check can ask whether a filter is present without knowing its place in
 * the group. The adjustment panel must keep its filters on the menu_crop confirm, bring back the
 * last kept ones on home, and start its slider from 0 each time it opens.
 */
package com.selrodex.bracescamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrodex.bracescamera.adapter.EffectAdapter;
import com.selrodex.bracescamera.other.NoneFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/** Colour effects and adjustments. */
@RunWith(RobolectricTestRunner.class)
public class EffectTest {
    private EditActivity activity;
    private GPUImageView gpuview;

    @Before
    public void open() throws Exception {
        activity = Host.open(Host.photo(Bitmap.CompressFormat.JPEG, 800, 600));
        gpuview = (GPUImageView) activity.findViewById(R.id.gpuview);
    }

    /** The kinds of filter gpuview draws with. */
    private List<Class<?>> filters() {
        List<Class<?>> kinds = new ArrayList<>();
        GPUImageFilter filter = gpuview.getFilter();
        if (filter instanceof GPUImageFilterGroup) {
            for (GPUImageFilter inGroup : ((GPUImageFilterGroup) filter).getFilters()) {
                kinds.add(inGroup.getClass());
            }
        } else {
            kinds.add(filter.getClass());
        }
        return kinds;
    }

    /**
     * setProgress alone reports fromUser as false, so the listener is also called as a user drag
     * would call it, ending with onStopTrackingTouch; then the looper is idled.
     */
    private void slide(int progress) {
        SeekBar sbslider = (SeekBar) activity.findViewById(R.id.sbslider);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(sbslider).getOnSeekBarChangeListener();
        sbslider.setProgress(progress);
        listener.onProgressChanged(sbslider, progress, true);
        listener.onStopTrackingTouch(sbslider);
        Host.idle();
    }

    private String sliderLabel() {
        return ((TextView) activity.findViewById(R.id.tvslider)).getText().toString();
    }

    @Test
    public void effectThumbnailSetsItsLookupAndTheFirstSetsNone() {
        Host.click(activity, R.id.iceffect);
        RecyclerView rvselect = (RecyclerView) activity.findViewById(R.id.rvselect);
        assertTrue(rvselect.getAdapter() instanceof EffectAdapter);
        // Three effects: position 0 resets to NoneFilter, and position 2 applies a lookup filter.
        assertEquals(3, rvselect.getAdapter().getItemCount());

        rvselect.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The lookup filter is expected as the group's first member, with a table bitmap 512
        // pixels wide.
        GPUImageLookupFilter lookup = (GPUImageLookupFilter) ((GPUImageFilterGroup) gpuview.getFilter()).getFilters().get(0);
        assertEquals(512, lookup.getBitmap().getWidth());

        rvselect.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(gpuview.getFilter() instanceof NoneFilter);
    }

    @Test
    public void adjustmentsAreKeptOnDoneAndRevertedOnClose() {
        Host.click(activity, R.id.icadjust);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llchange).getVisibility());
        assertEquals("0", sliderLabel());
        Host.click(activity, R.id.ivchangecontrast);
        // On contrast the label shows the raw progress, so 8 reads as 8.
        slide(8);
        assertEquals("8", sliderLabel());
        Host.click(activity, R.id.ivchangevignette);
        slide(5);
        shadowOf(activity).clickMenuItem(R.id.menu_crop);
        assertEquals(View.GONE, activity.findViewById(R.id.llchange).getVisibility());
        List<Class<?>> kept = filters();
        // Exactly the two adjusted filters, contrast and vignette, remain after confirming, in
        // whatever order.
        assertEquals(2, kept.size());
        assertTrue(kept.contains(GPUImageContrastFilter.class) && kept.contains(GPUImageVignetteFilter.class));

        Host.click(activity, R.id.icadjust);
        // With the tool chosen when the panel reopens, progress 10 reads as 4 and adds a gamma
        // filter, so the label is not the raw progress for every tool.
        slide(10);
        assertEquals("4", sliderLabel());
        assertTrue(filters().contains(GPUImageGammaFilter.class));
        // Home drops the gamma change and brings back the list kept by the last confirm, compared
        // in order.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(kept, filters());

        Host.click(activity, R.id.icadjust);
        // After a close, the slider starts again from 0.
        assertEquals("0", sliderLabel());
    }
}
