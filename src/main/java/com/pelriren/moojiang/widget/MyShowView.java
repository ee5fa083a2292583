/*
 * An arrow image that switches between two states on each click. It rotates 90 degrees about its
 * centre over 300 ms to show, and rotates back to hide. Once setOnClickListener has been called,
 * the view handles its own clicks, tracks the state in isshow, and then forwards the click to the
 * caller's listener.
 */
package com.pelriren.moojiang.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.pelriren.moojiang.R;

@SuppressLint("AppCompatCustomView")
public class MyShowView extends ImageView implements View.OnClickListener {
    private boolean isshow=false;
    private RotateAnimation showAnimation;
    private RotateAnimation dismissAnimation;
    private OnClickListener listener;

    /**
     * No click handling is attached here. Rotation on click only starts after setOnClickListener
     * has been called, even if it is called with null.
     */
    public MyShowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.mipmap.ic_jiantou);
        init();

    }

    public MyShowView(Context context) {
        this(context,null);
    }

    private void init(){
        showAnimation  = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        showAnimation.setDuration(300);
        // Fill-after keeps the arrow at its end angle once each animation finishes.
        showAnimation.setFillAfter(true);

        dismissAnimation = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        dismissAnimation.setDuration(300);
        dismissAnimation.setFillAfter(true);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        this.listener = l;
        // This view registers itself as the real listener so the rotation always runs first; the
        // caller's listener, if any, is called after it.
        super.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(isshow){
            dismiss();
        }else{
            show();
        }
        // The state flips before the caller's listener runs, so isshow() called from that listener
        // reports the new state.
        isshow=!isshow;

        if (listener != null) {
            listener.onClick(v);
        }
    }

    private void show(){
        startAnimation(showAnimation);
    }

    private void dismiss(){
        startAnimation(dismissAnimation);
    }

    public boolean isshow() {
        return isshow;
    }
}
