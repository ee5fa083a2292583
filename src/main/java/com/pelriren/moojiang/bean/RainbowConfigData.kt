/*
 * Bundles one configuration: an id, names in three variants, an official flag, and lighting,
 * control and macro settings.
 */
package com.pelriren.moojiang.bean

import com.galbemex.library.bean.MacroBean

import java.io.Serializable

/**
 * Only official_config and control_setting are val; every other field can be reassigned after
 * construction.
 */
data class RainbowConfigData(
    var config_id: Int,
    var config_name: String,
    var config_name_en: String,
    var config_name_jp:String,
    val official_config: Boolean,
    var light_setting: Light_setting,
    val control_setting: Control_setting,
    var macro_setting: ArrayList<MacroBean>

) : Serializable
