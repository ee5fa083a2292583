package com.pelriren.moojiang.bean

import java.io.Serializable

/**
 * 配置数据
 */

//摇杆参数
data class Config_joystick(
    val joystick_control_select: Int,
    val joystick_control_left: Joystick_control,
    val joystick_control_right: Joystick_control
) : Serializable
