/*
 * Edits a right-and-down swipe. It inflates the shared sliding-screen layout with this direction's
 * introduction, a distance bar and a time bar. setKeyboradButtonBean must run before save, because
 * both use the stored bean. It resets the bars to 25 and 5, and reloads them only when M is 30 and
 * R decodes to a positive x and a negative y. save sets M to 30, packs x = distance and y =
 * -distance into R, and stores the time progress in D.
 */
package com.pelriren.moojiang.fragment.floatview.slidingscreen.child;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.moojiang.Interface.KBtnPropertiesInterface;
import com.pelriren.moojiang.R;
import com.pelriren.moojiang.widget.MySeekbar;
import com.galbemex.library.bean.KeyBeanProperties;

public class RightDownSlidingScreen extends RelativeLayout implements KBtnPropertiesInterface{

    private final Context mContext;
    private KeyBeanProperties mKbtn;
    private final LayoutParams rl;
    private MySeekbar mSliding_screen_distance_seekbar;
    private MySeekbar mSliding_screen_time_seekbar;

    public RightDownSlidingScreen(Context context) {
        super(context);
        this.rl = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        this.mContext = context;
        initView();
        initData();
    }

    private void initData() {
        // Capping distance at 127 keeps x a positive signed byte, so -x also fits in one byte and
        // decodes with its sign.
        mSliding_screen_distance_seekbar.setSeekbarSection(1,127);
        // The time bar runs from 0 to 33 steps, shown with a 0.03 unit named s.
        mSliding_screen_time_seekbar.setSeekbarSection(0,33);
        mSliding_screen_time_seekbar.setUnit(0.03);
        mSliding_screen_time_seekbar.setUnitName("s");
    }

    private void initView() {
        View v = View.inflate(mContext, R.layout.fragment_normal_slidingscreen,null);
        v.setLayoutParams(rl);

        TextView tv_introduction = v.findViewById(R.id.tv_introduction);
        tv_introduction.setText(R.string.right_down_sliding_screen_function_introduce);

        mSliding_screen_distance_seekbar = v.findViewById(R.id.sliding_screen_distance_seekbar);
        mSliding_screen_time_seekbar = v.findViewById(R.id.sliding_screen_time_seekbar);

        addView(v);


    }

    @Override
    public void setKeyboradButtonBean(KeyBeanProperties kBeanProperties) {
        this.mKbtn = kBeanProperties;
        mSliding_screen_distance_seekbar.setprocess(25);
        mSliding_screen_time_seekbar.setprocess(5);

        if (kBeanProperties.M!=30) {
            return;
        }
        loadSlidingScreenData();
    }

    private void loadSlidingScreenData() {
        //右下滑动 x为正 y为负
        byte x = (byte)( mKbtn.R>>8);
        byte y = (byte)( mKbtn.R    );
        // Any other sign pattern is another direction's data, so the bars keep 25 and 5.
        if (x>0&&y<0){
            mSliding_screen_distance_seekbar.setprocess(x);
            mSliding_screen_time_seekbar.setprocess(mKbtn.D);
        }

    }

    @Override
    public void save() {
        mKbtn.M = 30;
        //右下滑动 x为正 y为负
        // y = -x
        //合并 高八位表示 x  低八位 表示 y 值
        int y = -mSliding_screen_distance_seekbar.getProgress();
        // Masking keeps only the two's-complement byte, so distance 25 puts 0xE7 in the low byte.
        mKbtn.R = (y)&0xff;
        mKbtn.R |=  ((mSliding_screen_distance_seekbar.getProgress()<<8))&0xff00;
        mKbtn.D = mSliding_screen_time_seekbar.getProgress();
    }

    @Override
    public void onBack() {

    }
}
