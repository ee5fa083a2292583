/*
 * Edits a swipe macro toward the lower left held in a key bean. After the constructor builds the
 * view and sets the seek bar ranges, setKeyboradButtonBean stores the bean and fills the bars.
 * save writes the bars back into that bean, so it needs that call first. Both bytes of R get the
 * negated distance, so x and y use the same amount.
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
 * 鼠标宏——向左下滑屏功能
 *
 */

public class LeftDownSlidingScreen extends RelativeLayout implements KBtnPropertiesInterface {
    private final RelativeLayout.LayoutParams rl;
    private final Context mContext;
    private KeyBeanProperties mKbtn;
    private MySeekbar mSliding_screen_distance_seekbar;
    private MySeekbar mInterval_time_seekbar;
    private MySeekbar mContinued_time_seekbar;

    public LeftDownSlidingScreen(Context context) {
        super(context);
        rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.mContext = context;
        initView();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mSliding_screen_distance_seekbar.setSeekbarSection(1, 127);
        // 200 steps of 0.03 s give the 6 s top, and 200 still fits in the 8 bits each timing value
        // gets in D.
        mInterval_time_seekbar.setSeekbarSection(0, 200);//（0-6秒）
        mInterval_time_seekbar.setUnit(0.03);
        mInterval_time_seekbar.setUnitName("s");
        mInterval_time_seekbar.setprocess(0);
        mContinued_time_seekbar.setSeekbarSection(0, 200);//（0-6秒）
        mContinued_time_seekbar.setUnit(0.03);
        mContinued_time_seekbar.setUnitName("s");
        mContinued_time_seekbar.setprocess(0);

    }


    private void initView() {
        View sliding_screen_view = View.inflate(mContext, R.layout.fragment_slidingscreen_macro, null);
        // View.inflate with no parent leaves the root without layout params, so it is given
        // match-parent params here.
        sliding_screen_view.setLayoutParams(rl);
        TextView tv_introduction = sliding_screen_view.findViewById(R.id.tv_introduction);
        tv_introduction.setText(R.string.left_down_sliding_screen_function_introduce);
        mSliding_screen_distance_seekbar = sliding_screen_view.findViewById(R.id.sliding_screen_distance_seekbar);//滑屏距离
        mInterval_time_seekbar = sliding_screen_view.findViewById(R.id.interval_time_seekbar);//执行时间间隔
        mContinued_time_seekbar = sliding_screen_view.findViewById(R.id.continued_time_seekbar);//执行持续时间
        addView(sliding_screen_view);
    }

    @Override
    public void setKeyboradButtonBean(KeyBeanProperties btn) {
        this.mKbtn = btn;

        /*******初始化 滑屏时间设置*********/
        mInterval_time_seekbar.setprocess(mKbtn.D >> 8);
        mContinued_time_seekbar.setprocess(mKbtn.D & 0xff);

        //如果不是宏滑屏
        if (btn.M != 30) {
            // Beans whose M is not 30 start at distance 25; timing was already loaded above
            // regardless.
            mSliding_screen_distance_seekbar.setprocess(25);
            return;
        }

        //是自定义数据，读取滑屏宏信息
        loadSlidingScreenData();
    }

    /**
     * 是自定义数据，读取滑屏宏信息
     */
    private void loadSlidingScreenData() {
        byte offsetX = (byte) (mKbtn.R >> 8);
        byte offsetY = (byte) (mKbtn.R);

        // Both bytes must be negative, and x is used for the distance. R = 0xD8D8 gives offsetX
        // -40 and distance 40.
        if (offsetX < 0 && offsetY < 0) {//如果y轴向下
            mSliding_screen_distance_seekbar.setprocess(-offsetX);
        }

    }

    @Override
    public void save() {
        mKbtn.M = 30;
        mKbtn.R = (-mSliding_screen_distance_seekbar.getProgress() &0xff) ;
        // Shifting then masking puts the same negative byte in the high half. Progress 40 gives
        // -10240 & 0xff00 = 0xD800, so R ends as 0xD8D8.
        mKbtn.R = mKbtn.R | ((-mSliding_screen_distance_seekbar.getProgress() <<8)&0xff00);
        mKbtn.D = (mInterval_time_seekbar.getProgress() << 8) | (mContinued_time_seekbar.getProgress());
        mKbtn.P = 128;
    }

    @Override
    public void onBack() {

    }
}
