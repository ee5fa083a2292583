/*
 * Shows an optional title above a grid of tappable text options, with one option highlighted, and
 * reports taps by position. Callers assign block and then call refreshView with a title, the
 * selected index and the labels. refreshView clears the grid and builds one TextView per label
 * through addTextView. Each view is tagged with its list index, so the click listener hands that
 * index to block. When the title equals the rainbow_lightstatus string, each option gets half of
 * the screen width minus 80dp.
 */
package com.pelriren.moojiang.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.pelriren.moojiang.R
import com.pelriren.moojiang.utils.AppSysMgr
import com.galbemex.library.utils.VariableData

/**
 *  彩虹灯选择视图
 */
class RainbowSelView : FrameLayout {

    /**
     * Receives the tapped option's index in contentList; the default does nothing, so taps are
     * ignored until a caller assigns it.
     */
    var block: (Int) -> Unit = {}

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
        LayoutInflater.from(context).inflate(R.layout.fragment_rainbow_sel_view, this)
    }

    fun refreshView(title: String, index: Int, contentList: ArrayList<String>) {

        // An empty title hides the title view rather than showing only the prefix.
        if (title != "") {
            findViewById<TextView>(R.id.tv_rainbow_selview_title).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_rainbow_selview_title).text = "| $title"
        } else {
            findViewById<TextView>(R.id.tv_rainbow_selview_title).visibility = View.GONE
        }

        // Clearing first keeps repeated refreshes from stacking duplicate options in the grid.
        findViewById<FixGridLayout>(R.id.fgl_lightcolor).removeAllViews()

        for ((i, s) in contentList.withIndex()) {

            val textView = this.addTextView(s)
            // The tag carries the list position, so the shared listener shape can report which
            // option was tapped.
            textView.tag = i

            // An index outside 0 until contentList.size highlights nothing; for example, -1 leaves
            // every option in the normal style.
            if (index == i) {
                textView.setBackgroundResource(R.drawable.cfg_btn_focus)
                textView.setTextColor(Color.parseColor("#ffffff"))
            }

            // compareTo returning 0 means an exact match with the localized string, so only that
            // title switches to the fixed-width layout.
            if (title.compareTo(context.getString(R.string.rainbow_lightstatus)) == 0) {
                textView.layoutParams = this.getLayoutParam()
            }

            textView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    block(v!!.tag as Int)
                }
            })

            findViewById<FixGridLayout>(R.id.fgl_lightcolor).addView(textView)

        }

    }

    fun addTextView(name: String): TextView {

        val textView = TextView(context)
        textView.text = name
        textView.setBackgroundResource(R.drawable.rainbow_control_normal)
        textView.setTextColor(Color.parseColor("#2E2E2E"))
        textView.setPadding(50, 20, 50, 20)
        textView.gravity = Gravity.CENTER
        textView.isClickable = true

        return textView

    }

    /**
     * Example: with screenWidth 1080 px and density 3, viewWidth is 1080 - 240 = 840, so each
     * option is 420 px wide and two fit per row.
     */
    fun getLayoutParam(): LinearLayout.LayoutParams {
        //控件总宽度
        val viewWidth: Float = VariableData.screenWidth - 80 * getdensity()
        val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.width = (viewWidth / 2f).toInt()
        return layoutParams
    }

    /**
     * Reads the density from the default display on every call instead of caching it.
     */
    fun getdensity(): Float {

        val metrics = DisplayMetrics()
        AppSysMgr.getWindowManager(context).defaultDisplay.getMetrics(metrics)

        return metrics.density
    }

}
