package com.pelriren.moojiang.FloatView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.moojiang.Interface.IConfigReName;
import com.pelriren.moojiang.R;
import com.pelriren.moojiang.application.MooJiangApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Full-screen overlay for typing a new configuration name. A valid name goes to IConfigReName.save
 * after the overlay is closed.
 */
public class FloatViewConfigReNameManager {
    private WindowManager.LayoutParams rootlp;
    private WindowManager mWm;
    private RelativeLayout root;
    private IConfigReName mConfigReName;
    private EditText mEt_config_rename;
    private TextView mTv_save;
    private Context mContext;
    private TextView toast_tv;

    public FloatViewConfigReNameManager(Context ctx, IConfigReName iconfig) {
        mContext = ctx;
        mConfigReName = iconfig;
        mWm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        root = (RelativeLayout) View.inflate(ctx, R.layout.floatview_config_rename, null);

        initLayout();
        initView();
        initdata();
        initEvent();
    }

    private void initEvent() {
        root.findViewById(R.id.iv_cancel).setOnClickListener(v -> dismiss());
        // This dialog has no "don't save" choice, so that button is hidden and the save button
        // reads as confirm.
        root.findViewById(R.id.tv_dont_save).setVisibility(View.GONE);
        mTv_save.setText(R.string.sure);
        mTv_save.setOnClickListener(v -> {
            final String cname = mEt_config_rename.getText().toString().trim();
            // The text is trimmed first, so a name of only spaces counts as empty. Errors appear
            // as an in-window message for 500 ms.
            if (TextUtils.isEmpty(cname)) {
                ToastID(R.string.configname_isempty, 500);
                return;
            }
            // Names over 16 characters are refused here, although the input filter lets up to 30
            // in.
            if (cname.length() > 16) {
                ToastID(R.string.the_name_is_too_long, 500);
                return;
            }

            // The overlay is removed before save runs. A failing save is only logged.
            dismiss();

            try {
                mTv_save.setFocusable(false);
                mConfigReName.save(cname);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void initView() {
        mTv_save = root.findViewById(R.id.tv_save);
        mEt_config_rename = root.findViewById(R.id.et_config_rename);
    }

    private void initLayout() {
        rootlp = new WindowManager.LayoutParams();

        MooJiangApplication.setHUAWEIFullScreenWindowLayoutInDisplayCutout(rootlp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            rootlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            rootlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else
            rootlp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        rootlp.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE is left out so the EditText can take focus and keyboard input.
        rootlp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        rootlp.gravity = Gravity.LEFT | Gravity.TOP;
        rootlp.x = 0;
        rootlp.y = 0;
        rootlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        rootlp.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    private void initdata() {
        setEditTextInhibitInputSpeChat(mEt_config_rename);
    }

    /**
     * 禁止EditText输入特殊字符
     *
     * @param editText
     */
    private void setEditTextInhibitInputSpeChat(EditText editText) {
        // Inserted text containing ':', '[', ']' or '/' is dropped whole, because returning ""
        // discards the insertion, while null keeps it unchanged. Pasting "a/b" inserts nothing.
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            Pattern emoji = Pattern.compile("[:\\[\\]/]");
            Matcher emojiMatcher = emoji.matcher(source.toString());
            if (emojiMatcher.find()) {
                return "";
            }
            return null;
        };

        // Caps the field at 30 characters. The save handler enforces the tighter limit of 16.
        editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(30)});
    }

    public void show(String name) {
        mEt_config_rename.setText(name);

        // Not wrapped in try, so calling show while already shown throws to the caller.
        mWm.addView(root, rootlp);
    }

    public void dismiss() {
        try {
            mWm.removeView(root);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows info at the bottom centre of the overlay and removes it after timer ms. Any earlier
     * message is removed first.
     */
    private void ToastStr(String info, int timer) {
        try {
            root.removeView(toast_tv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toast_tv = new TextView(mContext);
        toast_tv.setTextSize(16);
        toast_tv.setTextColor(Color.WHITE);
        toast_tv.setText(info);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin = 20;
        toast_tv.setLayoutParams(layoutParams);

        root.addView(toast_tv);

        // The delayed task reads toast_tv when it fires, so it removes whichever message is
        // current at that moment.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                root.removeView(toast_tv);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, timer);
    }

    private void ToastID(int idstr, int timer) {
        ToastStr(mContext.getString(idstr), timer);
    }
}
