/*
 * Builds a settings panel for one key button that shows a description, the number of child items
 * in the button's macro, and an optional drop key picked from a list of key names.
 * setKeyboradButtonBean must run before save or the macro buttons, because it sets mKbtn and fills
 * the picker. It restores state only when M is 31. save writes M=31, the drop key into R and P=2
 * into that bean. The edit and import buttons first write the same M and R, with P=1, into the
 * shared VariableUtils.cacheDefinekey, then hand the bean to the IMacroClick listener.
 */
package com.pelriren.moojiang.fragment.floatview.hongdingyi.child;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.moojiang.Interface.IMacroClick;
import com.pelriren.moojiang.Interface.KBtnPropertiesInterface;
import com.pelriren.moojiang.R;
import com.pelriren.moojiang.utils.MappingKeyIcon;
import com.pelriren.moojiang.utils.VariableUtils;
import com.galbemex.library.bean.KeyBeanProperties;
import com.galbemex.library.bean.KeyboradButtonBean;

import java.util.TreeMap;

public class ReleaseTrigger extends RelativeLayout implements KBtnPropertiesInterface{
    private final Context mContext;
    private KeyboradButtonBean.KeyarrayBean mKbtn;
    private View fragment;
    private final RelativeLayout.LayoutParams rl = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);
    private TextView mTv_macro_action_count;
    private ArrayAdapter<String> stringArrayAdapter;
    private TextView mTv_definestopkey;
    private TextView mTv_add_drop_key;
    /**
     * True while the drop-key row is shown; the add/delete label and the icon visibility are kept
     * in step with it, and every path that sets it false also leaves drop_keycode at 0.
     */
    private boolean have_drop_key = false;
    private View mRl_icon;
    private int drop_keycode = 0;
    /**
     * Keycodes in the same ascending order as the adapter's names, so one list position indexes
     * both.
     */
    private Object[] drop_keycodes;
    private ListView mListView;
    private View rl_list;
    private IMacroClick mIMacroClick;

    public ReleaseTrigger(Context context) {
        super(context);
        this.mContext = context;
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        // Tapping the list panel itself dismisses it without changing the chosen key.
        rl_list.setOnClickListener(v -> rl_list.setVisibility(View.GONE));

        fragment.findViewById(R.id.tv_edit_macro).setOnClickListener(v -> {
            if(mIMacroClick!=null){
                // The cache is written before the listener runs, so it already holds the current
                // drop key when the listener receives the bean.
                savecache();
                mIMacroClick.onClickEditMacro(mKbtn);
            }
        });

        fragment.findViewById(R.id.tv_import_macro).setOnClickListener(v -> {
            if(mIMacroClick!=null){
                savecache();
                mIMacroClick.onClickImportMacro(mKbtn);
            }
        });

        mTv_add_drop_key.setOnClickListener(v -> {
            // Removing resets drop_keycode to 0 and closes the picker, so a later save stores R =
            // 0. Adding only shows the icon and leaves drop_keycode at 0 until a name is picked,
            // so saving right after adding also stores R = 0.
            if(have_drop_key){
                mTv_add_drop_key.setText(R.string.add);
                mRl_icon.setVisibility(GONE);
                rl_list.setVisibility(GONE);
                mTv_definestopkey.setText("");
                drop_keycode = 0;
            }else{
                mTv_add_drop_key.setText(R.string.delete);
                mRl_icon.setVisibility(View.VISIBLE);
            }
            // Flipped after the branch, so the branch tests the state from before this tap.
            have_drop_key = !have_drop_key;
        });

        mRl_icon.setOnClickListener(v -> rl_list.setVisibility(View.VISIBLE));

        mListView.setOnItemClickListener((parent, view, position, id) -> {
            String text = ((TextView) view).getText().toString();
            // Positions line up because drop_keycodes and the adapter were both filled from the
            // same TreeMap; the Object element is unboxed from Integer.
            drop_keycode = (int) drop_keycodes[position];
            mTv_definestopkey.setText(text);
            rl_list.setVisibility(View.GONE);
        });
    }

    private void initData() {
        stringArrayAdapter = new ArrayAdapter<>(mContext,
                android.R.layout.simple_list_item_1);
        mListView.setAdapter(stringArrayAdapter);
    }

    private void initView() {
        fragment = View.inflate(mContext, R.layout.fragment_hongdingyi, null);
        fragment.setLayoutParams(rl);
        TextView introduction = fragment.findViewById(R.id.tv_introduction);

        introduction.setText(R.string.release_trigger_function_introduce);
        introduction.append("\n\n");
        introduction.append(mContext.getString(R.string.hongdingyi_function_introduce));
        introduction.append("\n\n");
        introduction.append(mContext.getString(R.string.drop_key_function_introduce));

        addView(fragment);

        mTv_macro_action_count = fragment.findViewById(R.id.tv_macro_action_count);
        mRl_icon = fragment.findViewById(R.id.rl_icon);
        mTv_definestopkey = fragment.findViewById(R.id.tv_definestopkey);
        mTv_add_drop_key = fragment.findViewById(R.id.tv_add_drop_key);
        mListView = fragment.findViewById(R.id.listview);
        rl_list = fragment.findViewById(R.id.rl_list);
    }

    @Override
    public void onBack() {

    }

    @Override
    public void setKeyboradButtonBean(KeyBeanProperties properties) {
        // properties must be a KeyarrayBean at run time, or this cast throws ClassCastException.
        mKbtn = (KeyboradButtonBean.KeyarrayBean)properties;

        // keys that cannot be chosen as the drop key
        TreeMap<Integer, String> mapAll = MappingKeyIcon.getHandleKeyNameMap();
        mapAll.remove(253);
        mapAll.remove(65);
        mapAll.remove(66);
        mapAll.remove(33);
        mapAll.remove(34);
        mapAll.remove(97);
        mapAll.remove(98);
        // Also removes the button's own keycode, so it cannot be offered as its own drop key.
        mapAll.remove(mKbtn.keycode);
        // A TreeMap's keySet and values iterate in the same ascending key order, and both are
        // taken after all removals.
        drop_keycodes = mapAll.keySet().toArray();
        // Clearing first stops entries from a previous button piling up when the panel is filled
        // again.
        stringArrayAdapter.clear();
        stringArrayAdapter.addAll(mapAll.values());

        if(properties.M==31){
            mTv_macro_action_count.setText(mKbtn.getChild_item().size()+"");
            drop_keycode = properties.R;
            // A non-zero R means a drop key is set; for example, R = 0 gives the add label and a
            // hidden icon.
            if(drop_keycode!=0){
                mTv_add_drop_key.setText(R.string.delete);
                mRl_icon.setVisibility(View.VISIBLE);
                have_drop_key = true;
            }else {
                mTv_add_drop_key.setText(R.string.add);
                mRl_icon.setVisibility(GONE);
                have_drop_key = false;
            }

            // TreeMap.get returns null when drop_keycode is not among the keys left in mapAll.
            String dropKeyName = mapAll.get(drop_keycode);
            mTv_definestopkey.setText(dropKeyName);

        }else {
            // Any other M resets every field and view, so values from a previously shown button do
            // not carry over.
            mRl_icon.setVisibility(GONE);
            mTv_definestopkey.setText("");
            mTv_add_drop_key.setText(R.string.add);
            mTv_macro_action_count.setText("0");
            drop_keycode = 0;
            have_drop_key = false;
            rl_list.setVisibility(GONE);
        }

    }

    @Override
    public void save() {
        // R receives the picked keycode, or 0 when no drop key is set.
        mKbtn.M = 31;
        mKbtn.R = drop_keycode;
        mKbtn.P = 2;
    }

    private void savecache() {
        VariableUtils.cacheDefinekey.clear();
        VariableUtils.cacheDefinekey.M = 31;
        VariableUtils.cacheDefinekey.R = drop_keycode;
        // Same M and R as save, but P is 1 here and 2 there.
        VariableUtils.cacheDefinekey.P = 1;
        ((KeyboradButtonBean.KeyarrayBean) VariableUtils.cacheDefinekey).child_item.clear();
    }

    /**
     * 监听宏指令跳转
     * @param iMacroClick
     */
    public void setIMacroClick(IMacroClick iMacroClick) {
        // With no listener set, the edit and import taps do nothing and the cache is not written.
        mIMacroClick = iMacroClick;
    }
}
