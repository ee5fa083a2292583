package com.galbemex.library.services;

import android.os.Looper;

import com.galbemex.library.CallBack.BleDeviceConnectState;
import com.galbemex.library.application.GalbemexApplication;
import com.galbemex.library.utils.BluetoothBean;
import com.galbemex.library.utils.VariableData;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.pad.Pad;

import static org.robolectric.Shadows.shadowOf;

/** A pad's stand-in in range of the app's BleService, for the tests of the pad's jobs and protocol. */
class PadRig implements BleDeviceConnectState {
    Pad pad;
    BleService ble;
    volatile int endReads, disconnects;

    PadRig() {
        // Statics outlive the application Robolectric makes for each test.
        VariableData.mBluetoothMap.clear();
        VariableData.ConnectGatt = null;
        VariableData.ConnectBluetoothBean = null;
        VariableData.BluetoothDataReading = false;
    }

    @Override public void disconnect() { disconnects++; }
    @Override public void endRead() { endReads++; }
    @Override public void initRead() { }

    /** Waits, running the main looper, until cond holds. */
    static void await(String what, Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the pad, then has the bound BleService scan for its model, bond, connect and read it. */
    BluetoothBean connect(String model, String name, String firmware) throws Exception {
        pad = new Pad(model, name, firmware).start();
        GalbemexApplication app = (GalbemexApplication) RuntimeEnvironment.getApplication();
        await("BleService bound", () -> app.getBleService() != null);
        ble = app.getBleService();
        ble.setBleDeviceConnectState(this);
        ble.ConnnectBleDevices(() -> { }, model);
        await("pad read", () -> VariableData.ConnectBluetoothBean != null && !VariableData.BluetoothDataReading
                && VariableData.ConnectBluetoothBean.DEVICE_TYPE != 0);
        return VariableData.ConnectBluetoothBean;
    }

    void stop() {
        if (pad != null) pad.stop();
    }
}
