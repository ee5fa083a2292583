/*
 * A list entry inflated from a layout, with a text label and a marker view. selected and normal
 * switch the entry between a highlighted look and a plain look.
 */
package com.pelriren.moojiang.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.moojiang.R;

public class PropertiesItem extends RelativeLayout {
    private final TextView mTv;
    private final View mIv;

    //本自定义view只需要设置两个值
    public PropertiesItem(Context context) {
        super(context);
        // Inflating with a null parent drops the root's XML layout params, so wrap-content is set
        // on the next line.
        View view = LayoutInflater.from(context).inflate(R.layout.item_middle_properties, null);
        view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTv = view.findViewById(R.id.tv);
        mIv = view.findViewById(R.id.iv);
        addView(view);
    }
    public void setText(int resid){
        setText(getResources().getString(resid));
    }
    public void setText(String txt){
        mTv.setText(txt);
    }

    /**
     * Shows the marker and puts a dark grey fill behind the text.
     */
    public void selected(){
        mIv.setVisibility(VISIBLE);
        mTv.setBackgroundColor(0xFF2E2E2E);
    }
    public void normal(){
        // INVISIBLE keeps the marker's space, so the text does not shift between the two states.
        mIv.setVisibility(INVISIBLE);
        mTv.setBackgroundColor(Color.TRANSPARENT);
    }

}
