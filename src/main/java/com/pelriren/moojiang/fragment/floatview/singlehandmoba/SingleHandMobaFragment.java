/*
 * Builds the single-hand MOBA settings panel on RootView with two entries, cancellation of skills
 * and link left rocker, each backed by its own child view keyed by its label. When a key bean
 * arrives, the panel clears the previously highlighted item and clicks the entry that matches the
 * bean's mode M, or the first entry for any other mode.
 */
package com.pelriren.moojiang.fragment.floatview.singlehandmoba;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.pelriren.moojiang.R;
import com.pelriren.moojiang.fragment.floatview.RootView;
import com.pelriren.moojiang.fragment.floatview.singlehandmoba.child.CancellationSkills;
import com.pelriren.moojiang.fragment.floatview.singlehandmoba.child.LinkLeftRocker;
import com.pelriren.moojiang.widget.PropertiesItem;
import com.galbemex.library.bean.KeyBeanProperties;

import java.util.HashMap;
import java.util.Vector;

public class SingleHandMobaFragment extends RootView {


    public SingleHandMobaFragment(Context context) {
        super(context);
    }

    @Override
    protected void addlistItemdata(Vector<String> listItemdata, Resources resources) {
        listItemdata.add(resources.getString(R.string.cancellation_of_skills));
        listItemdata.add(resources.getString(R.string.link_left_rocker));
    }

    @Override
    protected void findchildfragment(Vector<String> listItemdata, HashMap<String, View> mapFragment, Context context) {
        // Keys are the resource strings from addlistItemdata, so two equal labels would leave only
        // one child view in the map.
        mapFragment.put(listItemdata.get(0), new CancellationSkills(context));
        mapFragment.put(listItemdata.get(1), new LinkLeftRocker(context));
    }

    @Override
    public void setKeyboradButtonBean(KeyBeanProperties mKbtn) {
        this.mKbtn = mKbtn;
        if (last_click_index != -1) {
            ((PropertiesItem) mll_item.getChildAt(last_click_index)).normal();
            last_click_index = -1;
        }
        // Modes 10 and 12 are the values that CancellationSkills.save and LinkLeftRocker.save
        // write, so only a bean saved by this panel reopens on a chosen entry.
        if (mKbtn.M != 10 && mKbtn.M != 12) {
            mll_item.getChildAt(0).callOnClick();
        }else {
            loadMoba();
        }
    }

    private void loadMoba() {
        switch (mKbtn.M) {
            case 10:
                mll_item.getChildAt(0).callOnClick();
                break;
            case 12:
                mll_item.getChildAt(1).callOnClick();
                break;
        }
    }
}
