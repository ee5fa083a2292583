/*
 * Connects to a BLE device whose model comes from the "model" intent extra, and moves the screen
 * from scanning to reading to connected as the service reports progress. onCreate wires the views,
 * starts the spinner, registers the connect-state callback, starts the connect and arms a
 * 20-second watchdog. The mDevicesConnected flag is shared by the callbacks, the watchdog and the
 * back key. A service timeout or the watchdog shows one of two timeout panels. Closing the panel
 * starts another attempt, and result 1501 tells the caller a device connected.
 */
package com.pelriren.moojiang.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.pelriren.moojiang.R;
import com.pelriren.moojiang.application.MooJiangApplication;
import com.pelriren.moojiang.utils.TitleBarUtils;
import com.pelriren.moojiang.utils.VariableUtils;
import com.galbemex.common.util.LogUtils;
import com.galbemex.library.CallBack.BindTimeOut;
import com.galbemex.library.CallBack.BleDeviceConnectState;
import com.galbemex.library.services.BleService;
import com.galbemex.library.utils.VariableData;

public class ScanDevicesActivity extends BaseActivity {
    private static final String TAG = "ScanActivity";

    private View mIv_scan;

    private View mTv_scanning;

    private View mIv_hardware_connected;

    private View mTv_connected;

    private TextView mTv_connected_device;

    private Animation mScanAnimation;

    private View mScanTimeoutView;

    private View mScanTimeoutC1;

    private View mRlDataReading;

    private View mIvRotate;

    private BleService bleService;

    /**
     * Replaced in initData by the intent extra, which becomes null when the caller passes no
     * "model".
     */
    private String mModelName = "CH-GP-A9";

    /**
     * Set true by initRead and false by disconnect; the watchdog and onKeyUp read it to decide
     * between timeout and success.
     */
    private boolean mDevicesConnected = false;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the activity, the main thread here, and the watchdog can touch views directly.
     */
    private final Handler mHandler = new Handler();

    /**
     * Milliseconds, so the watchdog fires 20 seconds after each (re)arm.
     */
    private static final int SCAN_TIMEOUT = 20000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.LOGD(TAG, "onCreate.");
        setContentView(R.layout.activity_scan_devices);
        // Must run before startAnim, which animates mIv_scan and needs it already looked up.
        initView();
        startAnim();
        initData();
        initEvent();
        TitleBarUtils.init(this, getString(R.string.devices_connect), true);
        // Armed only after the connect request is issued; restartScan and initRead later replace
        // or cancel it.
        mHandler.postDelayed(mScanTimeoutRunnable, SCAN_TIMEOUT);
    }

    private void initData() {
        mModelName = getIntent().getStringExtra("model");
        LogUtils.LOGD(TAG, "mModelName-> " + mModelName);
        bleService = MooJiangApplication.mooJiangApplication.getBleService();
        bleService.setBleDeviceConnectState(new MyBleDeviceConnectState());
        bleService.ConnnectBleDevices(new MyBindTimeOut(), mModelName);
    }

    @Override
    protected void onPause() {
        LogUtils.LOGD(TAG, "onPause.");
        super.onPause();
    }

    @Override
    protected void onStop() {
        LogUtils.LOGD(TAG, "onStop.");
        // Resets shared scan progress each time the screen leaves view, not only when it is
        // destroyed.
        VariableData.mCurScanStep = 0;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.LOGD(TAG, "onDestroy.");
        // Drops a pending watchdog so it cannot stop the scan or touch views after the activity is
        // gone.
        mHandler.removeCallbacks(mScanTimeoutRunnable);
        bleService.stopScan();
        mScanAnimation.cancel();
        mIv_scan.clearAnimation();
        mScanAnimation.setInterpolator(null);
        mScanAnimation = null;
    }

    private void startAnim() {
        // Each call loads a fresh Animation and overwrites the field, so after restartScan the
        // older one is no longer referenced here.
        mScanAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_circle_rotate);
        mScanAnimation.setInterpolator(new LinearInterpolator());
        mIv_scan.startAnimation(mScanAnimation);
    }

    private void initEvent() {
        findViewById(R.id.operation_four).setOnClickListener(v -> {
            Intent intentBT = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            // Opens Bluetooth settings in its own task while this screen stays open underneath.
            intentBT.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentBT);
        });
        findViewById(R.id.iv_scan_timeout_close_common).setOnClickListener(v -> restartScan());
    }

    /**
     * Hides both timeout panels, then retries the connect. It also re-arms the watchdog (one still
     * pending from the last scan is dropped) and restarts the spinner.
     */
    private void restartScan() {
        mScanTimeoutView.setVisibility(View.GONE);
        mScanTimeoutC1.setVisibility(View.GONE);
        bleService.ConnnectBleDevices(new MyBindTimeOut(), mModelName);
        mHandler.removeCallbacks(mScanTimeoutRunnable);
        mHandler.postDelayed(mScanTimeoutRunnable, SCAN_TIMEOUT);
        startAnim();
    }

    private void initView() {
        mIv_scan = findViewById(R.id.iv_scan);
        mTv_scanning = findViewById(R.id.tv_scanning);
        mIv_hardware_connected = findViewById(R.id.iv_hardware_connected);
        mTv_connected = findViewById(R.id.tv_connected);
        mTv_connected_device = findViewById(R.id.tv_connected_device);
        mScanTimeoutView = findViewById(R.id.scan_timeout_tips_view);
        mScanTimeoutC1 = findViewById(R.id.scan_timeout_tips_c1);
        mRlDataReading = findViewById(R.id.rl_data_reading);
        mIvRotate = findViewById(R.id.iv_rotate);
    }

    /**
     * Receives connect progress from BleService; view changes are posted through runOnUiThread,
     * while the flag and result are set on the calling thread.
     */
    private class MyBleDeviceConnectState implements BleDeviceConnectState {

        @Override
        public void initRead() {
            // Set before the UI post, so a watchdog or back press that runs in between already
            // sees the device as connected.
            mDevicesConnected = true;
            LogUtils.LOGD(TAG, "initRead");
            runOnUiThread(() -> {
                mTv_scanning.setVisibility(View.GONE);
                mIv_scan.setVisibility(View.GONE);
                mIv_scan.clearAnimation();

                // The same Animation object that spun mIv_scan is moved to the reading indicator
                // once mIv_scan is cleared.
                mIvRotate.startAnimation(mScanAnimation);
                mRlDataReading.setVisibility(View.VISIBLE);
            });

            // 1501 is the success code the calling screen receives; onKeyUp sets it again on back
            // while still connected.
            setResult(1501);
            mHandler.removeCallbacks(mScanTimeoutRunnable);
        }

        @Override
        public void endRead() {
            LogUtils.LOGD(TAG, "endRead");
            runOnUiThread(() -> {
                mRlDataReading.setVisibility(View.GONE);
                mIvRotate.clearAnimation();

                mIv_hardware_connected.setVisibility(View.VISIBLE);
                mTv_connected.setVisibility(View.VISIBLE);
                // The name comes from shared state in VariableData.
                mTv_connected_device.setText(VariableData.ConnectBluetoothBean.BluetoothName);
                mTv_connected_device.setVisibility(View.VISIBLE);
            });
        }

        @Override
        public void disconnect() {
            LogUtils.LOGD(TAG, "disconnect");
            // Once cleared, pressing back no longer sets the 1501 result, and the one initRead set
            // is withdrawn.
            mDevicesConnected = false;
            setResult(RESULT_CANCELED);
        }
    }


    /**
     * Called by BleService when a connect attempt times out; it uses the same panel choice as the
     * watchdog but leaves the scan and spinner alone.
     */
    class MyBindTimeOut implements BindTimeOut {
        @Override
        public void Timeout() {
            LogUtils.LOGD(TAG, "Timeout !!!. current device index " + VariableUtils.mCurDeviceIndex);
            // Index 0 shows the C1 panel and hides the generic one; any other index, such as 2,
            // shows only the generic panel.
            if (VariableUtils.mCurDeviceIndex == 0) {
                mScanTimeoutC1.setVisibility(View.VISIBLE);
                mScanTimeoutView.setVisibility(View.GONE);
            } else mScanTimeoutView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //没有连接上蓝牙，直接回退
            if(mDevicesConnected) {
                LogUtils.LOGD(TAG, "onKeyUp: set success result.");
                // Applied before the default back handling runs, so a back press after initRead
                // still returns 1501.
                setResult(1501);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    //跳转系统蓝牙设置界面
    public void jumpSettingBt(View v) {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // finish only marks the activity as finishing, so startActivity below still runs; if
            // no settings screen exists, the exception is printed and this screen closes anyway.
            finish();
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    //跳转系统系统应用管理界面
    public void jumpSettingAppMange(View v) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        // Targets an explicit settings component; on a device without it the
        // ActivityNotFoundException is caught after finish has already been requested.
        intent.setClassName("com.android.settings", "com.android.settings.ManageApplications");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            finish();
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void finishSelf(View view) {
        finish();
    }

    /**
     * Watchdog: does nothing once connected; otherwise stops the scan, shows the timeout panel
     * chosen by device index as in MyBindTimeOut, and stops the spinner.
     */
    private Runnable mScanTimeoutRunnable = new Runnable() {
        public void run() {
            if (!mDevicesConnected) {
                LogUtils.LOGD(TAG, "Scan timeout !!!. current device index " + VariableUtils.mCurDeviceIndex);
                bleService.stopScan();
                if (VariableUtils.mCurDeviceIndex == 0) {
                    mScanTimeoutC1.setVisibility(View.VISIBLE);
                    mScanTimeoutView.setVisibility(View.GONE);
                }
                else
                    mScanTimeoutView.setVisibility(View.VISIBLE);
                mIv_scan.clearAnimation();
            }
        }
    };
}
