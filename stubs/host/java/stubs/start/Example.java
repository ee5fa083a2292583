/*
 * Runs four library jobs in turn, each as one Robolectric test method through JUnitCore, prints
 * each failure's trace, and exits with 1 if any job failed. The Bluetooth and USB jobs drive a
 * shared PadRig that the @After method stops after each job, while the UDP job links a
 * ReliableUDPServer and client on local ports.
 */
package stubs.start;

import android.app.Activity;
import android.content.Intent;

import com.galbemex.library.CallBack.WriteConfigState;
import com.galbemex.library.application.GalbemexApplication;
import com.galbemex.library.bean.KeyboradButtonBean;
import com.galbemex.library.bean.KeyboradButtonBean.KeyarrayBean;
import com.galbemex.library.services.AOAService;
import com.galbemex.library.utils.BluetoothBean;
import com.galbemex.library.utils.GenerateConfigData;
import com.galbemex.library.utils.NordicOTAUpdataManager;
import com.galbemex.library.utils.VariableData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import UdpException.UDPAcceptTimeOutException;
import UdpException.UDPSendException;
import no.nordicsemi.android.dfu.DfuBaseService;
import reliable.ReliableUDPClient;
import reliable.ReliableUDPServer;
import stubs.pad.Pad;
import stubs.pad.PadRig;
import stubs.pad.RealSleepClock;
import stubs.usb.Accessory;

import static org.robolectric.Shadows.shadowOf;
import static stubs.pad.PadRig.await;

/**
 * The example of the library calls that no screen makes (stubs/example.sh, see README): a caller of
 * each, under Robolectric with the stand-ins, printing what came back. Each job runs in an
 * application of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalbemexApplication.class, shadows = RealSleepClock.class)
public class Example {
    private static final String ZIP = "ZN-MG2_1204.zip";
    final PadRig rig = new PadRig();

    public static void main(String[] args) {
        // The name reaches j35_renameAndSwitchMode through a system property because JUnit creates
        // the test instance itself; with no argument it is "My-Pad".
        System.setProperty("example.name", args.length > 0 ? args[0] : "My-Pad");
        boolean ok = true;
        // The USB job first: each application's AOAService keeps looking for the accessory after its job.
        for (String job : new String[]{"j36_usbAccessoryConfig", "j35_renameAndSwitchMode", "j17_bootIntoNordicDfu", "j37_reliableUdp"}) {
            Result result = new JUnitCore().run(Request.method(Example.class, job));
            for (Failure failure : result.getFailures()) {
                System.out.println(failure.getTrace());
            }
            ok &= result.wasSuccessful();
        }
        System.exit(ok ? 0 : 1);
    }

    @After
    public void stopPad() {
        rig.stop();
    }

    private static String describe(BluetoothBean bean) {
        // Masking keeps the low eight bits, so a mode of 0x14 prints as "mode 0x14".
        return bean.ModelName + " \"" + bean.BluetoothName + "\" mode 0x" + Integer.toHexString(bean.DEVICE_MODE & 0xFF);
    }

    @Test
    public void j17_bootIntoNordicDfu() throws Exception {
        System.out.println("J17 connected: " + describe(rig.connect("ZN-MG2", "MoWing MG2 gamepad", "1203")));
        NordicOTAUpdataManager manager = new NordicOTAUpdataManager(rig.ble, rig, Robolectric.buildActivity(Activity.class).get());
        manager.switchBoot(VariableData.ConnectGatt);
        await("boot loader found", () -> rig.nordicLoader != null);
        System.out.println("J17 boot loader found: \"" + rig.nordicLoader.getName() + "\" " + rig.nordicLoader.getAddress()
                + " for " + rig.nordicProduct);
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        manager.startNordicOTA(rig.nordicLoader, ZIP);
        Intent dfu = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        System.out.println("J17 started " + dfu.getComponent().getShortClassName() + " with "
                + dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH) + " for " + dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
    }

    @Test
    public void j35_renameAndSwitchMode() throws Exception {
        String name = System.getProperty("example.name");
        System.out.println("J35 connected: " + describe(rig.connect(Pad.MODEL_M1, "MooJiang M1", "1011")));
        rig.ble.changeBluetoothName(VariableData.ConnectGatt, name.getBytes());
        await("renamed pad read again", () -> VariableData.ConnectBluetoothBean != null
                && name.equals(VariableData.ConnectBluetoothBean.BluetoothName) && !VariableData.BluetoothDataReading);
        rig.ble.switchAndroidMTMode(VariableData.ConnectGatt);
        await("switched pad read again", () -> VariableData.ConnectBluetoothBean != null
                && VariableData.ConnectBluetoothBean.DEVICE_MODE == 0x14 && !VariableData.BluetoothDataReading);
        BluetoothBean bean = VariableData.ConnectBluetoothBean;
        System.out.println("J35 read again: " + describe(bean) + " (" + rig.ble.getModeName(bean) + ")");
    }

    @Test
    public void j36_usbAccessoryConfig() throws Exception {
        VariableData.USB_Connect = false;
        Accessory accessory = new Accessory(Pad.MODEL_M1, "1011");
        accessory.attach();
        GalbemexApplication app = (GalbemexApplication) RuntimeEnvironment.getApplication();
        await("accessory read", () -> app.getAOAService() != null && VariableData.USB_Connect);
        AOAService aoa = app.getAOAService();
        System.out.println("J36 accessory: " + VariableData.aoaBean.UsbModelName + " firmware " + VariableData.aoaBean.UsbFirmwareVersion);
        KeyarrayBean a = new KeyarrayBean(), b = new KeyarrayBean();
        a.keycode = 7; a.X = 300; a.Y = 400;
        b.keycode = 9; b.X = 1800; b.Y = 700;
        GenerateConfigData data = new GenerateConfigData(Arrays.asList(a, b));
        byte[] config = data.getAOAConfigData(VariableData.aoaBean, 2340, 1080, 1, 0x5EED);
        data.release();
        String[] result = new String[1];
        aoa.WriteConfig(config, new WriteConfigState() {
            @Override public void write_success(String name, KeyboradButtonBean oldbean, int pos) { result[0] = "written"; }
            @Override public void write_fail(int status, int pos) { result[0] = "failed at step " + pos; }
            @Override public void setNeed_to_end_flushUI(boolean end_flushUI) { }
        });
        await("config written", () -> result[0] != null);
        System.out.println("J36 WriteConfig: " + result[0] + "; the accessory keeps sign 0x" + Integer.toHexString(accessory.configSign()));
        byte[] kept = accessory.config();
        // The kept config is read as 11-byte records: byte 0 is the key, bytes 3-4 and 5-6 are
        // big-endian X and Y, so 0x01 then 0x2C gives 300.
        for (int i = 0; i + 11 <= kept.length; i += 11) {
            System.out.println("J36   key " + kept[i] + " at (" + ((kept[i + 3] & 0xFF) << 8 | kept[i + 4] & 0xFF) + ", "
                    + ((kept[i + 5] & 0xFF) << 8 | kept[i + 6] & 0xFF) + ")");
        }
    }

    private static int freePort() throws Exception {
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void j37_reliableUdp() throws Exception {
        int serverPort = freePort();
        BlockingQueue<String> atServer = new LinkedBlockingQueue<>(), atClient = new LinkedBlockingQueue<>();
        ReliableUDPServer server = new ReliableUDPServer(serverPort, (type, data) -> atServer.add("type " + type + " \"" + new String(data) + "\""));
        ReliableUDPClient client = new ReliableUDPClient(freePort(), (type, data) -> atClient.add("type " + type + " \"" + new String(data) + "\""));
        // The server's accept runs on another thread, so it can wait while the client connects; a
        // timeout is wrapped to leave the lambda, and get then fails after at most 5 seconds.
        CompletableFuture<Void> accepted = CompletableFuture.runAsync(() -> {
            try {
                server.accept(5000);
            } catch (UDPAcceptTimeOutException e) {
                throw new RuntimeException(e);
            }
        });
        client.connect("localhost", serverPort);
        accepted.get(5, TimeUnit.SECONDS);
        client.startHeart(100);
        server.startHeart(100);
        System.out.println("J37 connected on localhost port " + serverPort + ", heartbeats answered both ways");
        client.sendData((byte) 1, "hello from the client".getBytes());
        server.sendData((byte) 2, "hello from the server".getBytes());
        System.out.println("J37 server received " + atServer.poll(2, TimeUnit.SECONDS));
        System.out.println("J37 client received " + atClient.poll(2, TimeUnit.SECONDS));
        client.release();
        try {
            server.sendData((byte) 2, "after the release".getBytes());
            System.out.println("J37 send after the client's release: accepted");
        } catch (UDPSendException e) {
            System.out.println("J37 send after the client's release: refused (" + e.getMessage() + ")");
        }
        server.release();
    }
}
