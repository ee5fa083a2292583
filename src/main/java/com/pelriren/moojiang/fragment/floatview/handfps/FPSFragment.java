package com.pelriren.moojiang.fragment.floatview.handfps;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.pelriren.moojiang.R;
import com.pelriren.moojiang.fragment.floatview.RootView;
import com.pelriren.moojiang.fragment.floatview.handfps.child.FireKey;
import com.pelriren.moojiang.fragment.floatview.handfps.child.ScopeKey;
import com.pelriren.moojiang.widget.PropertiesItem;
import com.galbemex.library.bean.KeyBeanProperties;

import java.util.HashMap;
import java.util.Vector;

/**
 * Panel for the FPS modes: fire (M 20) and scope (M 22). The order of the strings in
 * addlistItemdata is the child index used by setKeyboradButtonBean.
 */
public class FPSFragment extends RootView {

    public FPSFragment(Context context) {
        super(context);
    }

    @Override
    protected void addlistItemdata(Vector<String> item, Resources resources) {
        item.add(resources.getString(R.string.fps_fire));
        item.add(resources.getString(R.string.fps_scope));
    }

    @Override
    protected void findchildfragment(Vector<String> item, HashMap<String, View> itemview, Context context) {
        itemview.put(item.get(0), new FireKey(context));
        itemview.put(item.get(1), new ScopeKey(context));
    }

    @Override
    public void setKeyboradButtonBean(KeyBeanProperties mKbtn) {
        this.mKbtn = mKbtn;
        if (last_click_index != -1) {
            ((PropertiesItem) mll_item.getChildAt(last_click_index)).normal();
            last_click_index = -1;
        }
        // A scope key opens its own page; fire and every other mode open the first one.
        if (mKbtn.M == 22) {
            mll_item.getChildAt(1).callOnClick();
        } else {
            mll_item.getChildAt(0).callOnClick();
        }
    }
}
