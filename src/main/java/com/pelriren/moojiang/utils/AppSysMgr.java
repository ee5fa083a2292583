package com.pelriren.moojiang.utils;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

/**
 * The phone's system facts.
 */
public class AppSysMgr {

    /** The phone's model, e.g. "Pixel 4". */
    public static String getSysModel() {
        return Build.MODEL;
    }

    /** The Android release, e.g. "10". */
    public static String getSysRelease() {
        return Build.VERSION.RELEASE;
    }

    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
