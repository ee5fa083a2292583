/*
 * Edits a downward slide with a distance seekbar limited to 1..127 and a time seekbar limited to
 * 0..33 with unit 0.03 s. Saving writes mode 30, the negated distance into the low byte of R and
 * the time into D; loading reads them back only when R decodes as a pure downward slide.
 */
package com.pelriren.moojiang.fragment.floatview.slidingscreen.child;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.moojiang.Interface.KBtnPropertiesInterface;
import com.pelriren.moojiang.R;
import com.pelriren.moojiang.widget.MySeekbar;
import com.galbemex.library.bean.KeyBeanProperties;

public class DownSlidingScreen extends RelativeLayout implements KBtnPropertiesInterface {


    private final Context mContext;
    private KeyBeanProperties mKbtn;
    private final RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private MySeekbar mSliding_screen_distance_seekbar;
    private MySeekbar mSliding_screen_time_seekbar;

    public DownSlidingScreen(Context context) {
        super(context);
        this.mContext = context;
        initView();
        initData();

    }

    private void initData() {
        mSliding_screen_distance_seekbar.setSeekbarSection(1,127);
        mSliding_screen_time_seekbar.setSeekbarSection(0,33);
        mSliding_screen_time_seekbar.setUnit(0.03);
        mSliding_screen_time_seekbar.setUnitName("s");
    }

    private void initView() {
        View fragment = View.inflate(mContext, R.layout.fragment_normal_slidingscreen, null);
        fragment.setLayoutParams(rl);
        TextView mTv_introduction = fragment.findViewById(R.id.tv_introduction);
        mTv_introduction.setText(R.string.down_sliding_screen_function_introduce);
        mSliding_screen_distance_seekbar = fragment.findViewById(R.id.sliding_screen_distance_seekbar);
        mSliding_screen_time_seekbar = fragment.findViewById(R.id.sliding_screen_time_seekbar);
        addView(fragment);
    }


    @Override
    public void setKeyboradButtonBean(KeyBeanProperties mKbtn) {
        this.mKbtn = mKbtn;
        // Defaults are applied before the mode check, so a bean of another mode, or of a different
        // slide direction, shows 25 and 5.
        mSliding_screen_distance_seekbar.setprocess(25);
        mSliding_screen_time_seekbar.setprocess(5);
        if(mKbtn.M != 30){
            return;
        }
        loadSlidingScreenData();
    }

    private void loadSlidingScreenData() {
        byte r_h=(byte) (mKbtn.R>>8);
        byte r_l=(byte) (mKbtn.R);
        // Only a zero high byte with a negative low byte is a down slide; for example, R 0xE7
        // gives r_l -25 and distance 25.
        if (r_h==0&&r_l<0){
            mSliding_screen_distance_seekbar.setprocess(-r_l);
            mSliding_screen_time_seekbar.setprocess(mKbtn.D);
        }
    }

    @Override
    public void save() {
        mKbtn.M=30;
        // Distance 25 gives -25 & 0xFF = 0xE7 with a zero high byte. The seekbar minimum of 1
        // keeps the low byte negative; distance 0 would give R 0, which SlidingScreenFragment
        // reads as up.
        mKbtn.R=(0-mSliding_screen_distance_seekbar.getProgress())&0xFF;
        mKbtn.D= mSliding_screen_time_seekbar.getProgress();
    }

    @Override
    public void onBack() {

    }
}
