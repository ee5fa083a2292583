/*
 * Linked-rocker editor view with a seek bar for R (1 to 127), two time bars packed together into
 * D, and two toggles whose bits are kept in mProperty and stored in P. setKeyboradButtonBean
 * resets the controls and reads D. For beans whose M is 12, it also loads R and replays the stored
 * bits through changeP. save writes M=12, P=128 with the toggle bits, R and the packed D. Clicks
 * on rl_1 and rl_2 flip the two toggles in between.
 */
package com.pelriren.moojiang.fragment.floatview.singlehandhongdingyi_linkrocker.child;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.moojiang.Interface.KBtnPropertiesInterface;
import com.pelriren.moojiang.R;
import com.pelriren.moojiang.widget.MySeekbar;
import com.galbemex.library.bean.KeyBeanProperties;

public class LinkLeftRocker extends RelativeLayout  implements KBtnPropertiesInterface {
	// property bits stored in KeyBeanProperties.P
	private static final int P_REVERSE_MODE = 32;
	private static final int P_EXCLUSIVE_MODE = 64;
	/**
	 * Both bits together (32 | 64). This value is only passed in by setKeyboradButtonBean, when a
	 * saved P carries both modes.
	 */
	private static final int P_REVERSE_AND_EXCLUSIVE_MODE = 96;

	private KeyBeanProperties mKbtn;

	private final RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	private final Context mContext;

	private MySeekbar mLink_rocker_seekbar;
	private MySeekbar mInterval_time_seekbar;
	private MySeekbar mContinued_time_seekbar;
	private ImageView mIv_reverse_mode;
	private ImageView mIv_exclusive_mode;
	private View fragment;
	/**
	 * Toggle bits currently checked, one of 0, 32, 64 or 96; save ORs them into P.
	 */
	private int mProperty = 0;

	public LinkLeftRocker(Context context) {
		super(context);
		mContext = context;
		initView();
		initData();
		initEvent();
	}

	private void initEvent() {
		fragment.findViewById(R.id.rl_1).setOnClickListener(view -> changeP( P_REVERSE_MODE ));
		fragment.findViewById(R.id.rl_2).setOnClickListener(view ->  changeP( P_EXCLUSIVE_MODE ));
	}

	private void changeP(	int p) {

		// Plain addition and subtraction work as set and clear because this test proves the bit is
		// absent before adding and present before subtracting. A p of 96 only arrives right after
		// mProperty is reset to 0, so the sum is 96. A p of 0 passes the test and changes nothing.
		if ((mProperty & p) == p) {
			mProperty -= p;
			uncheckPropertie(p);
		} else {
			mProperty += p;
			selectedPropertie(p);
		}
	}

	private void selectedPropertie(int p) {
		switch (p) {
			case P_REVERSE_MODE:
				mIv_reverse_mode.setImageResource(R.mipmap.butpro_icon_radio_selected);
				break;
			case P_EXCLUSIVE_MODE:
				mIv_exclusive_mode.setImageResource(R.mipmap.butpro_icon_radio_selected);
				break;
			case P_REVERSE_AND_EXCLUSIVE_MODE:
				mIv_reverse_mode.setImageResource(R.mipmap.butpro_icon_radio_selected);
				mIv_exclusive_mode.setImageResource(R.mipmap.butpro_icon_radio_selected);
				break;
		}
	}

	private void uncheckPropertie(int p) {
		switch (p) {
			case P_REVERSE_MODE:
				mIv_reverse_mode.setImageResource(R.mipmap.butpro_icon_radio_nor);
				break;
			case P_EXCLUSIVE_MODE:
				mIv_exclusive_mode.setImageResource(R.mipmap.butpro_icon_radio_nor);
				break;
		}
	}

	private void initData() {
		mLink_rocker_seekbar.setSeekbarSection(1, 127);
		// Both time ranges end at 200, below 256, so each value fits in the 8 bits it gets inside
		// D.
		mInterval_time_seekbar.setSeekbarSection(0, 200);
		mInterval_time_seekbar.setUnit(0.03);
		mInterval_time_seekbar.setUnitName("s");
		mInterval_time_seekbar.setprocess(0);
		mContinued_time_seekbar.setSeekbarSection(0, 200);
		mContinued_time_seekbar.setUnit(0.03);
		mContinued_time_seekbar.setUnitName("s");
		mContinued_time_seekbar.setprocess(0);

	}

	private void initView() {
		fragment = View.inflate(mContext, R.layout.fragment_linkrocker_macro, null);
		fragment.setLayoutParams(rl);

		TextView introduction = fragment.findViewById(R.id.tv_introduction);
		introduction.setText(R.string.moba_link_left_rocker_function_introduce);
		introduction.append("\n\n"+mContext.getString( R.string.reverse_mode_function_introduce));
		introduction.append("\n\n"+mContext.getString( R.string.exclusive_mode_function_introduce));

		mLink_rocker_seekbar = fragment.findViewById(R.id.link_rocker_seekbar);
		mIv_reverse_mode = fragment.findViewById(R.id.iv_1);
		mIv_exclusive_mode = fragment.findViewById(R.id.iv_2);
		mInterval_time_seekbar = fragment.findViewById(R.id.interval_time_seekbar);
		mContinued_time_seekbar = fragment.findViewById(R.id.continued_time_seekbar);

		this.addView(fragment);
	}

	@Override
	public void setKeyboradButtonBean(KeyBeanProperties mKbtn) {
		mLink_rocker_seekbar.setprocess(10);
		mProperty = 0;

		this.mKbtn = mKbtn;
		// D is read even when M is not 12. The high byte holds the interval and the low byte the
		// continued time: a D of 778 gives 778 >> 8 = 3 and 778 & 0xFF = 10.
		mInterval_time_seekbar.setprocess(this.mKbtn.D >> 8);
		mContinued_time_seekbar.setprocess(this.mKbtn.D & 0xFF);
		mIv_reverse_mode.setImageResource(R.mipmap.butpro_icon_radio_nor);
		mIv_exclusive_mode.setImageResource(R.mipmap.butpro_icon_radio_nor);
		if (mKbtn.M != 12) {
			return;
		}
		mLink_rocker_seekbar.setprocess(this.mKbtn.R);
		// Strips the 128 flag that save always sets. A P of 160 gives 32, which selects reverse
		// mode and leaves mProperty at 32.
		changeP( mKbtn.P -128);
	}

	@Override
	public void save() {

		this.mKbtn.M = 12;
		this.mKbtn.P = 128;
		this.mKbtn.P |= mProperty;
		this.mKbtn.R = mLink_rocker_seekbar.getProgress();
		// Packs an interval of 3 and a continued time of 10 as (3 << 8) | 10 = 778.
		this.mKbtn.D = ((mInterval_time_seekbar.getProgress() << 8 ) | mContinued_time_seekbar.getProgress());
	}

	@Override
	public void onBack() {

	}


}
