package com.pelriren.moojiang.fragment.floatview.handfps.child;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.moojiang.Interface.KBtnPropertiesInterface;
import com.pelriren.moojiang.R;
import com.pelriren.moojiang.utils.VariableUtils;
import com.pelriren.moojiang.widget.MySeekbar;
import com.galbemex.library.bean.KeyBeanProperties;
import com.galbemex.library.bean.KeyboradButtonBean;

/**
 * Scope key of the FPS modes, stored as M 22. Saving it also sets the global instant-snipe key
 * VariableUtils.GUNPA (M 25, with the fire delay in D), which the key layer adds to a config
 * holding a scope key.
 */
public class ScopeKey extends RelativeLayout implements KBtnPropertiesInterface {

    private final RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    private final Context mContext;
    private KeyBeanProperties mKbtn;
    private MySeekbar mSnipe_delay_seekbar;

    public ScopeKey(Context context) {
        super(context);
        mContext = context;
        initView();
        // 0 to 33 steps of 0.03 s, like the other time settings.
        mSnipe_delay_seekbar.setSeekbarSection(0, 33);
        mSnipe_delay_seekbar.setUnit(0.03);
        mSnipe_delay_seekbar.setUnitName("s");
    }

    private void initView() {
        View v = inflate(mContext, R.layout.fragment_fps_scope, null);
        v.setLayoutParams(rl);
        TextView tv_introduction = v.findViewById(R.id.tv_introduction);
        tv_introduction.setText(R.string.fps_scope_function_introduce);
        mSnipe_delay_seekbar = v.findViewById(R.id.snipe_delay_seekbar);
        addView(v);
    }

    @Override
    public void onBack() {

    }

    @Override
    public void setKeyboradButtonBean(KeyBeanProperties kbtn) {
        this.mKbtn = kbtn;
        // A scope key shows the delay of the instant-snipe key; any other key starts from 5.
        if (mKbtn.M == 22 && VariableUtils.GUNPA != null) {
            mSnipe_delay_seekbar.setprocess(VariableUtils.GUNPA.D);
        } else {
            mSnipe_delay_seekbar.setprocess(5);
        }
    }

    @Override
    public void save() {
        mKbtn.M = 22;
        if (VariableUtils.GUNPA == null) {
            VariableUtils.GUNPA = new KeyboradButtonBean.KeyarrayBean();
        }
        VariableUtils.GUNPA.M = 25;
        VariableUtils.GUNPA.keycode = mKbtn.keycode;
        VariableUtils.GUNPA.X = mKbtn.X;
        VariableUtils.GUNPA.Y = mKbtn.Y;
        VariableUtils.GUNPA.D = mSnipe_delay_seekbar.getProgress();
    }
}
