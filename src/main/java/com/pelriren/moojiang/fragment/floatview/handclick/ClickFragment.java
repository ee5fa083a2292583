/*
 * Lists five click modes as rows, each mapped to its own settings view, and selects the row that
 * matches a key bean. The selection reads M and P from the bean. Each child's save writes back the
 * pair that loadNormalKeyData maps to that same row, so reopening a saved key reselects its mode.
 */
package com.pelriren.moojiang.fragment.floatview.handclick;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.pelriren.moojiang.R;
import com.pelriren.moojiang.fragment.floatview.RootView;
import com.pelriren.moojiang.fragment.floatview.handclick.child.ContinuousClick;
import com.pelriren.moojiang.fragment.floatview.handclick.child.LiftUpClick;
import com.pelriren.moojiang.fragment.floatview.handclick.child.NormalClick;
import com.pelriren.moojiang.fragment.floatview.handclick.child.PressClick;
import com.pelriren.moojiang.fragment.floatview.handclick.child.PressUpClick;
import com.pelriren.moojiang.widget.PropertiesItem;
import com.galbemex.library.bean.KeyBeanProperties;

import java.util.HashMap;
import java.util.Vector;

public class ClickFragment extends RootView {

    public ClickFragment(Context context) {
        super(context);
    }

    @Override
    protected void addlistItemdata(Vector<String> item, Resources resources) {
        item.add(resources.getString(R.string.normal_click));
        item.add(resources.getString(R.string.continuous_click));
        item.add(resources.getString(R.string.press_click));
        item.add(resources.getString(R.string.lift_up_click));
        item.add(resources.getString(R.string.press_up_click));
    }

    @Override
    protected void findchildfragment(Vector<String> item, HashMap<String, View> itemview, Context context) {
        // Views are keyed by row title, so the indexes here must follow the order in
        // addlistItemdata; two equal titles would leave a single map entry.
        itemview.put(item.get(0),new NormalClick(context));
        itemview.put(item.get(1),new ContinuousClick(context));
        itemview.put(item.get(2),new PressClick(context));
        itemview.put(item.get(3),new LiftUpClick(context));
        itemview.put(item.get(4),new PressUpClick(context));
    }
    @Override
    public void setKeyboradButtonBean(KeyBeanProperties mKbtn) {
        this.mKbtn = mKbtn;
        // Un-highlights the row chosen before this bean arrived; -1 means no row is chosen.
        if (last_click_index != -1) {
            ((PropertiesItem) mll_item.getChildAt(last_click_index)).normal();
            last_click_index = -1;
        }
        // Types other than 0, 1 and 2 fall back to the first row.
        if(this.mKbtn.M == 0||this.mKbtn.M == 1||this.mKbtn.M == 2){
            loadNormalKeyData();
        }
        else{
            mll_item.getChildAt(0).callOnClick();
        }
    }

    /**
     * 根据按键类型选中对应的点击方式
     */
    private void loadNormalKeyData() {
        if(mKbtn.M == 1){
            mll_item.getChildAt(1).callOnClick();
        }else if(mKbtn.M == 2){
            // For M 2, P picks the row: M 2 with P 3 clicks row 4, the same pair PressUpClick.save
            // writes. A P outside 1 to 3 clicks no row, so none is selected.
            if(mKbtn.P == 1){ //按住点击
                mll_item.getChildAt(2).callOnClick();
            }else if(mKbtn.P == 2){
                mll_item.getChildAt(3).callOnClick(); //抬起点击
            }else if(mKbtn.P == 3){
                mll_item.getChildAt(4).callOnClick();//按下抬起点击
            }
        }else{
            mll_item.getChildAt(0).callOnClick();
        }
    }

}
