/*
 * A Robolectric test that walks every editor category in turn. It taps the category icon, checks
 * the toolbar title and that two thumbnails are listed, then taps both and checks the StickerView
 * each tap adds to rlphoto.
 */
package com.selrodex.bracescamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrodex.bracescamera.other.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A category's gallery, and its items placed on the photo. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Each row holds the category's icon id, the expected toolbar title and the asset folder its
     * thumbnail paths start with.
     */
    private static final Object[][] CATEGORIES = {
            {R.id.icbraces, "Braces", "braces"}, {R.id.ichair, "Hair", "hair"},
            {R.id.icearring, "Earrings", "earrings"}, {R.id.iccrown, "Crown", "crown"},
            {R.id.icpiercing, "Piercing", "piercing"}, {R.id.iceyelash, "Eyelashes", "eyelashes"},
            {R.id.iceyeshadow, "Eyeshadows", "eyeshadows"}, {R.id.iceyebrow, "Eyebrow", "eyebrow"},
            {R.id.icjewerly, "Jewelry", "jewerly"}, {R.id.iclip, "Lips", "lips"},
            {R.id.icsticker, "Stickers", "stickers"}, {R.id.icsparkle, "Sparkle", "sparkles"},
            {R.id.icabc, "Captions", "texts"},
    };

    @Test
    public void eachCategoryListsItsThumbnailsAndPlacesTheTappedItemsAtHalfTheScreenWidth() throws Exception {
        EditActivity activity = Host.open(Host.photo(Bitmap.CompressFormat.JPEG, 800, 600));
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        RecyclerView rvselect = (RecyclerView) activity.findViewById(R.id.rvselect);
        ViewGroup rlphoto = (ViewGroup) activity.findViewById(R.id.rlphoto);
        int before = rlphoto.getChildCount();

        for (Object[] category : CATEGORIES) {
            Host.click(activity, (Integer) category[0]);
            assertEquals(category[1], ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
            assertEquals(2, rvselect.getAdapter().getItemCount());

            for (int i = 0; i < 2; i++) {
                // getChildAt(i) takes the laid-out row at index i; with the list unscrolled, that
                // row is item i.
                rvselect.getChildAt(i).performClick();
                StickerView sticker = (StickerView) rlphoto.getChildAt(rlphoto.getChildCount() - 1);
                String path = (String) sticker.getTag();
                // The sticker's tag holds the asset path of the tapped thumbnail.
                assertTrue(path, path.startsWith(category[2] + "/thumb_"));
                // the full asset is twice as wide as high; its thumbnail is square
                Rect content = sticker.getContentRect();
                // A screen 320 pixels wide gives 320 / 2 = 160 by 320 / 4 = 80, the braces size
                // StickerViewTest expects.
                assertEquals(width / 2, content.width());
                assertEquals(width / 4, content.height());
            }
        }
        // No placed item replaces another: 13 categories times 2 taps add 26 children.
        assertEquals(before + 2 * CATEGORIES.length, rlphoto.getChildCount());
    }
}
