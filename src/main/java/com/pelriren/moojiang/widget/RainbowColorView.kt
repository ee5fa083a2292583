/*
 * Builds a colour-picker panel: a grid of colour swatches with plus and minus buttons, and a
 * circular colour wheel with a marker image placed over it. colorList holds "#RRGGBB" strings, and
 * _selColorIndx picks which one the wheel edits. refreshView rebuilds the grid from the list and
 * moves the marker to the selected colour. A touch on the wheel turns its position into hue and
 * saturation, then writes the result into the selected swatch and the list. On release the view
 * calls selColorBlock and colorChangeBlock, so callers read the list after those callbacks fire.
 */
package com.pelriren.moojiang.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.kproduce.roundcorners.RoundImageView
import com.pelriren.moojiang.R
import com.pelriren.moojiang.utils.AppSysMgr
import com.galbemex.common.util.LogUtils

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class RainbowColorView : FrameLayout {
    val TAG = "RainbowColorView"

    /**
     * Index into colorList and also the tag of the matching swatch view, which is how the touch
     * handler finds the swatch to repaint.
     */
    var _selColorIndx: Int = 0

    /**
     * Pixels per dp, used to scale the dp sizes in getLayoutParam and setShowColorPosition.
     */
    var density: Float = 0f

    var colorList = arrayListOf<String>()
    var brightness = 255    //亮度
    /**
     * Called with the selected swatch's hex string when a touch on the wheel ends or is cancelled.
     */
    var selColorBlock: (String) -> Unit = {}
    /**
     * Called after a swatch click, after a plus or minus click, and when a wheel touch ends.
     */
    var colorChangeBlock = {}

    var color_str = ""
    /**
     * Kept so click handlers can rebuild with the same mode; mode 0, or mode 3 with status 1,
     * hides the plus and minus buttons.
     */
    var mLightMode = 1
    var mLightStatus = 0

    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs,defStyle)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        // Attaches the layout to this view; every findViewById below depends on it.
        LayoutInflater.from(context).inflate(R.layout.fragment_rainbow_color_view, this)
        //获取手机屏幕密度
        density = getdensity()

        colorList = arrayListOf("#FF0000")

        // During construction the wheel has no width yet, so setShowColorPosition hides the marker
        // instead of placing it.
        refreshView(_selColorIndx,colorList,mLightMode, mLightStatus)

        initEvent()
    }

    //获取手机屏幕密度
    private fun getdensity(): Float {
        val dm = DisplayMetrics()
        AppSysMgr.getWindowManager(context).defaultDisplay.getMetrics(dm)
        return dm.density
    }

    /**
     * 选择的颜色索引
     * 颜色的列表
     */
    public fun refreshView(selColorIndx:Int, contentList:ArrayList<String>, effect:Int, lightStatus: Int) {
        mLightMode = effect
        mLightStatus = lightStatus

        // Stores the caller's list object itself, so later add, remove and wheel edits change the
        // caller's list too.
        colorList = contentList
        _selColorIndx = selColorIndx

        val gridview = findViewById<FixGridLayout>(R.id.fgl_lightcolor)
        // The grid is rebuilt from scratch each time, so swatch tags always run 0 to size-1 in
        // list order.
        gridview.removeAllViews()
        var i = 0
        for (color in contentList) {
            val iv = addColorView(color)
            iv.tag = i
            i++
            if (selColorIndx == i - 1) {
                iv.setImageResource(R.mipmap.rainbow_selcolor)
                refreshColorView(color)
            }
            findViewById<FixGridLayout>(R.id.fgl_lightcolor).addView(iv)
        }

        LogUtils.LOGD(TAG, "refreshView: 添加加减号按钮, colorSize = "+contentList.size)
        // The plus and minus buttons are always added after the swatches, with tags 10 and 11.
        val addBtn = addBtnView(true)
        val disBtn = addBtnView(false)
        findViewById<FixGridLayout>(R.id.fgl_lightcolor).addView(addBtn)
        findViewById<FixGridLayout>(R.id.fgl_lightcolor).addView(disBtn)

        // Seven colours is the cap, and a disabled button delivers no clicks; the click handler
        // checks the size as well.
        if (contentList.size >= 7) {
            addBtn.isEnabled = false
        }
        if (contentList.size <= 0) {
            disBtn.isEnabled = false
        }
        if(effect == 0 || (effect == 3 && lightStatus == 1)) {
            hideAddAndDisBtn()
        }else {
            showAddAndDisBtn()
        }

    }

    /**
     * 刷新亮色值
     */
    fun refreshBrightness(lightbrightness: Int) {
        // Only stores the value; the touch handler reads it later.
        brightness = lightbrightness

    }

    //添加显示颜色的控件
    private fun addColorView(color: String): ImageView {
        LogUtils.LOGD(TAG, "addColorView: color-> "+color)
        val iv = RoundImageView(context)
        iv.background = getColorDrawable(color)
        iv.scaleType = ImageView.ScaleType.CENTER
        iv.layoutParams = getLayoutParam(true)
        iv.isClickable = true
        iv.setOnClickListener(object : View.OnClickListener{

            override fun onClick(v: View?) {
                // The tag holds this swatch's list index, set in refreshView.
                _selColorIndx = v!!.tag as Int

                LogUtils.LOGD(TAG, "RoundImageView clicked, _selColorIndx = "+_selColorIndx+", lightMode = "+ mLightMode + ", lightStatus = "+ mLightStatus)
                // Rebuilding moves the check image to the clicked swatch.
                refreshView(_selColorIndx, colorList, mLightMode, mLightStatus)
                refreshColorView(colorList[_selColorIndx])
                //通知颜色已改变
                colorChangeBlock()
            }

        } )
        return iv
    }

    //添加加号 或者 减号按钮
    private fun addBtnView(isAdd: Boolean): ImageView {
        LogUtils.LOGD(TAG, "addBtnView: Boolean-> "+isAdd)
        val iv = ImageView(context)
        iv.setBackgroundColor(Color.parseColor("#F5F5F5"))
        if (isAdd) {
            // Tags 10 and 11 let hideAddAndDisBtn and showAddAndDisBtn find these buttons; while
            // the list holds at most seven colours, swatch tags stay below 10.
            iv.tag = 10
            iv.setImageResource(R.mipmap.rainbow_addcolor)
        } else {
            iv.tag = 11
            iv.setImageResource(R.mipmap.rainbow_discolor)
        }
        iv.setBackgroundResource(R.drawable.cfg_btn_unfocus)
        iv.scaleType = ImageView.ScaleType.CENTER
        iv.layoutParams = getLayoutParam(false)
        iv.isClickable = true
        iv.setOnClickListener(object: View.OnClickListener{

            override fun onClick(v: View?) {
                if (isAdd) {
                    // At most six existing colours may grow to seven; for example, size 6 makes
                    // new index 6 and list size 7, after which the rebuild disables plus.
                    if (colorList.size <= 6) {
                        // The new index is taken before adding, so it points at the red entry
                        // appended next.
                        _selColorIndx = colorList.size
                        colorList.add("#FF0000")
                        refreshColorView(colorList[_selColorIndx])
                        refreshView(_selColorIndx, colorList, mLightMode, mLightStatus)
                    }
                } else {
                    // At least one colour always remains; the selected one is removed and
                    // selection returns to the first swatch.
                    if (colorList.size > 1) {
                        colorList.removeAt(_selColorIndx)
                        _selColorIndx = 0
                        refreshView(_selColorIndx, colorList, mLightMode, mLightStatus)
                    }
                }
                // Runs on every click, even when the size check blocked any change.
                colorChangeBlock()
            }

        })
        return iv
    }

    public fun hideAddAndDisBtn() {
        // Depends on refreshView having added the tagged buttons; findViewWithTag compares the
        // boxed Int tag by equals.
        var addIv = findViewById<FixGridLayout>(R.id.fgl_lightcolor).findViewWithTag<ImageView>(10)
        var disIv = findViewById<FixGridLayout>(R.id.fgl_lightcolor).findViewWithTag<ImageView>(11)
        addIv.visibility = View.GONE
        disIv.visibility = View.GONE
    }

    public fun showAddAndDisBtn() {
        var addIv = findViewById<FixGridLayout>(R.id.fgl_lightcolor).findViewWithTag<ImageView>(10)
        var disIv = findViewById<FixGridLayout>(R.id.fgl_lightcolor).findViewWithTag<ImageView>(11)
        addIv.visibility = View.VISIBLE
        disIv.visibility = View.VISIBLE
    }

    /**
     * Height is always 30 dp, and width is 60 dp for a swatch or 30 dp for a button; at density 2
     * a swatch is 120×60 px.
     */
    private fun getLayoutParam(isColorView: Boolean): RelativeLayout.LayoutParams {
        val rl = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        )

        rl.height = (30 * density).toInt()

        if (isColorView) {
            rl.width = (60 * density).toInt()
        } else {
            rl.width = (30 * density).toInt()
        }
        return rl
    }

    /**
     * Marks the left text view as focused and the right one as unfocused; tv_rightjoystickClick
     * does the mirror image.
     */
    fun tv_leftjoystickClick(){
        findViewById<TextView>(R.id.tv_leftjoystick).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.tv_leftjoystick).setBackgroundResource(R.drawable.cfg_btn_focus)

        findViewById<TextView>(R.id.tv_rightjoystick).setBackgroundResource(R.drawable.cfg_btn_unfocus)
        findViewById<TextView>(R.id.tv_rightjoystick).setTextColor(Color.parseColor("#2E2E2E"))
    }

    fun tv_rightjoystickClick(){
        findViewById<TextView>(R.id.tv_rightjoystick).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.tv_rightjoystick).setBackgroundResource(R.drawable.cfg_btn_focus)

        findViewById<TextView>(R.id.tv_leftjoystick).setBackgroundResource(R.drawable.cfg_btn_unfocus)
        findViewById<TextView>(R.id.tv_leftjoystick).setTextColor(Color.parseColor("#2E2E2E"))
    }

    @SuppressLint("ClickableViewAccessibility")
    fun initEvent(){
        findViewById<RainbowCanvasView>(R.id.canvas_showcolor).setOnTouchListener(object: View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent): Boolean {

                // Treats the view's centre as (radius, radius), which matches the wheel only if
                // the view is square.
                val radius: Float = (v!!.width / 2).toFloat()

                // These point from the touch to the centre, which is why the hue below is 180
                // minus the angle.
                val dx = radius - event.x
                val dy = radius - event.y

                val distance = sqrt(dx * dx + dy * dy.toDouble()).toFloat()

                if(distance < radius) {
                    // Stops an enclosing scrolling parent from taking over the drag while it is
                    // inside the wheel.
                    v.parent.requestDisallowInterceptTouchEvent(true)
                    // atan2 lies in (-180, 180], so hue lies in [0, 360): right of centre gives 0,
                    // above gives 90, left gives 180 and below gives 270.
                    val mHue = 180 - Math.toDegrees(
                        atan2(
                            dy.toDouble(),
                            dx.toDouble()
                        )
                    ).toFloat()
                    // Saturation is the fraction of the radius, from 0 at the centre to just under
                    // 1 at the rim.
                    val saturation: Float = distance / radius

                    //设置颜色显示位置
                    setShowColorPosition(mHue, saturation)

                    var iv = findViewById<FixGridLayout>(R.id.fgl_lightcolor).findViewWithTag<ImageView>(_selColorIndx)

                    val mVal: Float = brightness /255f
                    // HSV value is fixed at 1, so wheel colours are always at full brightness.
                    val argb = Color.HSVToColor(floatArrayOf(mHue, saturation, 1f))

                    LogUtils.LOGD(TAG, "canvas_showcolor: mHue = "+mHue + ", mSat = "+saturation + ", mVal = "+mVal)
                    // The mask drops alpha, and %06X gives six uppercase hex digits; pure red
                    // 0xFFFF0000 becomes "#FF0000".
                    color_str = String.format("#%06X", 0xFFFFFF and argb)
                    LogUtils.LOGD(TAG, "canvas_showcolor: color_str = "+ color_str)

                    iv.background = getColorDrawable(color_str)

                    colorList[_selColorIndx] = color_str

                } else {
                    LogUtils.LOGD(TAG, "canvas_showcolor: location False")
                }
                // This runs even when the final touch is outside the circle, and then passes the
                // selected swatch's colour as it stands.
                if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    LogUtils.LOGD(TAG, "canvas_showcolor: color_str = "+color_str)
                    selColorBlock(colorList[_selColorIndx])

                    colorChangeBlock()
                }
                // Returning true keeps MOVE, UP and CANCEL events coming to this listener.
                return true

            }

        })
    }

    private fun refreshColorView(color: String) {
        //根据颜色反获H S
        var hsv = FloatArray(3)
        // Accepts the "#RRGGBB" strings this view produces; a malformed string makes parseColor
        // throw.
        val rgb = Color.parseColor(color)
        Color.colorToHSV(rgb, hsv)

        // Only hue and saturation position the marker; the HSV value is ignored.
        setShowColorPosition(hsv[0],hsv[1])

    }

    /**
     * Reverses the touch mapping, turning hue and saturation into a marker position; dx here is
     * the vertical offset and dy the horizontal one.
     */
    private fun setShowColorPosition(mHue: Float, mSaturation:Float) {

        val argb = Color.HSVToColor(floatArrayOf(mHue, mSaturation, 1f))

        val circleView = findViewById<RainbowCanvasView>(R.id.canvas_showcolor)

        var mRadius: Float = circleView.width / 2f
        // Before layout the wheel's width is 0, so the marker is hidden rather than placed at a
        // wrong spot.
        if (mRadius == 0f) {
            val ivSelColor = findViewById<ImageView>(R.id.iv_rainbowselcolor)
            ivSelColor.visibility = View.GONE
            return
        }

        val ivSelColor = findViewById<ImageView>(R.id.iv_rainbowselcolor)
        ivSelColor.visibility = View.VISIBLE

        val ds = mSaturation * mRadius
        var dx: Float
        var dy: Float
        // Each branch measures the angle from the nearest axis; hue 0 gives dx = R and dy = R + ds
        // (right of centre), and hue 90 gives dx = R - ds (above centre).
        if (mHue <= 90f) {
            val degs = Math.toRadians(mHue.toDouble()).toFloat()
            dx = mRadius - sin(degs) * ds
            dy = mRadius + cos(degs) * ds
        } else if (mHue <= 180f) {
            val degs: Float = Math.toRadians((180f - mHue).toDouble()).toFloat()
            dx = mRadius - sin(degs) * ds
            dy = mRadius - cos(degs) * ds
        } else if (mHue <= 270f) {
            val degs = Math.toRadians((mHue - 180f).toDouble()).toFloat()
            dx = mRadius + sin(degs) * ds
            dy = mRadius - cos(degs) * ds
        } else {
            val degs = Math.toRadians((360f - mHue).toDouble()).toFloat()
            dx = mRadius + sin(degs) * ds
            dy = mRadius + cos(degs) * ds
        }

        val rl = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT)
        // dy becomes the left margin and dx the top margin, each shifted by fixed dp offsets.
        rl.leftMargin = (dy + (30 + 4 + 10) * density).toInt()
        rl.topMargin = (dx + (4) * density).toInt()

        findViewById<ImageView>(R.id.iv_rainbowselcolor).layoutParams = rl

    }

    private fun getColorDrawable(color: String): GradientDrawable {
        val myGrad = GradientDrawable()
        LogUtils.LOGD(TAG, "getColorDrawable: color = "+color)
        myGrad.setColor(Color.parseColor(color))
        // Corner radius and stroke width are raw pixels, not scaled by density.
        myGrad.cornerRadius = 14f
        myGrad.setStroke(1, Color.GRAY)
        return myGrad
    }
}
