/*
 * Callback for BluetoothDevice connect and disconnect events and for MTU changes on a GATT.
 */
package com.galbemex.library.JL_Ota;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

public interface JLBLEStatus {
    void onDeviceConnected(BluetoothDevice device);

    void onDeviceDisConnected(BluetoothDevice device);

    void onMtuChanged(BluetoothGatt gatt, int mtu);
}
