/*
 * Draws up to two polylines over an image, each running from the view's bottom-left corner through
 * two bend points to its top-right corner. Callers fill dataPointList1 or dataPointList2 with
 * percentage coordinates. On each draw, onDraw converts them to pixels through the shared point
 * fields, rebuilds pointList1 or pointList2, and draws the first line with the thick paint and the
 * second with the thin one.
 */
package com.pelriren.moojiang.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.galbemex.common.util.LogUtils

class HostExcelImageView : AppCompatImageView {

    // Pixel coordinates of the two bend points of the line currently being drawn
    var point1_x:Float =0.0f
    var point1_y:Float = 0.0f
    var point2_x:Float = 0.0f
    var point2_y:Float = 0.0f
    val paint1 = Paint()
    val paint2 = Paint()

    // Each list holds two points as percentages: x1, y1, x2, y2
    var dataPointList1 = floatArrayOf()
    var dataPointList2 = floatArrayOf()

    /**
     * onDraw rebuilds this array before each drawLines call, so these starting values are never
     * what gets drawn.
     */
    var pointList1 = floatArrayOf(0f,this.height.toFloat(),50f,50f,50f,50f,50f,100f,50f,100f,this.width.toFloat(),0f)
    var pointList2 = floatArrayOf(0f,this.height.toFloat(),100f,50f,100f,50f,100f,50f,100f,50f,this.width.toFloat(),0f)


    constructor(context: Context) : super(context){
        paint1.setColor(Color.parseColor("#0078D7"))
        paint1.setStrokeWidth(10f)
        paint2.setColor(Color.parseColor("#0078D7"))
        paint2.setStrokeWidth(5f)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet){
        paint1.setColor(Color.parseColor("#0078D7"))
        paint1.setStrokeWidth(10f)
        paint2.setColor(Color.parseColor("#0078D7"))
        paint2.setStrokeWidth(5f)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ){
        paint1.setColor(Color.parseColor("#0078D7"))
        paint1.setStrokeWidth(10f)
        paint2.setColor(Color.parseColor("#0078D7"))
        paint2.setStrokeWidth(5f)
    }


    fun refreshLine(){

    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // A non-empty list must hold at least four values or indexing throws; y is flipped so 0%
        // is the bottom edge, e.g. width 200, height 100 and values 25, 40 give point1 at (50,
        // 60).
        if (dataPointList1.size > 0)
        {
            point1_x = dataPointList1[0] / 100 * width
            point1_y = height-(dataPointList1[1] / 100 * height)
            point2_x = dataPointList1[2] / 100 * width
            point2_y = height-(dataPointList1[3] / 100 * height)
            // drawLines reads four floats per segment, so these twelve give three joined segments:
            // bottom-left to point1, point1 to point2, and point2 to top-right.
            pointList1 =
                floatArrayOf(0f, this.height.toFloat(), point1_x, point1_y, point1_x, point1_y, point2_x, point2_y, point2_x, point2_y, this.width.toFloat(), 0f)
            canvas?.drawLines(pointList1,paint1)
        }

        if (dataPointList2.size > 0)
        {

            // This reuses the point fields that the first line set, so when both lists are filled
            // they end up holding the second line's pixels.
            point1_x = dataPointList2[0] / 100 * width
            point1_y = height-(dataPointList2[1] / 100 * height)
            point2_x = dataPointList2[2] / 100 * width
            point2_y = height-(dataPointList2[3] / 100 * height)
            pointList2 =
                floatArrayOf(0f, this.height.toFloat(), point1_x, point1_y, point1_x, point1_y, point2_x, point2_y, point2_x, point2_y, this.width.toFloat(), 0f)
            LogUtils.LOGD("onDrawwidth:",width.toString())
            canvas?.drawLines(pointList2,paint2)

        }



    }
}
