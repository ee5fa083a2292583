/*
 * After a GATT connection's notifications are opened, reads the device's model, firmware-version
 * and name characteristics into a per-device bean in VariableData.mBluetoothMap. notify_open keeps
 * the GATT callback and calls readBleService, which asks that callback to read each matching
 * readable characteristic. onReadSuccess then fills the bean. If every read call succeeded,
 * initBleDevice either drops the device and closes the GATT, or makes it the connected device and
 * sends the opening requests. VariableData.BluetoothDataReading is raised at the start and cleared
 * on either failure path.
 */
package com.galbemex.library.utils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.galbemex.common.util.LogUtils;
import com.galbemex.library.CallBack.BleDeviceConnectState;
import com.galbemex.library.CallBack.BleState;
import com.galbemex.library.ble.MyBluetoothGattCallback;
import com.galbemex.library.services.BleService;

import java.util.List;

public class MyBleState implements BleState {

    private static final String TAG = "MyBleState";
    private BleService mBleService;
    private MyBluetoothGattCallback mBluetoothGattCallback;
    private BleDeviceConnectState mBleDeviceConnectState;
    public String mModelName = "";

    public MyBleState(BleService bleService) {
        mBleService = bleService;
    }
    public void setBleConnectState(BleDeviceConnectState connectState) {
        LogUtils.LOGD(TAG, "setBleConnectState: state = " + connectState);
        mBleDeviceConnectState = connectState;
    }

    @Override
    public void notify_open(BluetoothGatt gatt, MyBluetoothGattCallback gattCallback) {
        mBluetoothGattCallback = gattCallback;

        LogUtils.LOGD(TAG, "notify_open: Enter.");

        synchronized (VariableData.class) {
            VariableData.BluetoothDataReading = true;
        }

        this.readBleService(gatt);

        LogUtils.LOGD(TAG, "notify_open: Exit.");
    }

    @Override
    public void onReadSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic subCharacteristic) {

        // The head is the first dash-separated group of the UUID, such as 00002a24 for the model
        // characteristic.
        String uuidhead = subCharacteristic.getUuid().toString().split("-")[0];

        LogUtils.LOGD(TAG, "onReadSuccess: Enter. uuidhead-> " + uuidhead);
//        "00002a24-0000-1000-8000-00805f9b34fb"	2a24 型号
//        "00002a26-0000-1000-8000-00805f9b34fb"	2a26 固件版本
//        "00002a00-0000-1000-8000-00805f9b34fb"	2a00 蓝牙名

        byte[] values = subCharacteristic.getValue();
        BluetoothDevice device = gatt.getDevice();
        // A bean is created on the first read reported for a device, so later reads fill the same
        // one.
        BluetoothBean curBean = VariableData.mBluetoothMap.get(device);
        if (curBean == null) {
            curBean = new BluetoothBean();
            VariableData.mBluetoothMap.put(device, curBean);
        }

        if (uuidhead.contains("2a24")) {
            // The bytes are decoded with the platform's default charset.
            curBean.ModelName = new String(values);
            LogUtils.LOGD(TAG, "onReadSuccess: modelName-> " + curBean.ModelName);
        }

        if (uuidhead.contains("2a26")) {
            curBean.BleFirmwareVersion = new String(values);
            LogUtils.LOGD(TAG, "onReadSuccess: fwVer-> " + curBean.BleFirmwareVersion);
        }

        if (uuidhead.contains("2a00")) {
            curBean.BluetoothName = new String(values);
            LogUtils.LOGD(TAG, "onReadSuccess: btName-> " + curBean.BluetoothName);
        }


        LogUtils.LOGD(TAG, "onReadSuccess: Exit.");

    }

    /**
     * Expects a bean already in the map for this device, since only onReadSuccess puts one there.
     */
    private void initBleDevice(BluetoothGatt gatt, BluetoothBean curBean) {
        LogUtils.LOGD(TAG, "initBleDevice: Enter.");

        LogUtils.LOGD(TAG, "initBleDevice: isZikDev = true, fwVer-> " + curBean.BleFirmwareVersion + ", btName-> " + curBean.BluetoothName);
        // An empty firmware version or name means the reads gave no usable data. The device is
        // removed, the reading flag cleared, and the GATT closed.
        if (curBean.BleFirmwareVersion.equals("") || curBean.BluetoothName.equals("")) {
            LogUtils.LOGD(TAG, "initBleDevice: Read data disconnect.");
            synchronized (VariableData.class) {
                VariableData.mBluetoothMap.remove(gatt.getDevice());
                VariableData.BluetoothDataReading = false;
                curBean.DEVICE_TYPE = 0;
                curBean.Device_sign = 0;
                curBean.DEVICE_MODE = 0;
                LogUtils.LOGD(TAG, "initBleDevice: Now to closeGatt.");
                mBluetoothGattCallback.closegatt(gatt.getDevice());
            }
        }
        else {
            LogUtils.LOGD(TAG, "initBleDevice: fwVer-> " + curBean.BleFirmwareVersion + ", btNmae-> " + curBean.BluetoothName);
            if (mBleDeviceConnectState != null) {
                LogUtils.LOGD(TAG, "initBleDevice: connect state not null.");
                // initRead and endRead bracket the step that makes this device the global
                // connected one.
                mBleDeviceConnectState.initRead();
            }
            curBean.DEVICE_TYPE = 0;
            curBean.DEVICE_MODE = 0;
            curBean.Device_sign = 0;

            // Later OTA and MCU traffic is sent through VariableData.ConnectGatt, so this line
            // chooses the device it goes to.
            VariableData.ConnectGatt = gatt;
            VariableData.ConnectBluetoothBean = curBean;

            if (mBleDeviceConnectState != null)
                mBleDeviceConnectState.endRead();
        LogUtils.LOGD(TAG, "initBleDevice: Now to read galbemex data.");
        // The four requests go out in this order. Only the last one has BLEDataPackage.addsum
        // applied here.
        mBleService.sendBleData(gatt, BLEDataPackage.e2datapack);
        mBleService.sendBleData(gatt, BLEDataPackage.quiry_device_mouse_screen);
        mBleService.sendBleData(gatt, BLEDataPackage.getDevice_mode);
        mBleService.sendBleData(gatt, BLEDataPackage.addsum(BLEDataPackage.req_basic_cfg));
        }

        LogUtils.LOGD(TAG, "initBleDevice: Exit.");
    }

    private void readBleService(BluetoothGatt gatt) {

        LogUtils.LOGD(TAG, "readBleService: Enter.");
        boolean ret = true;
        List<BluetoothGattService> gattServices = gatt.getServices();
        for (BluetoothGattService service : gattServices) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                // Only readable characteristics are tried. The three heads are matched by
                // substring, not by full UUID.
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == BluetoothGattCharacteristic.PROPERTY_READ) {
                    String subUuid = characteristic.getUuid().toString().split("-")[0];

                    if (subUuid.contains("2a24") || subUuid.contains("2a26") || subUuid.contains("2a00")) {

                        LogUtils.LOGD(TAG, "readBleService: uuidhead-> " + subUuid);
                        ret = mBluetoothGattCallback.readData(gatt, characteristic);

                        if (!ret) {
                            LogUtils.LOGD(TAG, "readBleService: readData failed !!!");
                            // A failed read ends the inner loop, and the check after it ends the
                            // outer loop.
                            break;
                        }
                    }
                }
            }
            if (!ret) break;
        }
        // On failure no device setup is done, and the GATT connection is not closed here.
        if (!ret) {
            VariableData.BluetoothDataReading = false;
            LogUtils.LOGD(TAG, "readBleService: false");
        }
        else {
            LogUtils.LOGD(TAG, "readBleService: initBleDevice");
            this.initBleDevice(gatt, VariableData.mBluetoothMap.get(gatt.getDevice()));
        }
    }

}
