/*
 * Holds LT and RT sensitivity bounds and a mirror flag as a serializable value.
 */
package com.pelriren.moojiang.bean

import java.io.Serializable

data class Config_ltrt(
    val lt_sensitivity_min: Int,
    val lt_sensitivity_max: Int,
    val rt_sensitivity_min: Int,
    val rt_sensitivity_max: Int,
    val is_mirror: Boolean
) : Serializable
