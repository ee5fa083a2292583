package com.pelriren.moojiang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.pelriren.moojiang.R;
import com.pelriren.moojiang.application.MooJiangApplication;
import com.pelriren.moojiang.utils.TitleBarUtils;
import com.galbemex.library.utils.CheckOTAandMCU;
import com.galbemex.library.utils.VariableData;

/**
 * Device menu of the chosen model, opened from the home page and the fan page with the model name in
 * "forceUpdateModelName". It leads to the firmware pages: the latest version, the past versions and
 * the forced update of that model.
 */
public class DeviceMenuActivity extends BaseActivity {

    private String mModelName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_menu);
        TitleBarUtils.init(this, getString(R.string.device_menu_title), true);

        mModelName = getIntent().getStringExtra("forceUpdateModelName");
        ((TextView) findViewById(R.id.tv_device_model)).setText(mModelName);
        if (VariableData.ConnectBluetoothBean != null) {
            ((TextView) findViewById(R.id.tv_device_name)).setText(VariableData.ConnectBluetoothBean.BluetoothName);
            ((TextView) findViewById(R.id.tv_device_firmware)).setText(VariableData.ConnectBluetoothBean.BleFirmwareVersion);
        }

        // The firmware pages read the connected pad's version, so they need a pad.
        findViewById(R.id.ll_firmware_update).setOnClickListener(v -> {
            if (VariableData.ConnectBluetoothBean == null) {
                Toast.makeText(this, R.string.devices_disconnected, Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(new Intent(this, UpdateDeviceActivity.class));
        });
        findViewById(R.id.ll_history_version).setOnClickListener(v -> {
            if (VariableData.ConnectBluetoothBean == null) {
                Toast.makeText(this, R.string.devices_disconnected, Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(new Intent(this, HistoryVerActivity.class));
        });
        // Version "0000" is OTAActivity's forced update of the model named in forceUpdateModelName:
        // for a pad left in its boot loader, which BleService's boot scan finds and connects first.
        findViewById(R.id.ll_force_update).setOnClickListener(v -> {
            if (TextUtils.isEmpty(mModelName)) {
                Toast.makeText(this, R.string.devices_disconnected, Toast.LENGTH_SHORT).show();
                return;
            }
            CheckOTAandMCU bootScan = MooJiangApplication.mooJiangApplication.getBleService().scanBootBleDeviceAction(mModelName);
            bootScan.forceUpdateBlock = () -> {
                Intent intent = new Intent(this, OTAActivity.class);
                intent.putExtra("firmwareVersion", "0000");
                intent.putExtra("forceUpdateModelName", mModelName);
                startActivity(intent);
            };
        });
    }
}
