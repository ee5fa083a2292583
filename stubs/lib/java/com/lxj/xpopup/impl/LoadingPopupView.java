/*
 * Stand-in for XPopup's LoadingPopupView (com.github.li-xiaojun:XPopup, not served by the registry):
 * a modal dialog with a spinner and a title, shown and dismissed on the main thread.
 */
package com.lxj.xpopup.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingPopupView {

    private final Context context;
    private final CharSequence title;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Dialog dialog;

    public LoadingPopupView(Context context, CharSequence title) {
        this.context = context;
        this.title = title;
    }

    /** Shows the popup; a popup already showing stays as it is. */
    public LoadingPopupView show() {
        runOnMain(() -> {
            if (dialog != null && dialog.isShowing()) return;
            if (context instanceof Activity && ((Activity) context).isFinishing()) return;
            dialog = new Dialog(context);
            dialog.setCancelable(false);
            dialog.setContentView(createContent());
            dialog.show();
        });
        return this;
    }

    public void dismiss() {
        runOnMain(() -> {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            dialog = null;
        });
    }

    /** Dismisses the popup after delay milliseconds. */
    public void delayDismiss(long delay) {
        handler.postDelayed(this::dismiss, delay);
    }

    private LinearLayout createContent() {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#E6333333"));
        bg.setCornerRadius(8 * density);
        content.setBackground(bg);
        content.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(title);
        text.setTextColor(Color.WHITE);
        text.setPadding(0, pad / 2, 0, 0);
        content.addView(text);
        return content;
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else handler.post(r);
    }
}
