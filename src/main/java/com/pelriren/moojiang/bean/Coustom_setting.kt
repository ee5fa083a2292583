/*
 * Holds the custom lighting settings as a Serializable data class; its defaults give one red
 * colour per side at brightness 255 with the custom effect turned off.
 */
package com.pelriren.moojiang.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * The left and right joystick light defaults match, off with speed 255, and differ only in
 * joystick_propert, 1 versus 2; light_direction cannot be changed after construction.
 */
data class Coustom_setting(
    var coustom_effect: Int = 0, //呼吸、彩虹、跑马灯、青龙、全亮
    var coustom_status: Int =0, //是否启用自定义效果
    var light_judgment: Int = 0, //彩灯判断  0左右彩灯，1左2右 ，2左1右
    var color_left: ArrayList<String> = arrayListOf("#FF0000"),
    var color_right: ArrayList<String> = arrayListOf("#FF0000"),
    var light_brightness: Int = 255,
    var light_speed: Int = 10,
    val light_direction: Int = 0,
    var light_joystick_select: Int = 0, //彩光摇杆选择 0无、1左、2右、3左右
    val light_left_joystick: Light_joystick = Light_joystick(false,255,1),
    val light_right_joystick: Light_joystick = Light_joystick(false,255,2),
) : Serializable
