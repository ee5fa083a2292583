/*
 * Draws a horizontal bar across the vertical middle of the view with vertical tick lines crossing
 * it. onSizeChanged stores the size in mWidth and mHeight, and onDraw uses those values to draw
 * the bar with the thicker paint and then the ticks with the thinner one.
 */
package com.pelriren.moojiang.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import com.bravitra.miclockview.dp2px

class MJ_SliderBar  : View {
    /**
     * Stays zero until onSizeChanged runs, so a draw before layout spans nothing.
     */
    var mWidth = 0f
    var mHeight = 0f
    val mPaintLine = Paint()
    val mPaintProgress = Paint()

    constructor(context: Context?) : super(context) {
        mPaintLine.setColor(Color.BLACK)
        mPaintLine.setStrokeWidth(dp2px(this, 3f))
        mPaintLine.setStyle(Paint.Style.STROKE)
        mPaintProgress.setColor(Color.BLACK)
        mPaintProgress.setStrokeWidth(dp2px(this, 1f))
        mPaintProgress.setStyle(Paint.Style.STROKE)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mWidth = w.toFloat()
        mHeight = h.toFloat()
    }


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The canvas is asserted non-null, and the bar is drawn first so the ticks paint over it.
        drawLine(canvas!!)
        drawProgress(canvas)
    }

    private fun drawLine(canvas: Canvas) {
        canvas.drawLine(0f, mHeight * 0.5f, mWidth, mHeight/2, mPaintLine)
    }

    private fun drawProgress(canvas: Canvas) {
        // Each tick spans the full height at a tenth of the width per step, e.g. width 500 gives x
        // = 0, 50, 100 and so on.
        for (i in 0..12) {
            canvas.drawLine(
                mWidth / 10 * i.toFloat(),
                0f,
                mWidth / 10 * i.toFloat(),
                mHeight,
                mPaintProgress
            )
        }
    }
}
