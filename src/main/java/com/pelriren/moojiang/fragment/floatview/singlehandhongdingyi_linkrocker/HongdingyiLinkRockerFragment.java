/*
 * Floating panel for the one-handed linked rocker. It lists one entry, named by the
 * link_left_rocker string, and maps that name to a LinkLeftRocker view. Setting a key bean stores
 * it, sets last_click_index to -1 and clicks the first item in mll_item to show that view.
 */
package com.pelriren.moojiang.fragment.floatview.singlehandhongdingyi_linkrocker;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.pelriren.moojiang.R;
import com.pelriren.moojiang.fragment.floatview.RootView;
import com.pelriren.moojiang.fragment.floatview.singlehandhongdingyi_linkrocker.child.LinkLeftRocker;
import com.galbemex.library.bean.KeyBeanProperties;

import java.util.HashMap;
import java.util.Vector;

/**
 * 单手王者联动摇杆悬浮窗
 *
 * @see RootView
 */
public class HongdingyiLinkRockerFragment extends RootView {

	public HongdingyiLinkRockerFragment(Context context) {
		super(context);
	}

	@Override
	protected void addlistItemdata(Vector<String> list_name, Resources rec) {

		list_name.add(rec.getString(R.string.link_left_rocker));
	}

	@Override
	protected void findchildfragment(Vector<String> list_name, HashMap<String, View> totalchilddata, Context context) {
		// Index 0 is the single name added by addlistItemdata.
		totalchilddata.put(list_name.get(0),new LinkLeftRocker(context));
	}

	@Override
	public void setKeyboradButtonBean(KeyBeanProperties mKbtn) {
		this.mKbtn = mKbtn;
		last_click_index = -1;
		mll_item.getChildAt(0).callOnClick();
	}
}
