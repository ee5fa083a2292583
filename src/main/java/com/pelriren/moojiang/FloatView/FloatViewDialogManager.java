package com.pelriren.moojiang.FloatView;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelriren.moojiang.Interface.IFloatDialogClickEvent;
import com.pelriren.moojiang.R;
import com.pelriren.moojiang.application.MooJiangApplication;

/**
 * Small centred overlay dialog with a title, a hint and two buttons. Setters return this so calls
 * chain before show().
 */
public class FloatViewDialogManager {
    private WindowManager.LayoutParams rootlp;
    private WindowManager mWm;
    private View dialogroot;
    private TextView mTv_dialog_title;
    private TextView mTv_dialog_hint;
    private TextView mTv_dialog_negative;
    private TextView mTv_dialog_positive;

    public FloatViewDialogManager(Context context) {
        mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        initDialogUI(context);
        initLayoutparams();
    }

    private void initLayoutparams() {
        rootlp = new WindowManager.LayoutParams();
        MooJiangApplication.setHUAWEIFullScreenWindowLayoutInDisplayCutout(rootlp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            rootlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            rootlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else
            rootlp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

        rootlp.format = PixelFormat.RGBA_8888;
        rootlp.gravity = Gravity.CENTER;
        // WRAP_CONTENT together with NOT_TOUCH_MODAL lets touches outside the dialog reach the
        // windows below.
        rootlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        rootlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        rootlp.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
    }

    private void initDialogUI(Context context) {
        dialogroot = LayoutInflater.from(context).inflate(R.layout.floatview_dialog_layout, null);

        mTv_dialog_title = dialogroot.findViewById(R.id.tv_dialog_title);
        mTv_dialog_hint = dialogroot.findViewById(R.id.tv_dialog_hint);
        mTv_dialog_negative = dialogroot.findViewById(R.id.tv_dialog_negative);
        mTv_dialog_positive = dialogroot.findViewById(R.id.tv_dialog_positive);
    }

    public FloatViewDialogManager setTitle(int resid) {
        mTv_dialog_title.setText(resid);
        return this;
    }

    public FloatViewDialogManager setHint(int resid) {
        mTv_dialog_hint.setText(resid);
        return this;
    }
    public FloatViewDialogManager setHintVisibility(int visibility) {
        mTv_dialog_hint.setVisibility(visibility);
        return this;
    }
    /**
     * e runs on every click. The dialog does not close by itself, so the handler calls dismiss
     * when needed.
     */
    public FloatViewDialogManager setPositiveButton(int resid, IFloatDialogClickEvent e) {
        mTv_dialog_positive.setText(resid);
        mTv_dialog_positive.setOnClickListener(view -> e.DialogItemClick());
        return this;
    }
    public FloatViewDialogManager setNegativeButton(int resid, IFloatDialogClickEvent e) {
        mTv_dialog_negative.setText(resid);
        mTv_dialog_negative.setOnClickListener(view -> e.DialogItemClick());
        return this;
    }
    public void show() {
        // Not wrapped in try: showing twice, or without overlay permission, throws to the caller.
        mWm.addView(dialogroot, rootlp);
    }

    public void dismiss() {
        try {
            mWm.removeView(dialogroot);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
