/*
 * Sets up a panel that adds no list items or child views of its own. When given a bean, it keeps
 * it in the inherited mKbtn field and clicks the first child of mll_item, which must therefore
 * have at least one child.
 */
package com.pelriren.moojiang.fragment.floatview.wasd;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.pelriren.moojiang.fragment.floatview.RootView;
import com.galbemex.library.bean.KeyBeanProperties;

import java.util.HashMap;
import java.util.Vector;

public class WASDFragment extends RootView {
    public WASDFragment(Context context) {
        super(context);
    }

    @Override
    protected void findchildfragment(Vector<String> itemNames, HashMap<String, View> itemname2Views, Context context) {
    }

    @Override
    public void setKeyboradButtonBean(KeyBeanProperties kBeanProperties) {
        this.mKbtn = kBeanProperties;
        mll_item.getChildAt(0).callOnClick();
    }

    @Override
    protected void addlistItemdata(Vector<String> itemNames,Resources resources) {
    }
}
