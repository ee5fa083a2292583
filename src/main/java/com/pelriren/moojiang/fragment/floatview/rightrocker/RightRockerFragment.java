package com.pelriren.moojiang.fragment.floatview.rightrocker;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.pelriren.moojiang.fragment.floatview.RootView;
import com.galbemex.library.bean.KeyBeanProperties;

import java.util.HashMap;
import java.util.Vector;

/**
 * 右摇杆悬浮窗
 * <p>
 * 暂时无需实现
 *
 * @see RootView
 */
public class RightRockerFragment extends RootView {
	public RightRockerFragment(Context context) {
		super(context);
	}


	@Override
	protected void addlistItemdata(Vector<String> list_name, Resources rec) {

	}


	@Override
	protected void findchildfragment(Vector<String> list_name, HashMap<String, View> totalchilddata, Context context) {
	}

	@Override
	public void setKeyboradButtonBean(KeyBeanProperties mKbtn) {
		// Stores the bean, clears last_click_index and clicks the first child of mll_item, if it
		// has one (its item list is empty for now).
		this.mKbtn = mKbtn;
		last_click_index = -1;
		if (mll_item.getChildCount() > 0)
			mll_item.getChildAt(0).callOnClick();
	}
}
