package com.galbemex.library.CallBack;

import android.bluetooth.BluetoothDevice;

/**
 * Covers preparing with a device and firmware file path, starting, progress, success and failure.
 */
public interface NordicOTAState {

    public void nordicPrepare(BluetoothDevice mDevice, String mFilePath);

    public void nordicStart();

    public void nordicProcess(int value);

    public void nordicSuccess();

    public void nordicFailed();

}
