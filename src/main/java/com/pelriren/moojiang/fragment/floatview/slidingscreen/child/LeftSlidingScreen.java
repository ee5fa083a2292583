/*
 * Edits a plain left slide with the shared distance (1..127) and time (0..33, unit 0.03 s)
 * seekbars. The negated distance goes into the high byte of R with a zero low byte, the time into
 * D and mode 30 into M; loading restores these only when R has that shape.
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

public class LeftSlidingScreen extends RelativeLayout implements KBtnPropertiesInterface {


    private final Context mContext;
    private KeyBeanProperties mKbtn;
    private final RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private MySeekbar mSliding_screen_distance_seekbar;
    private MySeekbar mSliding_screen_time_seekbar;

    public LeftSlidingScreen(Context context) {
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
        mTv_introduction.setText(R.string.left_sliding_screen_function_introduce);
        mSliding_screen_distance_seekbar = fragment.findViewById(R.id.sliding_screen_distance_seekbar);
        mSliding_screen_time_seekbar = fragment.findViewById(R.id.sliding_screen_time_seekbar);
        addView(fragment);
    }


    @Override
    public void setKeyboradButtonBean(KeyBeanProperties mKbtn) {
        this.mKbtn = mKbtn;
        // Defaults are set first, so they remain when the mode is not 30 or when R holds another
        // direction.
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
        // Example: R 0xE700 gives r_h -25 and r_l 0, restoring distance 25.
        if (r_h<0&&r_l==0){
            mSliding_screen_distance_seekbar.setprocess(-r_h);
            mSliding_screen_time_seekbar.setprocess(mKbtn.D);
        }
    }

    @Override
    public void save() {
        mKbtn.M=30;
        // Shift binds tighter than &, so this is ((-d) << 8) & 0xFF00, which is 0xE700 for
        // distance 25. The mask clears the higher bits set by shifting a negative value and leaves
        // the low byte 0, which marks a pure left slide.
        mKbtn.R= (0-mSliding_screen_distance_seekbar.getProgress())<<8&0xFF00;
        mKbtn.D= mSliding_screen_time_seekbar.getProgress();
    }

    @Override
    public void onBack() {

    }
}
