/*
 * Hosts a two-page pager for macro settings: page 0 lists the macros passed in through the
 * "macroList" extra, and page 1 edits one macro. The two fragments call back into this activity to
 * switch pages through enterMacroEdit, editComplete and changeFragment. They also read the shared
 * key-image map and action-key list, which initMacroKey builds before the fragments exist. Key
 * bytes from a "com.galbemex.macroKeyCode" broadcast, and a trigger key sent back by another
 * activity with result code 1601, are passed on to the edit page. Leaving through backHandle
 * returns the list held by the list page with result code 1600 and finishes.
 */
package com.pelriren.moojiang.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelriren.moojiang.R;
import com.pelriren.moojiang.fragment.activity.MacroEditFragment;
import com.pelriren.moojiang.fragment.activity.MyMacroFragment;
import com.pelriren.moojiang.utils.TitleBarUtils;
import com.pelriren.moojiang.widget.MyViewPager;
import com.galbemex.common.util.LogUtils;
import com.galbemex.library.bean.MacroBean;
import com.galbemex.library.utils.ZikKey;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Macro settings -> only UI show and data process
 */
public class MacroSettingActivity extends BaseActivity {
    private static final String TAG = "MacroActivity";
    private MyViewPager mMacroViewPager;
    private MyMacroFragment mMyMacroFragment;
    private MacroEditFragment mMacroEditFragment;
    /**
     * Macros from the caller's "macroList" extra; this may be null when the extra is absent, and
     * the same list object is given to the list page.
     */
    private ArrayList<MacroBean> mMacroCfgList;
    /**
     * Keys a macro step may use, in the order initMacroKey adds them; M1 to M4 are left out
     * because they get images only.
     */
    private ArrayList<Integer> mSupportMacroActionKeyList;
    /**
     * Maps a key code to its image resource for every action key plus the four trigger keys M1 to
     * M4.
     */
    private HashMap<Integer, Integer> mKeyImgMap;

    /**
     * Registered at the end of onCreate and unregistered in onDestroy; it passes the key bytes of
     * each matching broadcast to the edit page and drops broadcasts that carry no "keyData" array.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                LogUtils.LOGE(TAG, "mFloatViewReceiver: intent == null !!!");
            } else {
                String action = intent.getAction();
                if (action.equals("com.galbemex.macroKeyCode")) {
                    byte[] keyArray = intent.getByteArrayExtra("keyData");
                    if (keyArray != null) {
                        mMacroEditFragment.macroRecordRecv(keyArray);
                    }
                }
            }
        }
    };

    /**
     * Puts macros with a higher enable value ahead of lower ones; equal ones keep their order.
     */
    private Comparator<MacroBean> macroComparator = new Comparator<MacroBean>() {
        @Override
        public int compare(MacroBean first, MacroBean second) {
            return Integer.compare(second.enable, first.enable);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_macro_setting);
        LogUtils.LOGD(TAG, "onCreate.");
        TitleBarUtils.init(this, getString(R.string.macro_setting),
                true);
        // getSerializableExtra returns null when the caller sent no list, so the sort below and
        // later uses check for null.
        mMacroCfgList = (ArrayList<MacroBean>) getIntent().getSerializableExtra("macroList");
        // List.sort needs API level 24 (N); on older devices the list keeps the caller's order,
        // and a null list is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (mMacroCfgList != null)
                mMacroCfgList.sort(macroComparator);
        }

        /*--- 1. viewPager init ---*/
        mMacroViewPager = findViewById(R.id.macro_view_pager);
        // Must run before the fragments are built, since they read mKeyImgMap and
        // mSupportMacroActionKeyList through the getters.
        initMacroKey();

        // my fragment add
        final List<Fragment> fragmentList = new ArrayList<>(2);
        mMyMacroFragment = MyMacroFragment.newInstance(this, mMacroCfgList);
        fragmentList.add(mMyMacroFragment);

        // edit fragment add
        mMacroEditFragment = MacroEditFragment.newInstance(this, null);
        fragmentList.add(mMacroEditFragment);

        // adapter set.
        FragmentPagerAdapter mainPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }

            // After a re-creation (a turn of the screen) the pager shows the fragments the system
            // restored, not getItem's: the screen works with the ones shown.
            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                if (position == 0) mMyMacroFragment = (MyMacroFragment) fragment;
                else mMacroEditFragment = (MacroEditFragment) fragment;
                return fragment;
            }
        };
        mMacroViewPager.setAdapter(mainPagerAdapter);

        // On the list page the back arrow leaves the screen; on the editor it returns to the list
        // only when editComplete() reports true, so the editor can keep the user on that page.
        findViewById(R.id.iv_back).setOnClickListener((v) -> {
            if (mMacroViewPager.getCurrentItem() == 0) {
                backHandle();
            } else {
                if (mMacroEditFragment.editComplete()) {
                    mMacroViewPager.setCurrentItem(0);
                }
            }
        });
        // 注册按键信号监听
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.LOGD(TAG, "onDestroy.");
        // Pairs with the registration in onCreate, so broadcasts stop reaching the receiver once
        // the activity is destroyed.
        unregisterReceiver();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The launched activity sent back no data, so the editor is left unchanged.
        if (data == null) {
            LogUtils.LOGD(TAG, "onActivityResult: No key select.");
            return;
        }
        LogUtils.LOGD(TAG, "onActivityResult: resultCode = " + resultCode);
        switch (resultCode) {
            case 1601:
                // A missing extra yields 0, which is passed to the editor as is.
                int curTriggerKey = data.getIntExtra("curTriggerKey", 0);
                LogUtils.LOGD(TAG, "onActivityResult: curTriggerKey = " + curTriggerKey);
                mMacroEditFragment.triggerKeySelectAction(curTriggerKey);
                break;
            default:
                break;
        }
    }

    public void myMacroClick(View view) {
    }

    public void macroEditClick(View view) {
    }

    /**
     * Shows the underline of the page the pager is on and hides the other one; any index other
     * than 0 counts as the editor.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public void fragmentTitleRefresh() {
        //A switch title refresh.
        int index = mMacroViewPager.getCurrentItem();
        View myMacroFocusLine = findViewById(R.id.my_macro_focus_line);
        View macroEditFocusLine = findViewById(R.id.macro_edit_focus_line);
        if (index == 0) {
            myMacroFocusLine.setVisibility(View.VISIBLE);
            macroEditFocusLine.setVisibility(View.INVISIBLE);
        } else {
            myMacroFocusLine.setVisibility(View.INVISIBLE);
            macroEditFocusLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back leaves through backHandle from either page and skips the editComplete check
            // that the back arrow makes; the event still goes on to the superclass afterwards.
            case KeyEvent.KEYCODE_BACK:
                backHandle();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void changeFragment(int index) {
        mMacroViewPager.setCurrentItem(index);
    }

    /**
     * Loads the macro into the editor and refreshes its views before turning to page 1, so the
     * page appears already showing the chosen macro.
     */
    public void enterMacroEdit(MacroBean macroBean) {
        mMacroEditFragment.editMacro(macroBean);
        mMacroEditFragment.refreshUI();
        mMacroViewPager.setCurrentItem(1);
    }

    /**
     * Turns back to the list first, then hands the edited macro to the list page's editResult.
     */
    public void editComplete(MacroBean macroBean) {
        mMacroViewPager.setCurrentItem(0);
        mMyMacroFragment.editResult(macroBean);
    }

    /**
     * The result is taken from the list page rather than from mMacroCfgList, so the caller gets
     * whatever that page holds now.
     */
    public void backHandle() {
        ArrayList<MacroBean> resultList = mMyMacroFragment.getMacroList();
        if (resultList != null)
            LogUtils.LOGD(TAG, "Response Result, size = " + resultList.size() + ", resultList-> " + resultList.toString());
        // 触发键冲突的检测
        if (isTriggerKeyConflict(resultList)) {
            Toast.makeText(MacroSettingActivity.this, R.string.macro_trigger_key_conflick, Toast.LENGTH_SHORT).show();
        }
        // A conflict only shows a toast; the list is still returned with result code 1600 and the
        // screen closes either way.
        Intent intent = new Intent();
        intent.putExtra("macroList", resultList);
        setResult(1600, intent);
        finish();
    }

    /**
     * Returns the field itself, so every caller shares and can change the same map.
     */
    public HashMap<Integer, Integer> getKeyImgMap() {
        return mKeyImgMap;
    }

    public ArrayList<Integer> getSupportMacroActionKeyList() {
        return mSupportMacroActionKeyList;
    }

    /**
     * Each enabled macro (enable >= 1) claims slot trigger_key - KEYCODE_M1 in a four-slot buffer,
     * and finding a slot already taken means two enabled macros share a trigger key. Example: two
     * enabled macros on M2 both map to slot 1; the first marks it and the second finds it set, so
     * the method returns true. Disabled macros are skipped, and a null or empty list has no
     * conflict.
     */
    private boolean isTriggerKeyConflict(ArrayList<MacroBean> resultList) {
        if (resultList != null && resultList.size() > 0) {
            byte[] triggerKeyTestBuf = {0, 0, 0, 0};
            for (MacroBean macro : resultList) {
                if (macro.enable >= 1) {
                    if (triggerKeyTestBuf[macro.trigger_key - ZikKey.KEYCODE_M1] == 0) {
                        triggerKeyTestBuf[macro.trigger_key - ZikKey.KEYCODE_M1] = 1;
                    } else {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }

    private void registerReceiver() {
        LogUtils.LOGE(TAG, "registerReceiver.");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galbemex.macroKeyCode");
        // From API 33 (TIRAMISU) a runtime receiver must say whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(mReceiver, filter);
        }
    }

    private void unregisterReceiver() {
        LogUtils.LOGE(TAG, "unregisterReceiver.");
        this.unregisterReceiver(mReceiver);
    }

    /**
     * Each action key is put in the image map and added to the action list in the same step, so
     * the list keeps the order used here.
     */
    private void initMacroKey() {
        mSupportMacroActionKeyList = new ArrayList<>();
        mKeyImgMap = new HashMap<>();
        mKeyImgMap.put(ZikKey.KEYCODE_UP, R.mipmap.black_up);
        mSupportMacroActionKeyList.add(ZikKey.KEYCODE_UP);
        mKeyImgMap.put(ZikKey.KEYCODE_DOWN, R.mipmap.black_down);
        mSupportMacroActionKeyList.add(ZikKey.KEYCODE_DOWN);
        mKeyImgMap.put(ZikKey.KEYCODE_LEFT, R.mipmap.black_left);
        mSupportMacroActionKeyList.add(ZikKey.KEYCODE_LEFT);
        mKeyImgMap.put(ZikKey.KEYCODE_RIGHT, R.mipmap.black_right);
        mSupportMacroActionKeyList.add(ZikKey.KEYCODE_RIGHT);
        mKeyImgMap.put(ZikKey.KEYCODE_A, R.mipmap.black_a);
        mSupportMacroActionKeyList.add(ZikKey.KEYCODE_A);
        mKeyImgMap.put(ZikKey.KEYCODE_B, R.mipmap.black_b);
        mSupportMacroActionKeyList.add(ZikKey.KEYCODE_B);
        mKeyImgMap.put(ZikKey.KEYCODE_X, R.mipmap.black_x);
        mSupportMacroActionKeyList.add(ZikKey.KEYCODE_X);
        mKeyImgMap.put(ZikKey.KEYCODE_Y, R.mipmap.black_y);
        mSupportMacroActionKeyList.add(ZikKey.KEYCODE_Y);
        mKeyImgMap.put(ZikKey.KEYCODE_L1, R.mipmap.black_lb);
        mSupportMacroActionKeyList.add(ZikKey.KEYCODE_L1);
        mKeyImgMap.put(ZikKey.KEYCODE_R1, R.mipmap.black_rb);
        mSupportMacroActionKeyList.add(ZikKey.KEYCODE_R1);
        mKeyImgMap.put(ZikKey.KEYCODE_L2, R.mipmap.black_lt);
        mSupportMacroActionKeyList.add(ZikKey.KEYCODE_L2);
        mKeyImgMap.put(ZikKey.KEYCODE_R2, R.mipmap.black_rt);
        mSupportMacroActionKeyList.add(ZikKey.KEYCODE_R2);
        mKeyImgMap.put(ZikKey.KEYCODE_LTHUMB, R.mipmap.black_l3);
        mSupportMacroActionKeyList.add(ZikKey.KEYCODE_LTHUMB);
        mKeyImgMap.put(ZikKey.KEYCODE_RTHUMB, R.mipmap.black_r3);
        mSupportMacroActionKeyList.add(ZikKey.KEYCODE_RTHUMB);
        mKeyImgMap.put(ZikKey.KEYCODE_LROCKER_UP, R.mipmap.black_lrocker_up);
        mSupportMacroActionKeyList.add(ZikKey.KEYCODE_LROCKER_UP);
        mKeyImgMap.put(ZikKey.KEYCODE_LROCKER_DOWN, R.mipmap.black_lrocker_down);
        mSupportMacroActionKeyList.add(ZikKey.KEYCODE_LROCKER_DOWN);
        mKeyImgMap.put(ZikKey.KEYCODE_LROCKER_LEFT, R.mipmap.black_lrocker_left);
        mSupportMacroActionKeyList.add(ZikKey.KEYCODE_LROCKER_LEFT);
        mKeyImgMap.put(ZikKey.KEYCODE_LROCKER_RIGHT, R.mipmap.black_lrocker_right);
        mSupportMacroActionKeyList.add(ZikKey.KEYCODE_LROCKER_RIGHT);
        mKeyImgMap.put(ZikKey.KEYCODE_RROCKER_UP, R.mipmap.black_rrocker_up);
        mSupportMacroActionKeyList.add(ZikKey.KEYCODE_RROCKER_UP);
        mKeyImgMap.put(ZikKey.KEYCODE_RROCKER_DOWN, R.mipmap.black_rrocker_down);
        mSupportMacroActionKeyList.add(ZikKey.KEYCODE_RROCKER_DOWN);
        mKeyImgMap.put(ZikKey.KEYCODE_RROCKER_LEFT, R.mipmap.black_rrocker_left);
        mSupportMacroActionKeyList.add(ZikKey.KEYCODE_RROCKER_LEFT);
        mKeyImgMap.put(ZikKey.KEYCODE_RROCKER_RIGHT, R.mipmap.black_rrocker_right);
        mSupportMacroActionKeyList.add(ZikKey.KEYCODE_RROCKER_RIGHT);
        mKeyImgMap.put(ZikKey.KEYCODE_LROCKER_RIGHT_UP, R.mipmap.black_lrocker_right_up);
        mSupportMacroActionKeyList.add(ZikKey.KEYCODE_LROCKER_RIGHT_UP);
        mKeyImgMap.put(ZikKey.KEYCODE_LROCKER_RIGHT_DOWN, R.mipmap.black_lrocker_right_down);
        mSupportMacroActionKeyList.add(ZikKey.KEYCODE_LROCKER_RIGHT_DOWN);
        mKeyImgMap.put(ZikKey.KEYCODE_LROCKER_LEFT_UP, R.mipmap.black_lrocker_left_up);
        mSupportMacroActionKeyList.add(ZikKey.KEYCODE_LROCKER_LEFT_UP);
        mKeyImgMap.put(ZikKey.KEYCODE_LROCKER_LEFT_DOWN, R.mipmap.black_lrocker_left_down);
        mSupportMacroActionKeyList.add(ZikKey.KEYCODE_LROCKER_LEFT_DOWN);
        mKeyImgMap.put(ZikKey.KEYCODE_RROCKER_RIGHT_UP, R.mipmap.black_rrocker_right_up);
        mSupportMacroActionKeyList.add(ZikKey.KEYCODE_RROCKER_RIGHT_UP);
        mKeyImgMap.put(ZikKey.KEYCODE_RROCKER_RIGHT_DOWN, R.mipmap.black_rrocker_right_down);
        mSupportMacroActionKeyList.add(ZikKey.KEYCODE_RROCKER_RIGHT_DOWN);
        mKeyImgMap.put(ZikKey.KEYCODE_RROCKER_LEFT_UP, R.mipmap.black_rrocker_left_up);
        mSupportMacroActionKeyList.add(ZikKey.KEYCODE_RROCKER_LEFT_UP);
        mKeyImgMap.put(ZikKey.KEYCODE_RROCKER_LEFT_DOWN, R.mipmap.black_rrocker_left_down);
        mSupportMacroActionKeyList.add(ZikKey.KEYCODE_RROCKER_LEFT_DOWN);
        // for trigger-key
        mKeyImgMap.put(ZikKey.KEYCODE_M1, R.mipmap.black_m1);
        mKeyImgMap.put(ZikKey.KEYCODE_M2, R.mipmap.black_m2);
        mKeyImgMap.put(ZikKey.KEYCODE_M3, R.mipmap.black_m3);
        mKeyImgMap.put(ZikKey.KEYCODE_M4, R.mipmap.black_m4);
    }

}
