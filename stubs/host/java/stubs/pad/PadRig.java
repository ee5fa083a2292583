package stubs.pad;

import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.galbemex.library.CallBack.BleDeviceConnectState;
import com.galbemex.library.CallBack.NordicOTAState;
import com.galbemex.library.application.GalbemexApplication;
import com.galbemex.library.services.BleService;
import com.galbemex.library.utils.BluetoothBean;
import com.galbemex.library.utils.VariableData;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * A pad's stand-in in range of the app's BleService, for the tests of the pad's jobs and protocol and
 * for the example (stubs/example.sh); it also keeps the Nordic boot loader that a NordicOTAUpdataManager found.
 */
public class PadRig implements BleDeviceConnectState, NordicOTAState {
    public Pad pad;
    public BleService ble;
    public volatile int endReads, disconnects;
    public volatile BluetoothDevice nordicLoader;
    public volatile String nordicProduct;
    public volatile int nordicFailures;

    public PadRig() {
        // Statics outlive the application Robolectric makes for each test.
        VariableData.mBluetoothMap.clear();
        VariableData.ConnectGatt = null;
        VariableData.ConnectBluetoothBean = null;
        VariableData.BluetoothDataReading = false;
    }

    @Override public void disconnect() { disconnects++; }
    @Override public void endRead() { endReads++; }
    @Override public void initRead() { }
    @Override public void nordicPrepare(BluetoothDevice loader, String product) { nordicProduct = product; nordicLoader = loader; }
    @Override public void nordicStart() { }
    @Override public void nordicProcess(int value) { }
    @Override public void nordicSuccess() { }
    @Override public void nordicFailed() { nordicFailures++; }

    /** Waits, running the main looper, until cond holds. */
    public static void await(String what, Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the pad, then has the bound BleService scan for its model, bond, connect and read it. */
    public BluetoothBean connect(String model, String name, String firmware) throws Exception {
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

    public void stop() {
        if (pad != null) pad.stop();
    }
}
