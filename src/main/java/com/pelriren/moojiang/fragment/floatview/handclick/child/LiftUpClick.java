/*
 * Settings view for a click on lift-up. One duration seekbar edits D, and save marks the bean as M
 * 2 with P 2, the pair ClickFragment maps to this view's row.
 */
package com.pelriren.moojiang.fragment.floatview.handclick.child;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.moojiang.Interface.KBtnPropertiesInterface;
import com.pelriren.moojiang.R;
import com.pelriren.moojiang.widget.MySeekbar;
import com.galbemex.library.bean.KeyBeanProperties;

public class LiftUpClick extends RelativeLayout implements KBtnPropertiesInterface {

    private final RelativeLayout.LayoutParams rl= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    private final Context mContext;
    private KeyBeanProperties mKbtn;
    private MySeekbar mOld_duration_seekbar;


    public LiftUpClick(Context context) {
        super(context);
        mContext = context;
        initView();
        initData();
    }

    private void initData() {
        // The 0.03 unit and the s label go only to the seekbar; save still stores the raw progress
        // in D.
        mOld_duration_seekbar .setUnit(0.03);
        mOld_duration_seekbar.setUnitName("s");
        mOld_duration_seekbar.setSeekbarSection(0,200);
        mOld_duration_seekbar.setprocess(0);
    }

    private void initView() {
        View v = inflate(mContext, R.layout.fragment_lift_click,null);
        v.setLayoutParams(rl);

        TextView tv_introduction = v.findViewById(R.id.tv_introduction);
        tv_introduction.setText(R.string.lift_up_click_function_introduce);
        mOld_duration_seekbar = v.findViewById(R.id.old_duration_seekbar);
        addView(v);
    }
    @Override
    public void onBack() {

    }
    @Override
    public void setKeyboradButtonBean(KeyBeanProperties kbtn) {
        this.mKbtn = kbtn;
        // When M is not 2 the seekbar keeps its prior position, which is 0 on first use or else
        // the last value shown. P is not checked, so D from a press or press-up bean is loaded
        // here too.
        if(mKbtn.M !=2){
            return;
        }
        mOld_duration_seekbar.setprocess(mKbtn.D);
    }
    @Override
    public void save() {
        mKbtn.M = 2;//设置类型
        mKbtn.P = 2;
        mKbtn.D = mOld_duration_seekbar.getProgress();//持续时间
    }
}
