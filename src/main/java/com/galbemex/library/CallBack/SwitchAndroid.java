/*
 * Single-method callback that receives the BluetoothGatt it should act on.
 */
package com.galbemex.library.CallBack;

import android.bluetooth.BluetoothGatt;

public interface SwitchAndroid {
    void SwitchAndroid(BluetoothGatt gatt);
}
