/*
 * Hook for characteristic changes; JLOtaManager implements it to pass each value into its upgrade
 * library.
 */
package com.galbemex.library.CallBack;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface JLOtaNotifyListener {
    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
}
