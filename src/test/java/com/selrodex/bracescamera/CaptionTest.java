/*
 * Robolectric tests of the caption panel, run through the Host helpers on an 800 x 600 one-colour
 * JPEG. Each test opens the panel with the caption icon, types into edtext, confirms with the
 * menu_crop item and checks the StickerView added to rlphoto. Counts are taken relative to the
 * children rlphoto holds after opening. Reopening a caption, by a double tap or by its edit
 * handle, must change that same view in place.
 */
package com.selrodex.bracescamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selrodex.bracescamera.other.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Writing a caption, and editing it again. */
@RunWith(RobolectricTestRunner.class)
public class CaptionTest {
    private EditActivity activity;
    private ViewGroup rlphoto;
    private EditText edtext;
    private RecyclerView rvtext;
    private int stickers;

    @Before
    public void open() throws Exception {
        activity = Host.open(Host.photo(Bitmap.CompressFormat.JPEG, 800, 600));
        rlphoto = (ViewGroup) activity.findViewById(R.id.rlphoto);
        edtext = (EditText) activity.findViewById(R.id.edtext);
        rvtext = (RecyclerView) activity.findViewById(R.id.rvtext);
        // Baseline of children present before any caption, so each test counts only what it adds.
        stickers = rlphoto.getChildCount();
    }

    /**
     * In the caption panel the menu_crop item acts as Done. Idling runs what the activity posted
     * to the main looper before anything is read.
     */
    private void done() {
        shadowOf(activity).clickMenuItem(R.id.menu_crop);
        Host.idle();
    }

    /**
     * Returns the last child, since a new caption is added at the end of rlphoto.
     */
    private StickerView write(String text) {
        Host.click(activity, R.id.ictext);
        edtext.setText(text);
        Host.idle();
        done();
        return (StickerView) rlphoto.getChildAt(rlphoto.getChildCount() - 1);
    }

    @Test
    public void doneAddsACaptionWithTheChosenFontColourAlignmentAndShadow() {
        Host.click(activity, R.id.ictext);
        edtext.setText("Smile");
        // The preview follows edtext as it is typed, before any confirm.
        assertEquals("Smile", ((TextView) activity.findViewById(R.id.afltext)).getText().toString());
        Host.click(activity, R.id.ivchangefont);
        assertEquals(2, rvtext.getAdapter().getItemCount());
        // Position 1 of the two fonts is the one expected as fonts/DejaVuSans.ttf below. Position
        // 5 of the colours is the one expected as #DC7633.
        rvtext.findViewHolderForAdapterPosition(1).itemView.performClick();
        Host.click(activity, R.id.ivchangecolor);
        rvtext.findViewHolderForAdapterPosition(5).itemView.performClick();
        Host.click(activity, R.id.ivalign);
        // One click each on align and circle is expected to leave align 2 and circle 1.
        Host.click(activity, R.id.ivcircle);
        done();

        assertEquals(stickers + 1, rlphoto.getChildCount());
        StickerView caption = (StickerView) rlphoto.getChildAt(stickers);
        assertEquals("Smile", caption.getText());
        assertEquals("fonts/DejaVuSans.ttf", caption.getFont());
        assertEquals("#DC7633", caption.getColor());
        assertEquals(2, caption.getAlign());
        assertEquals(1, caption.getCircle());
        assertTrue(caption.isDrawedit());
        assertEquals(View.GONE, activity.findViewById(R.id.rltext).getVisibility());

        // the caption's bitmap holds the text in its colour
        Bitmap drawn = Bitmap.createBitmap(rlphoto.getWidth(), rlphoto.getHeight(), Bitmap.Config.ARGB_8888);
        caption.draw(new Canvas(drawn));
        int inColour = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                // Only exact matches with the opaque colour count. Antialiased edges blend with
                // the bitmap's transparent start, so the threshold of 100 asks only that some
                // solid text was drawn.
                inColour += drawn.getPixel(x, y) == Color.parseColor("#DC7633") ? 1 : 0;
            }
        }
        assertTrue("pixels in the caption's colour: " + inColour, inColour > 100);
    }

    @Test
    public void emptyCaptionCloseAndBackAddNothing() {
        Host.click(activity, R.id.ictext);
        done();
        assertEquals(stickers, rlphoto.getChildCount());

        Host.click(activity, R.id.ictext);
        edtext.setText("Bye");
        // The toolbar's home item and the back key both close the panel and drop the typed text,
        // so no view is added either way.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(View.GONE, activity.findViewById(R.id.rltext).getVisibility());

        Host.click(activity, R.id.ictext);
        edtext.setText("Bye");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, activity.findViewById(R.id.rltext).getVisibility());
        assertEquals(stickers, rlphoto.getChildCount());
        assertEquals("Edit photo", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void doubleTapOrEditHandleEditsTheSameCaption() {
        StickerView caption = write("Smile");
        Rect content = caption.getContentRect();

        // Two taps at the caption's centre make a double tap, which reopens the panel with the
        // caption's text under the Edit text title.
        Host.tap(activity, rlphoto, content.exactCenterX(), content.exactCenterY());
        Host.tap(activity, rlphoto, content.exactCenterX(), content.exactCenterY());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rltext).getVisibility());
        assertEquals("Edit text", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Smile", edtext.getText().toString());
        edtext.setText("Wow");
        done();
        assertEquals(stickers + 1, rlphoto.getChildCount());
        // The edit changes the same view in place: there is no second caption, and its box stays
        // where it was.
        assertSame(caption, rlphoto.getChildAt(stickers));
        assertEquals("Wow", caption.getText());
        assertEquals(content, caption.getContentRect());

        // (content.right, content.top) is the top-right corner of the unrotated caption, where its
        // edit handle sits. A single tap there opens the panel too.
        Host.tap(activity, rlphoto, content.right, content.top);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rltext).getVisibility());
        assertEquals("Wow", edtext.getText().toString());
    }
}
