/*
 * A View subclass with only the standard constructors and no drawing or measuring of its own; the
 * two-argument one lets layout XML inflate it.
 */
package com.pelriren.moojiang.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 全面屏手机状态栏
 */
public class StatusBarView extends View {
    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusBarView(Context context) {
        super(context);
    }
}
