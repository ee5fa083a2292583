/*
 * Carries out a Nordic DFU firmware update in two stages. switchBoot sends the boot command and
 * starts an LE scan for the device's bootloader advertisement. A matching advertised name stops
 * scanning and hands the device and a product string to NordicOTAState.nordicPrepare.
 * startNordicOTA then starts DFUService with a zip file, and the progress listener forwards
 * percentages and the final outcome to the same NordicOTAState. The Activity stored in the static
 * DFUService.mContext by the constructor is the context used both for starting the service and for
 * registering the listener.
 */
package com.galbemex.library.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Build;
import android.text.TextUtils;

import com.galbemex.library.CallBack.NordicOTAState;
import com.galbemex.library.services.BleService;
import com.galbemex.library.services.DFUService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class NordicOTAUpdataManager {

    private BleService mBleService;
    private NordicOTAState mNordicOTAState;
    /**
     * A single-thread executor runs switchBoot jobs one after another, off the caller's thread.
     */
    private ExecutorService singleThread;

    public NordicOTAUpdataManager(BleService bleService, NordicOTAState nordicOTAState, Activity activity) {
        DFUService.mContext = activity;
        mBleService = bleService;
        mNordicOTAState = nordicOTAState;
        singleThread = Executors.newSingleThreadExecutor();
    }

    /**
     * One exact bootloader name maps to one product string. A second exact name, checked only when
     * the name contains OTA, maps to another. Any other name is ignored and the scan goes on.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            if (bluetoothDevice == null) return;

            // Devices that advertise no name can't be matched and are skipped.
            if (TextUtils.isEmpty(bluetoothDevice.getName())) return;

            if (bluetoothDevice.getName().equals("DfuTarg")) { //启动成功
                // Both the service's scan and this adapter scan are stopped, so a later
                // advertisement can't trigger a second prepare.
                mBleService.stopScan();
                BluetoothAdapter.getDefaultAdapter().stopLeScan(this);
                updateNordicOTA(bluetoothDevice, "ZN-MC");
            }
            else if (bluetoothDevice.getName().contains("OTA")) {
                if (bluetoothDevice.getName().equals("MoWing-M1_OTA")) { //启动成功
                    mBleService.stopScan();
                    BluetoothAdapter.getDefaultAdapter().stopLeScan(this);
                    updateNordicOTA(bluetoothDevice, "ZN-MG2");
                }
            }
        }
    };

    private void updateNordicOTA(BluetoothDevice bluetoothDevice, String product) {
        mNordicOTAState.nordicPrepare(bluetoothDevice, product);
    }

    public void switchBoot(BluetoothGatt gatt) {
        singleThread.execute(new Runnable() {
            @Override
            public void run() {
                // The send result is ignored, and scanning starts right after the boot command.
                mBleService.sendBleData(gatt, BLEDataPackage.boot_device);

                scanNordic();
            }
        });
    }

    /**
     * The scan has no timeout here and ends only when a matching device is found.
     */
    public void scanNordic() {
        BluetoothAdapter.getDefaultAdapter().startLeScan(mLeScanCallback);
    }


    /**
     * Registered only by startNordicOTA. Most callbacks just log or do nothing.
     */
    private DfuProgressListener dfuProgressListener = new DfuProgressListener() {
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            System.out.println("DfuProgressListener:onDeviceConnecting");
        }

        @Override
        public void onDeviceConnected(String deviceAddress) {
            System.out.println("DfuProgressListener:onDeviceConnected");
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            System.out.println("DfuProgressListener:onDfuProcessStarting");
        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
            System.out.println("DfuProgressListener:onDfuProcessStarted");
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {

        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            System.out.println("DfuProgressListener:" + percent);
            // The library's percentage is forwarded to NordicOTAState unchanged.
            mNordicOTAState.nordicProcess(percent);
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {

        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {

        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {

        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            // Completion, abort and error each end the update: the listener is unregistered and
            // mNordicOTAState is told.
            DfuServiceListenerHelper.unregisterProgressListener(DFUService.mContext, this);
            mNordicOTAState.nordicSuccess();
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            DfuServiceListenerHelper.unregisterProgressListener(DFUService.mContext, this);
            mNordicOTAState.nordicFailed();
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            DfuServiceListenerHelper.unregisterProgressListener(DFUService.mContext, this);
            mNordicOTAState.nordicFailed();
        }
    };

    /**
     * Bonds are not kept, resume is disabled, and buttonless secure DFU is enabled for the given
     * zip path.
     */
    public void startNordicOTA(BluetoothDevice dev, String zipFile) {
        final DfuServiceInitiator starter = new DfuServiceInitiator(dev.getAddress()).setDeviceName(dev.getName()).setKeepBond(false);

        starter.disableResume();
        starter.setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
        starter.setZip(zipFile);

        // From API 26 on, the service runs without foreground mode and with notifications
        // disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            starter.setForeground(false);
            starter.setDisableNotification(true); // 关闭通知
        }
        // The listener is registered before the service starts, so early progress events reach it.
        mNordicOTAState.nordicStart();
        DfuServiceListenerHelper.registerProgressListener(DFUService.mContext, dfuProgressListener);
        starter.start(DFUService.mContext,DFUService.class);
    }
}
