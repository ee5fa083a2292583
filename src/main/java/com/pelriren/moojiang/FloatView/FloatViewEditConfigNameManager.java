/*
 * Shows a full-screen overlay that asks for a configuration name and reports the user's choice to
 * an IEditConfigName callback. The constructor inflates the layout, builds the window parameters,
 * installs the input filter and pre-fills the field with a random 4-character string. show(saveas,
 * coverConfigName) sets the title, refills the field, rebinds the buttons and adds the view to the
 * WindowManager; dismiss() removes it. Save checks the trimmed name and passes it with !saveas to
 * the callback, "don't save" calls dontsave(), and cancel only closes. Validation messages are
 * drawn as short-lived text inside the overlay itself.
 */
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.moojiang.Interface.IEditConfigName;
import com.pelriren.moojiang.R;
import com.pelriren.moojiang.application.MooJiangApplication;
import com.pelriren.moojiang.utils.RandomStr;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FloatViewEditConfigNameManager {
    private final WindowManager mWm;
    private final RelativeLayout root;
    private Context mContext;
    /**
     * Holds the message view currently on screen, so the next message can remove it before adding
     * its own.
     */
    private TextView toast_tv;
    private IEditConfigName mEditConfigName;
    private EditText mEt_save_input_configuration_name;
    private TextView mTv_title;
    private View mTv_center_title;
    private View mTv_save;
    private WindowManager.LayoutParams rootlp;

    public FloatViewEditConfigNameManager(Context context, IEditConfigName editConfigName) {
        mContext = context;
        mEditConfigName = editConfigName;
        mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Inflated without a parent; its window layout comes from rootlp when show() adds it.
        root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.floatview_save_configname, null);
        initLayout();
        initView();

        initdata();
        // Cancel closes the window without calling either callback method.
        root.findViewById(R.id.iv_cancel).setOnClickListener(v -> dismiss());

    }

    /**
     * Called on every show(). setOnClickListener replaces the earlier listener, so the saveas flag
     * captured below always comes from the latest show() call.
     */
    private void initEvent(boolean saveas,boolean coverConfigName) {
        // 既不是另存为也不覆盖配置名时，只显示居中标题，不显示输入框
        if (!coverConfigName && !saveas) {
            mTv_title.setVisibility(View.GONE);
            mEt_save_input_configuration_name.setVisibility(View.GONE);
            mTv_center_title.setVisibility(View.VISIBLE);
        } else {
            mTv_center_title.setVisibility(View.GONE);
            mTv_title.setVisibility(View.VISIBLE);
            mEt_save_input_configuration_name.setVisibility(View.VISIBLE);
        }
        root.findViewById(R.id.tv_dont_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditConfigName.dontsave();
                dismiss();
            }
        });
        mTv_save.setOnClickListener(v -> {
            // The name is trimmed first, so "  ab  " is saved as "ab" and all-space input counts
            // as empty.
            String configname = mEt_save_input_configuration_name.getText().toString().trim();
            if (TextUtils.isEmpty(configname)) {
                ToastID(R.string.configname_isempty, 500);
                return;
            }
            // The input filter accepts up to 30 characters, but this check rejects any trimmed
            // name over 16. For example, a 20-character name can be typed but is refused here, and
            // the message stays for 500 ms.
            if (configname.length() > 16) {
                ToastID(R.string.the_name_is_too_long, 500);
                return;
            }

           // The window is removed before the callback runs. If save() throws, the exception is
           // only printed and the dialog stays closed.
           dismiss();

            try {
                mTv_save.setFocusable(false);
                // The second argument is true for a plain save and false for save-as.
                mEditConfigName.save(configname, !saveas);
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    private void initView() {
        mTv_save = root.findViewById(R.id.tv_save);
        mTv_title = root.findViewById(com.joyscon.moojiang.play.R.id.tv_title);
        mTv_center_title = root.findViewById(R.id.tv_center_title);
        mEt_save_input_configuration_name = root.findViewById(R.id.et_save_input_configuration_name);
    }

    private void initLayout() {
        rootlp = new WindowManager.LayoutParams();
        MooJiangApplication.setHUAWEIFullScreenWindowLayoutInDisplayCutout(rootlp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            rootlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // From API 26 on, overlays from ordinary apps must use TYPE_APPLICATION_OVERLAY; older
        // versions use TYPE_SYSTEM_ERROR instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            rootlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            rootlp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }

        rootlp.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE is not set, so this window can take focus and the EditText can
        // receive keyboard input.
        rootlp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        rootlp.gravity = Gravity.LEFT + Gravity.TOP;
        rootlp.x = 0;
        rootlp.y = 0;
        rootlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        rootlp.height = WindowManager.LayoutParams.MATCH_PARENT;
    }
    private void initdata() {
        setEditTextInhibitInputSpeChat(mEt_save_input_configuration_name);
        // Runs both in the constructor and in every show(), so each opening starts with a new
        // random 4-character name.
        mEt_save_input_configuration_name.setText(RandomStr.getRandomString(4));
    }

    /**
     * 禁止EditText输入特殊字符
     */
    private void setEditTextInhibitInputSpeChat(EditText editText) {
        // If the inserted text contains a colon, '[', ']' or '/', the whole chunk is dropped by
        // returning ""; returning null keeps it unchanged. For example, pasting "a/b" inserts
        // nothing.
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            String speChat = "[:\\[\\]/]";
            Pattern pattern = Pattern.compile(speChat);
            Matcher matcher = pattern.matcher(source.toString());
            if (matcher.find()) return "";
            else return null;

        };
        // setFilters replaces all existing filters, including any length limit set in the layout.
        editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(30)});
    }

    public void show(boolean saveas,boolean coverConfigName){
        int id= saveas?R.string.save_as_configuration_name:R.string.save_configuration_name;
        mTv_title.setText(id);
        initdata();
        initEvent(saveas,coverConfigName);

        mWm.addView(root, rootlp);
    }

    public void dismiss(){
        try {
            // removeView throws when root is not attached. The exception is caught, so calling
            // dismiss() while the window is hidden only prints a stack trace.
            mWm.removeView(root);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Replaces any previous message with a white text view placed bottom-centre with a 20px
     * margin, then schedules its removal after time ms on the main thread.
     */
    private void ToastStr(String Str, int time) {
        try {
            root.removeView(toast_tv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toast_tv = new TextView(mContext);
        toast_tv.setTextSize(16);
        toast_tv.setTextColor(Color.WHITE);
        toast_tv.setText(Str);
        RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tvlp.bottomMargin=20;

        toast_tv.setLayoutParams(tvlp);
        root.addView(toast_tv);

        // The delayed task reads toast_tv when it runs, so it removes whichever message is current
        // at that moment.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                root.removeView(toast_tv);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, time);
    }

    private void ToastID(int resId, int time) {
        ToastStr(mContext.getString(resId), time);
    }

}
