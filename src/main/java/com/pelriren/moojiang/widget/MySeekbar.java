/*
 * A seek bar with minus and plus buttons and a label that shows the value times a unit, followed
 * by a unit name. Callers work in a min..max range, while the inner bar runs from 0 to max-min.
 * getProgress and setprocess add or subtract Min to convert between the two. Each progress change
 * hands the value to one background thread, which formats it and posts the text back to the main
 * thread through a Handler. The light style enables seeking, and the dark style disables the bar
 * and both buttons.
 */
package com.pelriren.moojiang.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelriren.moojiang.R;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MySeekbar extends RelativeLayout {
    SeekBar seekBar;
    ImageView iv_jian;
    TextView tv_seek;
    ImageView iv_plus;

    public static final int seekbar_light=0;
    public static final int seekbar_dark=1;
    private static final int SHOW_TEXT_MSG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_TEXT_MSG) {
                tv_seek.setText((String)msg.obj);
            }
        }
    };
    /**
     * The unit scales the shown value only. getProgress still returns the raw number.
     */
    private double mUnit=1;
    private String unitName="";
    boolean canSeek;

    /**
     * A single shared instance is submitted for every change. A later change can overwrite
     * progress before an earlier queued run executes, so each run formats whatever value is
     * current when it starts.
     */
    class progressRunnable implements Runnable{
        int progress=0;

        public void setprogress(int progress) {
            this.progress = progress;
        }

        @Override
        public void run() {
            // Trims trailing zeros and a bare point, formatted with a point whatever the phone's
            // locale: progress 15 with unit 0.1 gives "1.500" then "1.5"; 20 with unit 1 gives
            // "20.000" then "20".
            String showtext = String.format(Locale.US,"%.3f",progress * mUnit);
            char[] showtext_ = showtext.toCharArray();
            int i = showtext_.length-1;
            // "%.3f" always has a point, so the scan stops at the point at the latest.
            for (; i >=0 ; i--) {
                if(showtext_[i]!='0')break;
            }
            // If only zeros followed the point, the point is dropped as well.
            if(showtext_[i]=='.') showtext = new String(showtext_, 0, i);
            else showtext = new String(showtext_, 0, i+1);

            mHandler.obtainMessage(SHOW_TEXT_MSG, showtext+unitName).sendToTarget();
        }
    }
    progressRunnable runnable = new progressRunnable();

    /**
     * One worker thread runs the formatting jobs one after another, in the order they were
     * submitted.
     */
    ExecutorService singleThreadExecutor =  Executors.newSingleThreadExecutor();
    private int Min=0;

    public MySeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context,attrs);
        initEvent();
    }

    private void initEvent() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Converts the inner position to the caller's range. For example, with min 10 an
                // inner progress of 5 shows 15.
                runnable.setprogress(progress+Min);
                singleThreadExecutor.execute(runnable);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Steps down by one and stops at 0. setProgress fires onProgressChanged, which updates the
        // label.
        iv_jian.setOnClickListener(v -> {
            if(!canSeek)return;
            int progress = seekBar.getProgress();
            if(progress>0){
                progress--;
                seekBar.setProgress(progress);
            }
        });
        // Steps up by one and stops at the bar's max.
        iv_plus.setOnClickListener(v -> {
            if(!canSeek)return;
            int progress = seekBar.getProgress();
            if(progress<seekBar.getMax()){
                progress++;
                seekBar.setProgress(progress);
            }
        });
    }

    private void initView(Context context,AttributeSet attrs) {
        // Attribute index 0 is the initial progress, and index 1 is the style.
        TypedArray attributes = getResources().obtainAttributes(attrs, R.styleable.MySeekbarProperties);
        @SuppressLint("ResourceType") RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.myseekbar,null);
        addView(rl);
        seekBar = rl.findViewById(R.id.seekbar);
        iv_jian = rl.findViewById(R.id.iv_jian);
        tv_seek = rl.findViewById(R.id.tv_seek);
        iv_plus = rl.findViewById(R.id.iv_plus);
        // The style defaults to 1, seekbar_dark, which leaves the bar disabled.
        int style = attributes.getInt(1, 1);
        setSeekbarStyle(style);
        int mprogess = attributes.getInt(0, 0);
        // Min is still 0 at this point, so the initial progress is taken as an inner bar position.
        seekBar.setProgress(mprogess);
    }
    public void setSeekbarStyle(int mseekbar_style){
        Resources resources = getResources();
        if(mseekbar_style==seekbar_light){
            Drawable thumb=resources.getDrawable(R.mipmap.ic_thumb_white);
            seekBar.setThumb(thumb);
            Drawable seekbar_light=resources.getDrawable(R.drawable.seekbar_light);
            // Copies the old track drawable's bounds onto the new one, so the track keeps its
            // current size and position without waiting for a relayout.
            Rect bounds = seekBar.getProgressDrawable().getBounds();
            seekBar.setProgressDrawable(seekbar_light);
            seekBar.getProgressDrawable().setBounds(bounds);
            setCanSeek(true);
        }
        else if(mseekbar_style==seekbar_dark){
            Drawable thumb = resources.getDrawable(R.mipmap.ic_thumb_dark);
            seekBar.setThumb(thumb);
            Drawable seekbar_dark=resources.getDrawable(R.drawable.seekbar_dark);
            Rect bounds = seekBar.getProgressDrawable().getBounds();
            seekBar.setProgressDrawable(seekbar_dark);
            seekBar.getProgressDrawable().setBounds(bounds);
            setCanSeek(false);
        }
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setUnit(double mUnit) {
        this.mUnit = mUnit;
    }
    /**
     * For example, min 10 and max 50 give an inner max of 40. Call this before setprocess, because
     * setprocess subtracts the current Min.
     */
    public void setSeekbarSection(int min,int max){
        Min=min;
        seekBar.setMax(max-min);
    }

    /**
     * canSeek also gates the minus and plus buttons, not only the bar.
     */
    private void setCanSeek(boolean canSeek) {
        this.canSeek = canSeek;
        seekBar.setEnabled(canSeek);

    }

    /**
     * The offset is in the caller's min..max range.
     */
    public void setprocess(int offset) {
        seekBar.setProgress(offset-Min);
    }
    public int getProgress(){
        return seekBar.getProgress()+Min;
    }
}
