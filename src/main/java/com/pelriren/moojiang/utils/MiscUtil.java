package com.pelriren.moojiang.utils;

import android.content.Context;

/**
 * Small unit conversions.
 */
public class MiscUtil {

    /** dip in pixels of the context's screen, rounded. */
    public static int dipToPx(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }
}
