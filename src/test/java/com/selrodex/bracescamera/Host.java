package com.selrodex.bracescamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The host's part: launches the editor as Android does after the user picks a photo, and touches it. */
final class Host {
    /**
     * SaveTest looks for this colour in the saved JPEG.
     */
    static final int PHOTO_COLOR = Color.rgb(200, 30, 30);

    private Host() {
    }

    /** A photo of one colour, written where the app can read it. */
    static File photo(Bitmap.CompressFormat format, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO_COLOR);
        // One file per format, so each call overwrites the last photo made in that format.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo." + format.name().toLowerCase());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the decoded colours near PHOTO_COLOR.
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    /** EditActivity on the photo, on a device that reports OpenGL ES 2, as GPUImage asks. */
    static EditActivity open(File photo) {
        ActivityController<EditActivity> controller =
                Robolectric.buildActivity(EditActivity.class, new Intent().setData(Uri.fromFile(photo)));
        ConfigurationInfo info = new ConfigurationInfo();
        // reqGlEsVersion packs the major version in the upper 16 bits: 0x20000 is 2.0.
        info.reqGlEsVersion = 0x20000;
        // Set before setup() runs onCreate, so it is in place when the activity starts.
        shadowOf((ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        controller.setup();
        // Runs work posted during start-up, so the returned activity has settled.
        idle();
        return controller.get();
    }

    static void idle() {
        // Robolectric's paused main looper runs posted work only when told to.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(EditActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** A touch at (x, y) in the coordinates of the view, sent to the activity as the window sends it. */
    static void touch(EditActivity activity, View view, int action, float x, float y) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        long now = SystemClock.uptimeMillis();
        // dispatchTouchEvent takes window coordinates, so the view's offset in the window is added
        // to x and y.
        MotionEvent event = MotionEvent.obtain(now, now, action, location[0] + x, location[1] + y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    static void tap(EditActivity activity, View view, float x, float y) {
        // Down then up at the same point, with no move between, is a tap rather than a drag.
        touch(activity, view, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, view, MotionEvent.ACTION_UP, x, y);
    }

    static void drag(EditActivity activity, View view, float fromX, float fromY, float toX, float toY) {
        touch(activity, view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(activity, view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(activity, view, MotionEvent.ACTION_UP, toX, toY);
    }
}
