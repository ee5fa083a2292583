/*
 * Bundles three config objects and a changeable list of key-replacement strings into one
 * Serializable value.
 */
package com.pelriren.moojiang.bean

import java.io.Serializable
import java.util.ArrayList

data class Control_setting(
    val config_ltrt: Config_ltrt,
    val config_somatosensory_control: Config_somatosensory_control,
    val config_joystick: Config_joystick,
    var config_change_key: ArrayList<String> //自定义键位替换串
) : Serializable
