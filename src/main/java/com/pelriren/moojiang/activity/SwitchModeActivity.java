/*
 * Shows the device-mode switching layout and adds no other behaviour.
 */
package com.pelriren.moojiang.activity;

import android.os.Bundle;

import com.pelriren.moojiang.R;

public class SwitchModeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_device_mode);

    }

}
