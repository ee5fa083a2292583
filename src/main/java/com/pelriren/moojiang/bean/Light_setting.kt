/*
 * Groups a selector integer with one preset and one custom lighting setting, serializable as one
 * object.
 */
package com.pelriren.moojiang.bean

import java.io.Serializable

data class Light_setting(
    var light_select: Int,
    var pre_setting: Pre_setting,
    var coustom_setting: Coustom_setting
) : Serializable
