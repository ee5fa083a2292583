/*
 * Preset lighting values, defaulting to brightness 255 and effect 0 when omitted.
 */
package com.pelriren.moojiang.bean

import java.io.Serializable

data class Pre_setting(
    var light_brightness: Int = 255,
    var light_effect: Int = 0
) : Serializable
