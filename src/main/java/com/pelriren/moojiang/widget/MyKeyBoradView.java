/*
 * A key badge made of an image with a small white number placed at its bottom centre. initView
 * builds both children in code. The number is positioned by a rule that refers to the image's
 * fixed id. The size getters report the image bitmap's own pixel size, not the laid-out size of
 * the view.
 */
package com.pelriren.moojiang.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

public class MyKeyBoradView extends RelativeLayout {
    public MyKeyBoradView(Context context) {
        this(context, null);
    }
    private ImageView mIv;
    private TextView mTv;
    public MyKeyBoradView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @SuppressLint("ResourceType")
    private void initView(Context context) {
        LayoutParams rllp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(rllp);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //底部背景
        mIv = new ImageView(context);
        // This id exists only for the ALIGN_BOTTOM rule below. Changing it without updating that
        // rule would detach the number from the image.
        mIv.setId(0x12345678);
        mIv.setLayoutParams(lp);
        addView(mIv);
        //数字部分
        mTv = new TextView(mIv.getContext());
        LayoutParams tvlp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvlp.addRule(CENTER_HORIZONTAL);
        // Aligns the text's bottom edge with the image's bottom edge, so the number sits inside
        // the lower part of the image.
        tvlp.addRule(ALIGN_BOTTOM,mIv.getId());
        mTv.setLayoutParams(tvlp);
        addView(mTv);

        mTv.setTextColor(Color.WHITE);
        // The plain float overload of setTextSize takes sp units.
        mTv.setTextSize(6f);
    }
    public void setImageResource(@DrawableRes int resId){
        mIv.setImageResource(resId);
    }
    public int getKBVWidth(){
        // Only works after setImageResource has set a bitmap drawable. With no image, or a
        // non-bitmap drawable, this call throws.
        return ((BitmapDrawable)mIv.getDrawable()).getBitmap().getWidth();
    }
    public int getKBVHeight(){
        return ((BitmapDrawable)mIv.getDrawable()).getBitmap().getHeight();
    }
    public void setColorFilter(int color){
        mIv.setColorFilter(color);
    }
    public void setNum(int num){
        // Shows the number as decimal text.
        mTv.setText(""+num);
    }
}
