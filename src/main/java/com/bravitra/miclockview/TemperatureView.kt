/*
 * Draws a dial of 121 short radial tick lines around the centre of a square view. Ticks whose
 * index lies from minValue * 1.2 up to (but not including) maxValue * 1.2 are drawn darker gray,
 * and the rest are drawn light gray. onMeasure forces the view to be square, and onSizeChanged
 * records the centre and radius that onDraw relies on. onDraw moves the canvas origin to the
 * centre and then runs the drawLine lambda, where isLeft picks the starting angle and the
 * direction of the sweep.
 */
package com.bravitra.miclockview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.galbemex.common.util.LogUtils

import kotlin.math.min

class TemperatureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    :View(context, attrs, defStyleAttr){

    private val mGrayLinePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    var minValue =0
    /**
     * true draws the left trigger's dial, false the right one's.
     */
    var isLeft = true
    var maxValue = 100


    init{
        //使用软件绘制层
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        mGrayLinePaint.color = Color.parseColor("#F5F5F5")//没有温度时候的灰色，稍微有点浅
        mGrayLinePaint.strokeWidth = dp2px(this, 1F)
        mGrayLinePaint.style = Paint.Style.STROKE
    }


    override fun setWillNotDraw(willNotDraw: Boolean) {
        super.setWillNotDraw(willNotDraw)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        //保证尺寸是宽高相等的正方形
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // The smaller side wins, so an 800 by 600 spec measures as 600 by 600.
        widthSize = if (widthSize >= heightSize) heightSize else widthSize
        setMeasuredDimension(widthSize, widthSize)
    }

    /**
     * Reset at the start of every drawLine call, so repeated draws do not keep drifting the angle.
     */
    private var beginAngle = 0f

    var mWidth = 0
    var mHeight = 0
    private var dialRadius = 0

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Because onMeasure makes the view square, these values normally agree, and a 600 px view
        // gives a radius of 300.
        mHeight = min(h, w)
        mWidth = height
        dialRadius = width / 2
    }

    private val drawLine : (Canvas) -> Unit = {
        if (isLeft) {
            beginAngle = 240f//起始角度240度，每条刻度递减2度
            it.save()

            // 0..120 is inclusive, so 121 ticks 2 degrees apart cover 240 degrees: from 240 down
            // to 0 on the left, and from 300 up to 540 (which is 180) on the right.
            for (index in 0..120) {
                // Each tick is saved and restored, so every rotate starts from the unrotated
                // centre and beginAngle acts as an absolute angle rather than adding up.
                it.save()
                //draw line
                if ((index >= minValue * 1.2) && (index < maxValue * 1.2)) {
                    mGrayLinePaint.color = Color.parseColor("#DDDDDD")//在温度范围内的灰色，比较深
                } else {
                    mGrayLinePaint.color = Color.parseColor("#F5F5F5")//也是灰，稍微浅一点
                }

                it.rotate(beginAngle)
                // With a radius of 300 the tick runs along the rotated x axis from about 233 to
                // 267 px.
                it.drawLine(7F * dialRadius / 9, 0F, 8F * dialRadius / 9, 0f, mGrayLinePaint)//刻度线从半径的7/9画到8/9

                beginAngle -= 2F
                it.restore()
            }
        }else{
            beginAngle = 300f//起始角度300度，每条刻度递增2度
            it.save()

            for (index in 0..120) {
                it.save()
                //draw line
                if ((index >= minValue * 1.2) && (index < maxValue * 1.2)) {
                    mGrayLinePaint.color = Color.parseColor("#DDDDDD")//在温度范围内的灰色，比较深
                } else {
                    mGrayLinePaint.color = Color.parseColor("#F5F5F5")//也是灰，稍微浅一点
                }

                it.rotate(beginAngle)
                it.drawLine(7F * dialRadius / 9, 0F, 8F * dialRadius / 9, 0f, mGrayLinePaint)//刻度线从半径的7/9画到8/9

                beginAngle += 2F
                it.restore()
            }
        }


        it.restore()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.translate(mWidth * 1.0f / 2, mHeight * 1.0f / 2)
        drawLine.invoke(canvas)
        LogUtils.LOGD("temperatrueView", "onDraw")

    }

}

fun dp2px(view: View, dipValue: Float): Float {
    val scale = view.resources.displayMetrics.density
    // The added 0.5 makes a later truncation to Int round to the nearest value; at a density of
    // 2.0, 1 dp returns 2.5.
    return dipValue * scale + 0.5f
}

fun px2dp(view: View, pxValue: Float): Float {
    val scale = view.resources.displayMetrics.density
    // The same 0.5 offset is added after dividing by density.
    return pxValue / scale + 0.5f
}

fun sp2px(view: View, spValue: Float): Float {
    val fontScale = view.resources.displayMetrics.scaledDensity
    return spValue * fontScale + 0.5f
}
