/*
 * Shows a fixed introduction text for the cancellation-of-skills mode and has no settings of its
 * own; saving only stamps mode 10 on the bound key bean, which SingleHandMobaFragment later uses
 * to reselect this entry.
 */
package com.pelriren.moojiang.fragment.floatview.singlehandmoba.child;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.moojiang.Interface.KBtnPropertiesInterface;
import com.pelriren.moojiang.R;
import com.galbemex.library.bean.KeyBeanProperties;

public class CancellationSkills extends RelativeLayout implements KBtnPropertiesInterface {

    private final Context mContext;
    private KeyBeanProperties mKbtn;
    private final RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    public CancellationSkills(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    private void initView() {
        View fragment = View.inflate(mContext, R.layout.fragment_function_introduction, null);
        fragment.setLayoutParams(rl);
        TextView textview = fragment.findViewById(R.id.tv_introduction);
        textview.setText(R.string.cancellation_of_skills_model_function_introduce);
        addView(fragment);
    }

    @Override
    public void setKeyboradButtonBean(KeyBeanProperties mKbtn) {
        this.mKbtn = mKbtn;
    }

    @Override
    public void save() {
        // mKbtn is only set by setKeyboradButtonBean, so that call must come before save or this
        // line dereferences null. Every other field of the bean is left as it was.
        mKbtn.M = 10;
    }

    @Override
    public void onBack() {

    }
}
