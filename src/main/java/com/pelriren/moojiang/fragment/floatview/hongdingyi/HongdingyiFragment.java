package com.pelriren.moojiang.fragment.floatview.hongdingyi;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.pelriren.moojiang.Interface.IMacroClick;
import com.pelriren.moojiang.R;
import com.pelriren.moojiang.fragment.floatview.RootView;
import com.pelriren.moojiang.fragment.floatview.hongdingyi.child.ReleaseTrigger;
import com.galbemex.library.bean.KeyBeanProperties;

import java.util.HashMap;
import java.util.Vector;

/**
 * Macro panel (M 31) with a single option, the release trigger, which hosts the macro edit and
 * import buttons.
 */
public class HongdingyiFragment extends RootView {

    public HongdingyiFragment(Context context) {
        super(context);
    }

    @Override
    protected void addlistItemdata(Vector<String> item, Resources resources) {
        item.add(resources.getString(R.string.release_trigger));
    }

    @Override
    protected void findchildfragment(Vector<String> item, HashMap<String, View> itemview, Context context) {
        itemview.put(item.get(0), new ReleaseTrigger(context));
    }

    @Override
    public void setKeyboradButtonBean(KeyBeanProperties properties) {
        mKbtn = properties;
        // Cleared so the click below loads the new bean into the only item.
        last_click_index = -1;
        mll_item.getChildAt(0).callOnClick();
    }

    /**
     * Hands the macro edit and import clicks on to the release trigger page.
     */
    public void setIMacroClick(IMacroClick iMacroClick) {
        ((ReleaseTrigger) itemNameMapView.get(itemNames.get(0))).setIMacroClick(iMacroClick);
    }
}
