/*
 * Registers a single list entry, the normal-click label, mapped to a NormalClick page on top of
 * RootView's list handling. Every new bean, whatever its M, resets last_click_index to -1 and
 * clicks that only entry.
 */
package com.pelriren.moojiang.fragment.floatview.hongdingyi_click;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.pelriren.moojiang.R;
import com.pelriren.moojiang.fragment.floatview.RootView;
import com.pelriren.moojiang.fragment.floatview.hongdingyi_click.child.NormalClick;
import com.galbemex.library.bean.KeyBeanProperties;

import java.util.HashMap;
import java.util.Vector;

public class HongdingyiNormalClickFragment extends RootView{
    public HongdingyiNormalClickFragment(Context context) {
        super(context);
    }

    @Override
    protected void addlistItemdata(Vector<String> list_date, Resources resources) {
        list_date.add(resources.getString(R.string.normal_click));
    }

    @Override
    protected void findchildfragment(Vector<String> list_date, HashMap<String, View> nameView, Context context) {
        // Keyed by the label string just added, so both methods must agree on index 0.
        nameView.put(list_date.get(0), new NormalClick(context));
    }

    @Override
    public void setKeyboradButtonBean(KeyBeanProperties properties) {
        mKbtn = properties;
        last_click_index = -1;
        mll_item.getChildAt(0).callOnClick();
    }

}
