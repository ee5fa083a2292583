package com.pelriren.moojiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.collection.SimpleArrayMap;
import androidx.viewpager.widget.ViewPager;

import com.galbemex.library.utils.SPUtils;
import com.galbemex.library.utils.VariableData;
import com.pelriren.moojiang.activity.DeviceMenuActivity;
import com.pelriren.moojiang.activity.HomeActivity;
import com.pelriren.moojiang.activity.SwitchModeActivity;
import com.pelriren.moojiang.activity.UpdateDeviceActivity;
import com.pelriren.moojiang.application.MooJiangApplication;
import com.pelriren.moojiang.utils.VariableUtils;
import com.pelriren.moojiang.widget.webview.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.pad.Pad;
import stubs.pad.RealSleepClock;
import stubs.server.BackendServer;
import stubs.start.Phone;

/**
 * The home side's screens from the start (J1, J4, J8, J9, J10, J12, J13): the app against the
 * server's stand-in, with the pad's stand-in where a job needs a connected pad.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h760dp-port-xhdpi", shadows = RealSleepClock.class)
public class HomeScreensTest {
    private BackendServer server;
    private Phone phone;
    private Pad pad;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.onInitialStore();
        // Each test is a new start of the app: what it keeps in statics is not there yet.
        VariableUtils.mDeviceList = null;
        VariableData.ConnectBluetoothBean = null;
        VariableData.ConnectGatt = null;
        VariableData.mBluetoothMap.clear();
        // SPUtils keeps each preferences file it opened in a static map, which outlives the test's app.
        Field spFiles = SPUtils.class.getDeclaredField("SP_UTILS_MAP");
        spFiles.setAccessible(true);
        ((SimpleArrayMap<?, ?>) spFiles.get(null)).clear();
        phone = new Phone("http://127.0.0.1:" + server.getPort());
    }

    @After
    public void stop() {
        if (pad != null) pad.stop();
        server.stop();
    }

    private void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            phone.waitMs(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private boolean shows(String key) {
        return phone.find(key) != null;
    }

    private String text(String key) {
        return ((TextView) phone.find(key)).getText().toString();
    }

    /** From the launcher through the privacy dialog to Home with the models loaded. */
    private HomeActivity home() {
        phone.launch();
        phone.tap("tv_privacy_agree");
        waitFor(() -> phone.topActivity() instanceof HomeActivity && VariableUtils.mDeviceList != null);
        return (HomeActivity) phone.topActivity();
    }

    /** Home with the M1 chosen and an M1 pad connected from the connect page, in the phone's MT mode (0x14). */
    private HomeActivity connectedHome() {
        HomeActivity home = home();
        phone.tap("tv_product_name");
        phone.tap("MooJiang M1 gamepad");
        waitFor(() -> phone.topActivity() == home && "ZJ-M1".equals(VariableData.mModelName));
        pad = new Pad(Pad.MODEL_M1, "MooJiang-M1", "1010").start();
        phone.tap("bt_connect");
        waitFor(() -> VariableData.ConnectBluetoothBean != null && !VariableData.BluetoothDataReading && shows("tv_connected"));
        // In mode 0x11 the game list sits under the activation panel (J11): the pad is switched by J35's call.
        MooJiangApplication.mooJiangApplication.getBleService().switchAndroidMTMode(VariableData.ConnectGatt);
        waitFor(() -> VariableData.ConnectBluetoothBean != null && VariableData.ConnectBluetoothBean.DEVICE_MODE == 0x14
                && !VariableData.BluetoothDataReading);
        phone.back();
        waitFor(() -> phone.topActivity() == home && shows("lv_show_my_game"));
        return home;
    }

    @Test
    public void j1_agreeingToThePrivacyTermsOpensHome() {
        phone.launch();
        assertTrue(shows("tv_privacy_tips"));
        phone.tap("Agree");
        waitFor(() -> phone.topActivity() instanceof HomeActivity);
        assertTrue(shows("bt_connect"));
    }

    @Test
    public void j1_rejectingThePrivacyTermsAndConfirmingClosesTheApp() {
        phone.launch();
        phone.tap("Disagree");
        assertEquals("Are you sure?", text("tv_privacy_title"));
        phone.tap("Read again");
        assertEquals("Privacy policy", text("tv_privacy_title"));
        phone.tap("Disagree");
        phone.tap("Exit");
        assertTrue(phone.closed());
    }

    @Test
    public void j1_locationRefusedForGoodIsNotAskedForAgain() {
        HomeActivity home = home();
        // Refused with "don't ask again": the system answers each request at once, with no dialog.
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        home.onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(phone.app).peekNextStartedActivity());
    }

    @Test
    public void j4_modelChoiceIsBlockedWhileAPadIsConnected() {
        connectedHome();
        phone.tap("tv_product_name");
        assertEquals("A gamepad is connected; disconnect it before choosing another model", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.topActivity() instanceof HomeActivity);
    }

    @Test
    public void j5_connectPageLeftEarlyLeavesTheNextScanRunning() {
        HomeActivity home = home();
        phone.tap("tv_product_name");
        phone.tap("MooJiang M1 gamepad");
        waitFor(() -> phone.topActivity() == home && "ZJ-M1".equals(VariableData.mModelName));
        // No pad in range yet: the user leaves the connect page, and comes back to it later.
        phone.tap("bt_connect");
        phone.back();
        phone.waitMs(15000);
        phone.tap("bt_connect");
        // The first page's 20 s are over; the pad is switched on and the second page finds it.
        phone.waitMs(6000);
        pad = new Pad(Pad.MODEL_M1, "MooJiang-M1", "1010").start();
        waitFor(() -> shows("tv_connected"));
    }

    @Test
    public void j8_longPressOnAGameOffersPinAndDelete() {
        phone.install("com.example.moba", "Moba");
        connectedHome();
        phone.tap("Add game");
        phone.tap("Moba");
        waitFor(() -> shows("添加成功"));
        phone.back();
        waitFor(() -> shows("Moba"));

        phone.longTap("Moba");
        phone.tap("Pin to top");
        assertTrue(shows("Already at the top"));
        phone.longTap("Moba");
        phone.tap("Delete");
        waitFor(() -> !shows("Moba"));
    }

    @Test
    public void j9_tutorialButtonOpensItsPage() {
        home();
        phone.tap("Tutorial");
        assertTrue(phone.topActivity() instanceof WebViewActivity);
        Intent intent = phone.topActivity().getIntent();
        // Nothing chosen yet: the first model of the server's list, the C1, and its page on the server.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/files/tutorials/zj-c1.html", intent.getStringExtra(WebViewActivity.EXTRA_URL));
        assertEquals("MooJiang", text("tv_title"));
    }

    @Test
    public void j10_tabsShowTheirPagesAndHelpShowsAnswers() {
        HomeActivity home = home();
        ViewPager pager = home.findViewById(R.id.viewpager);
        phone.tap("Community");
        assertEquals(1, pager.getCurrentItem());
        phone.tap("Me");
        assertEquals(3, pager.getCurrentItem());
        phone.tap("Help");
        assertEquals(2, pager.getCurrentItem());
        assertNull(phone.find("tv_answer2"));
        phone.tap("A game is not in my list");
        assertEquals(View.VISIBLE, phone.find("tv_answer2").getVisibility());
        phone.tap("Game");
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void j12_modeSwitchScreenOpensFromTheGameList() {
        connectedHome();
        assertTrue(text("tv_mode").length() > 0);
        phone.tap("tv_mode");
        assertTrue(phone.topActivity() instanceof SwitchModeActivity);
        assertTrue(shows("Switch gamepad mode"));
    }

    @Test
    public void j13_deviceMenuLeadsToTheFirmwarePages() {
        connectedHome();
        phone.tap("iv_setting_menu");
        assertTrue(phone.topActivity() instanceof DeviceMenuActivity);
        assertEquals("ZJ-M1", text("tv_device_model"));
        phone.tap("Firmware update");
        assertTrue(phone.topActivity() instanceof UpdateDeviceActivity);
    }
}
