/*
 * Settings view for a plain click. It shows only a description and has no controls, and on save it
 * sets the stored bean's type to 0, the value ClickFragment maps back to the first row.
 */
package com.pelriren.moojiang.fragment.floatview.handclick.child;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.moojiang.Interface.KBtnPropertiesInterface;
import com.pelriren.moojiang.R;
import com.galbemex.library.bean.KeyBeanProperties;

public class NormalClick extends RelativeLayout implements KBtnPropertiesInterface {

    private final RelativeLayout.LayoutParams rl= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    private final Context mContext;
    private KeyBeanProperties mKbtn;

    public NormalClick(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {
        View v = inflate(mContext, R.layout.fragment_normaalkeymodel,null);
        v.setLayoutParams(rl);

        TextView tv_introduction = v.findViewById(R.id.tv_introduction);
        tv_introduction.setText(R.string.normalkey_function_introduce);
        addView(v);
    }
    @Override
    public void onBack() {

    }
    @Override
    public void setKeyboradButtonBean(KeyBeanProperties kbtn) {
        // The bean is only kept for save to write into, so save needs this call to come first.
        this.mKbtn = kbtn;
    }
    @Override
    public void save() {
        mKbtn.M = 0;//设置类型
    }
}
