package com.pelriren.moojiang.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * ImageView that plays an animated GIF resource (a still image shows as it is). The source comes
 * from android:src in the layout or from setSource.
 */
@SuppressLint("AppCompatCustomView")
public class GIFView extends ImageView {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public GIFView(Context context) {
        super(context);
    }

    public GIFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int resId = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
        if (resId != 0) {
            setSource(resId);
        }
    }

    /**
     * Shows the resource resId, animated when it is a GIF.
     */
    public void setSource(int resId) {
        Glide.with(getContext().getApplicationContext()).load(resId).into(this);
    }
}
