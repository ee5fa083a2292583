/*
 * Single-method callback that receives a GATT connection and the characteristic it delivered.
 */
package com.galbemex.library.CallBack;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface GattReceiver {
    public void onReceiver(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
}
