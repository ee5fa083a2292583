/*
 * Reports whether this app may read usage statistics, checked through AppOpsManager.
 */
package com.pelriren.moojiang.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

public class CheckUsagePermission {
    public static boolean hasUsagePermission(Context context) {
        // On API levels above KitKat, only MODE_ALLOWED for this uid and package counts as
        // granted. Older devices always report true.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), context.getPackageName());
            if (mode != AppOpsManager.MODE_ALLOWED) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }
}
