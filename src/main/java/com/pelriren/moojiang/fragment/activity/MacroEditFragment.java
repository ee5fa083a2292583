/*
 * Edits one gamepad macro (its name, trigger key, click-or-hold trigger, optional repeat with a
 * cycle interval, and a list of timed key steps) and can record steps live from controller
 * reports. editMacro loads a macro or makes a new one into the shared static mCurMacro and a
 * working step list, and initView and refreshUI bind that state to the views. When recording is
 * switched on, each report passed to macroRecordRecv is turned into an action string; each change
 * of that string closes the previous step's duration or sets the next step's pre_time. Save
 * validates the edit, writes the working list into the macro, hands it to the activity and sends
 * it over BLE.
 */
package com.pelriren.moojiang.fragment.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelriren.moojiang.R;
import com.pelriren.moojiang.activity.KeySelectDlgActivity;
import com.pelriren.moojiang.activity.MacroSettingActivity;
import com.pelriren.moojiang.adapter.MacroEditAdapter;
import com.pelriren.moojiang.application.MooJiangApplication;
import com.galbemex.common.util.LogUtils;
import com.galbemex.library.bean.MacroActionBean;
import com.galbemex.library.bean.MacroBean;
import com.galbemex.library.bean.RockerBean;
import com.galbemex.library.utils.VariableData;
import com.galbemex.library.utils.ZikKey;
import com.galbemex.library.utils.ZikProtocolUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MacroEditFragment extends Fragment {
    private static final String TAG = "MacroEditFragment";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * The two recording states kept in mRecordStatus. enableMacroRecordMode switches between them
     * and saves keep it across re-creation.
     */
    private final int MACRO_RECORD_STOP = 1;
    private final int MACRO_RECORDING = 2;

    private int mRecordStatus = MACRO_RECORD_STOP;
    /**
     * The working copy of the steps that the list shows and that recording and deletion change. It
     * is written into the macro only in editComplete, and it is null after Cancel.
     */
    private ArrayList<MacroActionBean> mActionList;

    private View mRootView;
    private MacroSettingActivity mActivity;
    private MacroEditAdapter mEditAdapter;

    private TextView mTvMacroName;  // 宏名
    private TextView mTvMacroTriggerKey;  // 触发键
    private TextView mTvClick;  // 触发方式: 单击
    private TextView mTvDown;   // 触发方式: 按下
    private CheckBox mCbTriggerMode;  // 触发模式
    private TextView mTvRepeatInterval; // 循环间隔
    private ListView mMacroKeyList;
    private TextView mTvRecordStatus;  // 录制状态
    private ImageView mIvRecordStatus;

    /**
     * These statics are shared by every instance of the fragment, so an edit and a recording
     * timeline outlive the fragment object that began them.
     */
    private static boolean mIsNewMacro = false;
    private static MacroBean mCurMacro = null;  // 当前编辑宏

    /**
     * The time the current step or the current idle gap began. The next change in the action
     * string measures from it.
     */
    private static long mPreActionStartTime = -1;
    private static long mRecorStartTime = -1;
    /**
     * The last action string seen, in the form "left-right-[keys]". Null means the next report
     * starts a new timeline.
     */
    private static String mCurActionStr = null;
    /**
     * The joystick direction codes from the latest report, with 0 when a stick has no rocker data.
     */
    private int mCurLeftJoystickKey = 0;
    private int mCurRightJoystickKey = 0;
    /**
     * The action string for a report with both sticks at 0 and no supported keys: "0" + "-" + "0"
     * + "-" + the toString of an empty list.
     */
    private final String NO_KEY_ACTION = "0-0-[]";

    /**
     * Builds the editor with its activity passed directly and puts param2 in the arguments.
     * onCreate reads ARG_PARAM1 as well, but this factory never sets it.
     */
    public static MacroEditFragment newInstance(MacroSettingActivity activity, String param2) {
        MacroEditFragment fragment = new MacroEditFragment(activity);
        Bundle args = new Bundle();
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        LogUtils.LOGD(TAG, "newInstance");
        return fragment;
    }

    public MacroEditFragment() {
    }

    /**
     * Clears the shared macro so that a newly built editor never shows the previous edit before
     * editMacro runs.
     */
    private MacroEditFragment(MacroSettingActivity activity) {
        mActivity = activity;
        mCurMacro = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // An instance the system re-creates (a turn of the screen) has only the no-argument
        // constructor: it takes its screen here.
        mActivity = (MacroSettingActivity) getActivity();
        LogUtils.LOGD(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.LOGD(TAG, "onCreateView");
        mRootView = inflater.inflate(R.layout.fragment_macro_edit, container, false);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.LOGD(TAG, "onStart");
        // The views must be bound before refreshUI and the recording display, which write to them.
        initView();
        // An edit under way (one brought back by onViewStateRestored too) is shown again.
        if (mCurMacro != null) {
            mTvRepeatInterval.setText(mCurMacro.cycle_interval + " ms");
            refreshUI();
            if (mRecordStatus == MACRO_RECORDING) {
                enableMacroRecordMode(true);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state is stored by Java serialization, so MacroBean and the step beans must be
        // Serializable for this to run.
        outState.putSerializable("macro", mCurMacro);
        outState.putSerializable("actions", mActionList);
        outState.putInt("record", mRecordStatus);
    }

    /**
     * Re-created mid-edit (a turn of the screen): the macro, its steps and the recording go on. By
     * now the activity's new editor has reset the shared mCurMacro, so it is set again here.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            mCurMacro = (MacroBean) savedInstanceState.getSerializable("macro");
            mActionList = (ArrayList<MacroActionBean>) savedInstanceState.getSerializable("actions");
            mRecordStatus = savedInstanceState.getInt("record");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.LOGD(TAG, "onHiddenChanged: hidden = " + hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.LOGD(TAG, "setUserVisibleHint: isVisibleToUser = " + isVisibleToUser);
        // The activity may not be set yet when the system re-creates the fragment through the
        // no-argument constructor (it is taken in onCreate), so the title refresh is skipped then.
        if (mActivity != null) {
            mActivity.fragmentTitleRefresh();
        }
    }

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        LogUtils.LOGD(TAG, "onCreateAnimation: transit = " + transit
                + ", enter = " + enter
                + ", nextAnim = " + nextAnim);
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Accepts only the keys M1 to M4 as a trigger. It stores the key in the macro and shows its
     * label.
     */
    @SuppressLint("SetTextI18n")
    public void triggerKeySelectAction(int key) {
        LogUtils.LOGD(TAG, "triggerKeySelectAction: keyCode = " + key);
        if (mCurMacro == null) {
            LogUtils.LOGD(TAG, "triggerKeySelectAction: mCurMacro is null !!!");
            return;
        }

        if (key == ZikKey.KEYCODE_M1) {
            mCurMacro.trigger_key = ZikKey.KEYCODE_M1;
            mTvMacroTriggerKey.setText("M1");
        } else if (key == ZikKey.KEYCODE_M2) {
            mCurMacro.trigger_key = ZikKey.KEYCODE_M2;
            mTvMacroTriggerKey.setText("M2");
        } else if (key == ZikKey.KEYCODE_M3) {
            mCurMacro.trigger_key = ZikKey.KEYCODE_M3;
            mTvMacroTriggerKey.setText("M3");
        } else if (key == ZikKey.KEYCODE_M4) {
            mCurMacro.trigger_key = ZikKey.KEYCODE_M4;
            mTvMacroTriggerKey.setText("M4");
        } else {
            mTvMacroTriggerKey.setText(R.string.macro_trigger_tips);
        }
    }

    /**
     * Turns one controller report into macro steps while recording. The report is reduced to a
     * string made of the left stick code, the right stick code and the supported keys. Nothing
     * changes unless that string differs from mCurActionStr. For example, a press at 1000 ms, a
     * release at 1300 ms and a press at 1500 ms give step one pre_time 0 and duration 300, and
     * step two pre_time 200.
     */
    public void macroRecordRecv(byte[] macroData) {
        /** 内存已满 */
        if (!ZikProtocolUtils.isActionCapacityAvailable(mActionList)) {
            Toast.makeText(mActivity, R.string.macro_record_out_of_capacity_tips, Toast.LENGTH_SHORT).show();
            return;
        }

        int leftJoy = 0;
        int rightJoy = 0;
        RockerBean leftRockerBean = ZikProtocolUtils.getLeftGamepadRockerBean(macroData);
        // A missing rocker means the stick is centred, so its code falls back to 0.
        if (leftRockerBean != null) {
            leftJoy = ZikProtocolUtils.joystick2MacroRecordKeyCode(leftRockerBean.getX(), leftRockerBean.getY(), leftRockerBean.getLeftRight());
            if (mCurLeftJoystickKey != leftJoy) {
                mCurLeftJoystickKey = leftJoy;
            }
        } else {
            mCurLeftJoystickKey = 0;
        }

        RockerBean rightRockerBean = ZikProtocolUtils.getRightGamepadRockerBean(macroData);
        if (rightRockerBean != null) {
            rightJoy = ZikProtocolUtils.joystick2MacroRecordKeyCode(rightRockerBean.getX(), rightRockerBean.getY(), rightRockerBean.getLeftRight());
            if (mCurRightJoystickKey != rightJoy) {
                mCurRightJoystickKey = rightJoy;
            }
        } else {
            mCurRightJoystickKey = 0;
        }

        ArrayList<Integer> keyCodes = ZikProtocolUtils.getGamepadKeyCodes(macroData);
        if (keyCodes.size() > 0) {
            ArrayList<Integer> keyList = mActivity.getSupportMacroActionKeyList();
            // Without the supported list, nothing can be filtered. The whole report is dropped,
            // although the stick codes above are already updated.
            if (keyList == null) {
                LogUtils.LOGD(TAG, "macroRecordRecv: Support action list is null !!!");
                return;
            }

            // Drop key codes that are not supported as macro actions
            for (int i = keyCodes.size() - 1; i >= 0; i--) {
                boolean isSupport = false;
                for (int key: keyList) {
                    if (keyCodes.get(i) == key) {
                        isSupport = true;
                        break;
                    }
                }
                if (!isSupport) {
                    // Because i is an int, remove(int) drops the entry at that index, not an
                    // element equal to i.
                    keyCodes.remove(i);
                }
            }
        }

        String tmpAction = mCurLeftJoystickKey + "-" + mCurRightJoystickKey + "-" + keyCodes.toString();
        if (tmpAction.equals(NO_KEY_ACTION)) {
            LogUtils.LOGD(TAG, "macroRecordRecv: Action no support !!!");
        }
        // A repeat of the same action string only extends the current step, so it adds nothing.
        if (mCurActionStr == null || !mCurActionStr.equals(tmpAction)) {
            LogUtils.LOGD(TAG, "macroRecordRecv: tmpAction-> " + tmpAction);
            MacroActionBean actionBean = new MacroActionBean();
            actionBean.key_code_arr = new ArrayList<>();
            if (mCurLeftJoystickKey != 0) {
                actionBean.key_code_arr.add(mCurLeftJoystickKey);
            }
            if (mCurRightJoystickKey != 0) {
                actionBean.key_code_arr.add(mCurRightJoystickKey);
            }
            if (keyCodes.size() > 0) {
                actionBean.key_code_arr.addAll(keyCodes);
            }

            // The first report of a timeline starts both clocks. That step, if it has any keys,
            // begins at pre_time 0.
            if (mCurActionStr == null) {
                mPreActionStartTime  = mRecorStartTime = System.currentTimeMillis();
                actionBean.pre_time = 0;
                mCurActionStr = tmpAction;
            } else {
                // If keys were held, the change ends that step and sets its duration. If nothing
                // was held, the change ends an idle gap, and the gap becomes the new step's
                // pre_time. A direct change from one key set to another leaves the new step's
                // pre_time at the bean's default.
                if (!mCurActionStr.equals(NO_KEY_ACTION)) {
                    mActionList.get(mActionList.size() - 1).duration_time = System.currentTimeMillis() - mPreActionStartTime;
                } else {
                    actionBean.pre_time = System.currentTimeMillis() - mPreActionStartTime;
                }
                mPreActionStartTime = System.currentTimeMillis();
            }
            // A release is never stored as a step. It only opens the gap that the next press
            // measures.
            if (!tmpAction.equals(NO_KEY_ACTION)) {
                mActionList.add(actionBean);
            }
            mCurActionStr = tmpAction;
        }
        // The new total is checked again. When capacity is exceeded, the last list entry is taken
        // back; otherwise the list is refreshed and scrolled to its end.
        if (!ZikProtocolUtils.isActionCapacityAvailable(mActionList)) {
            mActionList.remove(mActionList.size() - 1);
            Toast.makeText(mActivity, R.string.macro_record_out_of_capacity_tips, Toast.LENGTH_SHORT).show();
        } else {
            mEditAdapter.notifyDataSetChanged();
            mMacroKeyList.smoothScrollToPosition(mActionList.size() - 1); //将ListView定位到最后一行
        }
    }

    /**
     * Starts an edit, with null meaning a new macro. The repeat interval label must already exist,
     * so this needs initView to have run. It also clears the recording timeline.
     */
    @SuppressLint("SetTextI18n")
    public void editMacro(MacroBean bean) {
        mCurMacro = bean;
        if (mCurMacro == null) {
            LogUtils.LOGD(TAG, "initData: Create new macro.");
            mIsNewMacro = true;
            // A new macro is enabled, has no id (-1), has no trigger key (-1), uses the click
            // trigger without repeat, and repeats every 120 ms when repeat is switched on.
            mCurMacro = new MacroBean();
            mCurMacro.enable = 1;
            mCurMacro.id = -1;
            mCurMacro.name = null;
            mCurMacro.trigger_key = -1;
            mCurMacro.trigger_type = 0;
            mCurMacro.trigger_mode = 0;
            mCurMacro.cycle_interval = 120L;
            mActionList = new ArrayList<>();
        } else {
            LogUtils.LOGD(TAG, "initData: Edit macro.");
            mIsNewMacro = false;
            // Each step is copied, so adding, removing, clearing entries or changing their times
            // leaves the stored macro untouched until editComplete assigns the list back.
            mActionList = new ArrayList<>();
            for (MacroActionBean action : mCurMacro.macro_array) {
                MacroActionBean copy = new MacroActionBean();
                copy.pre_time = action.pre_time;
                copy.duration_time = action.duration_time;
                // Only the step objects are new. Each copy holds the same key_code_arr list as the
                // stored step.
                copy.key_code_arr = action.key_code_arr;
                mActionList.add(copy);
            }
        }
        mTvRepeatInterval.setText(mCurMacro.cycle_interval + " ms");
        mRecorStartTime = -1;
        mCurActionStr = null;
    }

    /**
     * Writes mCurMacro into the views and needs both mCurMacro and the views to be set. Because it
     * goes through triggerKeySelectAction and switchTriggerType, the trigger fields are stored
     * back unchanged.
     */
    public void refreshUI() {
        LogUtils.LOGD(TAG, "refreshUI.");
        if (mCurMacro.name != null) {
            mTvMacroName.setText(mCurMacro.name);
        } else {
            mTvMacroName.setHint(R.string.pls_input_macro_name);
            mTvMacroName.setText("");
        }

        if (mCurMacro.trigger_mode == 1) {
            mTvRepeatInterval.setVisibility(View.VISIBLE);
        }

        triggerKeySelectAction(mCurMacro.trigger_key);
        switchTriggerType(mCurMacro.trigger_type);
        mCbTriggerMode.setChecked(mCurMacro.trigger_mode == 1);
        // Points the list at the working copy instead of the macro's own array, which initView
        // gave the adapter.
        mEditAdapter.setList(mActionList);
        mEditAdapter.notifyDataSetChanged();
    }

    /**
     * Runs at every onStart. It finds the views again, attaches their listeners and builds a new
     * adapter, so no view reference from an earlier start is kept.
     */
    public void initView() {
        LogUtils.LOGD(TAG, "initView.");
        mTvMacroName = mRootView.findViewById(R.id.tv_macro_name);
        mTvMacroName.setOnClickListener(view -> {
            inputDlgShow(0, MacroEditAdapter.ACTION_EDIT_NAME);  // 2: Name
        });
        mTvMacroTriggerKey = mRootView.findViewById(R.id.tv_macro_trigger_key);
        mTvMacroTriggerKey.setOnClickListener(view -> {
            if (mCurMacro == null) {
                Toast.makeText(mActivity, "Init failed", Toast.LENGTH_SHORT).show();
                return;
            }
            // Opens the key picker with the current trigger key. Its result comes back to this
            // fragment under request code 1601.
            Intent intentCfgFuncSelect = new Intent(getContext(), KeySelectDlgActivity.class);
            intentCfgFuncSelect.putExtra("requestCode", 1601);
            intentCfgFuncSelect.putExtra("curTriggerKey", mCurMacro.trigger_key);
            startActivityForResult(intentCfgFuncSelect, 1601);
        });
        mTvClick = mRootView.findViewById(R.id.tv_macro_trigger_click);
        mTvClick.setOnClickListener(view -> {
            switchTriggerType(0);
        });
        mTvDown = mRootView.findViewById(R.id.tv_macro_trigger_down);
        mTvDown.setOnClickListener(view -> {
            switchTriggerType(1);
        });
        mCbTriggerMode = mRootView.findViewById(R.id.tv_macro_trigger_repeat);
        // The repeat interval field is shown only while repeat mode (trigger_mode 1) is on.
        mCbTriggerMode.setOnCheckedChangeListener((view, isChecked) -> {
            if (mCurMacro == null) {
                Toast.makeText(mActivity, "Init failed", Toast.LENGTH_SHORT).show();
                return;
            }
            if (isChecked) {
                mCurMacro.trigger_mode = 1;
                mTvRepeatInterval.setVisibility(View.VISIBLE);
            } else {
                mCurMacro.trigger_mode = 0;
                mTvRepeatInterval.setVisibility(View.INVISIBLE);
            }
        });
        mTvRepeatInterval = mRootView.findViewById(R.id.tv_cycle_interval_ms);
        mTvRepeatInterval.setOnClickListener(view -> {
            inputDlgShow(0, MacroEditAdapter.ACTION_CYCLE_INTERVAL);  // 3: Interval time
        });

        mRootView.findViewById(R.id.tv_macro_edit_clear).setOnClickListener(view -> {
            // Only the working list is emptied. The stored macro keeps its steps until a save.
            mActionList.clear();
            // The next report starts a fresh timeline, as after editMacro: a key held now has no
            // step left to close.
            mCurActionStr = null;
            mEditAdapter.notifyDataSetChanged();
        });

        mRootView.findViewById(R.id.tv_macro_edit_cancel).setOnClickListener(view -> {
            // Cancel throws away the edit and turns recording off before returning to the list
            // page, so that recording does not stay on behind another page.
            mActionList = null;
            mCurMacro = null;
            if (mRecordStatus == MACRO_RECORDING) {
                enableMacroRecordMode(false);
                mRecordStatus = MACRO_RECORD_STOP;
            }
            mActivity.changeFragment(0);
        });

        mRootView.findViewById(R.id.tv_macro_edit_save).setOnClickListener(view -> {
            if (editComplete()) {
                // The macro is sent to the device only after editComplete has validated it and
                // assigned the steps to it.
                MooJiangApplication.mooJiangApplication.getBleService().sendMacroData(VariableData.ConnectGatt, mCurMacro);
            }
        });

        mMacroKeyList = mRootView.findViewById(R.id.lv_macro_key_list);
        // At this point the adapter gets the stored array, or null if nothing is being edited.
        // refreshUI later switches it to the working copy.
        mEditAdapter = new MacroEditAdapter(getContext(),
                mCurMacro != null ? mCurMacro.macro_array : null,
                mActivity.getKeyImgMap());
        mMacroKeyList.setAdapter(mEditAdapter);
        mEditAdapter.setActionCallback(new MacroEditAdapter.MacroItemAction() {
            @Override
            public void action(int position, int action) {
                LogUtils.LOGD(TAG, "Edit Macro item action: position = " + position + ", action = " + action);
                switch (action) {
                    case MacroEditAdapter.ACTION_PRE_TIME:  // pre time
                    case MacroEditAdapter.ACTION_DURATION:  // duration time
                        inputDlgShow(position, action);
                        break;
                    case MacroEditAdapter.ACTION_CANCEL:
                        mEditAdapter.notifyDataSetChanged();
                        break;
                    case MacroEditAdapter.ACTION_DELETE:  // delete
                        mActionList.remove(position);
                        mEditAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        });

        mTvRecordStatus = mRootView.findViewById(R.id.tv_macro_record_status);
        mIvRecordStatus = mRootView.findViewById(R.id.iv_macro_record_status);
        // The record icon toggles between the two states. enableMacroRecordMode updates the label,
        // the icon and the global flag together.
        mIvRecordStatus.setOnClickListener(view -> {
            LogUtils.LOGD(TAG, "mRecordStatus = " + mRecordStatus);
            if (mRecordStatus == MACRO_RECORD_STOP) {
                enableMacroRecordMode(true);
            } else {
                enableMacroRecordMode(false);
            }
        });
    }

    /**
     * Saves the edit and returns false, leaving everything as it was, if validation fails.
     * Recording is stopped first, so no further report can change the list after it has been
     * handed over.
     */
    public boolean editComplete() {
        if (isMacroInvalid()) {
            return false;
        }

        if (mRecordStatus == MACRO_RECORDING) {
            enableMacroRecordMode(false);
            mRecordStatus = MACRO_RECORD_STOP;
        }

        if (mCurMacro.enable == 0) {
            mCurMacro.enable = 1;
        }
        // From here on the macro holds the working list itself, not a copy of it.
        mCurMacro.macro_array = mActionList;
        mActivity.editComplete(mCurMacro);
        return true;
    }

    /**
     * Stores the trigger type, where 0 is click and any other value is press. It highlights the
     * matching button and dims the other.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void switchTriggerType(int type) {
        mCurMacro.trigger_type = type;
        if (type == 0) {
            mTvClick.setTextColor(mActivity.getColor(R.color.white));
            mTvClick.setBackground(mActivity.getDrawable(R.drawable.cfg_btn_focus));

            mTvDown.setTextColor(mActivity.getColor(R.color.black_color));
            mTvDown.setBackground(mActivity.getDrawable(R.drawable.cfg_btn_unfocus));
        } else {
            mTvDown.setTextColor(mActivity.getColor(R.color.white));
            mTvDown.setBackground(mActivity.getDrawable(R.drawable.cfg_btn_focus));

            mTvClick.setTextColor(mActivity.getColor(R.color.black_color));
            mTvClick.setBackground(mActivity.getDrawable(R.drawable.cfg_btn_unfocus));
        }
    }

    /**
     * Sets the fragment state and the global VariableData.macroRecordMode together, then announces
     * the switch (1 for on, 0 for off) by broadcast. It does not reset the action timeline.
     */
    private void enableMacroRecordMode(boolean isEnable) {
        LogUtils.LOGD(TAG, "enableMacroRecordMode: " + isEnable);
        if (isEnable) {
            mRecordStatus = MACRO_RECORDING;
            VariableData.macroRecordMode = true;
            mTvRecordStatus.setText(R.string.macro_recording);
            mIvRecordStatus.setImageResource(R.mipmap.macro_record_start);
        } else {
            mRecordStatus = MACRO_RECORD_STOP;
            VariableData.macroRecordMode = false;
            mTvRecordStatus.setText(R.string.macro_record_stop);
            mIvRecordStatus.setImageResource(R.mipmap.macro_record_stop);
        }
        Intent intent = new Intent("com.galbemex.setRecvKeyMode");
        intent.putExtra("switch", (isEnable ? 1 : 0));
        mActivity.sendBroadcast(intent);
    }

    @SuppressLint("SetTextI18n")
    private void inputDlgShow(int position, int cfg_flag) {
        final EditText editText = new EditText(getActivity());
        if (cfg_flag == MacroEditAdapter.ACTION_PRE_TIME || cfg_flag == MacroEditAdapter.ACTION_DURATION
                || cfg_flag == MacroEditAdapter.ACTION_CYCLE_INTERVAL) {
            // Numeric input has no sign key, so typed times cannot be negative; nine digits keep
            // them within Integer.parseInt below.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        }
        AlertDialog.Builder inputDlg = new AlertDialog.Builder(getActivity());
        if (cfg_flag == MacroEditAdapter.ACTION_PRE_TIME) {
            inputDlg.setMessage(getString(R.string.macro_interval_time_tips));
            editText.setText(mActionList.get(position).pre_time + "");
        } else if (cfg_flag == MacroEditAdapter.ACTION_DURATION) {
            inputDlg.setMessage(getString(R.string.macro_duration_time_tips));
            editText.setText(mActionList.get(position).duration_time + "");
        } else if (cfg_flag == MacroEditAdapter.ACTION_EDIT_NAME) {
            inputDlg.setMessage(getString(R.string.macro_name));
            editText.setText(mTvMacroName.getText());
        } else if (cfg_flag == MacroEditAdapter.ACTION_CYCLE_INTERVAL) {
            inputDlg.setMessage(getString(R.string.macro_interval_time_tips));
            // Strips all but digits from the interval label, so "120 ms" becomes "120" before it
            // is parsed back.
            String regEx="[^(0-9)]"; // 正则表达式，除数字外的字符
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(mTvRepeatInterval.getText().toString());
            String ms = m.replaceAll("").trim();
            editText.setText(((ms != null) ? Integer.parseInt(ms) : 0) + "");
        }
        inputDlg.setView(editText);

        inputDlg.setPositiveButton(getString(R.string.sure), (dialog, which) -> {
            String inputText = editText.getText().toString();
            // An empty entry closes the dialog and keeps the old value.
            if (TextUtils.isEmpty(inputText)) {
                return;
            }
            if (cfg_flag == MacroEditAdapter.ACTION_PRE_TIME) {
                mActionList.get(position).pre_time = Integer.parseInt(editText.getText().toString());
                mEditAdapter.notifyDataSetChanged();
            } else if (cfg_flag == MacroEditAdapter.ACTION_DURATION) {
                mActionList.get(position).duration_time = Integer.parseInt(editText.getText().toString());
                mEditAdapter.notifyDataSetChanged();
            } else if (cfg_flag == MacroEditAdapter.ACTION_EDIT_NAME) {
                mTvMacroName.setText(inputText);
                mCurMacro.name = inputText;
            } else if (cfg_flag == MacroEditAdapter.ACTION_CYCLE_INTERVAL) {
                mCurMacro.cycle_interval = Integer.parseInt(editText.getText().toString());
                mTvRepeatInterval.setText(mCurMacro.cycle_interval + " ms");
            }
        });
        inputDlg.setNegativeButton(getString(R.string.cancle), null);
        // The dialog can be closed only with its two buttons.
        inputDlg.setCancelable(false);
        inputDlg.show();
    }

    /**
     * Reports the first missing item with a toast: the macro, a name, a trigger key, or at least
     * one step.
     */
    private boolean isMacroInvalid() {
        if (mCurMacro == null) {
            return true;
        }
        if (TextUtils.isEmpty(mCurMacro.name)) {
            Toast.makeText(mActivity, R.string.pls_input_macro_name, Toast.LENGTH_SHORT).show();
            return true;
        }
        if (mCurMacro.trigger_key < 0) {
            Toast.makeText(mActivity, R.string.pls_select_trigger_key, Toast.LENGTH_SHORT).show();
            return true;
        }
        if (mActionList== null || mActionList.size() <= 0) {
            Toast.makeText(mActivity, R.string.macro_record_def, Toast.LENGTH_SHORT).show();
            return true;
        }

        return false;
    }
}
