package com.pelriren.moojiang.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View

/**
 *  彩虹灯色盘: hue round the circle and saturation from the centre out, as RainbowColorView reads
 *  a touch (hue 0 at the right edge, 90 at the top; the centre is white).
 */
class RainbowCanvasView : View {

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = width / 2f
        if (radius <= 0f) return
        // SweepGradient turns clockwise on screen, so the hues are listed going down from 360.
        val hues = IntArray(7) { Color.HSVToColor(floatArrayOf(((360 - it * 60) % 360).toFloat(), 1f, 1f)) }
        mPaint.shader = SweepGradient(radius, radius, hues, null)
        canvas.drawCircle(radius, radius, radius, mPaint)
        mPaint.shader = RadialGradient(radius, radius, radius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP)
        canvas.drawCircle(radius, radius, radius, mPaint)
    }
}
