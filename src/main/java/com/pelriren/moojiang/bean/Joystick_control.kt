/*
 * Holds fixed joystick dead-zone and axis settings, defaulting to dead-zone off, value 12,
 * multiplier 100, both axes reversed.
 */
package com.pelriren.moojiang.bean

import java.io.Serializable

data class Joystick_control(
    val deadarea: Int = 0, //摇杆去死区
    val dead_value: Int = 12, //去除死区值12
    val deadarea_value: Int = 100, //去除死区倍数
    val x_reverse: Boolean = true,
    val y_reverse: Boolean = true,
    val is_vertical: Boolean = false
): Serializable
