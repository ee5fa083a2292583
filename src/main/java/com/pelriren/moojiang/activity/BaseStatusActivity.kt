/*
 * Base activity whose onCreate sets the shared status layout; subclasses must implement
 * setContentLayout, which onCreate here does not call.
 */
package com.pelriren.moojiang.activity

import android.annotation.SuppressLint
import android.os.Bundle

import com.pelriren.moojiang.R

abstract class BaseStatusActivity : BaseActivity() {

    abstract fun setContentLayout()

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_status)

    }
}
