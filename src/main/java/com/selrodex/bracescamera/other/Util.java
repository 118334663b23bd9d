package com.selrodex.bracescamera.other;

import android.content.Context;
import android.provider.Settings;
import android.view.View;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {
    public static final boolean IS_DISPLAY_ADS = true;
    public static final boolean IS_DEBUG = false;
    public static final String FONT_MAIN = "fonts/Comfortaa-Bold.ttf";
    public static final String ALBUM = "BracesCamera";

    /** The id the ads SDK knows this device by in test requests: the MD5 of its ANDROID_ID, in upper case. */
    public static String getDeviceID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes());
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /** The view's left offset from the window's root, where touch events are measured. */
    public static int getRelativeLeft(View view) {
        if (view.getParent() == view.getRootView()) {
            return view.getLeft();
        }
        return view.getLeft() + getRelativeLeft((View) view.getParent());
    }

    /** The view's top offset from the window's root, where touch events are measured. */
    public static int getRelativeTop(View view) {
        if (view.getParent() == view.getRootView()) {
            return view.getTop();
        }
        return view.getTop() + getRelativeTop((View) view.getParent());
    }
}
