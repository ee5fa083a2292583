/*
 * Carries a message, status flag, status code and a list of configurations together.
 */
package com.pelriren.moojiang.bean

/**
 * Unlike the other classes here, this class does not implement Serializable.
 */
data class RainbowConfigResult(
    var message: String,
    var status: Boolean,
    var statusCode: Int,
    var configlist: ArrayList<RainbowConfigData>,
)
