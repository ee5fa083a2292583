/*
 * Dialog-style screen for choosing a macro key, configured by the caller's "requestCode" extra.
 * With 1601 it shows the trigger-key title and highlights the current key from "curTriggerKey";
 * with 1602 it only sets the select-key title. Tapping one of the four M keys moves the highlight
 * and remembers that key's code. Confirm returns the code under "curTriggerKey" with the request
 * code as result code, while close or cancel finish without setting a result.
 */
package com.pelriren.moojiang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelriren.moojiang.R;
import com.galbemex.library.utils.ZikKey;

public class KeySelectDlgActivity extends Activity {

    /**
     * 0 when the caller sent no "requestCode"; neither title branch in initView then applies.
     */
    private int mRequestCode = 0;
    /**
     * 0 until a key is given or tapped, and confirm returns 0 in that case.
     */
    private int mTriggerKeyCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_select_dlg);
        // initData must come first because initView reads both fields it sets.
        initData(getIntent());
        initView();
    }

    private void initData(Intent intent) {
        mRequestCode = intent.getIntExtra("requestCode", 0);
        if (mRequestCode == 1601) {
            mTriggerKeyCode = intent.getIntExtra("curTriggerKey", 0);
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void initView() {
        TextView dlgTitle = findViewById(R.id.iv_key_select_dlg_title);
        // Only a code matching one of the four keys is highlighted; any other code leaves every
        // key unfocused.
        if (mRequestCode == 1601) {
            dlgTitle.setText(R.string.macro_trigger_key);
            // Trigger key codes 23..26 stand for M1..M4
            if (mTriggerKeyCode == ZikKey.KEYCODE_M1) {
                findViewById(R.id.ll_trigger_key_m1).setBackground(getDrawable(R.drawable.circle_key_edit_focus_shape));
            } else if (mTriggerKeyCode == ZikKey.KEYCODE_M2) {
                findViewById(R.id.ll_trigger_key_m2).setBackground(getDrawable(R.drawable.circle_key_edit_focus_shape));
            } else if (mTriggerKeyCode == ZikKey.KEYCODE_M3) {
                findViewById(R.id.ll_trigger_key_m3).setBackground(getDrawable(R.drawable.circle_key_edit_focus_shape));
            } else if (mTriggerKeyCode == ZikKey.KEYCODE_M4) {
                findViewById(R.id.ll_trigger_key_m4).setBackground(getDrawable(R.drawable.circle_key_edit_focus_shape));
            }
        } else if (mRequestCode == 1602) {
            dlgTitle.setText(R.string.macro_select_key);
        }
    }

    public void dlgCtrBtnClick(View view) {
        // One click handler serves the close, cancel and confirm views, told apart by the tapped
        // view's id.
        if (view.getId() == R.id.iv_key_select_dlg_close || view.getId() == R.id.tv_trigger_key_select_cancel) {
            this.finish();
        } else if (view.getId() == R.id.tv_trigger_key_select_confirm) {
            Intent intent = new Intent();
            intent.putExtra("curTriggerKey", mTriggerKeyCode);
            // The request code doubles as the result code, so the caller sees 1601 or 1602 in
            // onActivityResult.
            setResult(mRequestCode, intent);
            this.finish();
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void triggerKeyClick(View view) {
        // All four keys are reset first, so at most one keeps the focus background.
        findViewById(R.id.ll_trigger_key_m1).setBackground(getDrawable(R.drawable.circle_key_edit_unfocus_shape));
        findViewById(R.id.ll_trigger_key_m2).setBackground(getDrawable(R.drawable.circle_key_edit_unfocus_shape));
        findViewById(R.id.ll_trigger_key_m3).setBackground(getDrawable(R.drawable.circle_key_edit_unfocus_shape));
        findViewById(R.id.ll_trigger_key_m4).setBackground(getDrawable(R.drawable.circle_key_edit_unfocus_shape));
        if (view.getId() == R.id.ll_trigger_key_m1) {
            mTriggerKeyCode = ZikKey.KEYCODE_M1;
        } else if (view.getId() == R.id.ll_trigger_key_m2) {
            mTriggerKeyCode = ZikKey.KEYCODE_M2;
        } else if (view.getId() == R.id.ll_trigger_key_m3) {
            mTriggerKeyCode = ZikKey.KEYCODE_M3;
        } else if (view.getId() == R.id.ll_trigger_key_m4) {
            mTriggerKeyCode = ZikKey.KEYCODE_M4;
        }
        // The tapped view is highlighted even when its id matches none of the keys, and
        // mTriggerKeyCode then keeps its earlier value.
        view.setBackground(getDrawable(R.drawable.circle_key_edit_focus_shape));
    }
}
