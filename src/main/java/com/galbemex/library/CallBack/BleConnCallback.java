/*
 * Callback for connects and disconnects of a device of type T, and for GATT MTU changes.
 */
package com.galbemex.library.CallBack;

import android.bluetooth.BluetoothGatt;

public interface BleConnCallback<T> {
    void onDeviceConnected(T deviceInfo);

    void onDeviceDisConnected(T deviceInfo);

    void onMtuChanged(BluetoothGatt gatt , int mtu);
}
