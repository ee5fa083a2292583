/*
 * Shows a description and one sensitivity seekbar for a key bean, loading the seekbar from the
 * bean and writing it back. setKeyboradButtonBean must run before save, since save writes into the
 * stored bean and mKbtn stays null until then.
 */
package com.pelriren.moojiang.fragment.floatview.HandVisualAngle.child;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.moojiang.Interface.KBtnPropertiesInterface;
import com.pelriren.moojiang.R;
import com.pelriren.moojiang.widget.MySeekbar;
import com.galbemex.library.bean.KeyBeanProperties;

public class VisualAngleProperties extends RelativeLayout implements KBtnPropertiesInterface {

    private final RelativeLayout.LayoutParams rl= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    private final Context mContext;
    private KeyBeanProperties mKbtn;
    private MySeekbar mVisual_angle_sensitivity_seekbar;


    public VisualAngleProperties(Context context) {
        super(context);
        mContext = context;
        initView();
        initData();
    }

    private void initData() {
        // Sets the seekbar section to 0 to 30; loadMouseVisualData later sets the position again
        // for each bean.
        mVisual_angle_sensitivity_seekbar.setSeekbarSection(0,30);
    }

    private void initView() {
        View v = inflate(mContext, R.layout.fragment_visual_angle,null);
        v.setLayoutParams(rl);

        TextView tv_introduction = v.findViewById(R.id.tv_introduction);
        tv_introduction.setText(R.string.visual_angle_function_introduce);
        mVisual_angle_sensitivity_seekbar = v.findViewById(R.id.visual_angle_sensitivity_seekbar);
        addView(v);
    }
    @Override
    public void onBack() {

    }
    @Override
    public void setKeyboradButtonBean(KeyBeanProperties kbtn) {
        this.mKbtn = kbtn;
        loadMouseVisualData();
    }

    private void loadMouseVisualData() {
        // Only a bean already of type 56 has a D value meant for this seekbar, and any other type
        // starts from 0: a bean with M 1 and D 20 shows 0, not 20.
        if (mKbtn.M==56){
            mVisual_angle_sensitivity_seekbar.setprocess(mKbtn.D);
        }else{
            mVisual_angle_sensitivity_seekbar.setprocess(0);
        }
    }

    @Override
    public void save() {
        // Saving overwrites M, R and D together, so the next load sees M 56 and restores D.
        mKbtn.M = 56;//设置类型
        mKbtn.R = 255;
        mKbtn.D = mVisual_angle_sensitivity_seekbar.getProgress();
    }
}
