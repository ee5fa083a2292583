/*
 * Drives the custom-lighting panel of RainbowCfgActivity. It holds the lighting mode (one shared
 * color or split left/right), each mode's effect, colors, brightness and speed, and each joystick
 * light's on/off state and property, and it mirrors them into the views. Call initData first, then
 * initView with a saved Coustom_setting, then refreshCustomerSetting to draw everything and
 * install the selector callbacks. Listeners update the fields and, for committed changes, call
 * mActivity.sendData(false); getCustomConfigModel packs the fields back into a Coustom_setting. A
 * single RainbowColorView serves both modes and both sides, so coustom_status and mCurLight decide
 * which list it edits.
 */
package com.pelriren.moojiang.managerUtils

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import com.pelriren.moojiang.R
import com.pelriren.moojiang.activity.RainbowCfgActivity
import com.pelriren.moojiang.bean.Coustom_setting
import com.pelriren.moojiang.bean.Light_joystick
import com.pelriren.moojiang.widget.RainbowCanvasView
import com.pelriren.moojiang.widget.RainbowColorView
import com.pelriren.moojiang.widget.RainbowSelView
import com.galbemex.common.util.LogUtils.LOGD

/**
 * Each lighting mode keeps its own effect, brightness and speed fields, so switching
 * coustom_status back and forth restores the other mode's values instead of resetting them.
 */
class C1CustomLightManager {

    val TAG = "C1CustomLightManager"
    /**
     * 1 means the right side; it picks whether the shared color view edits left_color or
     * right_color, and which of the two getCustomConfigModel reads back from the view.
     */
    var mCurLight = 0//当前显示色卡为0,左摇杆
    /**
     * Null until initData; every mActivity!! before that throws a NullPointerException.
     */
    var mActivity : RainbowCfgActivity?= null

    /**
     * Root of the panel; each view is looked up through findViewById on every use rather than
     * cached, so every method needs initData to have set this first.
     */
    public var layout : View ?= null
    /**
     * Labels for the mode selector; index 0 is same color and 1 is split, the same numbers
     * coustom_status uses.
     */
    public var lightStatusContent : ArrayList<String> = ArrayList()
    /**
     * Points at same_colorContent or dif_colorContent to follow the current mode, and is the list
     * passed to the effect selector.
     */
    public var lightContent : ArrayList<String> = ArrayList()
    /**
     * Four labels in SameEffect declaration order, so selector index i is SameEffect.values()[i];
     * filled by initContent.
     */
    public var same_colorContent : ArrayList<String> ?= null
    /**
     * Five labels in DifEffect declaration order, so selector index i is effect code i + 1.
     */
    public var dif_colorContent : ArrayList<String> ?= null

    //  0:相同颜色 1:左右分色
    public var coustom_status : Int = 0

    /**
     * Passed as the first argument of RainbowColorView.refreshView for the left side, the right
     * side and same-color mode respectively.
     */
    public var leftSelect : Int = 0
    public var rightSelect : Int = 0
    public var sameSelect : Int = 0
    /**
     * 0 = left joystick, 1 = right; the shared switch and the three property checkboxes act on
     * whichever side this names.
     */
    public var light_joystick_select : Int = 0

    /**
     * Codes are not contiguous (there is no 4), so for FLASH the selector index differs from
     * effect - 1: index 3 pairs with code 5.
     */
    public enum class SameEffect(public val effect : Int){NORMAL(1), BREATH(2), FADE(3), FLASH(5)}
    /**
     * Codes 1 to 5 with no gaps, so selector index = effect - 1; FLOW (4) exists only in split
     * mode.
     */
    public enum class DifEffect(public val effect : Int){NORMAL(1), BREATH(2), FADE(3), FLOW(4), FLASH(5)}

    //相同光效下的配置颜色
    var normal_same : ArrayList<String> = arrayListOf("#FF0000")
    /**
     * Per-effect color slots, normal_same above included. Switching effect loads the new effect's
     * slot through getColorList, and initColorList stores a loaded list into its slot; both assign
     * references, not copies.
     */
    var breath_same : ArrayList<String> = arrayListOf("#FF0000")
    var fade_same : ArrayList<String> = arrayListOf("#FF0000")
    var flash_same : ArrayList<String> = arrayListOf("#FF0000")

    //左右不同光效下的配置颜色
    var normal_left : ArrayList<String> = arrayListOf("#FF0000")
    var breath_left : ArrayList<String> = arrayListOf("#FF0000")
    var fade_left : ArrayList<String> = arrayListOf("#FF0000")
    /**
     * FLOW starts with two colors per side, while every other effect starts with one; in split
     * mode the color view's add/restore buttons are hidden for FLOW.
     */
    var flow_left : ArrayList<String> = arrayListOf("#FF0000", "#00FF00")
    var flash_left : ArrayList<String> = arrayListOf("#FF0000")

    var normal_right : ArrayList<String> = arrayListOf("#FF0000")
    var breath_right : ArrayList<String> = arrayListOf("#FF0000")
    var fade_right : ArrayList<String> = arrayListOf("#FF0000")
    var flow_right : ArrayList<String> = arrayListOf("#FF0000", "#0000FF")
    var flash_right : ArrayList<String> = arrayListOf("#FF0000")


    //自定义：相同颜色
    var coustom_effect_same : SameEffect = SameEffect.NORMAL
    /**
     * The list that same-color mode is editing; after getColorList or initColorList it is the same
     * object as the slot of coustom_effect_same.
     */
    var color_same : ArrayList<String> = arrayListOf("#FF0000")
    /**
     * Brightness and speed here are written only when the user releases the matching SeekBar. They
     * are the values getCustomConfigModel sends while coustom_status is 0.
     */
    var bright_same : Int = 255
    var speed_same : Int = 255

    //自定义：左右分色
    var coustom_effect_dif : DifEffect = DifEffect.NORMAL
    /**
     * Left and right lists for split mode; getCustomConfigModel copies back from the color view
     * only the one named by mCurLight.
     */
    var left_color : ArrayList<String> = arrayListOf("#FF0000")
    var right_color : ArrayList<String> = arrayListOf("#FF0000")
    var bright_dif : Int = 255
    var speed_dif : Int = 255

    /**
     * getCustomConfigModel passes this into the Coustom_setting as it stands; initView does not
     * read it from the saved setting.
     */
    var light_direction : Int = 0

    //摇杆光效
    public var left_open = false
    /**
     * Speed and property are taken from the saved setting only when that side is open; otherwise
     * they keep their previous values (255 and 1 at first). Property 1 checks cb_bright, 2 checks
     * cb_color and 3 checks cb_saturation.
     */
    public var left_joystick_light_speed : Int = 255
    public var left_joystick_propert : Int = 1

    public var right_open = false
    public var right_joystick_light_speed : Int = 255
    public var right_joystick_propert : Int = 1



    /**
     * Must run before any other method: it stores layout and activity, which initContent needs.
     * initEvent then attaches listeners that read the fields later, when events arrive.
     */
    fun initData(activity: RainbowCfgActivity, layout: View){
        this.layout = layout
        mActivity = activity
        initContent()
        initEvent()
    }

    /**
     * Labels come from the activity's string resources, and lightContent starts in same-color
     * mode. The add/restore buttons start hidden to match NORMAL, the default effect, for which
     * refreshCoustomEffect also hides them.
     */
    fun initContent(){
        lightStatusContent = arrayListOf(mActivity!!.getString(R.string.same_color), mActivity!!.getString(R.string.dif_color))
        same_colorContent = arrayListOf(mActivity!!.getString(R.string.light_normal), mActivity!!.getString(R.string.light_breath),
            mActivity!!.getString(R.string.light_colors), mActivity!!.getString(R.string.flashing))
        dif_colorContent = arrayListOf(mActivity!!.getString(R.string.light_normal), mActivity!!.getString(R.string.light_breath),
            mActivity!!.getString(R.string.light_colors), mActivity!!.getString(R.string.rainbow_flow), mActivity!!.getString(R.string.flashing))
        lightContent = same_colorContent!!
        layout!!.findViewById<RainbowColorView>(R.id.fm_rainbow_leftcolorview).hideAddAndDisBtn()
    }

    /**
     * Copies a saved Coustom_setting into the fields of the saved mode only. No view is redrawn
     * except for the brightness minimum, so refreshCustomerSetting must follow. Requires API 26
     * because SeekBar.setMin was added there.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun initView(coustom_setting: Coustom_setting){
        LOGD(TAG, "initView: "+coustom_setting.toString())
        coustom_status = coustom_setting.coustom_status

        if (coustom_status == 0){
            //当前状态:相同颜色
            //配置
            coustom_effect_same = SameEffect.values().find { it.effect == coustom_setting.coustom_effect }!!
            color_same = coustom_setting.color_left
            bright_same = coustom_setting.light_brightness
            speed_same = coustom_setting.light_speed
            lightContent = same_colorContent!!

            // Breathing gets a minimum brightness of 50 and every other effect gets 20; the same
            // rule is applied again when the effect or mode changes.
            if (coustom_effect_same == SameEffect.BREATH){
                layout!!.findViewById<SeekBar>(R.id.sb_lightbrightness).setMin(50)
            }else{
                layout!!.findViewById<SeekBar>(R.id.sb_lightbrightness).setMin(20)
            }
        } else{
            //当前状态:分色
            coustom_effect_dif = DifEffect.values().find { it.effect == coustom_setting.coustom_effect }!!
            left_color = coustom_setting.color_left
            right_color = coustom_setting.color_right
            bright_dif = coustom_setting.light_brightness
            speed_dif = coustom_setting.light_speed
            lightContent = dif_colorContent!!

            if (coustom_effect_dif == DifEffect.BREATH){
                layout!!.findViewById<SeekBar>(R.id.sb_lightbrightness).setMin(50)
            }else{
                layout!!.findViewById<SeekBar>(R.id.sb_lightbrightness).setMin(20)
            }
        }

        //初始化各灯效的颜色列表
        initColorList()

        //摇杆光效
        light_joystick_select = coustom_setting.light_joystick_select
        left_open = coustom_setting.light_left_joystick.open
        right_open = coustom_setting.light_right_joystick.open
        // The open flags always load, but speed and property load only for an open side.
        if(left_open){
            left_joystick_light_speed = coustom_setting.light_left_joystick.joystick_light_speed
            left_joystick_propert = coustom_setting.light_left_joystick.joystick_propert
        }
        if (right_open){
            right_joystick_light_speed = coustom_setting.light_right_joystick.joystick_light_speed
            right_joystick_propert = coustom_setting.light_right_joystick.joystick_propert
        }
    }

    /**
     * Installs the panel's listeners once. Each listener reads the fields when it fires, so later
     * changes by initView or the selectors are seen without reinstalling.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun initEvent() {
        //色卡内点击
        layout!!.findViewById<RainbowColorView>(R.id.fm_rainbow_leftcolorview).findViewById<TextView>(R.id.tv_leftjoystick).setOnClickListener {
            // Acts only when switching from right to left: the shared color view is re-pointed at
            // left_color and redrawn with split-mode brightness, and for FLOW its add/restore
            // buttons stay hidden. Nothing is sent.
            if(mCurLight == 1){
                mCurLight = 0
                layout!!.findViewById<RainbowColorView>(R.id.fm_rainbow_leftcolorview).colorList = left_color
                layout!!.findViewById<RainbowColorView>(R.id.fm_rainbow_leftcolorview).tv_leftjoystickClick()
                layout!!.findViewById<RainbowColorView>(R.id.fm_rainbow_leftcolorview).refreshView(leftSelect, left_color, coustom_effect_dif.effect - 1, coustom_status)
                layout!!.findViewById<RainbowColorView>(R.id.fm_rainbow_leftcolorview).refreshBrightness(bright_dif)
                if (coustom_effect_dif == DifEffect.FLOW){
                    layout!!.findViewById<RainbowColorView>(R.id.fm_rainbow_leftcolorview).hideAddAndDisBtn()
                }
            }
        }
        layout!!.findViewById<RainbowColorView>(R.id.fm_rainbow_leftcolorview).findViewById<TextView>(R.id.tv_rightjoystick).setOnClickListener {
            // Mirror of the left tab: only a switch from left to right re-points the view at
            // right_color.
            if(mCurLight == 0){
                mCurLight = 1
                layout!!.findViewById<RainbowColorView>(R.id.fm_rainbow_leftcolorview).colorList = right_color
                layout!!.findViewById<RainbowColorView>(R.id.fm_rainbow_leftcolorview).tv_rightjoystickClick()
                layout!!.findViewById<RainbowColorView>(R.id.fm_rainbow_leftcolorview).refreshView(rightSelect, right_color, coustom_effect_dif.effect - 1, coustom_status)
                layout!!.findViewById<RainbowColorView>(R.id.fm_rainbow_leftcolorview).refreshBrightness(bright_dif)
                if (coustom_effect_dif == DifEffect.FLOW){
                    layout!!.findViewById<RainbowColorView>(R.id.fm_rainbow_leftcolorview).hideAddAndDisBtn()
                }
            }
        }

        //刷新view
        layout!!.findViewById<RainbowColorView>(R.id.fm_rainbow_leftcolorview).colorChangeBlock = {
            LOGD(TAG, "layout!!.fm_rainbow_leftcolorview.colorChangeBlock")
            mActivity!!.sendData(false)
        }

        //自定义变换左右摇杆灯光：左
        layout!!.findViewById<TextView>(R.id.tv_lightleftjoystick).setOnClickListener {
            tv_lightleftjoystickClick(it)
        }
        //自定义变换左右摇杆灯光：右
        layout!!.findViewById<TextView>(R.id.tv_lightrightjoystick).setOnClickListener {
            tv_lightrightjoystickClick(it)
        }
        //摇杆灯光开关
        layout!!.findViewById<Switch>(R.id.switch_joysticklight).setOnCheckedChangeListener { _, isChecked ->
            LOGD(TAG, "JoystickLight switch onCheckedChanged. light_joystick_select = $light_joystick_select")
            // Turning a side on while the other side is open with the same property moves this
            // side to a different property. Example: right is open with property 1 and left has 1,
            // so left becomes 2. If both have 3, left becomes 1, since only property 1 maps to 2.
            if (isChecked){ //打开
                if (light_joystick_select == 0){    //左
                    left_open = true
                    if (right_open && right_joystick_propert == left_joystick_propert){
                        if (right_joystick_propert == 1){
                            left_joystick_propert = 2
                        }else{
                            left_joystick_propert = 1
                        }
                    }
                }else{  //右
                    right_open = true
                    // Same rule seen from the right side: left open with property 2 and right at 2
                    // makes right 1.
                    if (left_open && right_joystick_propert == left_joystick_propert){
                        if (left_joystick_propert == 1){
                            right_joystick_propert = 2
                        }else{
                            right_joystick_propert = 1
                        }
                    }
                }
                LOGD(TAG, "st_joysticklight_setOnCheckedChangeListener_refreshJoystickPropert")
                // Redraws the checkboxes for the selected side so they show the property, which
                // may just have changed.
                refreshJoystickPropert()
                layout!!.findViewById<LinearLayout>(R.id.ll_joysticklight).visibility = View.VISIBLE

            }else{
                // Turning off clears only the open flag; the property is kept and comes back when
                // the side is turned on again.
                if (light_joystick_select == 0){    //左
                    left_open = false
                }else{  //右
                    right_open = false
                }
                layout!!.findViewById<LinearLayout>(R.id.ll_joysticklight).visibility = View.GONE
            }
            mActivity!!.sendData(false)
        }

        //cb_bright
        layout!!.findViewById<CheckBox>(R.id.cb_bright).setOnClickListener {
            // A CheckBox has already toggled when onClick runs, so isChecked is the new state. The
            // three boxes act as a radio group: checking one unchecks the others, and clicking the
            // checked box rechecks it, so it cannot be cleared by clicking.
            if (layout!!.findViewById<CheckBox>(R.id.cb_bright).isChecked){
                if (light_joystick_select == 0){    //左
                    // Refuses a property that the other side already uses while open: it shows a
                    // toast, unchecks the box and returns before sendData, leaving the fields
                    // unchanged.
                    if (right_joystick_propert == 1 && right_open){
                        Toast.makeText(mActivity, R.string.propert_same, Toast.LENGTH_SHORT).show()
                        layout!!.findViewById<CheckBox>(R.id.cb_bright).isChecked = false
                        return@setOnClickListener
                    }
                    left_joystick_propert = 1
                }else{  //右
                    if (left_joystick_propert == 1 && left_open){
                        Toast.makeText(mActivity, R.string.propert_same, Toast.LENGTH_SHORT).show()
                        layout!!.findViewById<CheckBox>(R.id.cb_bright).isChecked = false
                        return@setOnClickListener
                    }
                    right_joystick_propert = 1
                }
                layout!!.findViewById<CheckBox>(R.id.cb_bright).isChecked = true
                layout!!.findViewById<CheckBox>(R.id.cb_color).isChecked = false
                layout!!.findViewById<CheckBox>(R.id.cb_saturation).isChecked = false
            }else{
                layout!!.findViewById<CheckBox>(R.id.cb_bright).isChecked = true
            }

            mActivity!!.sendData(false)
        }

        //cb_color
        layout!!.findViewById<CheckBox>(R.id.cb_color).setOnClickListener {
            LOGD(TAG, "cb_color.setOnCheckedChangeListener")
            // Same radio logic for property 2.
            if (layout!!.findViewById<CheckBox>(R.id.cb_color).isChecked){
                if (light_joystick_select == 0){    //左
                    if (right_joystick_propert == 2 && right_open){
                        Toast.makeText(mActivity, R.string.propert_same, Toast.LENGTH_SHORT).show()
                        layout!!.findViewById<CheckBox>(R.id.cb_color).isChecked = false
                        return@setOnClickListener
                    }
                    left_joystick_propert = 2
                }else{  //右
                    if (left_joystick_propert == 2 && left_open){
                        Toast.makeText(mActivity, R.string.propert_same, Toast.LENGTH_SHORT).show()
                        layout!!.findViewById<CheckBox>(R.id.cb_color).isChecked = false
                        return@setOnClickListener
                    }
                    right_joystick_propert = 2
                }
                layout!!.findViewById<CheckBox>(R.id.cb_color).isChecked = true
                layout!!.findViewById<CheckBox>(R.id.cb_bright).isChecked = false
                layout!!.findViewById<CheckBox>(R.id.cb_saturation).isChecked = false
            }else{
                layout!!.findViewById<CheckBox>(R.id.cb_color).isChecked = true
            }

            mActivity!!.sendData(false)
        }

        //cb_saturation
        layout!!.findViewById<CheckBox>(R.id.cb_saturation).setOnClickListener {
            LOGD(TAG, "cb_saturation.setOnCheckedChangeListener")
            // Same radio logic for property 3.
            if (layout!!.findViewById<CheckBox>(R.id.cb_saturation).isChecked){
                if (light_joystick_select == 0){    //左
                    if (right_joystick_propert == 3 && right_open) {
                        Toast.makeText(mActivity, R.string.propert_same, Toast.LENGTH_SHORT).show()
                        layout!!.findViewById<CheckBox>(R.id.cb_saturation).isChecked = false
                        return@setOnClickListener
                    }
                    left_joystick_propert = 3
                }else{  //右
                    if (left_joystick_propert == 3 && left_open){
                        Toast.makeText(mActivity, R.string.propert_same, Toast.LENGTH_SHORT).show()
                        layout!!.findViewById<CheckBox>(R.id.cb_saturation).isChecked = false
                        return@setOnClickListener
                    }
                    right_joystick_propert = 3
                }
                layout!!.findViewById<CheckBox>(R.id.cb_saturation).isChecked = true
                layout!!.findViewById<CheckBox>(R.id.cb_color).isChecked = false
                layout!!.findViewById<CheckBox>(R.id.cb_bright).isChecked = false
            }else{
                layout!!.findViewById<CheckBox>(R.id.cb_saturation).isChecked = true
            }

            mActivity!!.sendData(false)
        }


        // Touches anywhere in the brightness and speed rows are forwarded to their SeekBars, so
        // dragging across the whole row moves the thumb.
        layout!!.findViewById<LinearLayout>(R.id.ll_light_brightness).setOnTouchListener{ _, e -> seekBarTouchHelper(layout!!.findViewById<SeekBar>(R.id.sb_lightbrightness), e)}
        layout!!.findViewById<LinearLayout>(R.id.ll_light_speed).setOnTouchListener{ _, e -> seekBarTouchHelper(layout!!.findViewById<SeekBar>(R.id.sb_lightspeed), e)}
    }

    /**
     * Reference assignment: afterwards the slot and the current list are one ArrayList, so
     * in-place edits to either show in both.
     */
    fun initColorList(){
        LOGD(TAG, "initColorList:保存colorList到各自灯效里")
        if (coustom_status == 0){
            when(coustom_effect_same){
                SameEffect.NORMAL->{
                    normal_same = color_same
                }
                SameEffect.BREATH->{
                    breath_same = color_same
                }
                SameEffect.FADE->{
                    fade_same = color_same
                }
                SameEffect.FLASH->{
                    flash_same = color_same
                }
            }
        }else{
            when(coustom_effect_dif){
                DifEffect.NORMAL->{
                    normal_left = left_color
                    normal_right = right_color
                }
                DifEffect.BREATH->{
                    breath_left = left_color
                    breath_right = right_color
                }
                DifEffect.FADE->{
                    fade_left = left_color
                    fade_right = right_color
                }
                DifEffect.FLOW->{
                    flow_left = left_color
                    flow_right = right_color
                }
                DifEffect.FLASH->{
                    flash_left = left_color
                    flash_right = right_color
                }
            }
        }
    }

    /**
     * Inverse of initColorList: it picks the slot for the current mode's effect. coustom_status
     * and the effect must be set first or the wrong slot is loaded; lightStatusClick and the
     * effect selector set them before calling.
     */
    fun getColorList(){
        if (coustom_status == 0){
            when(coustom_effect_same){
                SameEffect.NORMAL->{
                    color_same = normal_same
                }
                SameEffect.BREATH->{
                    color_same = breath_same
                }
                SameEffect.FADE->{
                    color_same = fade_same
                }
                SameEffect.FLASH->{
                    color_same = flash_same
                }
            }
        }else{
            when(coustom_effect_dif){
                DifEffect.NORMAL->{
                    left_color = normal_left
                    right_color = normal_right
                }
                DifEffect.BREATH->{
                    left_color = breath_left
                    right_color = breath_right
                }
                DifEffect.FADE->{
                    left_color = fade_left
                    right_color = fade_right
                }
                DifEffect.FLOW->{
                    left_color = flow_left
                    right_color = flow_right
                }
                DifEffect.FLASH->{
                    left_color = flash_left
                    right_color = flash_right
                }
            }
        }
    }

    //刷新cb状态
    public fun refreshJoystickPropert(){
        // Codes outside 1–3 leave the boxes as they are. Setting isChecked from code does not run
        // the boxes' OnClickListeners, so nothing is sent from here.
        if (light_joystick_select == 0){    //left
            when (left_joystick_propert){
                1 -> {
                    layout!!.findViewById<CheckBox>(R.id.cb_bright).isChecked = true
                    layout!!.findViewById<CheckBox>(R.id.cb_color).isChecked = false
                    layout!!.findViewById<CheckBox>(R.id.cb_saturation).isChecked = false
                }
                2 -> {
                    layout!!.findViewById<CheckBox>(R.id.cb_bright).isChecked = false
                    layout!!.findViewById<CheckBox>(R.id.cb_color).isChecked = true
                    layout!!.findViewById<CheckBox>(R.id.cb_saturation).isChecked = false
                }
                3 -> {
                    layout!!.findViewById<CheckBox>(R.id.cb_bright).isChecked = false
                    layout!!.findViewById<CheckBox>(R.id.cb_color).isChecked = false
                    layout!!.findViewById<CheckBox>(R.id.cb_saturation).isChecked = true
                }
            }
        }else{  //right
            when (right_joystick_propert){
                1 -> {
                    layout!!.findViewById<CheckBox>(R.id.cb_bright).isChecked = true
                    layout!!.findViewById<CheckBox>(R.id.cb_color).isChecked = false
                    layout!!.findViewById<CheckBox>(R.id.cb_saturation).isChecked = false
                }
                2 -> {
                    layout!!.findViewById<CheckBox>(R.id.cb_bright).isChecked = false
                    layout!!.findViewById<CheckBox>(R.id.cb_color).isChecked = true
                    layout!!.findViewById<CheckBox>(R.id.cb_saturation).isChecked = false
                }
                3 -> {
                    layout!!.findViewById<CheckBox>(R.id.cb_bright).isChecked = false
                    layout!!.findViewById<CheckBox>(R.id.cb_color).isChecked = false
                    layout!!.findViewById<CheckBox>(R.id.cb_saturation).isChecked = true
                }
            }
        }
    }



    /**
     * Draws the whole panel from the fields loaded by initView. lightStatusClick runs before the
     * mode selector's block is set, so this first draw does not send; the block later switches
     * mode and sends.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun refreshCustomerSetting(){
        //相同颜色/左右分色
        layout!!.findViewById<RainbowSelView>(R.id.fm_rainbow_lightstatus).refreshView(mActivity!!.getString(R.string.rainbow_lightstatus), coustom_status, lightStatusContent)
        lightStatusClick(coustom_status)
        layout!!.findViewById<RainbowSelView>(R.id.fm_rainbow_lightstatus).block = {
            LOGD(TAG,"refreshCoustomSetting:左右同色:0/异色:1点击：$it")
            lightStatusClick(it)
            mActivity!!.sendData(false)
        }

        // tv_light*Click already calls the matching refresh*JoystickView, so the second call
        // redraws the same state.
        if (light_joystick_select == 0){
            tv_lightleftjoystickClick(layout!!.findViewById<TextView>(R.id.tv_lightleftjoystick))
            refreshLeftJoystickView()
        }else {
            tv_lightrightjoystickClick(layout!!.findViewById<TextView>(R.id.tv_lightrightjoystick))
            refreshRightJoystickView()
        }
    }

    /**
     * Converts the stored effect to a selector index and draws the effect selector. In same mode,
     * FLASH (5) gives effect - 1 = 4, which is reduced to 3 because that list has only four
     * entries. Also installs the block that runs when the user picks an effect.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun refreshCoustomEffect(same : Boolean, coustiomEffect : ArrayList<String>){
        var i = if (same) {
            if(coustom_effect_same.effect - 1 == 4)//flash的情况做减2处理
                coustom_effect_same.effect - 2
            else
                coustom_effect_same.effect - 1
        } else {
            coustom_effect_dif.effect - 1
        }

        // NORMAL, index 0 in both modes, hides the speed row.
        if (i == 0){
            layout!!.findViewById<LinearLayout>(R.id.ll_light_speed).visibility = View.GONE
        }else{
            layout!!.findViewById<LinearLayout>(R.id.ll_light_speed).visibility = View.VISIBLE
        }
        val lightFragment = layout!!.findViewById<RainbowSelView>(R.id.fm_rainbow_light)
        lightFragment.refreshView(mActivity!!.getString(R.string.light_setting), i, coustiomEffect)
        // On a pick, the block sets the effect and brightness minimum, loads that effect's colors
        // through getColorList and redraws the color view for the mode and side. It hides the
        // add/restore buttons for NORMAL and for split-mode FLOW (index 3 counts only when
        // coustom_status is 1, since same-mode index 3 is FLASH), then updates the speed row and
        // the selector and sends.
        lightFragment.block = {
            if (same){//相同颜色--光效切换

                //COUST_EFFECT:NORMAL -> SameEffect:NORMAL
                var index = when(it){
                    // Example: index 3 maps to 5, so picking the fourth entry in same mode gives
                    // FLASH rather than an effect 4, which SameEffect lacks.
                    0 -> 1
                    1 -> 2
                    2 -> 3
                    3 -> 5
                    else -> it+1
                 }
                // Inside find, it is the enum constant, not the selector index; the picked value
                // is read through index.
                coustom_effect_same = SameEffect.values().find { it.effect == index }!!
                LOGD(TAG, "refreshCoustomEffect_same_it:$it${coustom_effect_same}")
                if (coustom_effect_same == SameEffect.BREATH){
                    layout!!.findViewById<SeekBar>(R.id.sb_lightbrightness).setMin(50)
                }else{
                    layout!!.findViewById<SeekBar>(R.id.sb_lightbrightness).setMin(20)
                }
            }else{//左右分色--光效切换
                //COUST_EFFECT: NORMAL -> DifEffect:NORMAL
                var index = it+1
                // Split mode: index 3 gives 4 (FLOW) and index 4 gives 5 (FLASH).
                coustom_effect_dif = DifEffect.values().find { it.effect == index }!!
                LOGD(TAG, "refreshCoustomEffect_Dif_it:$it$coustom_effect_dif")
                if (coustom_effect_dif == DifEffect.BREATH){
                    layout!!.findViewById<SeekBar>(R.id.sb_lightbrightness).setMin(50)
                }else{
                    layout!!.findViewById<SeekBar>(R.id.sb_lightbrightness).setMin(20)
                }
            }

            //灯光切换, 需要读取各灯效数据
            getColorList()
            //刷新颜色控件
            if (same)
                refreshCoustomSameColor()
            else{
                // mCurLight keeps the side that was being edited before the effect change.
                if (mCurLight == 0)
                    refreshCoustomDifColor(true)
                else
                    refreshCoustomDifColor(false)
            }
            //恢复默认和添加颜色按钮的控制：根据当前选择的灯光
            if (it == 0 || (it == 3 && coustom_status == 1))
                layout!!.findViewById<RainbowColorView>(R.id.fm_rainbow_leftcolorview).hideAddAndDisBtn()
            else
                layout!!.findViewById<RainbowColorView>(R.id.fm_rainbow_leftcolorview).showAddAndDisBtn()
            //速度
            if (it == 0){
                layout!!.findViewById<LinearLayout>(R.id.ll_light_speed).visibility = View.GONE
            }else{
                layout!!.findViewById<LinearLayout>(R.id.ll_light_speed).visibility = View.VISIBLE
            }

            //////////////////////////fm_rainbow_light/////////////////////////
            lightFragment.refreshView(mActivity!!.getString(R.string.light_setting), it, coustiomEffect)

            mActivity!!.sendData(false)
        }
    }

    /**
     * Computes the color view's effect index the same way refreshCoustomEffect does: NORMAL 1
     * gives 0, FADE 3 gives 2, and FLASH 5 gives 4, which becomes 3.
     */
    fun refreshCoustomSameColor(){//刷新相同颜色
        var indx = coustom_effect_same.effect
        indx -= 1
        if (indx == 4)//闪光特殊处理--相同颜色
            indx -= 1
        layout!!.findViewById<RainbowColorView>(R.id.fm_rainbow_leftcolorview).refreshView(sameSelect, color_same, indx, coustom_status)
        //第一次调用不显示，加延时
        if (layout!!.findViewById<RainbowColorView>(R.id.fm_rainbow_leftcolorview).findViewById<RainbowCanvasView>(R.id.canvas_showcolor).width == 0) {
            // A width of 0 means the canvas has not been laid out yet, so the draw is repeated
            // 1000 ms later on the calling thread's Looper. The lambda reads sameSelect and
            // color_same when it runs, not when it is posted.
            Handler().postDelayed({
                layout!!.findViewById<RainbowColorView>(R.id.fm_rainbow_leftcolorview).refreshView(sameSelect, color_same, indx, coustom_status)
            }, 1000)
        }
        layout!!.findViewById<RainbowColorView>(R.id.fm_rainbow_leftcolorview).refreshBrightness(bright_same)
    }

    /**
     * No FLASH adjustment here, because DifEffect codes are contiguous: FLASH 5 gives index 4 and
     * FLOW 4 gives 3. Also tells the color view which side tab is active.
     */
    fun refreshCoustomDifColor(left: Boolean){//刷新左右分色
        var indx = coustom_effect_dif.effect
        indx -= 1
        var select = 0
        var color = left_color
        if (left){
            select = leftSelect
            color = left_color
            layout!!.findViewById<RainbowColorView>(R.id.fm_rainbow_leftcolorview).tv_leftjoystickClick()
        }else{
            select = rightSelect
            color = right_color
            layout!!.findViewById<RainbowColorView>(R.id.fm_rainbow_leftcolorview).tv_rightjoystickClick()
        }
        layout!!.findViewById<RainbowColorView>(R.id.fm_rainbow_leftcolorview).refreshView(select, color, indx, coustom_status)
        //第一次调用不显示，加延时
        if (layout!!.findViewById<RainbowColorView>(R.id.fm_rainbow_leftcolorview).findViewById<RainbowCanvasView>(R.id.canvas_showcolor).width == 0) {
            // Unlike the same-color version, select and color are locals captured now, so the
            // delayed redraw uses the list chosen at this call.
            Handler().postDelayed({
                layout!!.findViewById<RainbowColorView>(R.id.fm_rainbow_leftcolorview).refreshView(select, color, indx, coustom_status)
            }, 1000)
        }
        layout!!.findViewById<RainbowColorView>(R.id.fm_rainbow_leftcolorview).refreshBrightness(bright_dif)
    }

    /**
     * Shows the stored brightness and installs a listener bound to the mode given here.
     * setOnSeekBarChangeListener replaces the previous listener, which is why lightStatusClick
     * calls this on every mode change. setProgress clamps to the SeekBar's minimum, so a stored
     * value below it is drawn at the minimum while the field keeps its value until release.
     */
    fun refreshCoustomBrightness(same : Boolean){
        var bright = 255
        if (same){
            bright = bright_same

        }else{
            bright = bright_dif
        }
        layout!!.findViewById<SeekBar>(R.id.sb_lightbrightness).progress = bright
        layout!!.findViewById<TextView>(R.id.tv_bright).text = bright.toString()

        layout!!.findViewById<SeekBar>(R.id.sb_lightbrightness).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                layout!!.findViewById<TextView>(R.id.tv_bright).text = "$progress";
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Dragging only updates the label; the value is stored and sent once, on release.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (same){
                    bright_same = seekBar!!.progress
                }else{
                    bright_dif = seekBar!!.progress
                }
                layout!!.findViewById<TextView>(R.id.tv_bright).text = seekBar!!.progress.toString()
                mActivity!!.sendData(false)
            }
        })
    }

    /**
     * Same pattern as refreshCoustomBrightness, for speed: the listener is bound to the given
     * mode, replaces the earlier one, and stores and sends only on release.
     */
    fun refreshLightSpeed(issame : Boolean){
        //刷新灯光速度
        if (issame){
            //速度
            layout!!.findViewById<SeekBar>(R.id.sb_lightspeed).progress = speed_same
            layout!!.findViewById<TextView>(R.id.tv_speed).text = speed_same.toString()
        }else{
            //速度
            layout!!.findViewById<SeekBar>(R.id.sb_lightspeed).progress = speed_dif
            layout!!.findViewById<TextView>(R.id.tv_speed).text = speed_dif.toString()
        }
        //灯光速度
        layout!!.findViewById<SeekBar>(R.id.sb_lightspeed).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                layout!!.findViewById<TextView>(R.id.tv_speed).text = "$progress"
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (issame){
                    speed_same = seekBar!!.progress
                }else{
                    speed_dif = seekBar!!.progress
                }
                layout!!.findViewById<TextView>(R.id.tv_speed).text = seekBar!!.progress.toString()

                mActivity!!.sendData(false)
            }
        })
    }

    /**
     * Switches the panel to mode indx (0 same, 1 split) and redraws everything that depends on it.
     * The order matters: the effect selector and color view are redrawn after getColorList, and
     * setMin runs before refreshCoustomBrightness so the progress it sets is clamped against the
     * new minimum.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun lightStatusClick(indx: Int){
        coustom_status = indx
        layout!!.findViewById<RainbowSelView>(R.id.fm_rainbow_lightstatus).refreshView(mActivity!!.getString(R.string.rainbow_lightstatus), indx, lightStatusContent)

        //getColorList()需要读取status
        getColorList()

        if (indx == 0){
            lightContent = same_colorContent!!//相同灯效
            // Same mode hides the left/right tab row inside the color view; split mode shows it.
            layout!!.findViewById<RainbowColorView>(R.id.fm_rainbow_leftcolorview).findViewById<LinearLayout>(R.id.ll_left_rightlight).visibility = View.GONE
            refreshCoustomEffect(true, lightContent)
            refreshCoustomSameColor()
            layout!!.findViewById<SeekBar>(R.id.sb_lightbrightness).setMin(if (coustom_effect_same == SameEffect.BREATH) 50 else 20)
            refreshCoustomBrightness(true)
            refreshLightSpeed(true)
        } else {
            lightContent = dif_colorContent!!//分色灯效
            layout!!.findViewById<RainbowColorView>(R.id.fm_rainbow_leftcolorview).findViewById<LinearLayout>(R.id.ll_left_rightlight).visibility = View.VISIBLE
            refreshCoustomEffect(false, lightContent)
            if (mCurLight == 0)
                refreshCoustomDifColor(true)
            else
                refreshCoustomDifColor(false)
            layout!!.findViewById<SeekBar>(R.id.sb_lightbrightness).setMin(if (coustom_effect_dif == DifEffect.BREATH) 50 else 20)
            refreshCoustomBrightness(false)
            refreshLightSpeed(false)
        }
    }

    /**
     * Highlights the left tab, dims the right one, then shows the left joystick's state.
     */
    fun tv_lightleftjoystickClick(view: View) {
        LOGD(TAG, "tv_lightleftjoystickClick")
        view.setBackgroundResource(R.drawable.cfg_btn_focus)
        (view as TextView).setTextColor(Color.WHITE)
        layout!!.findViewById<TextView>(R.id.tv_lightrightjoystick).setTextColor(Color.parseColor("#2E2E2E"))
        layout!!.findViewById<TextView>(R.id.tv_lightrightjoystick).setBackgroundResource(R.drawable.cfg_btn_unfocus)

        // Set before the refresh: refreshLeftJoystickView may change the switch, and the switch's
        // listener acts on the side named here.
        light_joystick_select = 0
        refreshLeftJoystickView()
    }


    fun tv_lightrightjoystickClick(view: View) {
        LOGD(TAG, "tv_lightrightjoystickClick")
        view.setBackgroundResource(R.drawable.cfg_btn_focus)
        (view as TextView).setTextColor(Color.WHITE)
        layout!!.findViewById<TextView>(R.id.tv_lightleftjoystick).setTextColor(Color.parseColor("#2E2E2E"))
        layout!!.findViewById<TextView>(R.id.tv_lightleftjoystick).setBackgroundResource(R.drawable.cfg_btn_unfocus)

        light_joystick_select = 1
        refreshRightJoystickView()
    }

    //更新左摇杆属性的显示
    fun refreshLeftJoystickView() {
        // Changing switch_joysticklight here runs the OnCheckedChangeListener from initEvent
        // whenever the state actually changes, which updates the open flag and calls sendData. Any
        // property other than 1 or 2 is shown as 3.
        LOGD(TAG, "refreshLeftJoystickView: left_open = $left_open, property = $left_joystick_propert")
        if (left_open) {
            layout!!.findViewById<Switch>(R.id.switch_joysticklight).isChecked = true
            layout!!.findViewById<LinearLayout>(R.id.ll_joysticklight).visibility = View.VISIBLE
            when(left_joystick_propert){
                1 -> {
                    layout!!.findViewById<CheckBox>(R.id.cb_bright).isChecked = true
                    layout!!.findViewById<CheckBox>(R.id.cb_color).isChecked = false
                    layout!!.findViewById<CheckBox>(R.id.cb_saturation).isChecked = false
                }
                2 -> {
                    layout!!.findViewById<CheckBox>(R.id.cb_bright).isChecked = false
                    layout!!.findViewById<CheckBox>(R.id.cb_color).isChecked = true
                    layout!!.findViewById<CheckBox>(R.id.cb_saturation).isChecked = false
                }
                else -> {
                    layout!!.findViewById<CheckBox>(R.id.cb_bright).isChecked = false
                    layout!!.findViewById<CheckBox>(R.id.cb_color).isChecked = false
                    layout!!.findViewById<CheckBox>(R.id.cb_saturation).isChecked = true
                }
            }
        } else {
            layout!!.findViewById<Switch>(R.id.switch_joysticklight).isChecked = false
            layout!!.findViewById<LinearLayout>(R.id.ll_joysticklight).visibility = View.GONE
        }
    }

    //更新右摇杆属性的显示
    fun refreshRightJoystickView() {
        // Mirror of refreshLeftJoystickView for the right side, including the switch listener
        // being triggered.
        LOGD(TAG, "refreshRightJoystickView: right_open = $right_open, property = $right_joystick_propert")
        if (right_open) {
            layout!!.findViewById<Switch>(R.id.switch_joysticklight).isChecked = true
            layout!!.findViewById<LinearLayout>(R.id.ll_joysticklight).visibility = View.VISIBLE
            when(right_joystick_propert){
                1 -> {
                    layout!!.findViewById<CheckBox>(R.id.cb_bright).isChecked = true
                    layout!!.findViewById<CheckBox>(R.id.cb_color).isChecked = false
                    layout!!.findViewById<CheckBox>(R.id.cb_saturation).isChecked = false
                }
                2 -> {
                    layout!!.findViewById<CheckBox>(R.id.cb_bright).isChecked = false
                    layout!!.findViewById<CheckBox>(R.id.cb_color).isChecked = true
                    layout!!.findViewById<CheckBox>(R.id.cb_saturation).isChecked = false
                }
                else -> {
                    layout!!.findViewById<CheckBox>(R.id.cb_bright).isChecked = false
                    layout!!.findViewById<CheckBox>(R.id.cb_color).isChecked = false
                    layout!!.findViewById<CheckBox>(R.id.cb_saturation).isChecked = true
                }
            }
        } else {
            layout!!.findViewById<Switch>(R.id.switch_joysticklight).isChecked = false
            layout!!.findViewById<LinearLayout>(R.id.ll_joysticklight).visibility = View.GONE
        }
    }

    //保存config
    fun getCustomConfigModel() : Coustom_setting{
        // Builds the setting to save or send from the current fields, after first copying the list
        // held by the shared color view into the field it is editing.
        var coust_effect = 0
        var colorList: ArrayList<String>
        var colorList2: ArrayList<String>
        var brightness = 0
        var speed = 0

        //根据当前选择，获取color等
        if (coustom_status == 0){   //相同颜色
            // The view's list replaces color_same, so edits made in the view are included even if
            // nothing wrote them back earlier.
            color_same = layout!!.findViewById<RainbowColorView>(R.id.fm_rainbow_leftcolorview).colorList
            colorList = color_same

            coust_effect = coustom_effect_same.effect
            // Same mode sends one list as both the left and the right colors.
            colorList2 = colorList
            brightness = bright_same
            speed = speed_same
        } else{ //分色
            // Only the side currently shown is read back from the view; the other side's field is
            // used as it stands.
            if (mCurLight == 0){
                left_color = layout!!.findViewById<RainbowColorView>(R.id.fm_rainbow_leftcolorview).colorList
            }else{
                right_color = layout!!.findViewById<RainbowColorView>(R.id.fm_rainbow_leftcolorview).colorList
            }
            colorList = left_color
            colorList2 = right_color

            coust_effect = coustom_effect_dif.effect
            brightness = bright_dif
            speed = speed_dif
        }
        val leftJoystickLight = Light_joystick(left_open, left_joystick_light_speed, left_joystick_propert)
        val rightJoystickLight = Light_joystick(right_open, right_joystick_light_speed, right_joystick_propert)
        // Arguments are positional, so their order must match the Coustom_setting constructor;
        // mCurLight is saved too.
        val myConfig = Coustom_setting(coust_effect, coustom_status, mCurLight, colorList, colorList2,
            brightness, speed, light_direction, light_joystick_select, leftJoystickLight, rightJoystickLight)
        LOGD(TAG, "getCustomConfigModel: $myConfig")
        return myConfig
    }

    //SeekBar 触摸帮助,让SeekBar可以全区域点击
    private fun seekBarTouchHelper(v: View?, event: MotionEvent?): Boolean {
        // Returns false for null input, so the row does not consume the event.
        if (v == null || event == null) return false
        val rect = Rect()
        v.getHitRect(rect)
        // Touches more than 80 px above or below the SeekBar's hit rect are not forwarded.
        if (event.y < rect.top - 80 || event.y > rect.bottom + 80) return false
        val y = rect.top + rect.height() / 2
        // getHitRect gives the rect in the SeekBar's parent coordinates, so x is shifted by its
        // left edge and clamped to its width, and y is fixed at the rect's vertical middle.
        // Example with left 40 and width 600: x 20 gives -20, clamped to 0; x 700 gives 660,
        // clamped to 600.
        var x = event.x - rect.left
        if (x < 0) x = 0F else if (x > rect.width()) x = rect.width().toFloat()

        // The new event keeps the original times and action, so a down/move/up sequence from the
        // row reaches the SeekBar as one gesture.
        val forwarded = MotionEvent.obtain(
            event.downTime, event.eventTime,
            event.action, x, y.toFloat(), event.metaState
        )
        val handled = v.onTouchEvent(forwarded)
        // The obtained event is recycled after use. The SeekBar's result is returned, so the row
        // consumes the touch whenever the SeekBar handled it.
        forwarded.recycle()
        return handled
    }

}
