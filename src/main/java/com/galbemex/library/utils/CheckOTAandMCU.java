/*
 * Runs device firmware updates in order: an optional MCU update through McuUpdater, then a JL
 * Bluetooth update through JLOtaManager. Progress, success and failure go to one static OTAState
 * shared by all instances. JLOtaCheck and forceUpdateAction store the caller's OTAState before
 * they start, while JLOtaCheck_mcuupdate reuses whichever one was stored last. MyJLOtaStatus
 * receives both the manager's update events and BleService's connection events. It posts progress
 * to the main thread and reports a step through OTAStep only when the step differs from the last
 * one it reported.
 */
package com.galbemex.library.utils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galbemex.common.util.LogUtils;
import com.galbemex.library.CallBack.OTAState;
import com.galbemex.library.JL_Ota.JLBLEStatus;
import com.galbemex.library.JL_Ota.JLOtaManager;
import com.galbemex.library.JL_Ota.JLOtaStatus;
import com.galbemex.library.services.BleService;

public class CheckOTAandMCU {
    private static final String TAG = "CheckOTAandMCU";
    /**
     * Chooses what onDeviceConnected does: true runs forceUpdateBlock, and false asks JLOtaManager
     * to resume after a reconnection. This class only assigns false to it, at construction and in
     * JLOtaSuccess.
     */
    public boolean mIsScan;
    private McuUpdater mcuUpdater;
    private Context mContext;
    private JLOtaManager mJlOtaManager;
    /**
     * Because this field is static, an assignment by any instance replaces the OTAState that the
     * callbacks of every instance report to.
     */
    private static OTAState mOTAState;
    private final int SHOW_MCU_UPDATE_SEEKBAR_DIALOG = 1;
    private final int SHOW_OTA_UPDATE_FAILED_DIALOG = 2;
    private final int SHOW_UPDATE_SUCCESS_DIALOG = 3;
    private final int SHOW_JL_OTA_CHECK_DIALOG = 4;
    private final int SHOW_JL_BOOT_DEVICE_RECONECTING_DIALOG = 5;
    private final int SHOW_JL_OTA_WRITING_DIALOG = 6;
    private final int JL_BOOT_DEVICE_RECONNECT_TIME = 7;
    private final int JL_MCU_TYPE = 0;
    private int MSG_WHAT = 0;
    public ForceUpdateBlock forceUpdateBlock;
    private byte[] mBluetoothBin;
    private byte[] mMcubin;
    private int mServerMcuVer;
    BleService mBleService;

    public CheckOTAandMCU(Context context, BleService mBleService) {
        this.mContext = context;
        this.mBleService = mBleService;
        initData(mContext);
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MSG_WHAT = msg.what;
            switch (MSG_WHAT) {
                default:
                    break;
            }

        }
    };

    private void initData(Context mContext) {
        mJlOtaManager = JLOtaManager.getInstance(mContext);
        LogUtils.LOGD("CheckOTAandMCU", "init: mIsScan = " + mIsScan);
        mIsScan = false;
    }

    /**
     * mcu和jl升级
     */
    public void JLOtaCheck_mcuupdate(byte[] jl_firmware_bin, byte[] mcubin, int server_mcuversion) {
        // Runs on a new thread because McuUpdateBusiness returns its result synchronously, and
        // that result decides whether the JL update starts.
        new Thread() {
            @Override
            public void run() {
                mBluetoothBin = jl_firmware_bin;
                mServerMcuVer = server_mcuversion;
                mMcubin = mcubin;
                LogUtils.LOGD(TAG, "JLOtaCheck_mcuupdate");
                // ret stays true when there is no MCU image or no connected GATT, so the JL update
                // still runs in those cases.
                boolean ret = true;
                if (mcubin != null) {
                    LogUtils.LOGD(TAG, "JLOtaCheck_mcuupdate_mcubin");
                    if(VariableData.ConnectGatt != null){
                        // McuUpdater receives the stored mOTAState, which is null if neither
                        // JLOtaCheck nor forceUpdateAction has run yet.
                        mcuUpdater = new McuUpdater(mBleService, mOTAState);
                        mcuUpdater.setMcuData(mcubin);
                        ret = mcuUpdater.McuUpdateBusiness(VariableData.ConnectGatt.getDevice(), mBleService, mcubin, server_mcuversion);
                    }

                }
                if (ret) {
                    LogUtils.LOGD(TAG, "JLOtaCheck_mcuupdate_b");
                    if (jl_firmware_bin != null) {
                        LogUtils.LOGD(TAG, "JLOtaCheck_mcuupdate_jl_firmware_bin");
                        mJlOtaManager.checkJLOta(jl_firmware_bin, new MyJLOtaStatus());
                        // BleService is given a separate MyJLOtaStatus from the one passed to
                        // checkJLOta, so each instance tracks its own step.
                        setJLStatusCallBack();
                    } else {
                        LogUtils.LOGD(TAG, "无需升级jl蓝牙");
                    }
                } else {
                    LogUtils.LOGD(TAG, "更新失败");
                }
            }
        }.start();
    }

    /**
     * @param bin_data jl bin数据
     */
    public void JLOtaCheck(byte[] bin_data, OTAState mCHOTAState) {
        mOTAState = mCHOTAState;
        LogUtils.LOGD(TAG, "JLOtaCheck: mOTAState-> " + mOTAState);
        mJlOtaManager.checkJLOta(bin_data, new MyJLOtaStatus());
        setJLStatusCallBack();
    }

    public void setJLStatusCallBack() {
        mBleService.setJLBLEStatusCallback(new MyJLOtaStatus());
    }

    public void ScanJLOtaDevice() {
        mJlOtaManager.startScan(new MyJLOtaStatus());
    }

    public void forceUpdateAction(byte[] bin_data, int mcu_status,OTAState mCHOTAState) {
        mOTAState = mCHOTAState;
        LogUtils.LOGD(TAG, "forceUpdateAction: mOTAState-> " + mOTAState);
        try {
            // Step 3 and a total of 100 are reported before the manager call. An exception from
            // any of these calls is only printed, so this path never sends OTAFailed.
            mOTAState.OTAStep(3);
            mOTAState.OTAStart(100);
            LogUtils.LOGD(TAG, "forceUpdateAction: now to forceUpdateAction.");
            mJlOtaManager.forceUpdateAction(bin_data, mcu_status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class MyJLOtaStatus implements JLOtaStatus, JLBLEStatus {
        /**
         * Holds the last step reported through OTAStep; it starts at 0, so the first progress
         * callback always reports its step.
         */
        private int mCurStep = 0;

        @Override
        public void JLOtaUpdate() {
            LogUtils.LOGD(TAG, "JLOtaUpdate.");
            // Cancels the 10-second message queued by onConnectJLBootDevice if that message has
            // not been delivered yet.
            mHandler.removeMessages(JL_BOOT_DEVICE_RECONNECT_TIME);
            mHandler.post(() -> {

            });
            mHandler.obtainMessage(SHOW_JL_OTA_WRITING_DIALOG, 100, 0).sendToTarget();

        }

        @Override
        public void JLOtaUpdate(int progress) {
            mHandler.obtainMessage(SHOW_JL_OTA_WRITING_DIALOG, 100, 0).sendToTarget();
        }

        @Override
        public void checkJLOta(float progress) {
            mHandler.post(() -> {
                if (mCurStep != 2) {
                    mOTAState.OTAStep(2);
                    mCurStep = 2;
                }
                // The float progress is truncated, so 42.9 is reported as 42.
                mOTAState.otaProgress((int)progress);
                LogUtils.LOGD(TAG,"OTA check progress = " + progress);
            });
        }

        @Override
        public void onConnectJLBootDevice() {
            mHandler.obtainMessage(SHOW_JL_BOOT_DEVICE_RECONECTING_DIALOG).sendToTarget();
            // This message is delivered after 10000 ms unless JLOtaUpdate removes it first.
            mHandler.sendEmptyMessageDelayed(JL_BOOT_DEVICE_RECONNECT_TIME, 10000);
        }


        @Override
        public void sendJLOtaProgress(float progress) {
            mHandler.post(() -> {
                if (mCurStep != 3) {
                    mOTAState.OTAStep(3);
                    mCurStep = 3;
                }
                mOTAState.otaProgress((int)progress);
                LogUtils.LOGD(TAG,"OTA progress " + progress);
            });
        }

        @Override
        public void JLOtaSuccess() {
            // Success is reported on the thread that delivers this callback, unlike progress and
            // failure, which are posted to the main thread.
            mIsScan = false;
            mOTAState.OTASuccess();
        }

        @Override
        public void JLOtaStop() {
            mHandler.post(() -> {
                try {
                    // The catch keeps an exception thrown by the OTAState callback from escaping
                    // the main-thread handler.
                    mOTAState.OTAFailed();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
        }

        @Override
        public void onDeviceConnected(BluetoothDevice bluetoothDevice) {
            LogUtils.LOGD(TAG, "onDeviceConnected: mIsScan = " + mIsScan);
            if (mIsScan) {
                LogUtils.LOGD(TAG, "onDeviceConnected: 扫描连接");
                if (forceUpdateBlock != null) {
                    forceUpdateBlock.forceUpdate();
                }
            } else {
                LogUtils.LOGD(TAG, "onDeviceConnected: 回连");
                mJlOtaManager.reconnectedForceUpdateAction(bluetoothDevice);
            }

        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu) {
            // This callback carries no status, so GATT_SUCCESS is always passed on to the manager.
            mJlOtaManager.onMtuChanged(gatt, mtu, BluetoothGatt.GATT_SUCCESS);

        }

        @Override
        public void onDeviceDisConnected(BluetoothDevice bluetoothDevice) {
            mJlOtaManager.disconnectedAction();

        }
    }


    /**
     * Run by onDeviceConnected when mIsScan is true; if no block is set, that branch does nothing.
     */
    public interface ForceUpdateBlock {
        void forceUpdate();
    }
}
