/*
 * Builds a one-row properties panel for the visual angle setting on top of RootView. The row title
 * comes from a string resource and maps to a VisualAngleProperties view, and setting a key bean
 * stores it and selects that row by simulating a click.
 */
package com.pelriren.moojiang.fragment.floatview.HandVisualAngle;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.pelriren.moojiang.R;
import com.pelriren.moojiang.fragment.floatview.HandVisualAngle.child.VisualAngleProperties;
import com.pelriren.moojiang.fragment.floatview.RootView;
import com.galbemex.library.bean.KeyBeanProperties;

import java.util.HashMap;
import java.util.Vector;

public class HandVisualAngleFragment extends RootView {

    public HandVisualAngleFragment(Context context) {
        super(context);
    }

    @Override
    protected void addlistItemdata(Vector<String> item, Resources resources) {

        item.add(resources.getString(R.string.visual_angle_properties));
    }

    @Override
    protected void findchildfragment(Vector<String> item, HashMap<String, View> itemview, Context context) {

        // The key is the title added in addlistItemdata, so that list must already hold its one
        // entry.
        itemview.put(item.get(0),new VisualAngleProperties(context));

    }
    @Override
    public void setKeyboradButtonBean(KeyBeanProperties mKbtn) {
        this.mKbtn = mKbtn;
        last_click_index  = -1;
        mll_item.getChildAt(0).callOnClick();
    }

}
