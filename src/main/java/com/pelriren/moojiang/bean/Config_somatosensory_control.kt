package com.pelriren.moojiang.bean

import java.io.Serializable

/**
 * 体感参数
 */
data class Config_somatosensory_control(
    var somatosensory_gyro: Int,
    var somatosensory_ratio: Int,
    var sensor_curve: Int,
    var sensor_compensation: Int,
    var axial: Int
) : Serializable
