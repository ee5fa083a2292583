/*
 * Edits an upward swipe, where only the vertical part is set. setKeyboradButtonBean keeps the bean
 * and resets the bars to 25 and 5. It reloads them only when M is 30, R's high byte is 0 and its
 * low byte is positive. save sets M to 30, writes the distance as R's low byte with a zero high
 * byte, and stores the time progress in D. save reads the stored bean, so it must follow
 * setKeyboradButtonBean.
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

public class UpSlidingScreen extends RelativeLayout implements KBtnPropertiesInterface{

    private final Context mContext;
    private KeyBeanProperties mKbtn;
    private final LayoutParams rl;
    private MySeekbar mSliding_screen_distance_seekbar;
    private MySeekbar mSliding_screen_time_seekbar;

    public UpSlidingScreen(Context context) {
        super(context);
        this.rl = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        this.mContext = context;
        initView();
        initData();
    }

    private void initData() {
        // Capping at 127 keeps y positive when the low byte is read back as a signed byte.
        mSliding_screen_distance_seekbar.setSeekbarSection(1,127);
        mSliding_screen_time_seekbar.setSeekbarSection(0,33);
        mSliding_screen_time_seekbar.setUnit(0.03);
        mSliding_screen_time_seekbar.setUnitName("s");
    }

    private void initView() {
        View v = View.inflate(mContext, R.layout.fragment_normal_slidingscreen,null);
        v.setLayoutParams(rl);

        TextView tv_introduction = v.findViewById(R.id.tv_introduction);
        tv_introduction.setText(R.string.up_sliding_screen_function_introduce);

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
        //上滑 x为0 y为正 这里只有y
        byte x = (byte)( mKbtn.R>>8);
        byte y = (byte)( mKbtn.R    );
        // Upward data has no horizontal part, so the distance is read from y: R = 0x0019 gives x =
        // 0 and y = 25.
        if (x==0&&y>0){
            mSliding_screen_distance_seekbar.setprocess(y);
            mSliding_screen_time_seekbar.setprocess(mKbtn.D);
        }

    }

    @Override
    public void save() {
        mKbtn.M = 30;
        //上滑 x为0 y为正
        //合并 高八位表示 x  低八位 表示 y 值
        int y = mSliding_screen_distance_seekbar.getProgress();
        // R is just the distance, which leaves the high byte, x, at 0.
        mKbtn.R = y;
        mKbtn.D = mSliding_screen_time_seekbar.getProgress();
    }

    /**
     * Nothing needs undoing here, because the bean only changes in save.
     */
    @Override
    public void onBack() {

    }
}
