/*
 * Robolectric tests of touch on a StickerView. Before each test, the first braces item is placed,
 * the centre (cx, cy) of its content is recorded in rlphoto's coordinates, and a tap on it selects
 * it. Each test then sends taps and drags through the activity as the window would. The handles
 * are found from that centre and the 160 x 80 box: delete at top left, flip at bottom left and the
 * controller at bottom right.
 */
package com.selrodex.bracescamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.selrodex.bracescamera.other.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An item on the photo is selected, moved, rotated and scaled, flipped and deleted by touch. */
@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {
    private EditActivity activity;
    private ViewGroup rlphoto;
    private StickerView sticker;
    private float cx, cy;

    /** A braces item (160 x 80 on this screen) placed and selected with a tap on its centre. */
    @Before
    public void placeAndSelect() throws Exception {
        activity = Host.open(Host.photo(Bitmap.CompressFormat.JPEG, 800, 600));
        rlphoto = (ViewGroup) activity.findViewById(R.id.rlphoto);
        ((RecyclerView) activity.findViewById(R.id.rvselect)).getChildAt(0).performClick();
        sticker = (StickerView) rlphoto.getChildAt(rlphoto.getChildCount() - 1);
        Rect content = sticker.getContentRect();
        assertEquals(160, content.width());
        cx = content.exactCenterX();
        cy = content.exactCenterY();
        // A newly placed item is not focusable until the tap on it, which also leaves it as the
        // top child.
        assertFalse(sticker.isFocusable());

        Host.tap(activity, rlphoto, cx, cy);
        assertTrue(sticker.isFocusable());
        assertSame(sticker, rlphoto.getChildAt(rlphoto.getChildCount() - 1));
    }

    @Test
    public void dragMovesTheItemAndATapOutsideDropsTheFocus() {
        Rect before = sticker.getContentRect();
        // A drag from the centre moves the box by the same 20 and 10 pixels.
        Host.drag(activity, rlphoto, cx, cy, cx + 20, cy + 10);
        Rect after = sticker.getContentRect();
        assertEquals(before.left + 20, after.left);
        assertEquals(before.top + 10, after.top);
        assertTrue(sticker.isFocusable());

        // A tap at (2, 2), away from the item, drops the selection.
        Host.tap(activity, rlphoto, 2, 2);
        assertFalse(sticker.isFocusable());
    }

    @Test
    public void controllerRotatesAndScalesAndTheHandlesFollow() {
        // the controller, bottom right, dragged a quarter turn clockwise and twice as far from the centre
        Host.drag(activity, rlphoto, cx + 80, cy + 40, cx - 80, cy + 160);
        // The finger goes from offset (80, 40) to (-80, 160) from the centre: twice as far, and
        // turned 90 degrees clockwise. So the 160 x 80 box becomes 320 x 160 and, once turned, is
        // 160 wide and 320 high, with its centre kept.
        Rect content = sticker.getContentRect();
        assertEquals(160, content.width(), 2);
        assertEquals(320, content.height(), 2);
        assertEquals(cx, content.exactCenterX(), 1);
        assertEquals(cy, content.exactCenterY(), 1);

        // The handles turn with the box: delete moves from (-80, -40) to (80, -160) from the
        // centre, and flip from (-80, 40) to (-80, -160).
        assertTrue(sticker.isInDelete((int) (cx + 80), (int) (cy - 160)));
        assertFalse(sticker.isInDelete((int) (cx - 80), (int) (cy - 40)));
        assertTrue(sticker.isInController((int) (cx - 80), (int) (cy + 160)));
        assertTrue(sticker.isInFlip((int) (cx - 80), (int) (cy - 160)));
        assertFalse(sticker.isInFlip((int) (cx - 80), (int) (cy + 40)));
        // a braces item draws no edit handle
        assertFalse(sticker.isInEdit((int) (cx + 80), (int) (cy + 160)));
    }

    @Test
    public void flipHandleMirrorsTheItem() {
        Bitmap halves = Bitmap.createBitmap(160, 80, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(halves).drawRect(0, 0, 80, 80, red);
        // The left half is red and the right half blue, so (cx - 40, cy) shows red before the
        // flip.
        sticker.setWaterMark(halves, false);
        assertEquals(Color.RED, drawnAt(cx - 40, cy));

        // A tap on the flip handle, at the box's bottom-left corner, swaps the halves.
        Host.tap(activity, rlphoto, cx - 80, cy + 40);
        assertEquals(Color.BLUE, drawnAt(cx - 40, cy));
        assertEquals(Color.RED, drawnAt(cx + 40, cy));
    }

    @Test
    public void deleteHandleRemovesTheItem() {
        // A tap on the delete handle, at the top-left corner, removes the view from rlphoto.
        Host.tap(activity, rlphoto, cx - 80, cy - 40);
        assertNull(sticker.getParent());
        assertEquals(-1, rlphoto.indexOfChild(sticker));
    }

    private int drawnAt(float x, float y) {
        // Draws only the sticker on a transparent bitmap the size of rlphoto and reads one pixel.
        Bitmap drawn = Bitmap.createBitmap(rlphoto.getWidth(), rlphoto.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(drawn));
        return drawn.getPixel((int) x, (int) y);
    }
}
