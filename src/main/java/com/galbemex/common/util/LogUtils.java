package com.galbemex.common.util;

import android.util.Log;

/**
 * Debug and error logging that the app can switch off as a whole (the log switch broadcast and
 * StartActivity's setting).
 */
public class LogUtils {
    private static boolean enabled = true;

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }

    public static void LOGD(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void LOGE(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }
}
