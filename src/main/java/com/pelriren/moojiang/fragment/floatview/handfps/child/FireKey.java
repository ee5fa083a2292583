/*
 * Page that FPSFragment shows for its first option: it inflates the shared introduction layout
 * with the fire text, keeps the bean handed in by setKeyboradButtonBean, and on save only sets
 * that bean's mode.
 */
package com.pelriren.moojiang.fragment.floatview.handfps.child;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.moojiang.Interface.KBtnPropertiesInterface;
import com.pelriren.moojiang.R;
import com.galbemex.library.bean.KeyBeanProperties;

/**
 * Fire key of the FPS modes, stored as M 20. It has no setting of its own.
 */
public class FireKey extends RelativeLayout implements KBtnPropertiesInterface {

    private final RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    private final Context mContext;
    /**
     * Null until setKeyboradButtonBean runs; save dereferences it, so the panel must hand a bean
     * in first.
     */
    private KeyBeanProperties mKbtn;

    public FireKey(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {
        // Inflated with no parent, then given match-parent params by hand and added, so it fills
        // this layout.
        View v = inflate(mContext, R.layout.fragment_function_introduction, null);
        v.setLayoutParams(rl);
        TextView tv_introduction = v.findViewById(R.id.tv_introduction);
        tv_introduction.setText(R.string.fps_fire_function_introduce);
        addView(v);
    }

    /**
     * Nothing to undo here, since this page holds no edits.
     */
    @Override
    public void onBack() {

    }

    @Override
    public void setKeyboradButtonBean(KeyBeanProperties kbtn) {
        this.mKbtn = kbtn;
    }

    @Override
    public void save() {
        mKbtn.M = 20;
    }
}
