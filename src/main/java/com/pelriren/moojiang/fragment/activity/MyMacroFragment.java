package com.pelriren.moojiang.fragment.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelriren.moojiang.R;
import com.pelriren.moojiang.activity.MacroSettingActivity;
import com.pelriren.moojiang.adapter.MacroCfgAdapter;
import com.galbemex.common.util.LogUtils;
import com.galbemex.library.bean.MacroBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MyMacroFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyMacroFragment extends Fragment {
    private static final String TAG = "MyMacroFragment";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private MacroSettingActivity mActivity;

    private ArrayList<MacroBean> mMacroCfgList;
    private HashMap<Integer, Integer> mKeyImgMap;

    public MyMacroFragment() {
    }

    /**
     * The list is kept by reference, so adding, removing or editing here changes the caller's list
     * too.
     */
    private MyMacroFragment(MacroSettingActivity activity,
                            ArrayList<MacroBean> macroList) {
        mActivity = activity;
        mKeyImgMap = mActivity.getKeyImgMap();
        mMacroCfgList = macroList;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param activity       macro config view change container.
     * @param macroList      the macro list to show.
     * @return A new instance of fragment MyMacroFragment.
     */
    public static MyMacroFragment newInstance(MacroSettingActivity activity,
                                              ArrayList<MacroBean> macroList) {
        MyMacroFragment fragment = new MyMacroFragment(activity, macroList);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // An instance the system re-creates (a turn of the screen) has only the no-argument
        // constructor: it takes its screen here, and the list and the edit it had from its saved
        // state.
        mActivity = (MacroSettingActivity) getActivity();
        if (savedInstanceState != null) {
            mMacroCfgList = (ArrayList<MacroBean>) savedInstanceState.getSerializable("macroList");
            mCurEditPosition = savedInstanceState.getInt("editPosition");
        }

        LogUtils.LOGD(TAG, "onCreate");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("macroList", mMacroCfgList);
        outState.putInt("editPosition", mCurEditPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtils.LOGD(TAG, "onCreateView");
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_my_macro, container, false);

        // initView reads mRootView, so inflate first; refreshUI uses the tip view that initView
        // looks up, so it runs last.
        initData();

        initView();

        refreshUI();

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        LogUtils.LOGD(TAG, "onStart");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        LogUtils.LOGD(TAG, "setUserVisibleHint: isVisibleToUser = "+isVisibleToUser);
        // mActivity is set by the two-argument constructor, or in onCreate for an instance the
        // system re-creates, so it may still be null here.
        if (mActivity != null)
            mActivity.fragmentTitleRefresh();
    }

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        LogUtils.LOGD(TAG, "onCreateAnimation: transit = "+transit+
                ", enter = "+enter+", nextAnim = "+nextAnim);
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Holds -1 while a new macro is being created, otherwise the list index of the macro being
     * edited; editResult reads it.
     */
    private int mCurEditPosition;
    private TextView mTvNoMacroCfg;
    private MacroCfgAdapter mMacroCfgAdapter;
    private View mRootView;
    private ListView mMacroListView;

    @SuppressLint("ClickableViewAccessibility")
    public void initView() {
        mTvNoMacroCfg = mRootView.findViewById(R.id.tv_no_macro_tips);
        mMacroListView = mRootView.findViewById(R.id.lv_macro_list);

        mMacroCfgAdapter = new MacroCfgAdapter(getContext(), mMacroCfgList,
                mActivity.getKeyImgMap());
        mMacroListView.setAdapter(mMacroCfgAdapter);
        // handle edit / delete / enable / disable actions of a list item.
        mMacroCfgAdapter.setActionCallback(new MacroCfgAdapter.MacroItemAction() {

            @Override
            public void action(int position, int action) {
                // Action codes: 0 edit, 1 delete, 2 enable, 3 disable. Enable and disable change
                // the bean in place without notifying the adapter.
                if (action == MacroCfgAdapter.ACTION_EDIT) {
                    mCurEditPosition = position;
                    mActivity.enterMacroEdit(mMacroCfgList.get(position));
                } else if (action == MacroCfgAdapter.ACTION_DEL) {
                    // delete it.
                    deleteItem(position);
                } else if (action == MacroCfgAdapter.ACTION_OPEN) {
                    // check enable keyboard macro.
                    mMacroCfgList.get(position).enable = 1;
                } else if (action == MacroCfgAdapter.ACTION_CLOSE) {
                    // check disable keyboard macro.
                    mMacroCfgList.get(position).enable = 0;
                }
            }
        });

        mRootView.findViewById(R.id.ll_new_macro).setOnClickListener((View v) ->{
            // -1 tells editResult to insert the result as a new macro rather than overwrite an
            // existing one.
            mCurEditPosition = -1;
            mActivity.enterMacroEdit(null);
        });
    }

    private void refreshUI() {
        // A null list and an empty list both show the "no macro" tip.
        if (mMacroCfgList == null || mMacroCfgList.size() <= 0) {
            mTvNoMacroCfg.setVisibility(View.VISIBLE);
        } else {
            mTvNoMacroCfg.setVisibility(View.GONE);
        }
    }

    private void deleteItem(final int position) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // 设置提示内容
        builder.setMessage(getString(R.string.rainbow_deleteAlert));
        builder.setPositiveButton(getString(R.string.sure), (dialog, which) -> {
            // Runs only after the user confirms; position is the index captured when the dialog
            // was opened.
            mMacroCfgList.remove(position);
            mMacroCfgAdapter.setList(mMacroCfgList);
            mMacroCfgAdapter.notifyDataSetChanged();
            refreshUI();
        });
        builder.setNegativeButton(getString(R.string.cancle), null);

        // Create the Dialog here
        builder.show();
    }

    public void initData() {
    }

    /**
     * return edit result to config ui.
     * @param macroBean the result macro. if modify, from the old list,
     *                   if nee, create new one.
     */
    public void editResult(MacroBean macroBean) {
        LogUtils.LOGD(TAG, "editResult: "+macroBean.toString());
        // New macros go to index 0, so the newest is listed first. The list is created here if
        // none was passed in.
        if (mCurEditPosition == -1) {
            if (mMacroCfgList == null)
                mMacroCfgList = new ArrayList<>();
            mMacroCfgList.add(0, macroBean);
        } else {
            // Copies five fields onto the existing bean, so the same object stays in the list and
            // its enable state is kept.
            mMacroCfgList.get(mCurEditPosition).name = macroBean.name;
            mMacroCfgList.get(mCurEditPosition).trigger_key = macroBean.trigger_key;
            mMacroCfgList.get(mCurEditPosition).trigger_mode = macroBean.trigger_mode;
            mMacroCfgList.get(mCurEditPosition).trigger_type = macroBean.trigger_type;
            mMacroCfgList.get(mCurEditPosition).macro_array = macroBean.macro_array;
        }
        // setList is needed because the list may have been newly created above.
        mMacroCfgAdapter.setList(mMacroCfgList);
        mMacroCfgAdapter.notifyDataSetChanged();
        refreshUI();
    }
    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<MacroBean> getMacroList() {
        return mMacroCfgList;
    }
}
