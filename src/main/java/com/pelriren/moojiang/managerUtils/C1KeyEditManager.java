/*
 * Drives a controller key-remapping screen that binds twenty on-screen key slots to a list of
 * target codes indexed by each slot's own key code; each slot has a text label, an icon and a
 * focus ring. Tapping a slot focuses it and broadcasts a request to enter key-receive mode. The
 * next code passed to onKeyEvent becomes that slot's target, updating both the shared mKeyCfgList
 * and the slot's label or icon. Tapping the surrounding container leaves edit mode and, if
 * anything changed, asks the activity to send data. init must run before initKeyList, because the
 * slot list is built in init.
 */
package com.pelriren.moojiang.managerUtils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelriren.moojiang.R;
import com.pelriren.moojiang.activity.RainbowCfgActivity;
import com.galbemex.common.util.LogUtils;
import com.galbemex.library.utils.BLEDataPackage;

import java.util.ArrayList;

public class C1KeyEditManager {
    private static final String TAG = "C1KeyEditManager";

    /**
     * The owning activity; every view lookup, color, drawable, broadcast and sendData call goes
     * through it.
     */
    private RainbowCfgActivity mActivity = null;

    /**
     * Holds the twenty slots built by initView in a fixed order, and stays null until init runs.
     */
    private ArrayList<KeyBean> mKeyList = null;
    /**
     * Holds the target code for each source code as decimal strings, indexed by source key code,
     * so index 5 holds what key 5 is mapped to. It is shared by reference with the caller of
     * initKeyList and returned as-is by getKeyList.
     */
    public ArrayList<String> mKeyCfgList = null;

    /**
     * True from a slot tap until the container tap; terminate reads it to decide whether to switch
     * key-receive mode off.
     */
    private boolean mEditMode = false;
    /**
     * Holds the source key code of the focused slot, or -1 when no slot is focused; every unfocus
     * in setFocus puts it back to -1.
     */
    private int mFocusKeyCode = -1;
    /**
     * Set by keyEditAction and cleared after the container tap sends data, so an edit session with
     * no changes sends nothing.
     */
    private boolean mIsKeyEdited = false;

    private TextView mTvAllKeyReset;

    public C1KeyEditManager(RainbowCfgActivity activity) {
        this.mActivity = activity;
    }

    /**
     * Builds the slots before wiring listeners, because initEvent attaches the reset handler to
     * mTvAllKeyReset, which initView looks up.
     */
    public void init() {
        initView();
        initEvent();
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galbemex.editKeyCode");
        intentFilter.addAction("com.galbemex.macroCfgResp");
        intentFilter.addAction("com.galbemex.basicCfgResp");
    }

    /**
     * Only switches key-receive mode off; mEditMode, focus and unsent edits are left as they are.
     */
    public void terminate() {
        if (mEditMode) {
            enableKeyEditMode(false);
        }
    }

    /**
     * Reads the entry at each slot's source code, so keyCfgList needs at least 27 entries (the
     * largest source code is 26) holding decimal integers. A non-numeric entry makes
     * Integer.parseInt throw NumberFormatException. Example: if entry 0 is "1", slot A gets target
     * 1 and shows "B" in black.
     */
    public void initKeyList(ArrayList<String> keyCfgList) {
        this.mKeyCfgList = keyCfgList;

        for (KeyBean key : mKeyList) {
            if (key.targetKeyCode != Integer.parseInt(keyCfgList.get(key.orignialKeyCode))) {
                key.targetKeyCode = Integer.parseInt(keyCfgList.get(key.orignialKeyCode));
            }

            // A code with neither a label nor an icon, such as 2 or 30, leaves both views as they
            // were.
            TargetKeyInfo targetKeyInfo = getTargetKeyInfo(key.targetKeyCode);
            if (targetKeyInfo.keyString != null) {
                key.textView.setText(targetKeyInfo.keyString);
                key.textView.setVisibility(View.VISIBLE);
                // Black marks a remapped slot and white marks one still on its own key; icons
                // follow the same rule through their black variant.
                if (key.orignialKeyCode != key.targetKeyCode) {
                    key.textView.setTextColor(mActivity.getColor(R.color.black));
                } else {
                    key.textView.setTextColor(mActivity.getColor(R.color.white));
                }

                key.imageView.setVisibility(View.GONE);
            } else if (targetKeyInfo.imgResourceId > 0) {
                if (key.orignialKeyCode != key.targetKeyCode) {
                    key.imageView.setImageResource(targetKeyInfo.imgBlackResourceId);
                } else {
                    key.imageView.setImageResource(targetKeyInfo.imgResourceId);
                }

                key.imageView.setVisibility(View.VISIBLE);
                key.textView.setVisibility(View.GONE);
            }
        }

        // Clears every focus ring and puts mFocusKeyCode back to -1, so a refresh drops any
        // pending target slot.
        focusReset();
    }

    /**
     * Returns the live mKeyCfgList when it is set, so callers that change it also change this
     * manager's state. Otherwise it builds a fresh list from BLEDataPackage.keyMapArr, one decimal
     * string per element, and does not store it.
     */
    public ArrayList<String> getKeyList() {
        ArrayList<String> keyCodeList = null;

        keyCodeList = mKeyCfgList != null ? mKeyCfgList : new ArrayList<>();
        if (mKeyCfgList == null) {
            for (int keyCode : BLEDataPackage.keyMapArr) {
                keyCodeList.add("" + keyCode);
            }
        }

        return keyCodeList;
    }

    /**
     * Applies keyCode to the focused slot. With no focus, mFocusKeyCode is -1 and no slot matches,
     * so nothing changes. Focus is not cleared afterwards, so repeated events keep overwriting the
     * same slot. Example: with B focused, onKeyEvent(5) maps slot 1 to 5 and shows "Z".
     */
    public void onKeyEvent(int keyCode) {
        TargetKeyInfo targetKeyInfo = getTargetKeyInfo(keyCode);
        keyEditAction(mFocusKeyCode, targetKeyInfo);
    }

    /**
     * Pairs each source code with its label, icon and focus-ring views, whose ids end in an
     * underscore; initEvent wires the clickable containers, whose ids are the same names without
     * the underscore. Reusing and clearing mKeyList keeps a second call from doubling the slots.
     */
    private void initView() {
        mTvAllKeyReset = mActivity.findViewById(R.id.tv_edit_key_reset);
        
        mKeyList = mKeyList != null ? mKeyList: new ArrayList<>();
        mKeyList.clear();

        mKeyList.add(new KeyBean(0, 0, mActivity.findViewById(R.id.tv_edit_key_a)
                , mActivity.findViewById(R.id.iv_edit_key_a), mActivity.findViewById(R.id.ll_edit_key_a_)));
        mKeyList.add(new KeyBean(1, 0, mActivity.findViewById(R.id.tv_edit_key_b)
                , mActivity.findViewById(R.id.iv_edit_key_b), mActivity.findViewById(R.id.ll_edit_key_b_)));
        mKeyList.add(new KeyBean(3, 0, mActivity.findViewById(R.id.tv_edit_key_x)
                , mActivity.findViewById(R.id.iv_edit_key_x), mActivity.findViewById(R.id.ll_edit_key_x_)));
        mKeyList.add(new KeyBean(4, 0, mActivity.findViewById(R.id.tv_edit_key_y)
                , mActivity.findViewById(R.id.iv_edit_key_y), mActivity.findViewById(R.id.ll_edit_key_y_)));
        mKeyList.add(new KeyBean(6, 0, mActivity.findViewById(R.id.tv_edit_key_lb)
                , mActivity.findViewById(R.id.iv_edit_key_lb), mActivity.findViewById(R.id.ll_edit_key_lb_)));
        mKeyList.add(new KeyBean(7, 0, mActivity.findViewById(R.id.tv_edit_key_rb)
                , mActivity.findViewById(R.id.iv_edit_key_rb), mActivity.findViewById(R.id.ll_edit_key_rb_)));
        mKeyList.add(new KeyBean(8, 0, mActivity.findViewById(R.id.tv_edit_key_lt)
                , mActivity.findViewById(R.id.iv_edit_key_lt), mActivity.findViewById(R.id.ll_edit_key_lt_)));
        mKeyList.add(new KeyBean(9, 0, mActivity.findViewById(R.id.tv_edit_key_rt)
                , mActivity.findViewById(R.id.iv_edit_key_rt), mActivity.findViewById(R.id.ll_edit_key_rt_)));
        mKeyList.add(new KeyBean(13, 0, mActivity.findViewById(R.id.tv_edit_key_l3)
                , mActivity.findViewById(R.id.iv_edit_key_l3), mActivity.findViewById(R.id.ll_edit_key_l3_)));
        mKeyList.add(new KeyBean(14, 0, mActivity.findViewById(R.id.tv_edit_key_r3)
                , mActivity.findViewById(R.id.iv_edit_key_r3), mActivity.findViewById(R.id.ll_edit_key_r3_)));
        mKeyList.add(new KeyBean(23, 0, mActivity.findViewById(R.id.tv_edit_key_m1)
                , mActivity.findViewById(R.id.iv_edit_key_m1), mActivity.findViewById(R.id.ll_edit_key_m1_)));
        mKeyList.add(new KeyBean(24, 0, mActivity.findViewById(R.id.tv_edit_key_m2)
                , mActivity.findViewById(R.id.iv_edit_key_m2), mActivity.findViewById(R.id.ll_edit_key_m2_)));
        mKeyList.add(new KeyBean(25, 0, mActivity.findViewById(R.id.tv_edit_key_m3)
                , mActivity.findViewById(R.id.iv_edit_key_m3), mActivity.findViewById(R.id.ll_edit_key_m3_)));
        mKeyList.add(new KeyBean(26, 0, mActivity.findViewById(R.id.tv_edit_key_m4)
                , mActivity.findViewById(R.id.iv_edit_key_m4), mActivity.findViewById(R.id.ll_edit_key_m4_)));
        // The direction pad, select and menu slots get type 1, while the fourteen slots above get
        // type 0.
        mKeyList.add(new KeyBean(16, 1, mActivity.findViewById(R.id.tv_edit_key_up)
                , mActivity.findViewById(R.id.iv_edit_key_up), mActivity.findViewById(R.id.ll_edit_key_up_)));
        mKeyList.add(new KeyBean(17, 1, mActivity.findViewById(R.id.tv_edit_key_down)
                , mActivity.findViewById(R.id.iv_edit_key_down), mActivity.findViewById(R.id.ll_edit_key_down_)));
        mKeyList.add(new KeyBean(18, 1, mActivity.findViewById(R.id.tv_edit_key_left)
                , mActivity.findViewById(R.id.iv_edit_key_left), mActivity.findViewById(R.id.ll_edit_key_left_)));
        mKeyList.add(new KeyBean(19, 1, mActivity.findViewById(R.id.tv_edit_key_right)
                , mActivity.findViewById(R.id.iv_edit_key_right), mActivity.findViewById(R.id.ll_edit_key_right_)));
        mKeyList.add(new KeyBean(10, 1, mActivity.findViewById(R.id.tv_edit_key_select)
                , mActivity.findViewById(R.id.iv_edit_key_select), mActivity.findViewById(R.id.ll_edit_key_select_)));
        mKeyList.add(new KeyBean(11, 1, mActivity.findViewById(R.id.tv_edit_key_menu)
                , mActivity.findViewById(R.id.iv_edit_key_menu), mActivity.findViewById(R.id.ll_edit_key_menu_)));
    }

    /**
     * Needs initView to have set mTvAllKeyReset first, or the reset wiring throws
     * NullPointerException.
     */
    private void initEvent() {
        mActivity.findViewById(R.id.ll_edit_key_a).setOnClickListener(listener);
        mActivity.findViewById(R.id.ll_edit_key_b).setOnClickListener(listener);
        mActivity.findViewById(R.id.ll_edit_key_x).setOnClickListener(listener);
        mActivity.findViewById(R.id.ll_edit_key_y).setOnClickListener(listener);
        mActivity.findViewById(R.id.ll_edit_key_lb).setOnClickListener(listener);
        mActivity.findViewById(R.id.ll_edit_key_rb).setOnClickListener(listener);
        mActivity.findViewById(R.id.ll_edit_key_lt).setOnClickListener(listener);
        mActivity.findViewById(R.id.ll_edit_key_rt).setOnClickListener(listener);
        mActivity.findViewById(R.id.ll_edit_key_l3).setOnClickListener(listener);
        mActivity.findViewById(R.id.ll_edit_key_r3).setOnClickListener(listener);
        mActivity.findViewById(R.id.ll_edit_key_m1).setOnClickListener(listener);
        mActivity.findViewById(R.id.ll_edit_key_m2).setOnClickListener(listener);
        mActivity.findViewById(R.id.ll_edit_key_m3).setOnClickListener(listener);
        mActivity.findViewById(R.id.ll_edit_key_m4).setOnClickListener(listener);
        mActivity.findViewById(R.id.ll_edit_key_up).setOnClickListener(listener);
        mActivity.findViewById(R.id.ll_edit_key_down).setOnClickListener(listener);
        mActivity.findViewById(R.id.ll_edit_key_left).setOnClickListener(listener);
        mActivity.findViewById(R.id.ll_edit_key_right).setOnClickListener(listener);
        mActivity.findViewById(R.id.ll_edit_key_select).setOnClickListener(listener);
        mActivity.findViewById(R.id.ll_edit_key_menu).setOnClickListener(listener);

        // Reset reverts every remapped slot and sends at once, whether or not edit mode is on.
        mTvAllKeyReset.setOnClickListener(v -> {
            LogUtils.LOGD(TAG, "Reset clicked.");

            editedKeyReset();
        });

        // Ends an edit session: clears focus, turns key-receive mode off and sends data once if
        // any key changed. Outside edit mode this tap does nothing.
        mActivity.findViewById(R.id.ll_c1_cfg_edit_key).setOnClickListener(v -> {
            LogUtils.LOGD(TAG, "Other clicked, mEditMode = " + mEditMode);

            if (mEditMode) {
                mEditMode = false;

                focusReset();

                enableKeyEditMode(false);

                if (mIsKeyEdited) {
                    mActivity.sendData(false);

                    mIsKeyEdited = false;
                }
            }
        });
    }

    /**
     * All twenty slot containers share this listener. It clears every ring first, because
     * setFocus(false) also resets mFocusKeyCode, and only then records the tapped slot's code;
     * reversing that order would lose the code.
     */
    @SuppressLint("NonConstantResourceId")
    private View.OnClickListener listener = v -> {
        View focusView = null;

        focusReset();

        // Each case maps a container id to its ring view and to the slot's source code, matching
        // the codes given in initView.
        switch (v.getId()) {
            case R.id.ll_edit_key_a: {
                LogUtils.LOGD(TAG, "a clicked.");

                focusView = mActivity.findViewById(R.id.ll_edit_key_a_);
                mFocusKeyCode = 0;
            }
            break;
            case R.id.ll_edit_key_b: {
                focusView = mActivity.findViewById(R.id.ll_edit_key_b_);
                mFocusKeyCode = 1;
            }
            break;
            case R.id.ll_edit_key_x: {
                focusView = mActivity.findViewById(R.id.ll_edit_key_x_);
                mFocusKeyCode = 3;
            }
            break;
            case R.id.ll_edit_key_y: {
                focusView = mActivity.findViewById(R.id.ll_edit_key_y_);
                mFocusKeyCode = 4;
            }
            break;
            case R.id.ll_edit_key_lb: {
                focusView = mActivity.findViewById(R.id.ll_edit_key_lb_);
                mFocusKeyCode = 6;
            }
            break;
            case R.id.ll_edit_key_rb: {
                focusView = mActivity.findViewById(R.id.ll_edit_key_rb_);
                mFocusKeyCode = 7;
            }
            break;
            case R.id.ll_edit_key_lt: {
                focusView = mActivity.findViewById(R.id.ll_edit_key_lt_);
                mFocusKeyCode = 8;
            }
            break;
            case R.id.ll_edit_key_rt: {
                focusView = mActivity.findViewById(R.id.ll_edit_key_rt_);
                mFocusKeyCode = 9;
            }
            break;
            case R.id.ll_edit_key_l3: {
                focusView = mActivity.findViewById(R.id.ll_edit_key_l3_);
                mFocusKeyCode = 13;
            }
            break;
            case R.id.ll_edit_key_r3: {
                focusView = mActivity.findViewById(R.id.ll_edit_key_r3_);
                mFocusKeyCode = 14;
            }
            break;
            case R.id.ll_edit_key_m1: {
                focusView = mActivity.findViewById(R.id.ll_edit_key_m1_);
                mFocusKeyCode = 23;
            }
            break;
            case R.id.ll_edit_key_m2: {
                focusView = mActivity.findViewById(R.id.ll_edit_key_m2_);
                mFocusKeyCode = 24;
            }
            break;
            case R.id.ll_edit_key_m3: {
                focusView = mActivity.findViewById(R.id.ll_edit_key_m3_);
                mFocusKeyCode = 25;
            }
            break;
            case R.id.ll_edit_key_m4: {
                focusView = mActivity.findViewById(R.id.ll_edit_key_m4_);
                mFocusKeyCode = 26;
            }
            break;
            case R.id.ll_edit_key_up: {
                focusView = mActivity.findViewById(R.id.ll_edit_key_up_);
                mFocusKeyCode = 16;
            }
            break;
            case R.id.ll_edit_key_down: {
                focusView = mActivity.findViewById(R.id.ll_edit_key_down_);
                mFocusKeyCode = 17;
            }
            break;
            case R.id.ll_edit_key_left: {
                focusView = mActivity.findViewById(R.id.ll_edit_key_left_);
                mFocusKeyCode = 18;
            }
            break;
            case R.id.ll_edit_key_right: {
                focusView = mActivity.findViewById(R.id.ll_edit_key_right_);
                mFocusKeyCode = 19;
            }
            break;
            case R.id.ll_edit_key_select: {
                focusView = mActivity.findViewById(R.id.ll_edit_key_select_);
                mFocusKeyCode = 10;
            }
            break;
            case R.id.ll_edit_key_menu: {
                focusView = mActivity.findViewById(R.id.ll_edit_key_menu_);
                mFocusKeyCode = 11;
            }
            break;

            default:
                break;
        }

        // focusView stays null for ids not in the switch, so such clicks only clear focus and never enter
        // edit mode.
        if (focusView != null) {
            // Each slot tap sends the enable broadcast again, even when edit mode is already on.
            mEditMode = true; //按键编辑模式

            setFocus(focusView, true);

            enableKeyEditMode(true);
        }
    };

    /**
     * Restores the identity mapping on every remapped slot and writes each source code back into
     * mKeyCfgList at its own index. sendData is called whether or not anything changed.
     * mIsKeyEdited is left as it is, so a later container tap in edit mode may send again.
     */
    private void editedKeyReset() {
        for (KeyBean key : mKeyList) {
            if (key.orignialKeyCode != key.targetKeyCode) {
                key.targetKeyCode = key.orignialKeyCode;

                // The target now equals the source, so the white-text or normal-icon branch is the
                // one taken below.
                TargetKeyInfo targetKeyInfo = getTargetKeyInfo(key.orignialKeyCode);
                if (targetKeyInfo.keyString != null) {
                    key.textView.setText(targetKeyInfo.keyString);
                    key.textView.setVisibility(View.VISIBLE);
                    if (key.orignialKeyCode != key.targetKeyCode) {
                        key.textView.setTextColor(mActivity.getColor(R.color.black));
                    } else {
                        key.textView.setTextColor(mActivity.getColor(R.color.white));
                    }

                    key.imageView.setVisibility(View.GONE);
                } else if (targetKeyInfo.imgResourceId > 0) {
                    if (key.orignialKeyCode != key.targetKeyCode) {
                        key.imageView.setImageResource(targetKeyInfo.imgBlackResourceId);
                    } else {
                        key.imageView.setImageResource(targetKeyInfo.imgResourceId);
                    }

                    key.imageView.setVisibility(View.VISIBLE);
                    key.textView.setVisibility(View.GONE);
                }

                // With no list there is nothing to write, but the slots still revert on screen.
                if (mKeyCfgList != null) {
                    mKeyCfgList.set(key.orignialKeyCode, "" + key.orignialKeyCode);
                }
            }
        }

        mActivity.sendData(false);
    }

    /**
     * The guard lets this run before initView has filled mKeyList.
     */
    private void focusReset() {
        if (mKeyList != null && mKeyList.size() > 0) {
            for (KeyBean key : mKeyList) {
                setFocus(key.focusView, false);
            }
        }
    }

    /**
     * Unfocusing also sets mFocusKeyCode to -1, so clearing the rings always clears the pending
     * target slot as well.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void setFocus(View view, boolean isFocus) {
        if (isFocus) {
            view.setBackground(mActivity.getDrawable(R.drawable.circle_key_edit_focus_shape));
        } else {
            view.setBackground(mActivity.getDrawable(R.drawable.circle_key_edit_unfocus_shape));

            mFocusKeyCode = -1;
        }
    }

    /**
     * Sends a basic-config request broadcast with no extras through the activity.
     */
    private void requestBasicCfg() {
        Intent intent = new Intent("com.galbemex.basicCfgReq");
        mActivity.sendBroadcast(intent);
    }

    private void requestMacroCfg() {
        Intent intent = new Intent("com.galbemex.macroCfgReq");
        mActivity.sendBroadcast(intent);
    }

    /**
     * The "switch" extra carries 1 to enable and 0 to disable key-receive mode.
     */
    private void enableKeyEditMode(boolean enable) {
        Intent intent = new Intent("com.galbemex.setRecvKeyMode");
        intent.putExtra("switch", enable ? 1 : 0);
        mActivity.sendBroadcast(intent);
    }

    /**
     * Writes the target into the first slot whose source code equals orignKeyCode. It returns
     * early only when both codes are negative; a negative source with a valid target still loops
     * but matches no slot. Example: source 8 (LT) with target 16 sets entry 8 to "16", and the LT
     * slot shows the black up-arrow icon.
     */
    private void keyEditAction(int orignKeyCode, TargetKeyInfo targetKeyInfo) {
        if (orignKeyCode < 0 && targetKeyInfo.keyCode < 0) {
            return;
        }

        for (KeyBean key : mKeyList) {
            if (key.orignialKeyCode != orignKeyCode) {
                continue;
            }

            // With no list supplied yet, a 32-entry identity list ("0" to "31") is created first,
            // so any source code up to 31 has an index to write.
            if (mKeyCfgList == null) {
                mKeyCfgList = new ArrayList<>();
                for (int i = 0; i < 32; i ++) {
                    mKeyCfgList.add(i + "");
                }
            }
            // Written before the view update, so the list holds the target even when the code has
            // no label or icon.
            mKeyCfgList.set(orignKeyCode, targetKeyInfo.keyCode + "");

            key.targetKeyCode = targetKeyInfo.keyCode;

            if (targetKeyInfo.keyString != null) {
                key.textView.setText(targetKeyInfo.keyString);
                key.textView.setVisibility(View.VISIBLE);

                if (key.orignialKeyCode != key.targetKeyCode) {
                    key.textView.setTextColor(mActivity.getColor(R.color.black));
                } else {
                    key.textView.setTextColor(mActivity.getColor(R.color.white));
                }

                key.imageView.setVisibility(View.GONE);
            } else if (targetKeyInfo.imgResourceId > 0) {
                if (key.orignialKeyCode != key.targetKeyCode) {
                    key.imageView.setImageResource(targetKeyInfo.imgBlackResourceId);
                } else {
                    key.imageView.setImageResource(targetKeyInfo.imgResourceId);
                }

                key.imageView.setVisibility(View.VISIBLE);
                key.textView.setVisibility(View.GONE);
            }

            // Stays true until the container tap sends data and clears it.
            if (!mIsKeyEdited) {
                mIsKeyEdited = true;
            }
            break;
        }
    }

    /**
     * Always copies findkeyCode into keyCode. Face, shoulder, stick and M codes get a label;
     * direction pad, select and menu codes get a white and a black icon; any other code gets
     * neither. Code 5 gets a label ("Z") though no slot has 5 as its source, so it can only appear
     * as a target.
     */
    private TargetKeyInfo getTargetKeyInfo(int findkeyCode) {
        TargetKeyInfo targetKeyInfo = new TargetKeyInfo();

        targetKeyInfo.keyCode = findkeyCode;

        switch (findkeyCode) {
            case 0: {
                targetKeyInfo.keyString = "A";
                break;
            }
            case 1: {
                targetKeyInfo.keyString = "B";
                break;
            }
            case 5: {
                targetKeyInfo.keyString = "Z";
                break;
            }
            case 3: {
                targetKeyInfo.keyString = "X";
                break;
            }
            case 4: {
                targetKeyInfo.keyString = "Y";
                break;
            }
            case 8: {
                targetKeyInfo.keyString = "LT";
                break;
            }
            case 9: {
                targetKeyInfo.keyString = "RT";
                break;
            }
            case 6: {
                targetKeyInfo.keyString = "LB";
                break;
            }
            case 7: {
                targetKeyInfo.keyString = "RB";
                break;
            }
            case 13: {
                targetKeyInfo.keyString = "L3";
                break;
            }
            case 14: {
                targetKeyInfo.keyString = "R3";
                break;
            }
            case 11: {
                targetKeyInfo.imgResourceId = R.mipmap.edit_key_menu;
                targetKeyInfo.imgBlackResourceId = R.mipmap.edit_key_menu_black;
                break;
            }
            case 10: {
                targetKeyInfo.imgResourceId = R.mipmap.edit_key_select;
                targetKeyInfo.imgBlackResourceId = R.mipmap.edit_key_select_black;
                break;
            }
            case 16: {
                targetKeyInfo.imgResourceId = R.mipmap.edit_key_up;
                targetKeyInfo.imgBlackResourceId = R.mipmap.edit_key_up_black;
                break;
            }
            case 17: {
                targetKeyInfo.imgResourceId = R.mipmap.edit_key_down;
                targetKeyInfo.imgBlackResourceId = R.mipmap.edit_key_down_black;
                break;
            }
            case 18: {
                targetKeyInfo.imgResourceId = R.mipmap.edit_key_left;
                targetKeyInfo.imgBlackResourceId = R.mipmap.edit_key_left_black;
                break;
            }
            case 19: {
                targetKeyInfo.imgResourceId = R.mipmap.edit_key_right;
                targetKeyInfo.imgBlackResourceId = R.mipmap.edit_key_right_black;
                break;
            }
            case 23: {
                targetKeyInfo.keyString = "M1";
                break;
            }
            case 24: {
                targetKeyInfo.keyString = "M2";
                break;
            }
            case 25: {
                targetKeyInfo.keyString = "M3";
                break;
            }
            case 26: {
                targetKeyInfo.keyString = "M4";
                break;
            }
            default:
                break;
        }

        return targetKeyInfo;
    }

    /**
     * One on-screen slot. The source code is fixed and the target starts equal to it, so a new
     * slot reads as not remapped.
     */
    private static class KeyBean {
        public int orignialKeyCode;
        public int targetKeyCode;

        public int curType; //0-主按键(A/B/X/...), 1-按键区(上/下/左/右/...)

        public TextView textView;
        public ImageView imageView;
        public View focusView;

        public KeyBean(int orignalKeyCode, int curType, TextView textView, ImageView imageView, View focusView) {
            this.orignialKeyCode = orignalKeyCode;
            this.targetKeyCode = orignalKeyCode;
            this.curType = curType;
            this.textView = textView;
            this.imageView = imageView;
            this.focusView = focusView;
        }
    }

    /**
     * Display data for one code. The defaults of -1, null and 0 mean an unknown code, no label and
     * no icon, and callers test the label and icon fields before drawing.
     */
    private static class TargetKeyInfo {
        public int keyCode = -1;
        public String keyString = null;

        public int imgResourceId = 0;
        public int imgBlackResourceId = 0;

        public TargetKeyInfo() {}
    }
}
