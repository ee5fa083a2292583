/*
 * Single-method callback that receives a GATT connection and a characteristic together.
 */
package com.galbemex.library.CallBack;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface OTACallBack {
     void cb(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
}
