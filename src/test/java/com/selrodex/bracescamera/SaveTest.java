/*
 * Robolectric tests of saving. The menu_crop item in the editor asks for WRITE_EXTERNAL_STORAGE,
 * and only once the grant reaches onRequestPermissionsResult is the composed photo written as a
 * JPEG into the album folder and handed to SaveActivity by its Uri. The first test traces that
 * whole path and decodes the file; the second checks that the rationale dialog comes before the
 * request.
 */
package com.selrodex.bracescamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrodex.bracescamera.other.StickerView;
import com.selrodex.bracescamera.other.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/** Saving the edited photo, and seeing the saved photo. */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {

    @Test
    public void saveAsksForStorageThenWritesThePhotoWithItsItemsAndShowsIt() throws Exception {
        // AsyncTasks run inline on the calling thread, so the save has finished by the time the
        // next activity is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        EditActivity activity = Host.open(Host.photo(Bitmap.CompressFormat.JPEG, 800, 600));
        ViewGroup rlphoto = (ViewGroup) activity.findViewById(R.id.rlphoto);
        ((RecyclerView) activity.findViewById(R.id.rvselect)).getChildAt(0).performClick();
        // The first thumbnail's item, placed on the photo, whose pixels the saved JPEG must
        // contain.
        Rect item = ((StickerView) rlphoto.getChildAt(rlphoto.getChildCount() - 1)).getContentRect();

        shadowOf(activity).clickMenuItem(R.id.menu_crop);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Robolectric records a permission request as a started activity with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer the request itself, so the grant is set first and the result
        // is then delivered by hand.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Host.idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getData().getPath());
        assertEquals(Util.ALBUM, saved.getParentFile().getName());
        // Exactly one file is in the album folder, so one save writes one photo.
        assertEquals(1, saved.getParentFile().list().length);
        assertTrue(saved.getName().endsWith(".jpg"));

        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        // The JPEG matches rlphoto's size, not the 800 x 600 source, so the saved image is the
        // composed view.
        assertEquals(rlphoto.getWidth(), jpeg.getWidth());
        assertEquals(rlphoto.getHeight(), jpeg.getHeight());
        assertClose(Host.PHOTO_COLOR, jpeg.getPixel(4, 4));
        // Eight pixels in from the item's left edge, on its middle row, the item's own colour must
        // show over the photo.
        assertClose(Color.parseColor("#E91E63"), jpeg.getPixel(item.left + 8, item.centerY()));

        // SaveActivity, built from the same Intent, shows the saved file at its full width.
        ImageView ivsave = (ImageView) Robolectric.buildActivity(SaveActivity.class, next).setup().get().findViewById(R.id.ivsave);
        assertEquals(jpeg.getWidth(), ((BitmapDrawable) ivsave.getDrawable()).getBitmap().getWidth());
        assertEquals(View.VISIBLE, ivsave.getVisibility());
    }

    @Test
    public void theRationaleComesBeforeTheRequestWhenAndroidSaysSo() throws Exception {
        EditActivity activity = Host.open(Host.photo(Bitmap.CompressFormat.JPEG, 400, 300));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        shadowOf(activity).clickMenuItem(R.id.menu_crop);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_write_storage_rationale),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // While the dialog is up, no request has been made.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    private static void assertClose(int expected, int actual) {
        String message = Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual);
        // JPEG compression shifts colours, so each channel may differ by up to 12, and alpha is
        // not compared. For example, an expected red of 200 passes at 190 but fails at 187.
        assertEquals(message, Color.red(expected), Color.red(actual), 12);
        assertEquals(message, Color.green(expected), Color.green(actual), 12);
        assertEquals(message, Color.blue(expected), Color.blue(actual), 12);
    }
}
