/*
 * Holds one joystick's light settings, defaulting to off with speed 255.
 */
package com.pelriren.moojiang.bean

import java.io.Serializable

data class Light_joystick(
    var open: Boolean = false, //是否开启摇杆效果
    var joystick_light_speed: Int = 255, //摇杆彩灯速度
    val joystick_propert: Int = 1, //摇杆属性
): Serializable
