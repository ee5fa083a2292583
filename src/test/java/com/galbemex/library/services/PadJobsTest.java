/*
 * Robolectric tests that run jobs against the pad held by PadRig: connecting and bonding, reading
 * device info, renaming, switching mode, refusing a command after the link drops, and the path
 * from the boot loader into DFU. Most tests first reach a connected state with rig.connect. They
 * then wait with await until shared VariableData fields or rig counters reach the state they want,
 * because those change only after the BLE code answers. The @After method stops the rig after
 * every test.
 */
package com.galbemex.library.services;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galbemex.library.R;
import com.galbemex.library.application.GalbemexApplication;
import com.galbemex.library.ble.MyBluetoothGattCallback;
import com.galbemex.library.ble.Options;
import com.galbemex.library.utils.BLEDataPackage;
import com.galbemex.library.utils.BluetoothBean;
import com.galbemex.library.utils.NordicOTAUpdataManager;
import com.galbemex.library.utils.VariableData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import no.nordicsemi.android.dfu.DfuBaseService;
import stubs.pad.Pad;
import stubs.pad.PadRig;
import stubs.pad.RealSleepClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.pad.PadRig.await;

/** J5, J17 and J35 through BleService with the pad's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalbemexApplication.class, shadows = RealSleepClock.class)
public class PadJobsTest {
    /**
     * JUnit creates a new test instance for each test, so each test gets a new rig and pad.
     */
    final PadRig rig = new PadRig();

    @After
    public void stopPad() {
        // This runs even when an assertion failed, so a failed test does not leave its pad running
        // into the next one.
        rig.stop();
    }

    @Test
    public void j5_scanBondConnectReadAndDisconnect() throws Exception {
        // connect returns with the pad connected and its info read. The asserts check that the
        // bond, model, firmware, name and mode byte all reached the bean.
        BluetoothBean bean = rig.connect(Pad.MODEL_M1, "MooJiang-M1", "1010");

        assertTrue(BluetoothAdapter.getDefaultAdapter().getBondedDevices().contains(rig.pad.device()));
        assertEquals("ZJ-M1", bean.ModelName);
        assertEquals("1010", bean.BleFirmwareVersion);
        assertEquals("MooJiang-M1", bean.BluetoothName);
        assertEquals(0x11, bean.DEVICE_MODE);
        // For this bean, whose mode is 0x11, getModeName must return the mut_contorl_mode string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mut_contorl_mode), rig.ble.getModeName(bean));
        assertTrue(rig.endReads > 0);

        rig.pad.powerOff();
        // The wait needs both a counted disconnect and a cleared ConnectGatt before the gatt list
        // is checked. Waiting on the counter alone could check the list before the field is
        // cleared.
        await("disconnect", () -> rig.disconnects > 0 && VariableData.ConnectGatt == null);
        assertTrue(rig.ble.getConnectGatts().isEmpty());

        // Off, the pad is not found: the scan runs until the screen's timeout stops it.
        rig.ble.ConnnectBleDevices(() -> { }, Pad.MODEL_M1);
        Thread.sleep(500);
        assertTrue(rig.ble.getConnectGatts().isEmpty());
        // The pad never answers, so after 500 ms exactly one LE scan callback is still registered,
        // and stopScan must remove it.
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
        rig.ble.stopScan();
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void j5_connectTellsTheAttemptStarted() {
        MyBluetoothGattCallback callback = new MyBluetoothGattCallback(RuntimeEnvironment.getApplication(), new Options(), null, null, null);
        // connect returns true when the attempt starts, even for an address where no pad answers;
        // true does not mean a link is up.
        assertTrue(callback.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:FF:EE:00:00:09")));
    }

    @Test
    public void j35_renameAndSwitchModeReachThePad() throws Exception {
        rig.connect(Pad.MODEL_M1, "MooJiang-M1", "1010");

        // The new name is sent as raw bytes. The wait ends only when the bean has been read again
        // with that name and no read is in progress, so the pad's own name is checked after the
        // full round trip.
        rig.ble.changeBluetoothName(VariableData.ConnectGatt, "Pad-Renamed".getBytes());
        await("renamed pad back", () -> VariableData.ConnectBluetoothBean != null
                && "Pad-Renamed".equals(VariableData.ConnectBluetoothBean.BluetoothName)
                && !VariableData.BluetoothDataReading);
        assertEquals("Pad-Renamed", rig.pad.name());

        // After the switch, both the bean read back from the pad and the pad itself must carry
        // 0x14.
        rig.ble.switchAndroidMTMode(VariableData.ConnectGatt);
        await("mode read back", () -> VariableData.ConnectBluetoothBean != null
                && VariableData.ConnectBluetoothBean.DEVICE_MODE == 0x14 && !VariableData.BluetoothDataReading);
        assertEquals(0x14, rig.pad.deviceMode());
    }

    @Test
    public void j35_commandAfterThePadWentOffIsRefused() throws Exception {
        rig.connect(Pad.MODEL_M1, "MooJiang-M1", "1010");
        // The gatt is saved before power-off because ConnectGatt becomes null on disconnect.
        // sendBleData on this old gatt must return false.
        BluetoothGatt gatt = VariableData.ConnectGatt;
        rig.pad.powerOff();
        await("disconnect", () -> VariableData.ConnectGatt == null);

        assertFalse(rig.ble.sendBleData(gatt, BLEDataPackage.getDevice_info));
    }

    @Test
    public void j17_bootCommandLeadsToNordicDfu() throws Exception {
        rig.connect("ZN-MG2", "MoWing MG2 gamepad", "1203");
        // The manager gets the rig, whose nordicLoader, nordicProduct and nordicFailures fields
        // the later asserts read.
        NordicOTAUpdataManager manager = new NordicOTAUpdataManager(rig.ble, rig, Robolectric.buildActivity(Activity.class).get());

        // switchBoot sends the pad into its boot loader, which shows up under another name. The
        // wait ends when the rig holds that loader, and by then the scan that found it must have
        // stopped.
        manager.switchBoot(VariableData.ConnectGatt);
        await("boot loader found", () -> rig.nordicLoader != null);
        assertEquals("MoWing-M1_OTA", rig.nordicLoader.getName());
        assertEquals("ZN-MG2", rig.nordicProduct);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());

        // Started services are cleared first so that getNextStartedService returns the DFU start
        // and not a service started earlier.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // The DFU intent must name DFUService and carry the zip path and the loader's own address.
        manager.startNordicOTA(rig.nordicLoader, "ZN-MG2_1204.zip");
        Intent dfu = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DFUService.class.getName(), dfu.getComponent().getClassName());
        assertEquals("ZN-MG2_1204.zip", dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        assertEquals(rig.nordicLoader.getAddress(), dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
    }

    @Test
    public void j17_dfuErrorIsToldOnce() throws Exception {
        GalbemexApplication app = (GalbemexApplication) RuntimeEnvironment.getApplication();
        // The application binds BleService asynchronously, so the test waits for it and does not
        // use the rig's connection.
        await("BleService bound", () -> app.getBleService() != null);
        NordicOTAUpdataManager manager = new NordicOTAUpdataManager(app.getBleService(), rig, Robolectric.buildActivity(Activity.class).get());
        BluetoothDevice loader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:FF:EE:00:01:02");
        manager.startNordicOTA(loader, "ZN-MG2_1204.zip");

        // What DFUService broadcasts when the transfer fails.
        Intent error = new Intent(DfuBaseService.BROADCAST_ERROR)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, loader.getAddress())
                .putExtra(DfuBaseService.EXTRA_DATA, DfuBaseService.ERROR_DEVICE_DISCONNECTED)
                .putExtra(DfuBaseService.EXTRA_ERROR_TYPE, DfuBaseService.ERROR_TYPE_COMMUNICATION_STATE);
        // The same error is broadcast twice, synchronously. The manager must pass it to the rig
        // only once, so nordicFailures ends at 1.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(error);
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(error);
        assertEquals(1, rig.nordicFailures);
    }
}
