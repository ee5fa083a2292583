/*
 * Runs the app from launch with a connected pad and InjectHelper installed in the app's external
 * files directory, activates touch injection, then checks the commands the helper receives when
 * mapping is exited from the overlay over a game. startWithPad sets up everything with fixed
 * waits; await polls a condition and idles the phone between checks. stop() tears down helper, pad
 * and server, then waits for BaseActivity.Activated to drop, since that static outlives the test.
 * The single test runs both jobs, activation first.
 */
package com.pelriren.moojiang;

import android.content.ContentResolver;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelriren.moojiang.activity.ActivationActivity;
import com.pelriren.moojiang.activity.BaseActivity;
import com.pelriren.moojiang.application.MooJiangApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.inject.InjectHelper;
import stubs.pad.Pad;
import stubs.pad.RealSleepClock;
import stubs.server.BackendServer;
import stubs.start.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 and J28: the touch-inject helper's stand-in, from the start with a phone-type pad in mode 0x11. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h760dp-port-xhdpi", shadows = RealSleepClock.class)
public class InjectJobsTest {
    /**
     * Installed on the phone but not in the app's list until the test adds it, then brought to the
     * front in landscape.
     */
    private static final String GAME = "com.example.shooter";
    private BackendServer server;
    private Pad pad;
    private Phone phone;
    /**
     * Where InjectHelper is installed; told and stop read and act on the same folder.
     */
    private File helperDir;

    /** Server and pad stand-ins, a game and the helper's launcher on the phone, the app started and the pad connected. */
    private void startWithPad() throws Exception {
        server = BackendServer.onInitialStore();
        phone = new Phone("http://127.0.0.1:" + server.getPort() + "/");
        helperDir = phone.app.getExternalFilesDir(null);
        InjectHelper.install(helperDir);
        phone.install(GAME, "Shooter");
        // Started before launch, so the connect page finds it without waiting for a scan.
        pad = new Pad(Pad.MODEL_M1, "MooJiang-M1", "1010").start();
        phone.launch();
        phone.tap("tv_privacy_agree");
        phone.waitMs(3000);
        phone.back();
        phone.tap("tv_product_name");
        phone.tap("MooJiang M1 gamepad");
        phone.waitMs(1000);
        phone.tap("bt_connect");
        phone.waitMs(3000);
        phone.back();
        phone.waitMs(2000);
    }

    /** What the user switches on in the developer options. */
    private void setUsbDebugging(boolean on) {
        ContentResolver resolver = phone.app.getContentResolver();
        // Activation looks at USB debugging; both developer options and ADB are switched together.
        Settings.Global.putInt(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, on ? 1 : 0);
        Settings.Global.putInt(resolver, Settings.Global.ADB_ENABLED, on ? 1 : 0);
    }

    private void await(String what, Callable<Boolean> cond) throws Exception {
        // Idles the phone between checks: false at i = 21 throws, so there are at most 21 idles.
        for (int i = 0; !cond.call(); i++) {
            if (i > 20) throw new AssertionError("timed out: " + what);
            phone.idle();
        }
    }

    @After
    public void stop() throws Exception {
        if (helperDir != null) InjectHelper.stop(helperDir);
        if (pad != null) pad.stop();
        if (server != null) server.stop();
        // Waits for Activated to clear so the next test does not start activated.
        if (phone != null) await("helper gone", () -> !BaseActivity.Activated);
    }

    /** J11, then J28 on the same run: the app's settings cache outlives Robolectric's application between tests. */
    @Test
    public void j11_activationStartsTheHelper_j28_exitMappingSendsItsCommands() throws Exception {
        startWithPad();
        assertNotNull(phone.find("bt_activate"));
        assertFalse(BaseActivity.Activated);
        assertTrue(InjectHelper.told(helperDir).isEmpty());

        phone.tap("bt_activate");
        assertTrue(phone.topActivity() instanceof ActivationActivity);
        setUsbDebugging(true);
        phone.tap("bt_activation_next");
        // After the first next the page reports "Not activated"; the second next is what starts
        // the helper.
        assertEquals("Not activated", ((TextView) phone.find("tv_usb_debuging_status")).getText().toString());
        phone.tap("bt_activation_next");

        await("helper runs", () -> BaseActivity.Activated);
        // The helper's first line records that it started.
        assertEquals("(started)", InjectHelper.told(helperDir).get(0));
        assertNull(phone.find("bt_activate"));
        assertNull(phone.find("iv_close"));

        // J28: a game of the list in front, landscape, the overlay's menu, exit mapping.
        phone.tap("addgame");
        phone.tap("Shooter");
        phone.back();
        phone.rotate(true);
        // Android hands the new configuration to the running services as well.
        MooJiangApplication.mooJiangApplication.getFloatViewService()
                .onConfigurationChanged(phone.app.getResources().getConfiguration());
        phone.front(GAME);
        phone.waitMs(3000);
        View menu = null;
        // The overlay's menu is the last window root that is an ImageView.
        for (View root : phone.windows()) if (root instanceof ImageView) menu = root;
        menu.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        menu.performClick();
        phone.idle();
        phone.tap("rl_exit_app");
        phone.tap("OK");
        phone.idle();
        List<String> told = InjectHelper.told(helperDir);
        // Only the last four commands are compared, as exiting mapping from the menu sends them in
        // this order.
        assertEquals(List.of("r 1", "i 1", "q", "i 0"), told.subList(told.size() - 4, told.size()));

        // The helper dies: activation goes.
        InjectHelper.stop(helperDir);
        await("helper gone", () -> !BaseActivity.Activated);
    }
}
