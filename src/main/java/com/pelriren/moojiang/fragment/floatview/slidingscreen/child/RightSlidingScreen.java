/*
 * Edits a rightward swipe with the same layout, bars and call order as the other sliding-screen
 * panels; only the introduction text and the packing of R differ. setKeyboradButtonBean keeps the
 * bean and resets the bars to 25 and 5. It reloads them only when M is 30 and R has a positive
 * high byte and a zero low byte. save sets M to 30, puts the distance in R's high byte and stores
 * the time progress in D.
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

public class RightSlidingScreen extends RelativeLayout implements KBtnPropertiesInterface{

    private final Context mContext;
    private KeyBeanProperties mKbtn;
    private final LayoutParams rl;
    private MySeekbar mSliding_screen_distance_seekbar;
    private MySeekbar mSliding_screen_time_seekbar;

    public RightSlidingScreen(Context context) {
        super(context);
        this.rl = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        this.mContext = context;
        initView();
        initData();
    }

    private void initData() {
        // Distance is capped at 127 so it stays positive when read back as a signed byte.
        mSliding_screen_distance_seekbar.setSeekbarSection(1,127);
        mSliding_screen_time_seekbar.setSeekbarSection(0,33);
        mSliding_screen_time_seekbar.setUnit(0.03);
        mSliding_screen_time_seekbar.setUnitName("s");
    }

    private void initView() {
        View v = View.inflate(mContext, R.layout.fragment_normal_slidingscreen,null);
        v.setLayoutParams(rl);

        TextView tv_introduction = v.findViewById(R.id.tv_introduction);
        tv_introduction.setText(R.string.right_sliding_screen_function_introduce);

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
        //右划 x为正 y为0
        byte x = (byte)( mKbtn.R>>8);
        // A rightward swipe has no vertical part, so the low byte must be 0: R = 0x1900 decodes to
        // x = 25 and y = 0.
        byte y = (byte)( mKbtn.R    );
        if (x>0&&y==0){
            mSliding_screen_distance_seekbar.setprocess(x);
            mSliding_screen_time_seekbar.setprocess(mKbtn.D);
        }

    }

    @Override
    public void save() {
        mKbtn.M = 30;
        //高八位表示 x  低八位 表示 y 值
        mKbtn.R = ((mSliding_screen_distance_seekbar.getProgress()<<8))&0xff00;
        mKbtn.D = mSliding_screen_time_seekbar.getProgress();
    }

    /**
     * Nothing needs undoing here, because the bean only changes in save.
     */
    @Override
    public void onBack() {

    }
}
