/*
 * Settings view for a repeated click. One seekbar holds D; it is loaded from a bean of type 1 and
 * written back with that type on save. setKeyboradButtonBean must come before save, which writes
 * into the stored bean.
 */
package com.pelriren.moojiang.fragment.floatview.handclick.child;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.moojiang.Interface.KBtnPropertiesInterface;
import com.pelriren.moojiang.R;
import com.pelriren.moojiang.widget.MySeekbar;
import com.pelriren.moojiang.widget.MyToast;
import com.galbemex.library.bean.KeyBeanProperties;

public class ContinuousClick extends RelativeLayout implements KBtnPropertiesInterface {

    private final RelativeLayout.LayoutParams rl= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    private final Context mContext;
    private KeyBeanProperties mKbtn;
    private MySeekbar mContinuous_click_seekbar;


    public ContinuousClick(Context context) {
        super(context);
        mContext = context;
        initView();
        initData();
    }

    private void initData() {
        // Sets the range to 0 to 33 and starts at 0 until a bean is set.
        mContinuous_click_seekbar.setSeekbarSection(0,33);
        mContinuous_click_seekbar.setprocess(0);
    }


    private void initView() {
        View v = inflate(mContext, R.layout.fragment_continuous_click,null);
        v.setLayoutParams(rl);

        TextView tv_introduction = v.findViewById(R.id.tv_introduction);
        tv_introduction.setText(R.string.continuous_click_function_introduce);
        mContinuous_click_seekbar = v.findViewById(R.id.continuous_click_seekbar);
        addView(v);
    }
    @Override
    public void onBack() {

    }
    @Override
    public void setKeyboradButtonBean(KeyBeanProperties kbtn) {
        this.mKbtn = kbtn;
        // A bean of another type has no D for this mode, so the user gets a toast and the seekbar
        // is set to 30 instead of reading D; a normal key with M 0 shows 30.
        if (mKbtn.M!=1){
            MyToast.makeText(mContext,R.string.fenghao_tip,MyToast.LENGTH_LONG).show();
            mContinuous_click_seekbar.setprocess(30);
            return;
        }
        mContinuous_click_seekbar.setprocess(mKbtn.D);
    }

    @Override
    public void save() {
        // Only M and D change here; P keeps whatever value it had.
        mKbtn.M = 1;//设置类型
        mKbtn.D = mContinuous_click_seekbar.getProgress();
    }
}
