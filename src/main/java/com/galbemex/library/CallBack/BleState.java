/*
 * Callback that pairs a completed characteristic read with a hook that gets the GATT and a
 * MyBluetoothGattCallback when notification is opened.
 */
package com.galbemex.library.CallBack;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.galbemex.library.ble.MyBluetoothGattCallback;

public interface BleState {
    public void onReadSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    public void notify_open(BluetoothGatt gatt, MyBluetoothGattCallback mGattCallback);
}
