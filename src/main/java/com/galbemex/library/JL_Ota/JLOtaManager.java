/*
 * Runs a firmware upgrade through the jl_bt_ota library's BluetoothOTAManager over the app's
 * existing BLE link. A lazily built singleton borrows the BleService from the application object
 * and the shared VariableData.ConnectGatt connection. Before each upgrade, init() resets and
 * configures the library and registers a notify listener so incoming characteristic values reach
 * it, then reports the current MTU and connection. The library writes its packets through
 * sendDataToDevice, which slices them to the MTU. It reports progress and outcomes through
 * JLUpgradeCallback to the JLOtaStatus set by startScan or checkJLOta, so that receiver must be
 * set before an upgrade starts.
 */
package com.galbemex.library.JL_Ota;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.jieli.jl_bt_ota.impl.BluetoothOTAManager;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.BluetoothOTAConfigure;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.galbemex.common.util.LogUtils;
import com.galbemex.library.CallBack.JLOtaNotifyListener;
import com.galbemex.library.application.GalbemexApplication;
import com.galbemex.library.services.BleService;
import com.galbemex.library.utils.HexTools;
import com.galbemex.library.utils.VariableData;

public class JLOtaManager extends BluetoothOTAManager  {
    private final String TAG = "JLOtaManager";
    /**
     * Single shared instance, built once by getInstance and then reused whatever Context is passed
     * later.
     */
    private static JLOtaManager mInstance;

    /**
     * Read from the application at construction; every send, MTU lookup and disconnect goes
     * through it.
     */
    private final BleService mBleService;

    /**
     * Receiver of progress and outcome events, set by startScan or checkJLOta; forceUpdateAction
     * and reconnectedForceUpdateAction use it without setting it.
     */
    private JLOtaStatus mJLOtaStatus;

    /**
     * One configuration object reused across upgrades: init() rewrites its settings, and each
     * upgrade then sets its firmware bytes.
     */
    BluetoothOTAConfigure bluetoothOption =
            new BluetoothOTAConfigure();

    Context mContext;


    /**
     * Private so that instances come only from getInstance;
     * GalbemexApplication.galbemexApplication must already be set, because the BleService is read
     * from it here.
     */
    private JLOtaManager(Context context) {
        super(context);
        mBleService = GalbemexApplication.galbemexApplication.getBleService();
        mContext = context;
    }

    public static JLOtaManager getInstance(Context context) {
        // Double-checked creation: the outer test skips the lock once the instance exists, and the
        // inner test stops two racing threads from each building one.
        if (mInstance == null) {
            synchronized (JLOtaManager.class) {
                if (mInstance == null) {
                    mInstance = new JLOtaManager(context);
                }
            }
        }
        return mInstance;
    }

    //每次进行jl ota操作前进行初始化
    private void init() {
        // Release first so library state from an earlier run is dropped; a failure here is only
        // printed, so setup still goes on.
        try {
            release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Priority 0, reconnect enabled, device authentication off, and the shown scan filter
        // text, then apply the settings with configure().
        bluetoothOption.setPriority(0);
        bluetoothOption.setUseReconnect(true);
        bluetoothOption.setUseAuthDevice(false);
        bluetoothOption.setScanFilterData("JLAISDK");
        configure(bluetoothOption);
        // A new listener on each call, so the BleService forwards characteristic changes to this
        // instance's onReceiveDeviceData.
        mBleService.setJLOtaNotifyListener(new this_JLOtaNotifyListener());

        // Only when a shared connection exists: give the library the MTU BleService recorded for
        // that address, then report the device connected with status 1.
        if (VariableData.ConnectGatt != null) {
            // 连接上执行以下流程
            LogUtils.LOGD(TAG, "GeekGamer.mInstance.btmservice.Mtu: " +
                    mBleService.getGattMtu(VariableData.ConnectGatt.getDevice().getAddress()));
            onMtuChanged(VariableData.ConnectGatt, mBleService.getGattMtu(VariableData.ConnectGatt.getDevice().getAddress()), 0);
            onBtDeviceConnection(VariableData.ConnectGatt.getDevice(), 1);
        }
    }

    /**
     * It only stores the status receiver and logs; nothing is scanned here.
     */
    public void startScan(JLOtaStatus jlOtaStatus) {
        LogUtils.LOGD(TAG, "startScan");
        mJLOtaStatus = jlOtaStatus;
        LogUtils.LOGD(TAG, "startScan" + mJLOtaStatus);

    }

    /**
     * Releases the library and clears both hooks that this class sets on BleService.
     */
    public void _release() {
        release();

        mBleService.setJLBLEStatusCallback(null);
        mBleService.setJLOtaNotifyListener(null);
    }

    /**
     * Stores the receiver, then runs init() before the firmware bytes are set and startOTA is
     * called, because init() releases and reconfigures the library. data must be non-null, since
     * its length is logged first.
     */
    public void checkJLOta(byte[] data, JLOtaStatus jlOtaStatus) {
        LogUtils.LOGD(TAG, "checkJLOta: data len " + data.length);
        mJLOtaStatus  = jlOtaStatus;
        init();
        bluetoothOption.setFirmwareFileData(data);
        startOTA(new JLUpgradeCallback());
        LogUtils.LOGD(TAG,"checkJLOta");
    }

    /**
     * Same start sequence as checkJLOta, but it keeps the existing mJLOtaStatus. It then reports
     * the shared device connected again and passes type to JLOtaUpdate.
     */
    public void forceUpdateAction(byte[] data, int type) {
        LogUtils.LOGD(TAG, "forceUpdateAction: bluetoothOption-> " + bluetoothOption);
        LogUtils.LOGD(TAG, "forceUpdateAction: data length " + data.length);
        init();
        bluetoothOption.setFirmwareFileData(data);
        LogUtils.LOGD(TAG, "forceUpdateAction: Now to startOTA.");
        startOTA(new JLUpgradeCallback());
        LogUtils.LOGD(TAG, "forceUpdateAction: Now to onBtDeviceConnection.");
        onBtDeviceConnection(getConnectedDevice(), 1);
        LogUtils.LOGD(TAG, "forceUpdateAction: Now to JLOtaUpdate.");
        mJLOtaStatus.JLOtaUpdate(type);
    }

    /**
     * Reports the given device to the library as connected (status 1), then calls the no-argument
     * JLOtaUpdate.
     */
    public void reconnectedForceUpdateAction(BluetoothDevice device) {
        LogUtils.LOGD(TAG,"reconnectedForceUpdateAction" + mJLOtaStatus);
        onBtDeviceConnection(device, 1);
        mJLOtaStatus.JLOtaUpdate();
    }

    public void disconnectedAction() {
        // Status 0 means disconnected; the device passed is null when no shared connection exists.
        onBtDeviceConnection(getConnectedDevice(), 0);
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        // The library sees the shared VariableData.ConnectGatt as its connection, and null when
        // there is none.
        return (VariableData.ConnectGatt == null ? null : VariableData.ConnectGatt.getDevice());
    }

    @Override
    public BluetoothGatt getConnectedBluetoothGatt() {
        return VariableData.ConnectGatt;
    }

    @Override
    public void disconnectBluetoothDevice(BluetoothDevice device) {
        LogUtils.LOGD(TAG, "disconnectBluetoothDevice");
        mBleService.bledisconnect(device);
    }

    @Override
    public void connectBluetoothDevice(BluetoothDevice device) {

    }

    /**
     * Splits one library packet into MTU-sized writes on the shared GATT. Example: with mtu 20 and
     * 45 bytes, blockCount is 2, so it sends two 20-byte blocks and then a 5-byte tail (45 % 20).
     * It returns false on a null device, on an MTU of 0 or less, or on the first failed write;
     * blocks sent before a failure stay sent.
     */
    @Override
    public boolean sendDataToDevice(BluetoothDevice device, byte[] data) {
        if (device == null) {
            return false;
        }
        LogUtils.LOGD(TAG, "sendDataToDevice");
        int mtu = mBleService.getGattMtu(device.getAddress());
        LogUtils.LOGD(TAG, "sendDataToDevice: mtu = " + mtu);
        // This guard also keeps the divisions below from dividing by zero.
        if (mtu <= 0) {
            LogUtils.LOGE(TAG, "sendDataToDevice: mtu <= 0 !!!");
            return false;
        }
        int dataLen = data.length;
        LogUtils.LOGD(TAG, "sendDataToDevice: dataLen = " + dataLen);
        int blockCount = dataLen / mtu;
        for (int block_id = 0; block_id < blockCount; block_id++) {
            byte[] blockData = new byte[mtu];
            System.arraycopy(data, block_id * mtu, blockData, 0, blockData.length);
            if (!mBleService.sendOtaData(getConnectedBluetoothGatt(), blockData, true)) {
                LogUtils.LOGE(TAG, "sendDataToDevice: send blockData failed !!!");
                return false;
            }
        }
        int noBlockLen = dataLen % mtu;
        if (noBlockLen != 0) {
            byte[] noBlockData = new byte[noBlockLen];
            // The tail is copied from the end of data, so it starts right after the last full
            // block.
            System.arraycopy(data, dataLen - noBlockLen, noBlockData, 0, noBlockData.length);
            LogUtils.LOGD(TAG, "sendDataToDevice: noBlockData-> " + HexTools.Hex2String(noBlockData));
            if (!mBleService.sendOtaData(getConnectedBluetoothGatt(), noBlockData, true)) {
                LogUtils.LOGE(TAG, "sendDataToDevice: send noBlockData failed !!!");
                return false;
            }
            LogUtils.LOGD(TAG, "sendDataToDevice: send noBlockData finish.");
        }
        return true;
    }

    @Override
    public void errorEventCallback(BaseError baseError) {
        // Errors from this path are only logged; mJLOtaStatus is not told.
        LogUtils.LOGE(TAG, "errorEventCallback: !!! msg-> " + baseError.getMessage());
    }

    /**
     * An inner class, so each callback reads the current mJLOtaStatus; every method except
     * onStartOTA calls it.
     */
    class JLUpgradeCallback implements IUpgradeCallback {
        @Override
        public void onStartOTA() {
            LogUtils.LOGD(TAG, "onStartOTA");
        }

        @Override
        public void onNeedReconnect(String address) {
            LogUtils.LOGD(TAG, "onNeedReconnect: address-> " + address);
            // The receiver is told first; then BleService scans using the model of the currently
            // connected device. The address given is only logged.
            mJLOtaStatus.onConnectJLBootDevice();
            LogUtils.LOGD(TAG, "onNeedReconnect: connectModel-> " + mBleService.mConnectdevice_model);
            mBleService.scanBootBleDevice(mBleService.mConnectdevice_model);
        }

        @Override
        public void onProgress(int type, float progress) {
            //type: 0:校验升级固件,1:发送升级数据
            if (type == 0) {
                //校验升级固件
                mJLOtaStatus.checkJLOta(progress);
            } else {
                //发送升级数据
                mJLOtaStatus.sendJLOtaProgress(progress);
            }
        }

        @Override
        public void onStopOTA() {
            LogUtils.LOGD(TAG, "onStopOTA.");
            // On a normal stop, clear the BLE status hook and release the library before reporting
            // success.
            mBleService.setJLBLEStatusCallback(null);
            JLOtaManager.this.release();
            mJLOtaStatus.JLOtaSuccess();
        }

        @Override
        public void onCancelOTA() {
            LogUtils.LOGD(TAG, "onCancelOTA");
            // Same cleanup as onStopOTA, but it reports JLOtaStop.
            mBleService.setJLBLEStatusCallback(null);
            JLOtaManager.this.release();
            mJLOtaStatus.JLOtaStop();
        }

        @Override
        public void onError(BaseError baseError) {
            LogUtils.LOGD(TAG, "onError: code = " + baseError.getCode() + ", msg-> " + baseError.getMessage());
            LogUtils.LOGD(TAG, "onError: " + mJLOtaStatus);
            // Unlike stop and cancel, this neither releases the library nor clears the status
            // hook.
            mJLOtaStatus.JLOtaStop();
        }
    }

    /**
     * Registered by init(): passes each changed characteristic's value, with its device, into the
     * library's onReceiveDeviceData.
     */
    class this_JLOtaNotifyListener implements JLOtaNotifyListener {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onReceiveDeviceData(gatt.getDevice(), characteristic.getValue());
        }
    }
}
