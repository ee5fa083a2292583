/*
 * Builds the settings panel for one sliding gesture toward the upper right, with three seek bars
 * for distance, interval and duration inflated from a shared layout. The constructor must run
 * initView before initData, because initData configures the bars that initView looks up.
 * setKeyboradButtonBean loads a KeyBeanProperties into the bars and keeps it. save later writes
 * the bar values back into that same object, so a bean must be set before save is called. The
 * distance is stored in both bytes of R, and the two times share D.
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
 * 向右上滑动
 */
public class RightUpSlidingScreen extends RelativeLayout implements KBtnPropertiesInterface {
    private MySeekbar mSliding_screen_distance_seekbar;
    private MySeekbar mInterval_time_seekbar;
    private MySeekbar mContinued_time_seekbar;
    private KeyBeanProperties mKbtn;
    private final Context mContext;
    private final LayoutParams rl = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); // 布局

    public RightUpSlidingScreen(Context context) {
        super(context);
        this.mContext = context;
        initView();
        initData();
    }

    private void initData() {
        // Distance runs from 1 to 127, so it reads back as a positive signed byte in
        // loadSlidingScreenData. The time bars run from 0 to 200 steps of 0.03 s, which is up to 6
        // s, and each fits in one byte of D.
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
        introduction.setText(R.string.right_up_sliding_screen_function_introduce);
        mSliding_screen_distance_seekbar = view.findViewById(R.id.sliding_screen_distance_seekbar);
        mInterval_time_seekbar = view.findViewById(R.id.interval_time_seekbar);
        mContinued_time_seekbar = view.findViewById(R.id.continued_time_seekbar);
        this.addView(view);
    }

    @Override
    public void setKeyboradButtonBean(KeyBeanProperties mKbtn) {
        this.mKbtn = mKbtn;
        // D holds the interval in its high byte and the duration in its low byte, as save writes
        // it; D = 2565 gives interval 10 and duration 5.
        int byteH = mKbtn.D >> 8;
        int byteL = mKbtn.D & 0xff;
        mInterval_time_seekbar.setprocess(byteH);
        mContinued_time_seekbar.setprocess(byteL);
        // Only a bean already marked with mode 30 carries a distance in R, and a bean in any other
        // mode gets the default.
        if (mKbtn.M != 30) {
            mSliding_screen_distance_seekbar.setprocess(25);  // 默认为25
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
        // Both bytes being positive marks the upper-right form that save writes; in any other case
        // the distance bar keeps its current value.
        if ((byteH > 0) && (byteL > 0)) {  // 为右上滑
            mSliding_screen_distance_seekbar.setprocess(byteH);
        }
    }


    @Override
    public void save() {
        mKbtn.M = 30;
        mKbtn.R = mSliding_screen_distance_seekbar.getProgress();
        // The distance is copied into the high byte as well, so distance 25 gives R = 25 | 6400 =
        // 6425.
        mKbtn.R |= (mSliding_screen_distance_seekbar.getProgress() << 8) & 0xff00;
        // Interval 10 and duration 5 pack to D = (10 << 8) | 5 = 2565, which setKeyboradButtonBean
        // splits back apart.
        mKbtn.D = (mInterval_time_seekbar.getProgress() << 8) | mContinued_time_seekbar.getProgress();
        mKbtn.P = 128;
    }


    @Override
    public void onBack() {

    }

}
