/*
 * Shows a progress value kept in 0..100 as a ring. setProgress clamps the value and calls
 * invalidate(), and onDraw then works out the ring's size and position from the view's current
 * size on every pass, so a resize needs no extra step. The two Paints and the oval are reused by
 * every draw instead of being made anew in onDraw.
 */
package com.pelriren.moojiang.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress of the firmware update: a grey ring, the done part as an arc from the top, and
 * the percent in the middle. Progress runs 0..100.
 */
public class CircleProgressBar extends View {
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Values outside 0..100 are held at the nearest end.
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a twelfth of the shorter side, and the oval is pulled in by one stroke on
        // each side. For example, a 240×300 view gives size 240, stroke 20 and an oval from
        // (20,50) to (220,250), a square centred in the view.
        float stroke = size / 12;
        mRingPaint.setStrokeWidth(stroke);
        mOval.set((getWidth() - size) / 2 + stroke, (getHeight() - size) / 2 + stroke,
                (getWidth() + size) / 2 - stroke, (getHeight() + size) / 2 - stroke);
        mRingPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mOval, 0, 360, false, mRingPaint);
        mRingPaint.setColor(Color.rgb(0x2E, 0x7D, 0xF6));
        // The sweep starts at -90°, the top, and runs clockwise. Progress 25 gives 25 × 360 / 100
        // = 90°, a quarter ring that ends at the right.
        canvas.drawArc(mOval, -90, mProgress * 360f / 100, false, mRingPaint);
        mTextPaint.setTextSize(size / 5);
        // Text is drawn from its baseline, so the baseline is moved down by size/14 to bring the
        // digits near the vertical centre.
        canvas.drawText(mProgress + "%", getWidth() / 2f, getHeight() / 2f + size / 14, mTextPaint);
    }
}
