package com.selrodex.bracescamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The start: opens the editor in its host on the photo named by -Dphoto (else on one it makes), as Android does after
 * the user picks a photo, says what it shows and draws the screen into target/editor.png. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorStart {

    @Test
    public void start() throws Exception {
        // With -Dphoto absent or empty, a 1200x900 JPEG is made instead.
        String path = System.getProperty("photo", "");
        File photo = path.isEmpty() ? Host.photo(Bitmap.CompressFormat.JPEG, 1200, 900) : new File(path);
        EditActivity activity = Host.open(photo);

        Bitmap shown = ((GPUImageView) activity.findViewById(R.id.gpuview)).getGPUImage().getBitmapWithFilterApplied();
        RecyclerView rvselect = (RecyclerView) activity.findViewById(R.id.rvselect);
        // The null checks let the summary print even when the photo is not shown or no list is
        // set.
        System.out.println("Braces Camera: " + ((TextView) activity.findViewById(R.id.toolbar_title)).getText()
                + ", photo " + (shown == null ? "not shown" : shown.getWidth() + "x" + shown.getHeight())
                + ", " + (rvselect.getAdapter() == null ? 0 : rvselect.getAdapter().getItemCount()) + " braces listed");

        View window = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the window must be laid out by now.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The target folder must already exist, because FileOutputStream does not create folders.
        try (FileOutputStream out = new FileOutputStream(new File("target", "editor.png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
