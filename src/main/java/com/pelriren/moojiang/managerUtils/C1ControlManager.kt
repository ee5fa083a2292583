/*
 * Runs a gamepad settings panel inside RainbowCfgActivity: joystick, trigger-range and gyro
 * settings live as plain fields, listeners edit those fields, and refresh methods repaint the
 * shared widgets from them. initData must run first; it attaches the created views, installs every
 * listener, paints the current fields and then creates the key-mapping manager. Each committed
 * edit writes a field and then calls activity.sendData(false); drags only update views until the
 * finger lifts. initView loads a Control_setting into the fields and repaints, and getControlModel
 * packs the fields back into one. A single set of joystick widgets serves both sticks, switched by
 * joystick_control_select.
 */
package com.pelriren.moojiang.managerUtils

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.bravitra.miclockview.TemperatureView
import com.bravitra.miclockview.dp2px
import com.pelriren.moojiang.R
import com.pelriren.moojiang.activity.MsgDispDlgActivity
import com.pelriren.moojiang.activity.RainbowCfgActivity
import com.pelriren.moojiang.bean.Config_joystick
import com.pelriren.moojiang.bean.Config_ltrt
import com.pelriren.moojiang.bean.Config_somatosensory_control
import com.pelriren.moojiang.bean.Control_setting
import com.pelriren.moojiang.bean.Joystick_control
import com.pelriren.moojiang.utils.Const
import com.pelriren.moojiang.utils.MiscUtil
import com.pelriren.moojiang.viewmodel.RainbowViewModel
import com.pelriren.moojiang.widget.GIFView
import com.pelriren.moojiang.widget.HostExcelImageView
import com.pelriren.moojiang.widget.MJ_SliderBar
import com.pelriren.moojiang.widget.RainbowSelView
import com.galbemex.common.util.LogUtils
import com.galbemex.library.utils.BLEDataPackage
import com.galbemex.library.utils.VariableData
import com.galbemex.library.utils.ZikProtocolUtils

/**
 * Holds one activity for its lifetime; every method that reads views dereferences layout with !!,
 * so they throw if run before initData has set it.
 */
class C1ControlManager(var activity: RainbowCfgActivity) {

    var TAG: String = "C1ControlManager"

    /**
     * Dead-zone values per stick, shown and edited on the shared sb_control_dead bar; they are
     * stored only when the user lifts off the bar, not while dragging.
     */
    var joystick_leftDeadValue: Int = Const.JOYSTIC_L_DEAD_ZONE
    var joystick_rightDeadValue: Int = Const.JOYSTIC_R_DEAD_ZONE
    /**
     * Index into deadContent (five curve choices) for each stick, set by the
     * fm_rainbow_controldead selector; 0 hides ll_curveadjustment, any other index shows it.
     */
    var joystick_leftDeadarea: Int = 0
    var joystick_rightDeadarea: Int = 0
    /**
     * Curve value per stick from the rl_c1_curve_seekbar drag, snapped to 10..100 in steps of 10;
     * it feeds both getJoystick_pointFloat and getThumbX.
     */
    var joystick_control_left: Int = 10
    var joystick_control_right: Int = 10
    /**
     * 0 makes the shared joystick widgets edit the left stick, any other value the right; only the
     * two stick buttons and initView change it.
     */
    var joystick_control_select: Int = 0

    /**
     * Axis flags per stick: true when the X or Y selector's index 0 entry (control_open) is
     * picked, and shown back as index 0 when true and 1 when false.
     */
    var x_left: Boolean = false
    var y_left: Boolean = false

    var x_right: Boolean = false
    var y_right: Boolean = false

    /**
     * Per-stick flag toggled by rl_radial; on screen only the iv_radial icon reflects it.
     */
    var isVertical_left: Boolean = false
    var isVertical_right: Boolean = false

    //    陀螺仪
    var sensor_sensitivity: Int = Const.SENSOR_SENSITIVITY
    /**
     * Gyro values are copied from their seek bars on release; sensor_x_y_ratio is kept as the raw
     * progress and only displayed divided by 10, so 15 reads 1.5.
     */
    var sensor_x_y_ratio: Int = Const.SENSOR_X_Y_RATIO
    var sensorCurve: Int = Const.SENSOR_CURVE
    var sensorCompensation: Int = Const.SENSOR_COMPENSATION
    /**
     * Gyro axis choice: 0 when the z radio is checked, 1 when the y radio is;
     * refreshControlSetting checks y for any value other than 0.
     */
    var sensor_dir: Int = 0

    //  扳机键范围
    var left_circleView: TemperatureView? = null
    /**
     * Trigger ranges on a 0..100 scale; drags only store multiples of 10 and never let min pass
     * max on the same side.
     */
    var left_min: Int = 10      //  0~100
    var left_max: Int = 90
    /**
     * Chooses which handle ACTION_MOVE drags; the ACTION_DOWN hit test sets it and it keeps its
     * value between gestures.
     */
    var left_min_bool: Boolean = true   //  选中左侧
    /**
     * Right-trigger counterpart of the left gauge, range and handle flag above.
     */
    var right_circleView: TemperatureView? = null
    var right_min: Int = 10
    var right_max: Int = 90
    var right_min_bool: Boolean = true

    //是否镜面
    var isMirror: Boolean = false

    /**
     * Root view given to initData; every widget lookup in this class goes through it.
     */
    var layout: View? = null

    /**
     * Label lists handed to RainbowSelView.refreshView; positions matter because selector indices
     * are stored directly as field values.
     */
    var xContent: ArrayList<String> = ArrayList()
    var yContent: ArrayList<String> = ArrayList()
    var deadContent: ArrayList<String> = ArrayList()
    /**
     * Turns a curve index and value into graph points; it must be set before any stick repaint,
     * since those calls end in !!.
     */
    var rainbowViewModel: RainbowViewModel? = null

    /**
     * Created at the end of initData; getControlModel returns null while it is still null.
     */
    var keyEditManager: C1KeyEditManager? = null

    /**
     * Sets up the panel once: adds two MJ_SliderBar tracks, builds and sizes the two
     * TemperatureView gauges, fills the label lists, then installs listeners, paints the current
     * field values and starts the key manager. The label lists must be filled before
     * refreshControlSetting, which passes them to the selectors.
     */
    fun initData(layout: View, rainbowViewModel: RainbowViewModel) {
        this.layout = layout
        this.rainbowViewModel = rainbowViewModel
        layout.findViewById<LinearLayout>(R.id.iv_triggerslider).addView(MJ_SliderBar(activity))
        layout.findViewById<LinearLayout>(R.id.iv_rightSlider).addView(MJ_SliderBar(activity))
        // The left gauge is created in code and added into rl_leftimg; refreshLeftLTRTView later
        // sets its min and max.
        left_circleView = TemperatureView(activity)
        var params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // Gauge size is screen width minus 104dp converted to pixels; on a 1080px screen at
        // density 3 that is 1080 - 312 = 768px, used for both sides of the left gauge.
        val circleView_width = (VariableData.screenWidth - dp2px(left_circleView!!, 104f)).toInt()
        params.width = circleView_width
        params.height = circleView_width
        left_circleView!!.layoutParams = params
        left_circleView!!.invalidate()
        layout.findViewById<RelativeLayout>(R.id.rl_leftimg).addView(left_circleView)

        right_circleView = TemperatureView(activity)
        // Only the right gauge sets isLeft, to false; the left one keeps the view's default.
        right_circleView!!.isLeft = false
        params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        LogUtils.LOGD(
            TAG,
            "circleView_width: " + (VariableData.screenWidth - dp2px(left_circleView!!, 136f)).toInt()
        )
        // The right gauge's width is computed the same way, and its height reuses the left gauge's
        // size.
        val width = (VariableData.screenWidth - dp2px(left_circleView!!, 104f)).toInt()
        params.width = width
        params.height = circleView_width
        right_circleView!!.layoutParams = params
        right_circleView!!.invalidate()
        layout.findViewById<RelativeLayout>(R.id.rl_rightimg).addView(right_circleView)


        // Five curve labels; the selected position becomes joystick_leftDeadarea or
        // joystick_rightDeadarea, and position 0 hides the curve-value controls.
        deadContent = arrayListOf(
            activity.getString(R.string.control_default),
            activity.getString(R.string.control_delay),
            activity.getString(R.string.control_high),
            activity.getString(R.string.control_now),
            activity.getString(R.string.control_smooth)
        )
        // Two labels each for X and Y; position 0 maps to a true axis flag, position 1 to false.
        xContent = arrayListOf(
            activity.getString(R.string.control_open),
            activity.getString(R.string.control_close)
        )
        yContent = arrayListOf(
            activity.getString(R.string.control_open),
            activity.getString(R.string.control_close)
        )


        // Listeners go in before the repaint, so widgets the repaint changes can already call
        // back, such as radio buttons and seek-bar progress labels.
        initEvent()
        refreshControlSetting()

        // The key manager is built last; until this line runs, getControlModel returns null and
        // onKeyEvent does nothing.
        keyEditManager = C1KeyEditManager(activity)
        keyEditManager!!.init()
    }

    /**
     * Only forwards to the key manager; the listeners installed on layout stay in place.
     */
    fun terminate() {
        keyEditManager?.terminate()
    }

    /**
     * Installs every listener once; each reads joystick_control_select at event time, so one set
     * of widgets edits whichever stick is selected. Committed changes end with
     * activity.sendData(false), while live drag feedback only updates views.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun initEvent() {
        // The curve selector stores its index for the selected stick, then repaints that stick so
        // ll_curveadjustment and the graph match the new curve.
        layout!!.findViewById<RainbowSelView>(R.id.fm_rainbow_controldead).block = { body ->
            if (joystick_control_select == 0) {
                joystick_leftDeadarea = body
                refreshLeftJoystickControlView()
            } else {
                joystick_rightDeadarea = body
                refreshRightJoystickControlView()
            }
            activity.sendData(false)
        }
        // Index 0 sets the axis flag true and any other index false; the selector is repainted
        // with the same index so it shows the choice before sending.
        layout!!.findViewById<RainbowSelView>(R.id.fm_rainbow_controlX).block = { body ->
            if (joystick_control_select == 0) {
                x_left = body == 0
            } else {
                x_right = body == 0
            }
            layout!!.findViewById<RainbowSelView>(R.id.fm_rainbow_controlX)
                .refreshView(activity.getString(R.string.control_x), body, xContent)
            activity.sendData(false)
        }
        // Same mapping as the X selector, for the Y flag of the selected stick.
        layout!!.findViewById<RainbowSelView>(R.id.fm_rainbow_controlY).block = { body ->
            if (joystick_control_select == 0) {
                y_left = body == 0
            } else {
                y_right = body == 0
            }
            layout!!.findViewById<RainbowSelView>(R.id.fm_rainbow_controlY)
                .refreshView(activity.getString(R.string.control_y), body, yContent)
            activity.sendData(false)
        }

        //展开左右扳机范围设置
        layout!!.findViewById<RelativeLayout>(R.id.rl_ltrt_setting)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Toggles the trigger-range section and flips the arrow icon; isShown is also
                    // false when an ancestor is hidden, so a click in that state expands.
                    if (layout!!.findViewById<LinearLayout>(R.id.ll_ltrt_setting).isShown()) {
                        //折叠
                        layout!!.findViewById<LinearLayout>(R.id.ll_ltrt_setting).visibility =
                            View.GONE
                        layout!!.findViewById<ImageView>(R.id.iv_rainbow_ltrt)
                            .setImageResource(R.mipmap.rainbow_control_down)
                    } else {
                        //展开
                        layout!!.findViewById<LinearLayout>(R.id.ll_ltrt_setting).visibility =
                            View.VISIBLE
                        layout!!.findViewById<ImageView>(R.id.iv_rainbow_ltrt)
                            .setImageResource(R.mipmap.rainbow_control_up)
                    }
                }
            })

        // 编辑摇杆内容
        layout!!.findViewById<RelativeLayout>(R.id.rl_joystick_setting)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Same collapse and expand pattern for the joystick section.
                    if (layout!!.findViewById<View>(R.id.ll_joystick_setting).isShown) {
                        layout!!.findViewById<View>(R.id.ll_joystick_setting).visibility =
                            View.GONE
                        layout!!.findViewById<ImageView>(R.id.iv_rainbow_joystick)
                            .setImageResource(R.mipmap.rainbow_control_down)
                    } else {
                        layout!!.findViewById<View>(R.id.ll_joystick_setting).visibility =
                            View.VISIBLE
                        layout!!.findViewById<ImageView>(R.id.iv_rainbow_joystick)
                            .setImageResource(R.mipmap.rainbow_control_up)
                    }
                }
            })

        //  体感设置
        layout!!.findViewById<RelativeLayout>(R.id.rl_somatosensory_setting)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Expanding the gyro section also sets the GIFView source to simulation_axial
                    // each time; collapsing leaves the animation view alone.
                    if (layout!!.findViewById<View>(R.id.ll_somatosensory).isShown()) {
                        layout!!.findViewById<View>(R.id.ll_somatosensory).visibility = View.GONE
                        layout!!.findViewById<ImageView>(R.id.iv_rainbow_somatosensory)
                            .setImageResource(R.mipmap.rainbow_control_down)
                    } else {
                        layout!!.findViewById<View>(R.id.ll_somatosensory).visibility = View.VISIBLE
                        layout!!.findViewById<ImageView>(R.id.iv_rainbow_somatosensory)
                            .setImageResource(R.mipmap.rainbow_control_up)
                        layout!!.findViewById<GIFView>(R.id.gv_sensor_dir_ani)
                            .setSource(R.mipmap.simulation_axial)
                    }
                }
            })

        // 编辑按键映射
        layout!!.findViewById<RelativeLayout>(R.id.rl_cfg_edit_key)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Same collapse and expand pattern for the ll_c1_cfg_edit_key section.
                    if (layout!!.findViewById<View>(R.id.ll_c1_cfg_edit_key).isShown) {
                        layout!!.findViewById<View>(R.id.ll_c1_cfg_edit_key).visibility =
                            View.GONE
                        layout!!.findViewById<ImageView>(R.id.iv_cfg_edit_key)
                            .setImageResource(R.mipmap.rainbow_control_down)
                    } else {
                        layout!!.findViewById<View>(R.id.ll_c1_cfg_edit_key).visibility =
                            View.VISIBLE
                        layout!!.findViewById<ImageView>(R.id.iv_cfg_edit_key)
                            .setImageResource(R.mipmap.rainbow_control_up)
                    }
                }
            })

        //左摇杆设置按钮
        layout!!.findViewById<TextView>(R.id.tv_rainbow_leftrocker)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Selects the left stick, restyles both buttons, and reloads the X/Y selectors
                    // and the other joystick widgets from the left fields; nothing is sent, since
                    // only the view changes.
                    joystick_control_select = 0
                    v!!.setBackgroundResource(R.drawable.cfg_btn_focus)
                    (v as TextView).setTextColor(Color.WHITE)
                    layout!!.findViewById<TextView>(R.id.tv_rainbow_rightrocker)
                        .setBackgroundResource(R.drawable.rainbow_control_normal)
                    layout!!.findViewById<TextView>(R.id.tv_rainbow_rightrocker)
                        .setTextColor(Color.parseColor("#2E2E2E"))
                    // true maps to index 0 (control_open), false to index 1 (control_close).
                    val x_left_select = if (x_left) 0 else 1

                    layout!!.findViewById<RainbowSelView>(R.id.fm_rainbow_controlX).refreshView(
                        activity.getString(R.string.control_x),
                        x_left_select,
                        xContent
                    )

                    val y_left_select = if (y_left) 0 else 1
                    layout!!.findViewById<RainbowSelView>(R.id.fm_rainbow_controlY).refreshView(
                        activity.getString(R.string.control_y),
                        y_left_select,
                        yContent
                    )
                    // Repaints the curve, dead-zone, radial and graph widgets from the left-stick
                    // fields.
                    refreshLeftJoystickControlView()
                }

            })
        //右摇杆设置按钮
        layout!!.findViewById<TextView>(R.id.tv_rainbow_rightrocker)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Right-stick counterpart of the left button, reading the right fields.
                    joystick_control_select = 1
                    v!!.setBackgroundResource(R.drawable.cfg_btn_focus)
                    (v as TextView).setTextColor(Color.WHITE)
                    layout!!.findViewById<TextView>(R.id.tv_rainbow_leftrocker)
                        .setBackgroundResource(R.drawable.rainbow_control_normal)
                    layout!!.findViewById<TextView>(R.id.tv_rainbow_leftrocker)
                        .setTextColor(Color.parseColor("#2E2E2E"))
                    val x_right_select = if (x_right) 0 else 1
                    layout!!.findViewById<RainbowSelView>(R.id.fm_rainbow_controlX).refreshView(
                        activity.getString(R.string.control_x),
                        x_right_select,
                        xContent
                    )

                    val y_right_select = if (y_right) 0 else 1
                    layout!!.findViewById<RainbowSelView>(R.id.fm_rainbow_controlY).refreshView(
                        activity.getString(R.string.control_y),
                        y_right_select,
                        yContent
                    )

                    refreshRightJoystickControlView()
                }

            })

        //左扳机范围设置
        layout!!.findViewById<RelativeLayout>(R.id.rl_leftSlider)
            .setOnTouchListener(object : View.OnTouchListener {
                @SuppressLint("ClickableViewAccessibility")
                override fun onTouch(v: View?, event: MotionEvent): Boolean {
                    // On ACTION_DOWN, picks a handle: a touch within width/9 of iv_left_min's x
                    // and above its bottom grabs the min handle; one within width/9 of
                    // iv_left_max's x and below its top grabs the max handle. Min is tested first.
                    // On an 810px track the window is 90px each side.
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        if (event.x < layout!!.findViewById<ImageView>(R.id.iv_left_min).x + layout!!.findViewById<LinearLayout>(
                                R.id.iv_triggerslider
                            ).width / 9.0f && event.x > layout!!.findViewById<ImageView>(R.id.iv_left_min).x - layout!!.findViewById<LinearLayout>(
                                R.id.iv_triggerslider
                            ).width / 9.0f && event.y < layout!!.findViewById<ImageView>(
                                R.id.iv_left_min
                            ).y + layout!!.findViewById<ImageView>(R.id.iv_left_min).height
                        ) {
                            left_min_bool = true
                            // Paired with activity.allowTouchEvent on UP or CANCEL below.
                            activity.disAllowTouchEvent()
                        } else if (event.x > layout!!.findViewById<ImageView>(R.id.iv_left_max).x - layout!!.findViewById<LinearLayout>(
                                R.id.iv_triggerslider
                            ).width / 9.0f && event.x < layout!!.findViewById<ImageView>(R.id.iv_left_max).x + layout!!.findViewById<LinearLayout>(
                                R.id.iv_triggerslider
                            ).width / 9.0f && event.y > layout!!.findViewById<ImageView>(R.id.iv_left_max).y
                        ) {
                            // A touch near the max handle selects it for the following moves.
                            left_min_bool = false
                            activity.disAllowTouchEvent()
                        } else {
                            // A touch that hits neither handle declines the gesture, leaving
                            // left_min_bool unchanged.
                            return false
                        }
                    }

                    // The range is sent only when the finger lifts or the gesture is cancelled,
                    // not on every move.
                    if (event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP) {
                        activity.allowTouchEvent()
                        activity.sendData(false)
                    }


                    if (event.action == MotionEvent.ACTION_MOVE) {
                        // Touch x as a whole percentage of the measured track width, truncated:
                        // 380px on an 800px track gives 47.
                        val touch_event_tmp: Int =
                            (event.x / layout!!.findViewById<LinearLayout>(R.id.iv_triggerslider).width * 100).toInt()

                        // Rounds half up to a multiple of 10: 47 becomes 50, 43 becomes 40, 45
                        // becomes 50.
                        var touch_event = if (touch_event_tmp % 10 >= 5) {
                            touch_event_tmp / 10 * 10 + 10
                        } else {
                            touch_event_tmp / 10 * 10
                        }

                        // Clamped because the finger can leave the track, giving negative or
                        // above-100 percentages.
                        if (touch_event < 0) touch_event = 0
                        if (touch_event > 100) touch_event = 100

                        if (left_min_bool) {
                            // The min handle moves only to a new value not above left_max, so
                            // dragging past max stops at max: with max 60, a drag from 30 toward
                            // 80 settles at 60.
                            if (left_min != touch_event && touch_event <= left_max) {
                                left_min = touch_event
                                // The min handle's offset from its laid-out position is value
                                // times width / 100; 30 on an 800px track is 240px.
                                layout!!.findViewById<ImageView>(R.id.iv_left_min)
                                    .setTranslationX(touch_event * (layout!!.findViewById<LinearLayout>(R.id.iv_triggerslider).width / 100.0f))
                                layout!!.findViewById<TextView>(R.id.tv_left_min).text =
                                    touch_event.toString()

                                // The gauge is given the same min and redrawn.
                                left_circleView!!.minValue = touch_event
                                left_circleView!!.invalidate()
                            }
                        } else {
                            // The max handle moves only to a new value not below left_min, keeping
                            // the range ordered.
                            if (left_max != touch_event && touch_event >= left_min) {
                                left_max = touch_event
                                // The max handle's offset is measured back from the track width:
                                // 90 on 800px gives 720 - 800 = -80, and 100 gives 0.
                                layout!!.findViewById<ImageView>(R.id.iv_left_max)
                                    .setTranslationX(touch_event * (layout!!.findViewById<LinearLayout>(R.id.iv_triggerslider).width / 100.0f) - layout!!.findViewById<LinearLayout>(
                                        R.id.iv_triggerslider
                                    ).width)
                                layout!!.findViewById<TextView>(R.id.tv_left_max).text =
                                    touch_event.toString()

                                left_circleView!!.maxValue = touch_event
                                left_circleView!!.invalidate()
                            }
                        }

                        // With mirroring on, every move copies the left range into the right
                        // fields and repaints the right slider and gauge.
                        if (isMirror) {
                            right_min = left_min
                            right_max = left_max
                            refreshRightLTRTView(right_min, right_max)
                        }
                    }
                    // All other events of a grabbed gesture are consumed.
                    return true
                }
            })

        //右扳机范围设置
        layout!!.findViewById<RelativeLayout>(R.id.rl_rightSlider)
            .setOnTouchListener(object : View.OnTouchListener {
                @SuppressLint("ClickableViewAccessibility")
                override fun onTouch(v: View?, event: MotionEvent): Boolean {
                    // Same hit test, snapping and ordering as the left slider, against
                    // iv_right_min, iv_right_max and iv_rightSlider.
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        if (event.x < layout!!.findViewById<ImageView>(R.id.iv_right_min).x + layout!!.findViewById<LinearLayout>(
                                R.id.iv_rightSlider
                            ).width / 9.0f && event.x > layout!!.findViewById<ImageView>(R.id.iv_right_min).x - layout!!.findViewById<LinearLayout>(
                                R.id.iv_rightSlider
                            ).width / 9.0f && event.y < layout!!.findViewById<ImageView>(
                                R.id.iv_right_min
                            ).y + layout!!.findViewById<ImageView>(R.id.iv_right_min).height
                        ) {
                            right_min_bool = true
                            activity.disAllowTouchEvent()
                        } else if (event.x > layout!!.findViewById<ImageView>(R.id.iv_right_max).x - layout!!.findViewById<LinearLayout>(
                                R.id.iv_rightSlider
                            ).width / 9.0f && event.x < layout!!.findViewById<ImageView>(R.id.iv_right_max).x + layout!!.findViewById<LinearLayout>(
                                R.id.iv_rightSlider
                            ).width / 9.0f && event.y > layout!!.findViewById<ImageView>(R.id.iv_right_max).y
                        ) {
                            right_min_bool = false
                            activity.disAllowTouchEvent()
                        } else {
                            return false
                        }
                    }
                    if (event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP) {
                        activity.allowTouchEvent()
                        activity.sendData(false)
                    }
                    if (event.action == MotionEvent.ACTION_MOVE) {
                        val touch_event_tmp: Int =
                            (event.x / layout!!.findViewById<LinearLayout>(R.id.iv_rightSlider).width * 100).toInt()
                        var touch_event = if (touch_event_tmp % 10 >= 5) {
                            touch_event_tmp / 10 * 10 + 10
                        } else {
                            touch_event_tmp / 10 * 10
                        }

                        if (touch_event < 0) touch_event = 0
                        if (touch_event > 100) touch_event = 100

                        if (right_min_bool) {
                            if (right_min != touch_event && touch_event <= right_max) {
                                right_min = touch_event
                                layout!!.findViewById<ImageView>(R.id.iv_right_min)
                                    .setTranslationX(touch_event * (layout!!.findViewById<LinearLayout>(R.id.iv_rightSlider).width / 100.0f))
                                layout!!.findViewById<TextView>(R.id.tv_right_min).text =
                                    touch_event.toString()

                                right_circleView!!.minValue = touch_event
                                right_circleView!!.invalidate()
                            }
                        } else {
                            if (right_max != touch_event && touch_event >= right_min) {
                                right_max = touch_event
                                layout!!.findViewById<ImageView>(R.id.iv_right_max)
                                    .setTranslationX(touch_event * (layout!!.findViewById<LinearLayout>(R.id.iv_rightSlider).width / 100.0f) - layout!!.findViewById<LinearLayout>(
                                        R.id.iv_rightSlider
                                    ).width)
                                layout!!.findViewById<TextView>(R.id.tv_right_max).text =
                                    touch_event.toString()

                                right_circleView!!.maxValue = touch_event
                                right_circleView!!.invalidate()
                            }
                        }

                        // Mirroring from the right copies the right range into the left fields and
                        // repaints the left slider with those same values.
                        if (isMirror) {
                            left_min = right_min
                            left_max = right_max
                            refreshLeftLTRTView(right_min, right_max)
                        }
                    }
                    return true
                }
            })

        //是否镜面
        layout!!.findViewById<RelativeLayout>(R.id.rl_mirror)
            .setOnClickListener(object : View.OnClickListener {
                // Turning mirror on copies the left range onto the right and repaints it; turning
                // it off keeps both ranges as they are. Both paths send.
                override fun onClick(v: View?) {
                    if (isMirror) {
                        isMirror = false
                        layout!!.findViewById<ImageView>(R.id.iv_mirror)
                            .setImageResource(R.mipmap.butpro_icon_radio_nor)

                        activity.sendData(false)
                    } else {
                        isMirror = true
                        layout!!.findViewById<ImageView>(R.id.iv_mirror)
                            .setImageResource(R.mipmap.registered_icon_click_prees)
                        right_min = left_min
                        right_max = left_max
                        refreshRightLTRTView(right_min, right_max)

                        activity.sendData(false)
                    }
                }
            })

        // 拖动seek bar 设置输出曲线
        layout!!.findViewById<RelativeLayout>(R.id.rl_c1_curve_seekbar)
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent): Boolean {
                    // DOWN only claims the touch; the value is computed on MOVE, UP and CANCEL, so
                    // a tap without movement still sets the curve when it lifts.
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        LogUtils.LOGD(TAG, "down")
                        activity.disAllowTouchEvent()
                    }

                    if (event.action == MotionEvent.ACTION_MOVE || event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP) {
                        LogUtils.LOGD(TAG, "move")
                        // Maps x onto 10..100 as x / width times 90 plus 10, truncated: half the
                        // width gives 45 + 10 = 55, which rounds to 60; the far left gives 10.
                        val touch_event_tmp =
                            ((event.x / layout!!.findViewById<ImageView>(R.id.iv_c1_curve_seekbar_bg).width * 90).toInt() + 10)


                        var touch_event = if (touch_event_tmp % 10 >= 5) {
                            touch_event_tmp / 10 * 10 + 10
                        } else {
                            touch_event_tmp / 10 * 10
                        }

                        // Clamped since x may lie outside the background image.
                        if (touch_event < 10) touch_event = 10
                        if (touch_event > 100) touch_event = 100
                        // The value goes to the selected stick; dataPointList1 is its curve and
                        // dataPointList2 the same curve type at a fixed value of 50, both from
                        // rainbowViewModel. The !! throws if the view model or its result is null.
                        if (joystick_control_select == 0) {
                            joystick_control_left = touch_event

                            layout!!.findViewById<HostExcelImageView>(R.id.iv_excelImg)
                                .dataPointList1 = (
                                    rainbowViewModel?.getJoystick_pointFloat(
                                        joystick_leftDeadarea,
                                        joystick_control_left
                                    )!!
                                )

                            layout!!.findViewById<HostExcelImageView>(R.id.iv_excelImg)
                                .dataPointList2 = (
                                    rainbowViewModel?.getJoystick_pointFloat(
                                        joystick_leftDeadarea,
                                        50
                                    )!!
                                )
                        } else {
                            joystick_control_right = touch_event
                            layout!!.findViewById<HostExcelImageView>(R.id.iv_excelImg)
                                .dataPointList1 = (
                                    rainbowViewModel?.getJoystick_pointFloat(
                                        joystick_rightDeadarea,
                                        joystick_control_right
                                    )!!
                                )

                            layout!!.findViewById<HostExcelImageView>(R.id.iv_excelImg)
                                .dataPointList2 = (
                                    rainbowViewModel?.getJoystick_pointFloat(
                                        joystick_rightDeadarea,
                                        50
                                    )!!
                                )
                        }

                        // The thumb follows the snapped value, not the raw finger x.
                        layout!!.findViewById<ImageView>(R.id.iv_c1_curve_thumb)
                            .translationX = getThumbX(touch_event)


                        layout!!.findViewById<HostExcelImageView>(R.id.iv_excelImg).invalidate()
                    }

                    // Sends once per gesture, after the last value has been applied above.
                    if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                        LogUtils.LOGD(TAG, "up")
                        activity.allowTouchEvent()
                        activity.sendData(false)
                    }
                    return true
                }
            })

        //是否垂直
        layout!!.findViewById<RelativeLayout>(R.id.rl_radial)
            .setOnClickListener(object : View.OnClickListener {
                // Toggles the vertical flag of the selected stick and its iv_radial icon, then
                // sends for either stick.
                override fun onClick(v: View?) {
                    if (joystick_control_select == 0) {
                        if (isVertical_left) {
                            isVertical_left = false
                            layout!!.findViewById<ImageView>(R.id.iv_radial)
                                .setImageResource(R.mipmap.butpro_icon_radio_nor)
                        } else {
                            isVertical_left = true
                            layout!!.findViewById<ImageView>(R.id.iv_radial)
                                .setImageResource(R.mipmap.registered_icon_click_prees)
                        }
                    } else {
                        if (isVertical_right) {
                            isVertical_right = false
                            layout!!.findViewById<ImageView>(R.id.iv_radial)
                                .setImageResource(R.mipmap.butpro_icon_radio_nor)
                        } else {
                            isVertical_right = true
                            layout!!.findViewById<ImageView>(R.id.iv_radial)
                                .setImageResource(R.mipmap.registered_icon_click_prees)
                        }
                    }
                    activity.sendData(false)
                }
            })

        // Dead-zone bar: the label follows the progress live, while the value is stored for the
        // selected stick and sent only on release.
        layout!!.findViewById<SeekBar>(R.id.sb_control_dead).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (joystick_control_select == 0) {
                    layout!!.findViewById<TextView>(R.id.tv_control_dead).text = progress.toString()
                } else {
                    layout!!.findViewById<TextView>(R.id.tv_control_dead).text = progress.toString()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (joystick_control_select == 0) {
                    joystick_leftDeadValue = seekBar!!.progress
                    LogUtils.LOGD(
                        TAG,
                        "layout!!.sb_control_dead_joystick_leftDeadValue:$joystick_leftDeadValue"
                    )
                } else {
                    joystick_rightDeadValue = seekBar!!.progress
                    LogUtils.LOGD(
                        TAG,
                        "layout!!.sb_control_dead_joystick_rightDeadValue:$joystick_rightDeadValue"
                    )
                }
                // The label is set again from the final progress after storing.
                layout!!.findViewById<TextView>(R.id.tv_control_dead).text = seekBar!!.progress.toString()
                activity.sendData(false)
            }

        })

        //  把父布局的触摸转给 seek bar
        layout!!.findViewById<LinearLayout>(R.id.ll_deadSlider)
            .setOnTouchListener(object : View.OnTouchListener {
                // Lets a touch on the wider ll_deadSlider row drive sb_control_dead through
                // seekBarTouchHelper.
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    return seekBarTouchHelper(layout!!.findViewById<SeekBar>(R.id.sb_control_dead), event)
                }
            })


        // 陀螺仪 seek bar 设置 敏感度
        layout!!.findViewById<SeekBar>(R.id.sb_gsensor_setting)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // The four gyro bars share one pattern: onProgressChanged updates the label live,
                // onStopTrackingTouch copies the progress into its field and sends.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    layout!!.findViewById<TextView>(R.id.tv_sensititive).text = progress.toString()
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    sensor_sensitivity = seekBar!!.progress
                    layout!!.findViewById<TextView>(R.id.tv_sensititive).text = seekBar.progress.toString()

                    activity.sendData(false)
                }

            })

        //  陀螺仪 左右撑开比例
        layout!!.findViewById<SeekBar>(R.id.sb_gsensor_hv_ratio)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // The ratio label shows progress / 10 as a float, so 12 reads 1.2.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    layout!!.findViewById<TextView>(R.id.tv_sensititive_hv_ratio).text =
                        (progress.toFloat() / 10).toString()
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // Stored as the raw progress; only the label divides by 10.
                    sensor_x_y_ratio = seekBar!!.progress
                    layout!!.findViewById<TextView>(R.id.tv_sensititive_hv_ratio).text =
                        (sensor_x_y_ratio.toFloat() / 10).toString()

                    activity.sendData(false)
                }

            })

        // 陀螺仪 seek bar 设置 输出曲线
        layout!!.findViewById<SeekBar>(R.id.sb_gsensor_curve)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    layout!!.findViewById<TextView>(R.id.tv_gsensor_curve).text = progress.toString()
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // Curve progress stored as is on release, then sent.
                    sensorCurve = seekBar!!.progress
                    layout!!.findViewById<TextView>(R.id.tv_gsensor_curve).text = seekBar.progress.toString()

                    activity.sendData(false)
                }

            })


        //  陀螺仪 左右补偿值设置
        layout!!.findViewById<SeekBar>(R.id.sb_gsensor_compensation)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    layout!!.findViewById<TextView>(R.id.tv_gsensor_compensation).text = progress.toString()
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // Compensation progress stored as is on release, then sent.
                    sensorCompensation = seekBar!!.progress
                    layout!!.findViewById<TextView>(R.id.tv_gsensor_compensation).text =
                        seekBar.progress.toString()

                    activity.sendData(false)
                }

            })

        // Each gyro row forwards touches within 80px of its bar's hit rect to that bar, in the
        // same way as the dead-zone row.
        layout!!.findViewById<LinearLayout>(R.id.ll_gsensor_sensitivity_parent)
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    return seekBarTouchHelper(
                        layout!!.findViewById<SeekBar>(R.id.sb_gsensor_setting),
                        event
                    )
                }
            })
        layout!!.findViewById<LinearLayout>(R.id.ll_gsensor_hv_ratio_parent)
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    return seekBarTouchHelper(
                        layout!!.findViewById<SeekBar>(R.id.sb_gsensor_hv_ratio),
                        event
                    )
                }
            })
        layout!!.findViewById<LinearLayout>(R.id.ll_gsensor_curve_parent)
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    return seekBarTouchHelper(
                        layout!!.findViewById<SeekBar>(R.id.sb_gsensor_curve),
                        event
                    )
                }
            })
        layout!!.findViewById<LinearLayout>(R.id.ll_gsensor_compensation_parent)
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    return seekBarTouchHelper(
                        layout!!.findViewById<SeekBar>(R.id.sb_gsensor_compensation),
                        event
                    )
                }
            })

        //  陀螺仪轴向选择
        layout!!.findViewById<RadioButton>(R.id.cb_c1_bodyfeel_setting_content_z)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                // Checking z sets sensor_dir to 0, unchecks y and sends; the unchecked callback
                // that follows on y does nothing, so each switch sends once.
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    LogUtils.LOGD(TAG, "sensor z isChecked = $isChecked")
                    if (isChecked) {
                        sensor_dir = 0
                        layout!!.findViewById<RadioButton>(R.id.cb_c1_bodyfeel_setting_content_y)
                            .isChecked = false
                        activity.sendData(false)
                    }
                }

            })
        layout!!.findViewById<RadioButton>(R.id.cb_c1_bodyfeel_setting_content_y)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                // Same for y, with sensor_dir 1 and z unchecked.
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    LogUtils.LOGD(TAG, "sensor y isChecked = $isChecked")
                    if (isChecked) {
                        sensor_dir = 1
                        layout!!.findViewById<RadioButton>(R.id.cb_c1_bodyfeel_setting_content_z)
                            .isChecked = false
                        activity.sendData(false)
                    }
                }

            })

        //  解释说明
        layout!!.findViewById<ImageView>(R.id.iv_gsensor_setting_tips).setOnClickListener {
            // Each tips icon opens MsgDispDlgActivity with its own tips_type extra: 1 for the
            // sensitivity icon, 2 for the ratio icon, 3 for the curve icon, 4 for the compensation
            // icon.
            val intent = Intent(activity, MsgDispDlgActivity::class.java)
            intent.putExtra("tips_type", 1)
            activity.startActivity(intent)
        }
        layout!!.findViewById<ImageView>(R.id.iv_gsensor_hv_ratio_tips).setOnClickListener {
            val intent = Intent(activity, MsgDispDlgActivity::class.java)
            intent.putExtra("tips_type", 2)
            activity.startActivity(intent)
        }
        layout!!.findViewById<ImageView>(R.id.iv_gsensor_curve_tips).setOnClickListener {
            val intent = Intent(activity, MsgDispDlgActivity::class.java)
            intent.putExtra("tips_type", 3)
            activity.startActivity(intent)
        }
        layout!!.findViewById<ImageView>(R.id.iv_gsensor_compensation_tips).setOnClickListener {
            val intent = Intent(activity, MsgDispDlgActivity::class.java)
            intent.putExtra("tips_type", 4)
            activity.startActivity(intent)
        }

    }

    /**
     * Repaints every shared joystick widget from the left fields: radial icon, curve-adjustment
     * visibility, dead-zone bar and label, curve selector, curve thumb, stick image and both graph
     * curves. It only writes views, never fields.
     */
    fun refreshLeftJoystickControlView() {
        if (isVertical_left) {
            layout!!.findViewById<ImageView>(R.id.iv_radial)
                .setImageResource(R.mipmap.registered_icon_click_prees)
        } else {
            layout!!.findViewById<ImageView>(R.id.iv_radial)
                .setImageResource(R.mipmap.butpro_icon_radio_nor)
        }

        // Curve index 0 hides the curve-value controls; indices 1 to 4 show them.
        if (joystick_leftDeadarea == 0) {
            layout!!.findViewById<LinearLayout>(R.id.ll_curveadjustment).visibility = View.GONE
        } else {
            layout!!.findViewById<LinearLayout>(R.id.ll_curveadjustment).visibility = View.VISIBLE
        }

        layout!!.findViewById<TextView>(R.id.tv_control_dead).text =
            joystick_leftDeadValue.toString()
        // If the progress changes, onProgressChanged rewrites the label with the same number.
        layout!!.findViewById<SeekBar>(R.id.sb_control_dead).progress =
            joystick_leftDeadValue
        layout!!.findViewById<RainbowSelView>(R.id.fm_rainbow_controldead).refreshView(
            activity.getString(R.string.control_curve), joystick_leftDeadarea, deadContent
        )

        // The thumb is placed from the stored curve value through getThumbX.
        layout!!.findViewById<ImageView>(R.id.iv_c1_curve_thumb)
            .translationX = getThumbX(joystick_control_left)

        layout!!.findViewById<ImageView>(R.id.iv_hostimg).setImageResource(R.mipmap.host_leftimg)
        layout!!.findViewById<HostExcelImageView>(R.id.iv_excelImg).dataPointList1 = (
            rainbowViewModel?.getJoystick_pointFloat(
                joystick_leftDeadarea,
                joystick_control_left
            )!!
        )

        // Reference curve at value 50, drawn with the same curve type.
        layout!!.findViewById<HostExcelImageView>(R.id.iv_excelImg).dataPointList2 = (
            rainbowViewModel?.getJoystick_pointFloat(
                joystick_leftDeadarea,
                50
            )!!
        )

        // Redraw so the new point lists show.
        layout!!.findViewById<HostExcelImageView>(R.id.iv_excelImg).invalidate()
    }

    /**
     * Right-stick counterpart; the same steps, with the right fields and host_rightimg.
     */
    private fun refreshRightJoystickControlView() {
        if (isVertical_right) {
            layout!!.findViewById<ImageView>(R.id.iv_radial)
                .setImageResource(R.mipmap.registered_icon_click_prees)
        } else {
            layout!!.findViewById<ImageView>(R.id.iv_radial)
                .setImageResource(R.mipmap.butpro_icon_radio_nor)
        }

        if (joystick_rightDeadarea == 0) {
            layout!!.findViewById<LinearLayout>(R.id.ll_curveadjustment).visibility = View.GONE
        } else {
            layout!!.findViewById<LinearLayout>(R.id.ll_curveadjustment).visibility = View.VISIBLE
        }

        layout!!.findViewById<TextView>(R.id.tv_control_dead).text =
            joystick_rightDeadValue.toString()
        layout!!.findViewById<SeekBar>(R.id.sb_control_dead).progress =
            joystick_rightDeadValue

        layout!!.findViewById<RainbowSelView>(R.id.fm_rainbow_controldead).refreshView(
            activity.getString(R.string.control_curve), joystick_rightDeadarea, deadContent
        )

        layout!!.findViewById<ImageView>(R.id.iv_c1_curve_thumb)
            .translationX = getThumbX(joystick_control_right)

        layout!!.findViewById<ImageView>(R.id.iv_hostimg).setImageResource(R.mipmap.host_rightimg)
        layout!!.findViewById<HostExcelImageView>(R.id.iv_excelImg).dataPointList1 = (
            rainbowViewModel?.getJoystick_pointFloat(
                joystick_rightDeadarea,
                joystick_control_right
            )!!
        )

        layout!!.findViewById<HostExcelImageView>(R.id.iv_excelImg).dataPointList2 = (
            rainbowViewModel?.getJoystick_pointFloat(
                joystick_rightDeadarea,
                50
            )!!
        )

        layout!!.findViewById<HostExcelImageView>(R.id.iv_excelImg).invalidate()
    }

    /**
     * Puts a given range on the left slider, labels and gauge without touching the left_min and
     * left_max fields, so callers update those themselves. The track width is screen width minus
     * 104dp instead of a measured width, so it gives positions even before layout.
     */
    private fun refreshLeftLTRTView(left_min: Int, left_max: Int) {
        val iv_leftSlider_width: Int =
            (VariableData.screenWidth - MiscUtil.dipToPx(activity, 104f))
        left_circleView?.minValue = left_min
        left_circleView?.maxValue = left_max
        layout!!.findViewById<TextView>(R.id.tv_left_min).text = left_min.toString()
        layout!!.findViewById<TextView>(R.id.tv_left_max).text = left_max.toString()
        // Same offset formulas as the drag handler: min at value times width / 100, max at that
        // minus the width.
        layout!!.findViewById<ImageView>(R.id.iv_left_min)
            .setTranslationX(left_min * ((iv_leftSlider_width).toFloat() / 100.0f))
        layout!!.findViewById<ImageView>(R.id.iv_left_max)
            .setTranslationX(left_max * ((iv_leftSlider_width).toFloat() / 100.0f) - (iv_leftSlider_width))


        left_circleView?.invalidate()
    }

    /**
     * Right-side counterpart, writing only the right slider, labels and gauge.
     */
    private fun refreshRightLTRTView(right_min: Int, right_max: Int) {
        val iv_rightSlider_width: Int =
            (VariableData.screenWidth - MiscUtil.dipToPx(activity, 104f))
        right_circleView?.minValue = right_min
        right_circleView?.maxValue = right_max
        layout!!.findViewById<TextView>(R.id.tv_right_min).text = right_min.toString()
        layout!!.findViewById<TextView>(R.id.tv_right_max).text = right_max.toString()
        layout!!.findViewById<ImageView>(R.id.iv_right_min)
            .setTranslationX(right_min * ((iv_rightSlider_width).toFloat() / 100.0f))
        layout!!.findViewById<ImageView>(R.id.iv_right_max)
            .setTranslationX(right_max * ((iv_rightSlider_width).toFloat() / 100.0f) - (iv_rightSlider_width))


        right_circleView?.invalidate()
    }

    /**
     * Repaints the whole panel from the fields: both trigger ranges, mirror icon, dead-zone bar,
     * the four gyro bars, axis radios, selected-stick widgets, X/Y selectors and the gyro key row.
     * initData and initView call it after the fields are set.
     */
    private fun refreshControlSetting() {
        refreshLeftLTRTView(left_min, left_max)
        refreshRightLTRTView(right_min, right_max)
        if (isMirror) {
            layout!!.findViewById<ImageView>(R.id.iv_mirror)
                .setImageResource(R.mipmap.registered_icon_click_prees)
        } else {
            layout!!.findViewById<ImageView>(R.id.iv_mirror)
                .setImageResource(R.mipmap.butpro_icon_radio_nor)
        }

        // The stick refresh further down sets this bar and label again; this step gives them the
        // selected stick's value first.
        if (joystick_control_select == 0) {
            layout!!.findViewById<SeekBar>(R.id.sb_control_dead).progress = joystick_leftDeadValue
            layout!!.findViewById<TextView>(R.id.tv_control_dead).text =
                joystick_leftDeadValue.toString()
        } else {
            layout!!.findViewById<SeekBar>(R.id.sb_control_dead).progress = joystick_rightDeadValue
            layout!!.findViewById<TextView>(R.id.tv_control_dead).text =
                joystick_rightDeadValue.toString()
        }

        layout!!.findViewById<SeekBar>(R.id.sb_gsensor_setting).progress = sensor_sensitivity
        layout!!.findViewById<TextView>(R.id.tv_sensititive).text = sensor_sensitivity.toString()

        // Ratio label shown as progress / 10.
        layout!!.findViewById<SeekBar>(R.id.sb_gsensor_hv_ratio).progress = sensor_x_y_ratio
        layout!!.findViewById<TextView>(R.id.tv_sensititive_hv_ratio).text =
            (sensor_x_y_ratio.toFloat() / 10).toString()

        layout!!.findViewById<SeekBar>(R.id.sb_gsensor_curve).progress = sensorCurve
        layout!!.findViewById<TextView>(R.id.tv_gsensor_curve).text = sensorCurve.toString()

        layout!!.findViewById<SeekBar>(R.id.sb_gsensor_compensation)
            .progress = sensorCompensation
        layout!!.findViewById<TextView>(R.id.tv_gsensor_compensation).text =
            sensorCompensation.toString()

        // Any sensor_dir other than 0 checks y. Because initEvent ran first, a change of checked
        // state here triggers the radio listener, which sets sensor_dir again and calls sendData.
        if (sensor_dir == 0) {
            layout!!.findViewById<RadioButton>(R.id.cb_c1_bodyfeel_setting_content_z).isChecked =
                true
            layout!!.findViewById<RadioButton>(R.id.cb_c1_bodyfeel_setting_content_y).isChecked =
                false
        } else {
            layout!!.findViewById<RadioButton>(R.id.cb_c1_bodyfeel_setting_content_z).isChecked =
                false
            layout!!.findViewById<RadioButton>(R.id.cb_c1_bodyfeel_setting_content_y).isChecked =
                true

        }

        if (joystick_control_select == 0) {
            refreshLeftJoystickControlView()
        } else {
            refreshRightJoystickControlView()
        }



        // X/Y selectors reloaded for the selected stick with the same true-to-index-0 mapping as
        // the stick buttons.
        if (joystick_control_select == 0) {
            val x_left_select = if (x_left) 0 else 1

            layout!!.findViewById<RainbowSelView>(R.id.fm_rainbow_controlX).refreshView(
                activity.getString(R.string.control_x),
                x_left_select,
                xContent
            )

            val y_left_select = if (y_left) 0 else 1
            layout!!.findViewById<RainbowSelView>(R.id.fm_rainbow_controlY).refreshView(
                activity.getString(R.string.control_y),
                y_left_select,
                yContent
            )
        } else {
            val x_right_select = if (x_right) 0 else 1
            layout!!.findViewById<RainbowSelView>(R.id.fm_rainbow_controlX).refreshView(
                activity.getString(R.string.control_x),
                x_right_select,
                xContent
            )

            val y_right_select = if (y_right) 0 else 1
            layout!!.findViewById<RainbowSelView>(R.id.fm_rainbow_controlY).refreshView(
                activity.getString(R.string.control_y),
                y_right_select,
                yContent
            )
        }

        refreshGSensorResponseButton()
    }

    /**
     * Resets all eight gyro key labels to the unselected shape with black text, then highlights
     * each one whose code appears in the list decoded from BLEDataPackage.sensor_r_key. Codes
     * other than the eight handled are ignored and duplicates only repeat a highlight; an empty
     * list leaves all eight unselected.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    fun refreshGSensorResponseButton() {
        // Reset first, so keys no longer in the list lose their highlight.
        layout!!.findViewById<TextView>(R.id.tv_feel_key_lb).background =     // LB
            activity.getDrawable(R.drawable.circle_key_shape)
        layout!!.findViewById<TextView>(R.id.tv_feel_key_lb)
            .setTextColor(activity.getColor(R.color.black))
        layout!!.findViewById<TextView>(R.id.tv_feel_key_rb).background =   // RB
            activity.getDrawable(R.drawable.circle_key_shape)
        layout!!.findViewById<TextView>(R.id.tv_feel_key_rb)
            .setTextColor(activity.getColor(R.color.black))
        layout!!.findViewById<TextView>(R.id.tv_feel_key_lt).background =   // LT
            activity.getDrawable(R.drawable.circle_key_shape)
        layout!!.findViewById<TextView>(R.id.tv_feel_key_lt)
            .setTextColor(activity.getColor(R.color.black))
        layout!!.findViewById<TextView>(R.id.tv_feel_key_rt).background =   // RT
            activity.getDrawable(R.drawable.circle_key_shape)
        layout!!.findViewById<TextView>(R.id.tv_feel_key_rt)
            .setTextColor(activity.getColor(R.color.black))
        layout!!.findViewById<TextView>(R.id.tv_feel_key_m1).background =   // M1
            activity.getDrawable(R.drawable.circle_key_shape)
        layout!!.findViewById<TextView>(R.id.tv_feel_key_m1)
            .setTextColor(activity.getColor(R.color.black))
        layout!!.findViewById<TextView>(R.id.tv_feel_key_m2).background =   // M2
            activity.getDrawable(R.drawable.circle_key_shape)
        layout!!.findViewById<TextView>(R.id.tv_feel_key_m2)
            .setTextColor(activity.getColor(R.color.black))
        layout!!.findViewById<TextView>(R.id.tv_feel_key_m3).background =   // M3
            activity.getDrawable(R.drawable.circle_key_shape)
        layout!!.findViewById<TextView>(R.id.tv_feel_key_m3)
            .setTextColor(activity.getColor(R.color.black))
        layout!!.findViewById<TextView>(R.id.tv_feel_key_m4).background =   // M4
            activity.getDrawable(R.drawable.circle_key_shape)
        layout!!.findViewById<TextView>(R.id.tv_feel_key_m4)
            .setTextColor(activity.getColor(R.color.black))

        // The codes come from the shared BLEDataPackage.sensor_r_key value, not from this class's
        // fields.
        val keyList = ZikProtocolUtils.getGamepadKeyCodesByKeyByte(BLEDataPackage.sensor_r_key)
        LogUtils.LOGD(TAG, "refreshGSensorResponseButton: keyList size " + keyList.size)
        for (key in keyList) {
            when (key) {
                // Code 6 highlights LB, 7 RB, 8 LT, 9 RT, and 23 to 26 highlight M1 to M4.
                6 -> {
                    layout!!.findViewById<TextView>(R.id.tv_feel_key_lb).background =
                        activity.getDrawable(R.drawable.circle_key_select_shape)
                    layout!!.findViewById<TextView>(R.id.tv_feel_key_lb)
                        .setTextColor(activity.getColor(R.color.white))
                }
                7 -> {
                    layout!!.findViewById<TextView>(R.id.tv_feel_key_rb).background =
                        activity.getDrawable(R.drawable.circle_key_select_shape)
                    layout!!.findViewById<TextView>(R.id.tv_feel_key_rb)
                        .setTextColor(activity.getColor(R.color.white))
                }
                8 -> {
                    layout!!.findViewById<TextView>(R.id.tv_feel_key_lt).background =
                        activity.getDrawable(R.drawable.circle_key_select_shape)
                    layout!!.findViewById<TextView>(R.id.tv_feel_key_lt)
                        .setTextColor(activity.getColor(R.color.white))
                }
                9 -> {
                    layout!!.findViewById<TextView>(R.id.tv_feel_key_rt).background =
                        activity.getDrawable(R.drawable.circle_key_select_shape)
                    layout!!.findViewById<TextView>(R.id.tv_feel_key_rt)
                        .setTextColor(activity.getColor(R.color.white))
                }
                23 -> {
                    layout!!.findViewById<TextView>(R.id.tv_feel_key_m1).background =
                        activity.getDrawable(R.drawable.circle_key_select_shape)
                    layout!!.findViewById<TextView>(R.id.tv_feel_key_m1)
                        .setTextColor(activity.getColor(R.color.white))
                }
                24 -> {
                    layout!!.findViewById<TextView>(R.id.tv_feel_key_m2).background =
                        activity.getDrawable(R.drawable.circle_key_select_shape)
                    layout!!.findViewById<TextView>(R.id.tv_feel_key_m2)
                        .setTextColor(activity.getColor(R.color.white))
                }
                25 -> {
                    layout!!.findViewById<TextView>(R.id.tv_feel_key_m3).background =
                        activity.getDrawable(R.drawable.circle_key_select_shape)
                    layout!!.findViewById<TextView>(R.id.tv_feel_key_m3)
                        .setTextColor(activity.getColor(R.color.white))
                }
                26 -> {
                    layout!!.findViewById<TextView>(R.id.tv_feel_key_m4).background =
                        activity.getDrawable(R.drawable.circle_key_select_shape)
                    layout!!.findViewById<TextView>(R.id.tv_feel_key_m4)
                        .setTextColor(activity.getColor(R.color.white))
                }
            }
        }
    }

    /**
     * Packs the current fields into a Control_setting: one Joystick_control per stick, a
     * Config_joystick whose first argument is the literal 0 rather than joystick_control_select,
     * the trigger ranges with the mirror flag, the gyro values, and the key list from
     * keyEditManager. Nothing is read from views.
     */
    fun getControlModel(): Control_setting? {
        // Passes curve index, dead-zone value, curve value, X flag, Y flag and vertical flag, in
        // that order; the right stick below uses the same order.
        val joystick_control_left_model = Joystick_control(
            joystick_leftDeadarea,
            joystick_leftDeadValue,
            joystick_control_left,
            x_left,
            y_left,
            isVertical_left
        )

        val joystick_control_right_model = Joystick_control(
            joystick_rightDeadarea,
            joystick_rightDeadValue,
            joystick_control_right,
            x_right,
            y_right,
            isVertical_right
        )

        //joystick
        val configJoystick = Config_joystick(
            0,
            joystick_control_left_model,
            joystick_control_right_model
        )


        //ltrt

        val configLtRt = Config_ltrt(
            left_min,
            left_max,
            right_min,
            right_max,
            isMirror
        )

        //sensor
        val configSomatosensoryControl =
            Config_somatosensory_control(
                sensor_sensitivity,
                sensor_x_y_ratio,
                sensorCurve,
                sensorCompensation,
                sensor_dir
            )

        // A null key list, or no key manager yet, makes the whole result null even though the
        // other parts were built.
        val keyList = keyEditManager?.getKeyList()
        if (keyList == null) return null

        val controlSettingModel = Control_setting(
            configLtRt, configSomatosensoryControl, configJoystick, keyList
        )
        LogUtils.LOGD(TAG, "getControlModel: $controlSettingModel")
        return controlSettingModel
    }

    /**
     * Loads a saved Control_setting into every field, repaints the panel, then hands the key
     * mappings to the key manager. It needs initData to have run, because refreshControlSetting
     * dereferences layout.
     */
    fun initView(control_setting: Control_setting) {
        // Loaded first because refreshControlSetting picks which stick's widgets to show from it.
        joystick_control_select = control_setting.config_joystick.joystick_control_select

        joystick_leftDeadValue =
            control_setting.config_joystick.joystick_control_left.dead_value
        joystick_rightDeadValue =
            control_setting.config_joystick.joystick_control_right.dead_value

        joystick_leftDeadarea =
            control_setting.config_joystick.joystick_control_left.deadarea
        joystick_rightDeadarea =
            control_setting.config_joystick.joystick_control_right.deadarea

        // deadarea_value is the curve value that the curve seek bar edits and getThumbX positions.
        joystick_control_left =
            control_setting.config_joystick.joystick_control_left.deadarea_value
        joystick_control_right =
            control_setting.config_joystick.joystick_control_right.deadarea_value

        isVertical_left =
            control_setting.config_joystick.joystick_control_left.is_vertical
        isVertical_right =
            control_setting.config_joystick.joystick_control_right.is_vertical

        // x_reverse and y_reverse load the flags that the X/Y selectors show as index 0 when true.
        x_left = control_setting.config_joystick.joystick_control_left.x_reverse
        y_left = control_setting.config_joystick.joystick_control_left.y_reverse

        x_right = control_setting.config_joystick.joystick_control_right.x_reverse
        y_right = control_setting.config_joystick.joystick_control_right.y_reverse

        //陀螺仪设置
        sensor_sensitivity =
            control_setting.config_somatosensory_control.somatosensory_gyro
        sensor_x_y_ratio =
            control_setting.config_somatosensory_control.somatosensory_ratio
        sensorCurve =
            control_setting.config_somatosensory_control.sensor_curve
        sensorCompensation =
            control_setting.config_somatosensory_control.sensor_compensation
        // axial becomes sensor_dir; 0 checks the z radio, anything else the y radio.
        sensor_dir =
            control_setting.config_somatosensory_control.axial
        //triggers range setting
        left_min = control_setting.config_ltrt.lt_sensitivity_min
        left_max = control_setting.config_ltrt.lt_sensitivity_max
        right_min = control_setting.config_ltrt.rt_sensitivity_min
        right_max = control_setting.config_ltrt.rt_sensitivity_max
        // The mirror flag is loaded as is; the two ranges are not made equal here even when it is
        // true.
        isMirror = control_setting.config_ltrt.is_mirror

        refreshControlSetting()

        keyEditManager?.initKeyList(control_setting.config_change_key)
    }

    /**
     * Key presses go only to the key manager and do nothing before initData creates it.
     */
    fun onKeyEvent(keyCode: Int) {
        keyEditManager?.onKeyEvent(keyCode)
    }

    /**
     * Converts a curve value (10..100) into the thumb's translationX: (value - 10) times width /
     * 90, minus one pixel per step of 10, where width is screen width minus 104dp. With width 900
     * and value 60: 50 × 10 - 5 = 495.
     */
    private fun getThumbX(curveValue: Int): Float {
        val progress_width = (VariableData.screenWidth - MiscUtil.dipToPx(activity, 104f))

        // (curveValue - 10) / 10 is integer division, so a value of 55 would subtract 4.
        var thumb_x = ((curveValue - 10) * (progress_width / 90.0f)) - ((curveValue - 10)/ 10)

        // Results at or past the measured bar width are pulled back to bar width minus thumb
        // width: with a 900px bar and 60px thumb, value 100 gives 900 - 9 = 891 and stays, while a
        // result of 900 would become 840.
        if (thumb_x >= layout!!.findViewById<RelativeLayout>(R.id.rl_c1_curve_seekbar).width) {
            thumb_x = (layout!!.findViewById<RelativeLayout>(R.id.rl_c1_curve_seekbar).width -
                    layout!!.findViewById<ImageView>(R.id.iv_c1_curve_thumb).width).toFloat()
        }

        return thumb_x
    }

    // 父布局上的触摸在 seek bar 上下 80px 内时，换算坐标后转给 seek bar
    private fun seekBarTouchHelper(v: View?, event: MotionEvent?): Boolean {
        // A null view or event declines the touch.
        if (v == null || event == null) return false
        val rect = Rect()
        // getHitRect gives the bar's bounds in its parent's coordinates, which are compared here
        // with the event's coordinates in the touched row.
        v.getHitRect(rect)
        if (event.y >= (rect.top - 80) && event.y <= (rect.bottom + 80)) {
            // The forwarded y is pinned to the middle of the bar's hit rect, so any touch inside
            // the band lands on the bar vertically.
            val y = rect.top + rect.height() / 2
            // x is made relative to the bar's left edge and clamped to its width: with left 40 and
            // width 600, a touch at 20 becomes 0 and one at 700 becomes 600.
            var x = event.x - rect.left
            if (x < 0) {
                x = 0f
            } else if (x > rect.width()) {
                x = rect.width().toFloat()
            }
            // The copy keeps the original times and action, so DOWN, MOVE and UP reach the bar as
            // one gesture.
            val forwarded = MotionEvent.obtain(
                event.downTime,
                event.eventTime,
                event.action,
                x,
                y.toFloat(),
                event.metaState
            )
            // The bar's own result is returned, so the row consumes the touch only when the bar
            // does.
            val handled = v.onTouchEvent(forwarded)
            // obtain takes an event from the pool, and recycle returns it once the bar has handled
            // it.
            forwarded.recycle()
            return handled
        }
        // Touches outside the 80px band are left unhandled.
        return false
    }
}
