/*
 * Draws a narrow vertical bar that fades from the current colour at the top to black at the
 * bottom. refreshView stores a new colour and triggers a redraw. onDraw reads the display density
 * each time to place the bar 10dp to 20dp from the left edge, across the full measured height.
 */
package com.pelriren.moojiang.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.View

import com.pelriren.moojiang.utils.AppSysMgr

/**
 *  彩虹灯选择颜色视图
 */
class RainbowSetColorView : View {

    /**
     *  当前选择的颜色
     */
    var color: Int = Color.parseColor("#FF0000")

    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
            context,
            attrs,
            defStyle
    ) {
        init(attrs, defStyle)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //直接通过AppSysMgr获取的WindowsManager进行WindowsManager.getDefaultDisplay()和getMetrics()
        val metrics = DisplayMetrics()
        AppSysMgr.getWindowManager(context).defaultDisplay.getMetrics(metrics)

        val density = metrics.density

        Log.d("canvas_width:", "${canvas.width}")
        Log.d("canvas_width:", "${this.measuredWidth}")
        Log.d("canvas_width:", "${this.measuredHeight}")
        Log.d("canvas_width:", "$density")

        val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The gradient spans exactly from y=0 to measuredHeight, so the rectangle below never
        // reaches the repeated part of the gradient.
        mPaint.shader = LinearGradient(
                0f,
                0f,
                0f,
                this.measuredHeight.toFloat(),
                color,
                Color.parseColor("#000000"),
                Shader.TileMode.REPEAT
        )
        // Example: with density 2, the bar runs from x=20 to x=40 px, giving a 20 px strip.
        canvas.drawRect(
                10 * density,
                0f,
                20 * density,
                measuredHeight.toFloat(),
                mPaint
        )
    }

    /**
     * invalidate schedules onDraw, which rebuilds the gradient from the new colour on the next
     * frame.
     */
    fun refreshView(newColor: Int) {
        color = newColor
        invalidate()
    }

}
