package com.pelriren.moojiang.FloatView;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;

import com.pelriren.moojiang.R;
import com.pelriren.moojiang.application.MooJiangApplication;

/**
 * Full-screen overlay showing a spinning indicator. show() attaches it and starts the spin, and
 * dismiss() detaches it.
 */
public  class FloatViewActivingConfigManager {
    private final View mIv;
    private WindowManager.LayoutParams rootlp;
    private RotateAnimation mRa;
    private WindowManager mWm;
    private View mActive_config_dialog;

    public FloatViewActivingConfigManager(Context ctx) {
        this.mWm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        mActive_config_dialog = View.inflate(ctx, R.layout.active_config_dialog, null);

        mIv = mActive_config_dialog.findViewById(R.id.iv);

        initLayout();

        initRotateAnimation();
    }
    private void initRotateAnimation() {
        // One full turn about the view's own centre (pivot 0.5, 0.5), repeated forever, so it
        // spins until stopAnimation clears it.
        mRa = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRa.setDuration(1000);
        mRa.setRepeatCount(RotateAnimation.INFINITE);
    }
    private void startAnimation() {
        mIv.startAnimation(mRa);
    }
    private void stopAnimation() {
        mIv.clearAnimation();
    }
    private void initLayout() {
        rootlp = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            MooJiangApplication.setHUAWEIFullScreenWindowLayoutInDisplayCutout(rootlp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            rootlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

        // Overlays need TYPE_APPLICATION_OVERLAY from API 26 (O) on. Older releases use the system
        // error type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            rootlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else
            rootlp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        rootlp.format = PixelFormat.RGBA_8888;
        rootlp.gravity = Gravity.CENTER;
        rootlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        rootlp.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    public void show(){
        try {
            // addView throws if the view is already attached or the overlay permission is missing.
            // That is only logged, and the spin starts only after a successful add.
            mWm.addView(mActive_config_dialog, rootlp);
            startAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void dismiss() {
        try {
            // removeView throws when the view is not attached, so a repeated dismiss is just
            // logged.
            mWm.removeView(mActive_config_dialog);
            stopAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
