/*
 * Keeps the preset light effect for the rainbow configuration screen and keeps a RainbowSelView in
 * step with it. Call initData first to store the activity and layout and build the colour names.
 * Then initView loads a Pre_setting and draws the selector. A pick in the selector updates
 * light_effect, redraws the selector and triggers sendData(false). getPreConfigModel packs the
 * current choice back into a Pre_setting.
 */
package com.pelriren.moojiang.managerUtils

import android.view.View
import com.pelriren.moojiang.R
import com.pelriren.moojiang.activity.RainbowCfgActivity
import com.pelriren.moojiang.bean.Pre_setting
import com.pelriren.moojiang.widget.RainbowSelView
import com.galbemex.common.util.LogUtils

/**
 *  C1 预设灯效模块
 */
class C1PreLightManager {

    val TAG = "C1PreLightManager"
    var light_brightness = 255
    var light_effect = 0

    var prelightContent: ArrayList<String> = arrayListOf()

    var context : RainbowCfgActivity? = null
    var layout : View? = null

    fun initData(context : RainbowCfgActivity , layout:View){
        this.context = context
        this.layout = layout

        // Rebuilt on each initData call, replacing any earlier list with these seven names in this
        // order.
        prelightContent = arrayListOf(
            context.getString(R.string.orange_red),                                                 //橙红
            context.getString(R.string.golden_age),                                                 //金黄
            context.getString(R.string.aqua_green),                                                 //碧绿
            context.getString(R.string.light_azure),                                                //淡蓝
            context.getString(R.string.royal_blue),                                                 //宝蓝
            context.getString(R.string.rose_violet),                                                //蔷薇紫
            context.getString(R.string.hot_pink)                                                    //荧粉
        )
    }

    fun initView(pre_setting: Pre_setting){
        this.light_brightness = pre_setting.light_brightness
        this.light_effect = pre_setting.light_effect

        refreshPreSetting()
    }

    /**
     * Requires initData to have run first, since layout and context are forced non-null here.
     */
    fun refreshPreSetting(){
        layout!!.findViewById<RainbowSelView>(R.id.fm_rainbow_prelight).refreshView(context!!.getString(R.string.rainbow_prelights), light_effect, prelightContent)

        // Each refresh sets a new block that replaces the previous one. A pick stores the new
        // value before it redraws and calls sendData(false).
        layout!!.findViewById<RainbowSelView>(R.id.fm_rainbow_prelight).block = {
            LogUtils.LOGD(TAG, "fm_rainbow_prelight_block_it:$it")
            this.light_effect = it
            layout!!.findViewById<RainbowSelView>(R.id.fm_rainbow_prelight).refreshView(context!!.getString(R.string.rainbow_prelights), it, prelightContent)
            context!!.sendData(false)
        }
    }

    /**
     * Brightness is always written as 255, whatever light_brightness initView loaded.
     */
    fun getPreConfigModel() : Pre_setting{
        return Pre_setting(
            255,
            light_effect
        )
    }
}
