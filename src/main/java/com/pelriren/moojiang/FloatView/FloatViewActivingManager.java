package com.pelriren.moojiang.FloatView;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelriren.moojiang.R;
import com.pelriren.moojiang.application.MooJiangApplication;

/**
 * Full-screen overlay whose close icon dismisses it. It can also be dismissed by the caller.
 */
public  class FloatViewActivingManager {
    private WindowManager.LayoutParams rootlp;
    private WindowManager mWm;
    private View mActive_dialog;
    private ImageView mIv_close;

    public FloatViewActivingManager(Context ctx) {
        mWm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        mActive_dialog = View.inflate(ctx, R.layout.activing_rotateseekbar, null);
        mIv_close = mActive_dialog.findViewById(R.id.iv_close);

        initLayout();
        initEvent();
    }

    private void initEvent() {
        mIv_close.setOnClickListener(v -> dismiss());
    }

    private void initLayout() {
        rootlp = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            MooJiangApplication.setHUAWEIFullScreenWindowLayoutInDisplayCutout(rootlp);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            rootlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // Overlays need TYPE_APPLICATION_OVERLAY from API 26 (O) on. Earlier releases fall back to
        // the system error type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            rootlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else
            rootlp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        rootlp.format = PixelFormat.RGBA_8888;
        rootlp.gravity = Gravity.CENTER;
        rootlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        rootlp.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    public void show() {
        try {
            // Adding an already attached view, or adding without overlay permission, throws. That
            // is logged and ignored.
            mWm.addView(mActive_dialog, rootlp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            // Removing a view that is not attached throws. It is logged, so dismiss may be called
            // more than once.
            mWm.removeView(mActive_dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
