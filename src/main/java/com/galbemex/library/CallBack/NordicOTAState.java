package com.galbemex.library.CallBack;

import android.bluetooth.BluetoothDevice;

/**
 * Covers preparing with the boot loader device and its product model, starting, progress, success
 * and failure.
 */
public interface NordicOTAState {

    public void nordicPrepare(BluetoothDevice device, String product);

    public void nordicStart();

    public void nordicProcess(int value);

    public void nordicSuccess();

    public void nordicFailed();

}
