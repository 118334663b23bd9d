package com.selrodex.bracescamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.selrodex.bracescamera.adapter.GalleryAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/** Opening a photo and leaving the editor; the ads stand-in is in the way of both. */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    @Test
    public void opensPngAndJpegOfAnySizeScaledToTheScreenWidth() throws Exception {
        // the last is larger than the 1440 pixels the editor decodes at most
        Object[][] photos = {{Bitmap.CompressFormat.PNG, 800, 600}, {Bitmap.CompressFormat.JPEG, 800, 600},
                {Bitmap.CompressFormat.JPEG, 3200, 1600}};
        // Each photo opens in a new activity, so nothing carries over between cases.
        for (Object[] photo : photos) {
            int photoWidth = (Integer) photo[1];
            int photoHeight = (Integer) photo[2];
            EditActivity activity = Host.open(Host.photo((Bitmap.CompressFormat) photo[0], photoWidth, photoHeight));

            int width = activity.getResources().getDisplayMetrics().widthPixels;
            Bitmap shown = ((GPUImageView) activity.findViewById(R.id.gpuview)).getGPUImage().getBitmapWithFilterApplied();
            assertEquals(width, shown.getWidth());
            // Height keeps the aspect ratio with integer division; for example, 800x600 on a
            // screen 480 wide gives 600 * 480 / 800 = 360.
            assertEquals(photoHeight * width / photoWidth, shown.getHeight());
            assertEquals("Edit photo", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
            RecyclerView rvselect = (RecyclerView) activity.findViewById(R.id.rvselect);
            assertTrue(rvselect.getAdapter() instanceof GalleryAdapter);
            // The editor starts on the gallery list, which has two items.
            assertEquals(2, rvselect.getAdapter().getItemCount());
        }
    }

    @Test
    public void aFileThatIsNotAnImageIsRefused() throws Exception {
        // Written to the folder the photos use and named .jpg, so only the content is not an
        // image.
        File text = new File(Host.photo(Bitmap.CompressFormat.PNG, 1, 1).getParent(), "notes.jpg");
        try (FileWriter writer = new FileWriter(text)) {
            writer.write("not a photo");
        }
        EditActivity activity = Host.open(text);
        // A file that doesn't decode gets this toast, and the editor finishes.
        assertEquals("Couldn't handle this image, It has large size!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeAndBackLeaveTheEditor() throws Exception {
        EditActivity activity = Host.open(Host.photo(Bitmap.CompressFormat.JPEG, 400, 300));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());

        activity = Host.open(Host.photo(Bitmap.CompressFormat.JPEG, 400, 300));
        // onKeyDown is called directly, as the window would send a back press.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
