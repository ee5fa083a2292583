/*
 * Rocker settings view with two seek bars, a radius from 0 to 255 and a time from 0 to 33, edited
 * against a KeyBeanProperties. setKeyboradButtonBean loads the bean's R and D into the bars when
 * its M is 55 and shows defaults otherwise. save writes mode 55 and both bar values back into the
 * same bean.
 */
package com.pelriren.moojiang.fragment.floatview.leftrocker.child;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.moojiang.Interface.KBtnPropertiesInterface;
import com.pelriren.moojiang.R;
import com.pelriren.moojiang.widget.MySeekbar;
import com.galbemex.library.bean.KeyBeanProperties;

public class RockerProperties extends RelativeLayout  implements KBtnPropertiesInterface {
	private KeyBeanProperties mKbtn;
	private MySeekbar mRocker_radius_seekbar;
	private MySeekbar mRocker_time_seekbar;
	private final RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	private final Context mContext;

	public RockerProperties(Context context) {
		super(context);
		mContext = context;
		// initView must run before initData, since initData configures the seek bars that initView
		// looks up; in the other order those fields would still be null.
		initView();
		initData();
	}

	private void initData() {
		mRocker_radius_seekbar.setSeekbarSection(0, 255);
		mRocker_time_seekbar.setSeekbarSection(0, 33);
		mRocker_time_seekbar.setUnit(0.03);
		mRocker_time_seekbar.setUnitName("s");

	}

	private void initView() {
		View view = View.inflate(mContext, R.layout.fragment_normal_slidingscreen, null);
		view.setLayoutParams(rl);
//		布局说明！！！
		TextView introduction = view.findViewById(R.id.tv_introduction);

		mRocker_radius_seekbar = view.findViewById(R.id.sliding_screen_distance_seekbar);
		mRocker_time_seekbar = view.findViewById(R.id.sliding_screen_time_seekbar);
		this.addView(view);
	}


	@Override
	public void setKeyboradButtonBean(KeyBeanProperties mKbtn) {
		this.mKbtn = mKbtn;
		// A bean not yet saved as a rocker (M other than 55) shows radius 10 and time 0 instead of
		// its own R and D.
		if (mKbtn.M != 55) {
			mRocker_radius_seekbar.setprocess(10);
			mRocker_time_seekbar.setprocess(0);
			return;
		}
		loadRockerData();
	}

	private void loadRockerData() {
		mRocker_radius_seekbar.setprocess(mKbtn.R);
		mRocker_time_seekbar.setprocess(mKbtn.D);
	}

	@Override
	public void save() {

		// Needs a prior setKeyboradButtonBean, because mKbtn is only assigned there.
		mKbtn.M = 55;
		mKbtn.R = (mRocker_radius_seekbar.getProgress());
		mKbtn.D = mRocker_time_seekbar.getProgress();
	}

	@Override
	public void onBack() {

	}


}
