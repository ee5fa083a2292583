/*
 * Builds the settings panel for an upward sliding gesture, using the same layout and three seek
 * bars (distance, interval, duration) as the upper-right panel but its own introduction text.
 * initView must run before initData, because initData configures the bars that initView finds.
 * setKeyboradButtonBean fills the bars from a KeyBeanProperties and keeps it, and save writes back
 * into that object, so a bean must be set first. Here the distance occupies only the low byte of
 * R.
 */
package com.pelriren.moojiang.fragment.floatview.hongdingyi_slidingscreen.child;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.moojiang.Interface.KBtnPropertiesInterface;
import com.pelriren.moojiang.R;
import com.pelriren.moojiang.widget.MySeekbar;
import com.galbemex.library.bean.KeyBeanProperties;

/**
 * 向上滑动
 */
public class UpSlidingScreen extends RelativeLayout implements KBtnPropertiesInterface {
    private MySeekbar mSliding_screen_distance_seekbar;
    private MySeekbar mInterval_time_seekbar;
    private MySeekbar mContinued_time_seekbar;
    private KeyBeanProperties mKbtn;
    private final Context mContext;
    private final LayoutParams rl = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); // 布局
    public UpSlidingScreen(Context context) {
        super(context);
        this.mContext = context;
        initView();
        initData();
    }

    private void initData() {
        // Distance from 1 to 127 stays a positive byte, and each time bar has 0 to 200 steps of
        // 0.03 s that fit in one byte of D.
        mSliding_screen_distance_seekbar.setSeekbarSection(1, 127);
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
        View view = View.inflate(mContext, R.layout.fragment_slidingscreen_macro, null);
        view.setLayoutParams(rl);
        TextView introduction = view.findViewById(R.id.tv_introduction);
        introduction.setText(R.string.up_sliding_screen_function_introduce);
        mSliding_screen_distance_seekbar = view.findViewById(R.id.sliding_screen_distance_seekbar);
        mInterval_time_seekbar = view.findViewById(R.id.interval_time_seekbar);
        mContinued_time_seekbar = view.findViewById(R.id.continued_time_seekbar);
        this.addView(view);
    }

    @Override
    public void setKeyboradButtonBean(KeyBeanProperties mKbtn) {
        this.mKbtn = mKbtn;
        // The interval comes from the high byte of D and the duration from the low byte, so D =
        // 770 gives 3 and 2.
        int byteH = mKbtn.D >> 8;
        int byteL = mKbtn.D & 0xff;
        mInterval_time_seekbar.setprocess(byteH);
        mContinued_time_seekbar.setprocess(byteL);
        // Mode 30 is what save writes, and beans in any other mode show a distance of 25.
        if (mKbtn.M != 30) {
            mSliding_screen_distance_seekbar.setprocess(25); // 默认为25
        } else {
            loadSlidingScreenData();
        }
    }

    /**
     *  读取滑屏的数据
     */
    private void loadSlidingScreenData() {
        byte byteH = (byte) (mKbtn.R >> 8);
        byte byteL = (byte) mKbtn.R;
        // A zero high byte with a positive low byte is the upward form that save writes; an
        // upper-right value such as 6425 fails this test and leaves the distance bar unchanged.
        if ((byteH == 0) && (byteL > 0)) {  // 为上滑
            mSliding_screen_distance_seekbar.setprocess(byteL);
        }
    }

    @Override
    public void save() {
        mKbtn.M = 30;
        // With only the distance in R, the high byte stays zero, which is what
        // loadSlidingScreenData checks; distance 40 gives R = 40.
        mKbtn.R = mSliding_screen_distance_seekbar.getProgress();
        // Interval 3 and duration 2 pack to D = (3 << 8) | 2 = 770.
        mKbtn.D = (mInterval_time_seekbar.getProgress() << 8) | mContinued_time_seekbar.getProgress();
        mKbtn.P = 128;
    }

    @Override
    public void onBack() {

    }
}
