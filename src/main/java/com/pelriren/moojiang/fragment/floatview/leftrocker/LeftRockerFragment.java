/*
 * Left-rocker floating panel with one list entry, named from the rocker_properties string and
 * mapped to a RockerProperties view. Assigning a key bean stores it, sets last_click_index to -1
 * and clicks the first item in mll_item.
 */
package com.pelriren.moojiang.fragment.floatview.leftrocker;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.pelriren.moojiang.R;
import com.pelriren.moojiang.fragment.floatview.RootView;
import com.pelriren.moojiang.fragment.floatview.leftrocker.child.RockerProperties;
import com.galbemex.library.bean.KeyBeanProperties;

import java.util.HashMap;
import java.util.Vector;

/**
 * 左摇杆悬浮窗
 *
 * @see RootView
 */
public class LeftRockerFragment extends RootView {

	public LeftRockerFragment(Context context) {super(context);}
	@Override
	protected void addlistItemdata(Vector<String> list_name, Resources rec) {
		list_name.add(rec.getString(R.string.rocker_properties));
	}
	@Override
	protected void findchildfragment(Vector<String> list_name, HashMap<String, View> totalchilddata, Context context) {
		// Uses index 0, which holds the single name that addlistItemdata adds.
		totalchilddata.put(list_name.get(0),new RockerProperties(context));
	}
	@Override
	public void setKeyboradButtonBean(KeyBeanProperties mKbtn) {
		this.mKbtn = mKbtn;
		last_click_index = -1;
		mll_item.getChildAt(0).callOnClick();
	}

}
