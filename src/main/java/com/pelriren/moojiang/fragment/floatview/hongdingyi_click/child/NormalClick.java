/*
 * Edits a normal-click setting with two seekbars, an interval and a duration, packed into the
 * bean's D field. Both bars get bounds 0 and 200, unit 0.03 and unit name s, and start at progress
 * 0. setKeyboradButtonBean loads them from D only when M is 0. save always writes M=0, P=128 and
 * the packed D back into the same bean.
 */
package com.pelriren.moojiang.fragment.floatview.hongdingyi_click.child;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.moojiang.Interface.KBtnPropertiesInterface;
import com.pelriren.moojiang.R;
import com.pelriren.moojiang.widget.MySeekbar;
import com.galbemex.library.bean.KeyBeanProperties;

public class NormalClick extends RelativeLayout implements KBtnPropertiesInterface{
    private final Context mContext;
    private MySeekbar mInterval_time_seekbar;
    private MySeekbar mContinued_time_seekbar;
    private KeyBeanProperties mKbtn;
    private final RelativeLayout.LayoutParams rl = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);

    public NormalClick(Context context) {
        super(context);
        this.mContext = context;
        initView();
        inidata();
    }

    private void inidata() {
        mInterval_time_seekbar.setSeekbarSection(0,200);
        mInterval_time_seekbar.setUnit(0.03);
        mInterval_time_seekbar.setUnitName("s");
        mInterval_time_seekbar.setprocess(0);

        mContinued_time_seekbar.setSeekbarSection(0,200);
        mContinued_time_seekbar.setUnit(0.03);
        mContinued_time_seekbar.setUnitName("s");
        mContinued_time_seekbar.setprocess(0);
    }

    private void initView() {
        View fragment = View.inflate(mContext, R.layout.fragment_normalkey_macro, null);
        fragment.setLayoutParams(rl);

        TextView introduction = fragment.findViewById(R.id.tv_introduction);
        introduction.setText(R.string.normalkey_function_introduce);
        mInterval_time_seekbar = fragment.findViewById(R.id.interval_time_seekbar);
        mContinued_time_seekbar = fragment.findViewById(R.id.continued_time_seekbar);
        addView(fragment);
    }


    @Override
    public void onBack() {

    }

    @Override
    public void setKeyboradButtonBean(KeyBeanProperties properties) {
        mKbtn = properties;
        // For any other M the bars keep whatever progress they already had, which is 0 on a
        // freshly built view.
        if(mKbtn.M!=0){
            //不是普通点击
            return;
        }
        // high byte: interval, low byte: duration
        mInterval_time_seekbar.setprocess(mKbtn.D>>8);
        mContinued_time_seekbar.setprocess(mKbtn.D&0x00ff);
    }

    @Override
    public void save() {
        mKbtn.M = 0;
        // Interval progress 10 and duration 5 give D = (10 << 8) | 5 = 2565. Loading 2565 gives
        // 2565 >> 8 = 10 and 2565 & 0xff = 5, so each part round-trips while it stays within 0 to
        // 255.
        mKbtn.D = ((mInterval_time_seekbar.getProgress() << 8)|mContinued_time_seekbar.getProgress());
        mKbtn.P = 128;
    }
}
