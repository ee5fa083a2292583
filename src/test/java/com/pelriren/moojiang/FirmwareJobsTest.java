/*
 * Runs the app under Robolectric from launch through firmware updates, with a BackendServer
 * serving the firmware store and a Pad taking the image over Bluetooth, then checks what the pad
 * reports and what it holds. startServer clears the statics and cached singletons the app keeps
 * between Robolectric runs, so each test starts from launch. The helpers are called in screen
 * order: connect, then openUpdatePage or openHistory, then awaitFlashed, which checks the result
 * page, the pad's reconnection and the downloaded file against the store. Every wait polls a
 * condition in 50 ms steps of phone time. The last test calls NordicOTAUpdataManager directly and
 * checks the DfuBaseService intent it starts.
 */
package com.pelriren.moojiang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.collection.SimpleArrayMap;

import com.galbemex.library.CallBack.NordicOTAState;
import com.galbemex.library.CallBack.OTAState;
import com.galbemex.library.JL_Ota.JLOtaManager;
import com.galbemex.library.services.DFUService;
import com.galbemex.library.utils.CheckOTAandMCU;
import com.galbemex.library.utils.NordicOTAUpdataManager;
import com.galbemex.library.utils.SPUtils;
import com.galbemex.library.utils.VariableData;
import com.pelriren.moojiang.activity.HistoryVerActivity;
import com.pelriren.moojiang.activity.HomeActivity;
import com.pelriren.moojiang.activity.OTAActivity;
import com.pelriren.moojiang.activity.UpdateDeviceActivity;
import com.pelriren.moojiang.application.MooJiangApplication;
import com.pelriren.moojiang.utils.Const;
import com.pelriren.moojiang.utils.VariableUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import no.nordicsemi.android.dfu.DfuBaseService;

import stubs.pad.Pad;
import stubs.pad.RealSleepClock;
import stubs.server.BackendServer;
import stubs.start.Phone;
import stubs.usb.Accessory;

/**
 * The firmware jobs from the start (J14 to J16): the app against the server's stand-in, with the
 * pad's stand-in taking the update; J17 as the library call it is.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h760dp-port-xhdpi", shadows = RealSleepClock.class)
public class FirmwareJobsTest {
    /**
     * The server's folder; tests read expected firmware bytes from it and delete a file in it to
     * make a download fail.
     */
    private Path store;
    private BackendServer server;
    private Phone phone;
    /**
     * Null until connect starts a pad, which is why stop() checks it: the Nordic test never
     * creates one.
     */
    private Pad pad;

    @Before
    public void startServer() throws Exception {
        // A new server on its initial store per test, so a file deleted by one test is back for
        // the next.
        server = BackendServer.onInitialStore();
        store = server.folder().toPath();
        // Each test is a new start of the app: what it keeps in statics is not there yet.
        VariableUtils.mDeviceList = null;
        VariableData.ConnectBluetoothBean = null;
        VariableData.ConnectGatt = null;
        VariableData.aoaBean = null;
        VariableData.mBluetoothMap.clear();
        VariableData.mCurOtaStep = 0;
        // SPUtils keeps each preferences file it opened in the static SP_UTILS_MAP; clearing it by
        // reflection keeps the previous test's application's files from being reused.
        Field spFiles = SPUtils.class.getDeclaredField("SP_UTILS_MAP");
        spFiles.setAccessible(true);
        ((SimpleArrayMap<?, ?>) spFiles.get(null)).clear();
        // So does the JL OTA manager, with the BLE service of the app it was made in.
        Field jl = JLOtaManager.class.getDeclaredField("mInstance");
        jl.setAccessible(true);
        // With the static mInstance null, the manager is built again against this test's
        // application.
        jl.set(null, null);
        // The phone reaches the server over loopback on the port the server picked.
        phone = new Phone("http://127.0.0.1:" + server.getPort());
    }

    @After
    public void stop() {
        if (pad != null) pad.stop();
        server.stop();
    }

    private void waitFor(String what, BooleanSupplier done) {
        // The deadline is wall-clock time, 120000 ms after entry, while each step advances phone
        // time; the assert fails with the label once a check finds the deadline passed.
        long end = System.currentTimeMillis() + 120000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            phone.waitMs(50);
        }
    }

    private String text(String key) {
        // Unlike shows, this throws if nothing matches the key or the match is not a TextView.
        return ((TextView) phone.find(key)).getText().toString();
    }

    private boolean shows(String key) {
        return phone.find(key) != null;
    }

    /** From the launcher to Home with a pad of the model connected from the connect page. */
    private void connect(String model, String modelLabel, String firmware) {
        phone.launch();
        phone.tap("tv_privacy_agree");
        // Home alone is not enough: the model list (mDeviceList) must be loaded before the product
        // name is tapped to open the picker.
        waitFor("home", () -> phone.topActivity() instanceof HomeActivity && VariableUtils.mDeviceList != null);
        phone.tap("tv_product_name");
        phone.tap(modelLabel);
        waitFor("model chosen", () -> phone.topActivity() instanceof HomeActivity && model.equals(VariableData.mModelName));
        // Started after the model is chosen and before bt_connect, so the connect page's scan can
        // find it; named "Pad-" plus the model, e.g. "Pad-ZN-MG2".
        pad = new Pad(model, "Pad-" + model, firmware).start();
        phone.tap("bt_connect");
        // Connected means the bean is set, the first data read has finished and the page shows
        // tv_connected; the back press then returns to Home.
        waitFor("connected", () -> VariableData.ConnectBluetoothBean != null && !VariableData.BluetoothDataReading && shows("tv_connected"));
        phone.back();
    }

    /** The device menu's version history, listed. */
    private void openHistory() {
        phone.tap("iv_setting_menu");
        phone.tap("ll_history_version");
        // The list counts as loaded once the entry for 1010 is shown.
        waitFor("history", () -> phone.topActivity() instanceof HistoryVerActivity && shows("1010"));
    }

    /** The pad plugged in over USB at that firmware, then its Bluetooth gone. */
    private void padOnUsbAlone(String firmware) throws Exception {
        // The USB pad is always attached as MODEL_M1 at the given firmware, so it only matches
        // tests that connected an M1.
        new Accessory(Pad.MODEL_M1, firmware).attach();
        waitFor("USB pad read", () -> VariableData.aoaBean != null && VariableData.USB_Connect);
        // With Bluetooth powered off, the USB pad is the only one the app still has.
        pad.powerOff();
        waitFor("Bluetooth gone", () -> VariableData.ConnectBluetoothBean == null);
    }

    /** The device menu's firmware page, with the latest version the server has. */
    private void openUpdatePage(String latest) {
        phone.tap("iv_setting_menu");
        phone.tap("ll_firmware_update");
        // The page counts as ready only once it shows the latest version the server reported.
        waitFor("latest shown", () -> phone.topActivity() instanceof UpdateDeviceActivity && latest.equals(text("firmware_version")));
    }

    /** OTAActivity's result once the page on top shows it, else null. */
    private String otaResult() {
        if (!(phone.topActivity() instanceof OTAActivity)) return null;
        OTAActivity ota = (OTAActivity) phone.topActivity();
        // Joins status and version with ": ", e.g. "Update succeeded: Updated to version 1112",
        // once mLlStatusView is visible; while the update runs the view is hidden and this gives
        // null.
        return ota.mLlStatusView.getVisibility() == View.VISIBLE ? ota.otaStatus.getText() + ": " + ota.alreadyOTAVersion.getText() : null;
    }

    /** Waits for OTAActivity's result and then for the pad to come back and report its version. */
    private void awaitFlashed(String model, String version) throws Exception {
        waitFor("OTA result", () -> otaResult() != null);
        assertEquals("Update succeeded: Updated to version " + version, otaResult());
        // Each progress value reaches the bar through an IO thread, so the last can land after success has reset
        // the step and read as a share of an earlier step: the bar has moved, though not always to 100.
        assertTrue(((OTAActivity) phone.topActivity()).otaProgress.getProgress() > 0);
        // After flashing, the pad reconnects; the wait ends when its bean is back, reading has
        // finished and it reports the new version.
        waitFor("pad back with " + version, () -> VariableData.ConnectBluetoothBean != null && !VariableData.BluetoothDataReading
                && version.equals(VariableData.ConnectBluetoothBean.BleFirmwareVersion));
        assertEquals(version, pad.ota().version());
        // A model starting with "ZJ-" is checked against a .ufw file, any other against .bin:
        // "ZN-MG2" at 1204 gives "1204.bin".
        String name = version + (model.startsWith("ZJ-") ? ".ufw" : ".bin");
        // The pad must hold exactly the store's bytes for that file, not just report the version.
        assertArrayEquals(Files.readAllBytes(store.resolve("firmware/" + model + "/" + name)), pad.ota().image());
        // The app also keeps its downloaded copy, in a folder per model under its file path.
        assertTrue(new File(Const.getAppFilePath() + model + File.separator + name).isFile());
    }

    @Test
    public void j14_latestFirmwareOfAZjPadIsDownloadedAndFlashed() throws Exception {
        connect(Pad.MODEL_M1, "MooJiang M1 gamepad", "1011");
        openUpdatePage("1112");
        // Before updating, the page shows the connected pad's version, 1011, next to the server's
        // 1112.
        assertEquals("1011", text("tv_cur_firmware_version"));
        phone.tap("firmware_update");
        awaitFlashed(Pad.MODEL_M1, "1112");
    }

    @Test
    public void j14_anotherModelIsFlashedThroughCh() throws Exception {
        connect("ZN-MG2", "MoWing MG2 gamepad", "1203");
        openUpdatePage("1204");
        phone.tap("firmware_update");
        awaitFlashed("ZN-MG2", "1204");
    }

    @Test
    public void j14_mcuAnsweringAtOnceIsFlashed() throws Exception {
        connect(Pad.MODEL_M1, "MooJiang M1 gamepad", "1011");
        // Same flow as the first M1 test, with the pad's OTA told to answer the MCU step at once.
        pad.ota().answerMcuAtOnce();
        openUpdatePage("1112");
        phone.tap("firmware_update");
        awaitFlashed(Pad.MODEL_M1, "1112");
    }

    @Test
    public void j14_combinedUpdateFlashesTheMcu() throws Exception {
        connect(Pad.MODEL_M1, "MooJiang M1 gamepad", "1011");
        // The OTA state that an earlier JLOtaCheck leaves for every CheckOTAandMCU.
        Field state = CheckOTAandMCU.class.getDeclaredField("mOTAState");
        state.setAccessible(true);
        // A proxy that returns null from every call fills the static mOTAState, so the check can
        // report its state without any page attached.
        state.set(null, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{OTAState.class}, (proxy, method, args) -> null));
        MooJiangApplication app = MooJiangApplication.mooJiangApplication;
        byte[] mcu = Files.readAllBytes(store.resolve("firmware/ZJ-M1/1112.bin"));
        // Called with a null first argument, the MCU bytes read from the store and 12.
        new CheckOTAandMCU(app, app.getBleService()).JLOtaCheck_mcuupdate(null, mcu, 12);
        // The pad reports 1012 once the MCU is flashed; its image must then equal the bytes sent.
        waitFor("MCU flashed", () -> "1012".equals(pad.ota().version()));
        assertArrayEquals(mcu, pad.ota().image());
    }

    @Test
    public void j15_olderVersionFromTheHistoryIsFlashed() throws Exception {
        connect(Pad.MODEL_M1, "MooJiang M1 gamepad", "1112");
        openHistory();
        // In the history, the row of the pad's own version labels its button "Current version";
        // rows are reached through the parent of the view showing the version.
        assertEquals("Current version", ((TextView) ((View) phone.find("1112").getParent()).findViewById(R.id.item_update_click)).getText().toString());
        ((View) phone.find("1011").getParent()).findViewById(R.id.item_update_click).performClick();
        awaitFlashed(Pad.MODEL_M1, "1011");
    }

    @Test
    public void j15_versionTappedWithThePadOnUsbAloneIsFetchedForItAndNotFlashed() throws Exception {
        connect(Pad.MODEL_M1, "MooJiang M1 gamepad", "1112");
        openHistory();
        padOnUsbAlone("1112");
        ((View) phone.find("1011").getParent()).findViewById(R.id.item_update_click).performClick();
        waitFor("OTA result", () -> otaResult() != null);
        // With only the USB pad left, the update fails, yet the file has already been fetched and
        // the Bluetooth pad keeps 1112.
        assertEquals("Update failed: Updated to version 1011 failed", otaResult());
        assertTrue(new File(Const.getAppFilePath() + Pad.MODEL_M1 + File.separator + "1011.bin").isFile());
        assertEquals("1112", pad.ota().version());
    }

    @Test
    public void j16_firstConnectOffersTheUpdate() {
        connect(Pad.MODEL_M1, "MooJiang M1 gamepad", "1011");
        waitFor("offer", () -> shows("A new firmware version is available for your gamepad. Update now?"));
        phone.tap("Go");
        waitFor("update page", () -> phone.topActivity() instanceof UpdateDeviceActivity && "1112".equals(text("firmware_version")));
    }

    @Test
    public void j16_offerTakenWithThePadOnUsbAloneShowsTheUsbPadsVersions() throws Exception {
        connect(Pad.MODEL_M1, "MooJiang M1 gamepad", "1011");
        waitFor("offer", () -> shows("A new firmware version is available for your gamepad. Update now?"));
        // The USB pad's 1010 differs from the Bluetooth pad's 1011, so the current version shown
        // tells which pad the page read.
        padOnUsbAlone("1010");
        // The page reads the USB pad.
        phone.tap("Go");
        waitFor("update page", () -> phone.topActivity() instanceof UpdateDeviceActivity && "1112".equals(text("firmware_version")));
        assertEquals("1010", text("tv_cur_firmware_version"));
    }

    @Test
    public void failedDownloadIsToldAndNothingIsFlashed() throws Exception {
        connect(Pad.MODEL_M1, "MooJiang M1 gamepad", "1011");
        openUpdatePage("1112");
        // Deleted after the page has shown 1112, so the listing still offers it but the download
        // itself fails.
        Files.delete(store.resolve("firmware/ZJ-M1/1112.bin"));
        phone.tap("firmware_update");
        waitFor("toast", () -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(phone.topActivity() instanceof UpdateDeviceActivity);
        // The failed download leaves the page open and the pad at 1011.
        assertEquals("1011", pad.ota().version());
    }

    @Test
    public void padStoppingInItsLoaderFailsTheUpdateAndTheForcedUpdateRecoversIt() throws Exception {
        connect(Pad.MODEL_M1, "MooJiang M1 gamepad", "1011");
        openUpdatePage("1112");
        phone.tap("firmware_update");
        waitFor("pad in its loader", () -> pad.ota().inLoader());
        // Once the pad is in its loader it stops answering, so the update fails there and the pad
        // reports 1012.
        pad.ota().setAnswering(false);
        waitFor("OTA result", () -> otaResult() != null);
        assertEquals("Update failed: Updated to version 1112 failed", otaResult());
        assertEquals("1012", pad.ota().version());

        // Off and on again the pad is still in its loader: the device menu's forced update finds it.
        pad.powerOff();
        pad.ota().setAnswering(true);
        // The result dialog is closed first; the pad answers again and is powered on only after
        // the forced update has been tapped.
        phone.tap("ota_button_confirm");
        phone.tap("iv_setting_menu");
        phone.tap("ll_force_update");
        pad.powerOn();
        awaitFlashed(Pad.MODEL_M1, "1112");
    }

    @Test
    public void j17_nordicBootDeviceStartsDfuServiceWithTheZip() throws Exception {
        phone.launch();
        MooJiangApplication app = MooJiangApplication.mooJiangApplication;
        // Only the launch is needed: the manager works with the BLE service, not with a connected
        // pad.
        waitFor("BLE service", () -> app.getBleService() != null);
        File zip = new File(app.getCacheDir(), "ZN-MC.zip");
        Files.write(zip.toPath(), new byte[]{'P', 'K', 5, 6});
        // One-element arrays let the anonymous callback store the model and reach the manager
        // built in the same statement.
        NordicOTAUpdataManager[] manager = new NordicOTAUpdataManager[1];
        String[] product = new String[1];
        manager[0] = new NordicOTAUpdataManager(app.getBleService(), new NordicOTAState() {
            @Override public void nordicPrepare(BluetoothDevice device, String model) {
                product[0] = model;
                manager[0].startNordicOTA(device, zip.getPath());
            }
            @Override public void nordicStart() { }
            @Override public void nordicProcess(int value) { }
            @Override public void nordicSuccess() { }
            @Override public void nordicFailed() { }
        }, phone.topActivity());
        // Scanning registers LE scan callbacks on the adapter's shadow; the test then feeds the
        // boot device to each of them.
        manager[0].scanNordic();
        // The pad's Nordic boot loader, as the scan sees it after switchBoot.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice boot = adapter.getRemoteDevice("DF:00:00:00:00:01");
        shadowOf(boot).setName("DfuTarg");
        // The loop runs over a copy, so a callback that stops the scan and unregisters itself does
        // not disturb the iteration.
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(boot, -40, new byte[]{2, 1, 6});
        }
        // nordicPrepare received "ZN-MC", and its startNordicOTA call queued the service start
        // checked below.
        assertEquals("ZN-MC", product[0]);
        Intent started = shadowOf(app).getNextStartedService();
        // Started services are queued in order; others are skipped until the DFUService intent.
        while (started != null && !DFUService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // The intent carries the zip's path and the scanned device's address.
        assertEquals(zip.getPath(), started.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        assertEquals("DF:00:00:00:00:01", started.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
    }
}
