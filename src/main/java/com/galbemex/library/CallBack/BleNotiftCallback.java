/*
 * Callback for a successful notify setup on a GATT, and for each changed characteristic.
 */
package com.galbemex.library.CallBack;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface BleNotiftCallback {

    void onNotifySuccess(BluetoothGatt gatt);

    void onChanged(BluetoothGattCharacteristic characteristic);
}
