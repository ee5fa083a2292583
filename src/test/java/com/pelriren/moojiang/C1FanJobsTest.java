/*
 * Runs the app's C1 config, macro, tip and fan screens end to end: a Phone launches and taps the
 * UI, a Pad connects as the chosen device, and a BackendServer on localhost serves a fresh
 * temporary copy of the server data. startServer copies that data, starts the server and clears
 * the statics and SPUtils map the app keeps, and stop shuts the Pad and server down. The UI tests
 * go through home and mostly connect, and waitFor polls each expected state with short
 * phone.waitMs pauses. Results are checked on screen, in what the Pad received and in the JSON the
 * server writes under c1user; c1PacketRules calls RainbowViewModel directly for the packet rules.
 */
package com.pelriren.moojiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.collection.SimpleArrayMap;

import com.galbemex.library.bean.MacroBean;
import com.galbemex.library.utils.CRC;
import com.galbemex.library.utils.SPUtils;
import com.galbemex.library.utils.VariableData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelriren.moojiang.activity.HomeActivity;
import com.pelriren.moojiang.activity.MacroSettingActivity;
import com.pelriren.moojiang.activity.MsgDispDlgActivity;
import com.pelriren.moojiang.activity.RainbowCfgActivity;
import com.pelriren.moojiang.bean.RainbowConfigData;
import com.pelriren.moojiang.utils.Const;
import com.pelriren.moojiang.utils.VariableUtils;
import com.pelriren.moojiang.viewmodel.RainbowViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubs.pad.Pad;
import stubs.pad.RealSleepClock;
import stubs.server.BackendServer;
import stubs.start.Phone;

/**
 * The C1 and fan jobs (J30 to J34) from the launcher, with the C1 or fan pad's stand-in connected
 * and the backend's stand-in on localhost (a fresh copy of stubs/host/server-data each test).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-port-xhdpi", shadows = RealSleepClock.class)
public class C1FanJobsTest {
    /**
     * The temporary copy the server reads and writes; storedC1 reads it and j30 writes into it, so
     * the source folder is never changed.
     */
    private Path store;
    private BackendServer server;
    private Phone phone;
    private Pad pad;

    @Before
    public void startServer() throws Exception {
        // A relative path, resolved against the directory the tests run in.
        Path from = new File("stubs/host/server-data").toPath();
        store = Files.createTempDirectory("server-store");
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk visits each directory before its entries, so folders exist before files
            // are copied into them; the root relativizes to an empty path and resolves to store
            // itself.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = store.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
            }
        }
        // Started with port 0; the port in use is read back with getPort for the Phone's base URL.
        server = new BackendServer(store.toFile(), 0);
        // Each test is a new start of the app: what it keeps in statics is not there yet.
        VariableUtils.mDeviceList = null;
        // The null connection bean makes connect wait for this test's own connection, and the null
        // mDeviceList makes home wait for a fresh device list.
        VariableData.ConnectBluetoothBean = null;
        VariableData.ConnectGatt = null;
        VariableData.mBluetoothMap.clear();
        // SPUtils keeps its instances in a private static map, emptied through reflection so
        // lookups in it start empty each test.
        Field spFiles = SPUtils.class.getDeclaredField("SP_UTILS_MAP");
        spFiles.setAccessible(true);
        ((SimpleArrayMap<?, ?>) spFiles.get(null)).clear();
        phone = new Phone("http://127.0.0.1:" + server.getPort());
    }

    @After
    public void stop() {
        // pad is null when the test never connected, as in c1PacketRules.
        if (pad != null) pad.stop();
        server.stop();
    }

    private void waitFor(String what, BooleanSupplier done) {
        // Each wait gets 60 seconds and fails with its own name once the deadline passes.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            phone.waitMs(50);
        }
    }

    private String text(String key) {
        // Fails with an exception when the key finds nothing or a view that is not a TextView.
        return ((TextView) phone.find(key)).getText().toString();
    }

    /** From the launcher to Home with that model chosen. */
    private void home(String model, String modelLabel) {
        phone.launch();
        phone.tap("tv_privacy_agree");
        // Home on top is not enough; the device list, reset to null in startServer, must have
        // loaded too.
        waitFor("home", () -> phone.topActivity() instanceof HomeActivity && VariableUtils.mDeviceList != null);
        phone.tap("tv_product_name");
        phone.tap(modelLabel);
        // The model counts as chosen once Home is on top again and VariableData.mModelName holds
        // it.
        waitFor("model chosen", () -> phone.topActivity() instanceof HomeActivity && model.equals(VariableData.mModelName));
    }

    /** The pad of that model found and connected from the connect page, then back to Home. */
    private void connect(String model, String name) {
        // Kept in the field so that stop can shut it down after the test.
        pad = new Pad(model, name, "1011").start();
        phone.tap("bt_connect");
        // Connected means a connection bean, no read still going, and the connected label on
        // screen.
        waitFor("connected", () -> VariableData.ConnectBluetoothBean != null && !VariableData.BluetoothDataReading
                && phone.find("tv_connected") != null);
        // Back on Home the firmware offer must appear; with no newer firmware on the server every
        // connect would time out waiting for Cancel.
        phone.back();
        // The server has newer firmware for the pad (J16): not now.
        waitFor("firmware offer", () -> phone.find("Cancel") != null);
        phone.tap("Cancel");
    }

    /**
     * The start shared by the config and macro tests: Home with the C1 chosen, then its pad
     * connected.
     */
    private void connectC1() {
        home(Pad.MODEL_C1, "MooJiang C1 rainbow gamepad");
        connect(Pad.MODEL_C1, "Rainbow C1");
    }

    /** The editor of a new C1 config, from Home's list. */
    private void openNewConfig() {
        connectC1();
        phone.tap("ll_rainbow_newconfig");
        waitFor("editor", () -> phone.topActivity() instanceof RainbowCfgActivity);
    }

    /** The macro page of a new C1 config, on a new macro's editor. */
    private void openNewMacro() {
        openNewConfig();
        // "Macro settings" is a text, not an id, so reveal finds it by text and scrolls it into
        // view before the tap.
        reveal("Macro settings");
        phone.tap("Macro settings");
        waitFor("macro page", () -> phone.topActivity() instanceof MacroSettingActivity);
        phone.tap("ll_new_macro");
        // frames lets the page scroll to the new macro's editor run to its end.
        frames();
    }

    /** Scrolls the screen so that the view with that id or text is on it, as a finger would. */
    private void reveal(String key) {
        View root = phone.topActivity().getWindow().getDecorView();
        // getIdentifier returns 0 when the app package has no such id, and the key is then matched
        // as a view's text.
        int id = root.getResources().getIdentifier(key, "id", Phone.PACKAGE);
        View v = id != 0 ? root.findViewById(id) : find(root, key);
        // With immediate set to true, scrolling parents jump to the view instead of animating.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        // idle lets the scroll settle before the caller taps.
        phone.idle();
    }

    /** The top window drawn for a while, as the screen does (Robolectric draws no frames), so the pager's page scroll runs. */
    private void frames() {
        // The last window is the one on top, such as a dialog over the activity.
        View root = phone.windows().get(phone.windows().size() - 1);
        // Real bitmaps and drawing come from the NATIVE graphics mode set on the class.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 20 draws 50 ms apart give about one second of frames.
        for (int i = 0; i < 20; i++) {
            phone.waitMs(50);
            root.draw(canvas);
        }
        phone.idle();
    }

    /** Types into the only text field of the dialog on top, then confirms it. */
    private void answerDialog(String input) {
        // Only the top window is searched, so a field in the activity under the dialog cannot be
        // picked.
        EditText field = findEdit(phone.windows().get(phone.windows().size() - 1));
        assertNotNull("no text field on top", field);
        field.setText(input);
        phone.tap("OK");
    }

    private static EditText findEdit(View v) {
        // Depth-first, so the first EditText reached wins.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** A tap on the item with that text inside the view with that id (the selectors share texts). */
    private void tapIn(String id, String text) {
        View parent = phone.find(id);
        // Searching only under the parent keeps a label shared with another selector from
        // matching.
        View item = find(parent, text);
        assertNotNull(text + " in " + id, item);
        // The click is made on the found view itself, then idle runs the work it posts.
        item.performClick();
        phone.idle();
    }

    private static View find(View v, String text) {
        // The whole text must match exactly; the search is depth-first and returns the first
        // match.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The user's C1 configs the server keeps, by name. */
    private JsonObject storedC1(String name) throws Exception {
        File dir = store.resolve("c1user").toFile();
        // listFiles returns null while c1user does not exist, for example before any config is
        // saved.
        File[] files = dir.listFiles();
        if (files == null) return null;
        for (File f : files) {
            // Each file holds a wrapper object, and the config itself sits under "config".
            JsonObject c = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("config");
            // The first match wins; the names are not checked for uniqueness.
            if (name.equals(c.get("config_name").getAsString())) return c;
        }
        return null;
    }

    @Test
    public void j31_newConfigBuiltOnEachPageIsAppliedAndKept() throws Exception {
        openNewConfig();

        // Lights: a preset, then custom split colours breathing, and the left stick's light.
        phone.tap("Aqua green");
        // The pad's first light entry fills once the preset's light packet reaches it.
        waitFor("preset light on the pad", () -> pad.lights()[0] != null);
        phone.tap("tv_light_coustom");
        tapIn("fm_rainbow_lightstatus", "Left / right colours");
        tapIn("fm_rainbow_light", "Breathing");
        reveal("switch_joysticklight");
        phone.tap("switch_joysticklight");
        waitFor("stick light on the pad", () -> pad.lights()[2] != null && pad.lights()[2][3] == 1);
        // Sticks, triggers, gyro.
        reveal("rl_joystick_setting");
        phone.tap("rl_joystick_setting");
        // tapIn because several selectors share labels such as "Fast" and "Off".
        tapIn("fm_rainbow_controldead", "Fast");
        tapIn("fm_rainbow_controlX", "Off");
        reveal("rl_ltrt_setting");
        phone.tap("rl_ltrt_setting");
        reveal("rl_mirror");
        phone.tap("rl_mirror");
        reveal("rl_somatosensory_setting");
        phone.tap("rl_somatosensory_setting");
        reveal("cb_c1_bodyfeel_setting_content_y");
        phone.tap("cb_c1_bodyfeel_setting_content_y");
        // Key remap: A becomes the key pressed on the pad (B).
        reveal("rl_cfg_edit_key");
        phone.tap("rl_cfg_edit_key");
        reveal("ll_edit_key_a");
        phone.tap("ll_edit_key_a");
        // Keys are pressed only once the pad has switched to sending keys.
        waitFor("pad sends keys", () -> pad.recvKeyMode());
        pad.pressKey(1);
        pad.releaseKeys();
        waitFor("A shows B", () -> "B".equals(text("tv_edit_key_a")));
        reveal("ll_c1_cfg_edit_key");
        // Tapping the hint text ends the key edit, and the wait checks that the pad left key mode.
        phone.tap("Tap a key, then press the key on the pad it should become.");
        waitFor("key mode off", () -> !pad.recvKeyMode());

        phone.tap("tv_cfg_apply");
        answerDialog("My C1");
        // Back on Home is not enough; the pad must also have been told to keep the lights.
        waitFor("back home", () -> phone.topActivity() instanceof HomeActivity && pad.lightsSaved());

        JsonObject cfg = storedC1("My C1");
        assertNotNull(cfg);
        // Entry 0 is A's slot, and "1" is the pad key pressed, which the screen showed as B.
        assertEquals("1", cfg.getAsJsonObject("control_setting").getAsJsonArray("config_change_key").get(0).getAsString());
        JsonObject custom = cfg.getAsJsonObject("light_setting").getAsJsonObject("coustom_setting");
        // Each custom choice lands in the stored config: light_select 1 for custom, coustom_status
        // 1 for left/right colours, coustom_effect 2 for Breathing.
        assertEquals(1, cfg.getAsJsonObject("light_setting").get("light_select").getAsInt());
        assertEquals(1, custom.get("coustom_status").getAsInt());
        assertEquals(2, custom.get("coustom_effect").getAsInt());
        assertTrue(custom.getAsJsonObject("light_left_joystick").get("open").getAsBoolean());
        JsonObject control = cfg.getAsJsonObject("control_setting");
        assertTrue(control.getAsJsonObject("config_ltrt").get("is_mirror").getAsBoolean());
        assertEquals(1, control.getAsJsonObject("config_somatosensory_control").get("axial").getAsInt());
        // "Fast" is stored as deadarea 2, and the X reverse set to "Off" as false.
        assertEquals(2, control.getAsJsonObject("config_joystick").getAsJsonObject("joystick_control_left").get("deadarea").getAsInt());
        assertFalse(control.getAsJsonObject("config_joystick").getAsJsonObject("joystick_control_left").get("x_reverse").getAsBoolean());
        // The pad keeps the control config (A sends B, gyro on the y axis) and the lights.
        byte[] basic = pad.basicCfg();
        // 2 + 54 is 56, the index c1PacketRules reads for the first key-map entry of the control
        // data.
        assertEquals(1, basic[2 + 54]);
        assertEquals(1, basic[2 + 6]);
        assertEquals(2, pad.lights()[0][7]);
        waitFor("listed on Home", () -> phone.find("My C1") != null);
    }

    @Test
    public void j30_configListLoadsAppliesRenamesAndDeletes() throws Exception {
        // Home comes first, and the user file is written before connect, so the list loaded on
        // connecting includes it.
        home(Pad.MODEL_C1, "MooJiang C1 rainbow gamepad");
        // The user's config kept on the server: the official preset under this phone's app id.
        JsonObject preset = JsonParser.parseString(new String(Files.readAllBytes(store.resolve("c1/official.json")),
                StandardCharsets.UTF_8)).getAsJsonArray().get(0).getAsJsonObject();
        // shank is taken out of the config and set on the wrapper instead, as the server keeps it.
        preset.remove("shank");
        // The id matches the file name 1001.json, which the delete must remove.
        preset.addProperty("config_id", 1001);
        preset.addProperty("config_name", "Mine");
        // Not official, so it is listed as the user's own next to the official "Rainbow flow".
        preset.addProperty("official_config", false);
        JsonObject kept = new JsonObject();
        kept.addProperty("device_id", Const.APP_ID);
        kept.addProperty("shank", Pad.MODEL_C1);
        kept.add("config", preset);
        Files.createDirectories(store.resolve("c1user"));
        Files.write(store.resolve("c1user/1001.json"), kept.toString().getBytes(StandardCharsets.UTF_8));
        connect(Pad.MODEL_C1, "Rainbow C1");
        waitFor("list loaded", () -> phone.find("Mine") != null && phone.find("Rainbow flow") != null);

        phone.tap("tv_rainbow_apply");
        // Applying sends the lights and has the pad keep them.
        waitFor("applied and kept on the pad", () -> pad.lightsSaved() && pad.lights()[0] != null);

        phone.tap("tv_rainbow_rename");
        answerDialog("Renamed");
        waitFor("renamed", () -> phone.find("Renamed") != null);
        // The rename must reach the server's files, not only the screen.
        assertNotNull(storedC1("Renamed"));

        phone.tap("tv_rainbow_delete");
        phone.tap("OK");
        waitFor("deleted", () -> phone.find("Renamed") == null);
        // Deleting removes the user file while the official preset stays listed.
        assertFalse(Files.exists(store.resolve("c1user/1001.json")));
        assertNotNull(phone.find("Rainbow flow"));
    }

    @Test
    public void j32_macroRecordedFromPadKeysSavedEnabledAndDeleted() throws Exception {
        openNewMacro();
        phone.tap("tv_macro_name");
        answerDialog("Combo");
        phone.tap("tv_macro_trigger_key");
        phone.tap("ll_trigger_key_m2");
        phone.tap("tv_trigger_key_select_confirm");
        waitFor("trigger key M2", () -> "M2".equals(text("tv_macro_trigger_key")));
        // tv_macro_trigger_down is the Press choice, which the Cancel check below finds
        // highlighted.
        phone.tap("tv_macro_trigger_down");

        phone.tap("iv_macro_record_status");
        waitFor("pad sends keys", () -> pad.recvKeyMode());
        pad.pressKey(0);
        // Each step is a 100 ms hold between press and release.
        phone.waitMs(100);
        pad.releaseKeys();
        pad.pressKey(3);
        phone.waitMs(100);
        pad.releaseKeys();
        // Two press-and-release pairs give two steps in the list.
        waitFor("two steps recorded", () -> ((android.widget.ListView) phone.find("lv_macro_key_list")).getCount() == 2);
        phone.tap("tv_macro_edit_save");
        // Saving turns the pager back to the list, and frames lets that scroll run.
        frames();
        // The first macro is kept in slot 1 on the pad, and saving ends key mode.
        waitFor("saved on the pad", () -> pad.macros().containsKey(1) && !pad.recvKeyMode());
        waitFor("listed", () -> phone.find("Combo") != null);
        // A second one, on M3: both enabled, they keep the order they were made in each time the page opens.
        phone.tap("ll_new_macro");
        frames();
        phone.tap("tv_macro_name");
        answerDialog("Dash");
        phone.tap("tv_macro_trigger_key");
        phone.tap("ll_trigger_key_m3");
        phone.tap("tv_trigger_key_select_confirm");
        phone.tap("iv_macro_record_status");
        waitFor("pad sends keys", () -> pad.recvKeyMode());
        pad.pressKey(1);
        phone.waitMs(100);
        pad.releaseKeys();
        waitFor("one step recorded", () -> ((android.widget.ListView) phone.find("lv_macro_key_list")).getCount() == 1);
        phone.tap("tv_macro_edit_save");
        frames();
        waitFor("second listed", () -> phone.find("Dash") != null && !pad.recvKeyMode());
        // The Press macro opened and left with Cancel is still Press.
        phone.tap("tv_macro_cfg_item_edit");
        frames();
        // White text on tv_macro_trigger_down means Press is still selected.
        assertEquals(phone.app.getColor(R.color.white), ((TextView) phone.find("tv_macro_trigger_down")).getCurrentTextColor());
        // Cancel leaves the editor without saving.
        phone.tap("tv_macro_edit_cancel");
        frames();

        // Off, then on again: enabled macros go to the pad with the config.
        phone.tap("sw_macro_cfg_item");
        phone.tap("sw_macro_cfg_item");
        phone.tap("iv_back");
        waitFor("editor", () -> phone.topActivity() instanceof RainbowCfgActivity);
        // Tapping a preset sends the config, which carries the enabled macros with it.
        phone.tap("Golden");
        waitFor("enabled macro with the config", () -> pad.macros().containsKey(1));

        reveal("Macro settings");
        phone.tap("Macro settings");
        waitFor("macro page", () -> phone.find("Combo") != null);
        // After reopening the page, Dash is first in the list.
        assertEquals("Dash", ((MacroBean) ((android.widget.ListView) phone.find("lv_macro_list")).getItemAtPosition(0)).name);
        // Sent with the config, it is still a Press macro on the pad (its trigger byte, bit 0).
        assertEquals(1, pad.macros().get(1)[8]);
        // Each delete needs its own OK; after two, the list is empty and the no-macro tip shows.
        phone.tap("tv_macro_cfg_item_del");
        phone.tap("OK");
        phone.tap("tv_macro_cfg_item_del");
        phone.tap("OK");
        waitFor("deleted", () -> phone.find("Combo") == null && phone.find("tv_no_macro_tips") != null);
        phone.tap("iv_back");
        // A config sent with no macros left clears them on the pad.
        phone.tap("Aqua green");
        waitFor("macro cleared on the pad", () -> pad.macros().isEmpty());
    }

    @Test
    public void j32_clearWhileAKeyIsHeldThenRecordingGoesOn() throws Exception {
        openNewMacro();
        phone.tap("iv_macro_record_status");
        waitFor("pad sends keys", () -> pad.recvKeyMode());
        pad.pressKey(0);
        waitFor("step recorded", () -> ((android.widget.ListView) phone.find("lv_macro_key_list")).getCount() == 1);
        // Cleared while key 0 is still held; its release after the clear must add no step, so only
        // key 3's step is left.
        phone.tap("tv_macro_edit_clear");
        pad.releaseKeys();
        pad.pressKey(3);
        phone.waitMs(100);
        pad.releaseKeys();
        waitFor("the new step alone", () -> ((android.widget.ListView) phone.find("lv_macro_key_list")).getCount() == 1);
    }

    @Test
    public void j32_macroPageTurnedMidEditKeepsTheEditAndTheList() throws Exception {
        openNewMacro();
        phone.tap("tv_macro_name");
        answerDialog("Combo");
        phone.tap("tv_macro_trigger_key");
        phone.tap("ll_trigger_key_m2");
        phone.tap("tv_trigger_key_select_confirm");
        phone.tap("iv_macro_record_status");
        waitFor("pad sends keys", () -> pad.recvKeyMode());
        pad.pressKey(0);
        phone.waitMs(100);
        pad.releaseKeys();
        waitFor("step recorded", () -> ((android.widget.ListView) phone.find("lv_macro_key_list")).getCount() == 1);

        // The screen turns mid-recording; the name, the recorded step and the recording itself
        // must survive it.
        phone.rotate(true);
        frames();
        assertEquals("Combo", text("tv_macro_name"));
        pad.pressKey(3);
        phone.waitMs(100);
        pad.releaseKeys();
        waitFor("recording goes on", () -> ((android.widget.ListView) phone.find("lv_macro_key_list")).getCount() == 2);
        phone.tap("tv_macro_edit_save");
        frames();
        waitFor("saved on the pad and listed", () -> pad.macros().containsKey(1) && !pad.recvKeyMode() && phone.find("Combo") != null);
        phone.tap("iv_back");
        waitFor("editor", () -> phone.topActivity() instanceof RainbowCfgActivity);
        // The editor must hold the saved macro with both steps.
        MacroBean kept = ((RainbowCfgActivity) phone.topActivity()).getMMacroList().get(0);
        assertEquals("Combo", kept.name);
        assertEquals(2, kept.macro_array.size());
    }

    @Test
    public void j33_eachTipOpens() {
        openNewConfig();
        reveal("rl_somatosensory_setting");
        phone.tap("rl_somatosensory_setting");
        // Each pair is a tip icon id and the title its dialog must show.
        String[][] tips = {{"iv_gsensor_setting_tips", "Gyro sensitivity"}, {"iv_gsensor_hv_ratio_tips", "Horizontal / vertical ratio"},
                {"iv_gsensor_curve_tips", "Gyro output curve"}, {"iv_gsensor_compensation_tips", "Gyro compensation"}};
        for (String[] tip : tips) {
            reveal(tip[0]);
            phone.tap(tip[0]);
            waitFor(tip[1], () -> phone.topActivity() instanceof MsgDispDlgActivity);
            assertEquals(tip[1], text("tv_disp_title"));
            // Over 20 characters, so an empty or one-word body fails.
            assertTrue(text("tv_disp_content").length() > 20);
            // Only the output-curve tip has a picture.
            assertEquals(tip[1].equals("Gyro output curve"), phone.find("iv_disp_pic") != null);
            // Back closes the tip and returns to the editor before the next icon.
            phone.back();
            waitFor("editor again", () -> phone.topActivity() instanceof RainbowCfgActivity);
        }
    }

    @Test
    public void j34_fanPowerAndLightReachTheFanAndItsTemperatureShows() {
        home(Pad.MODEL_FAN, "MooJiang cooling fan");
        connect(Pad.MODEL_FAN, "MooJiang Fan");
        // 36℃ is what the pad reports before setTemperature is called.
        waitFor("temperature", () -> phone.find("tv_temp") != null && "36℃".equals(text("tv_temp")));
        pad.setTemperature(41);
        waitFor("new temperature", () -> "41℃".equals(text("tv_temp")));

        phone.tap("cb_lowpower");
        // Each power choice reaches the pad's fanPower: low 1, high 2, custom 0.
        waitFor("standard power", () -> pad.fanPower() == 1);
        phone.tap("cb_highpower");
        waitFor("high power", () -> pad.fanPower() == 2);
        phone.tap("cb_custompower");
        waitFor("custom power", () -> pad.fanPower() == 0);

        phone.tap("st_fanlight");
        // Byte 0 is the light mode: 1 once switched on, 2 after Breathing.
        waitFor("light on, steady", () -> pad.fanLight()[0] == 1);
        tapIn("fgl_fanlightcolor", "Breathing");
        waitFor("breathing", () -> pad.fanLight()[0] == 2);
        reveal("sb_fanbright");
        // A 100-pixel drag to the right; the progress read afterwards is the value the pad must
        // receive.
        phone.drag("sb_fanbright", 100, 0);
        int bright = ((SeekBar) phone.find("sb_fanbright")).getProgress();
        assertTrue(bright > 0);
        // Masked with 0xFF so that values over 127 compare unsigned with the progress.
        waitFor("brightness", () -> (pad.fanLight()[2] & 0xFF) == bright);
        reveal("sb_fanlightspeed");
        phone.drag("sb_fanlightspeed", 100, 0);
        int speed = ((SeekBar) phone.find("sb_fanlightspeed")).getProgress();
        waitFor("speed", () -> (pad.fanLight()[1] & 0xFF) == speed);
        reveal("canvas_showcolor");
        phone.drag("canvas_showcolor", 60, 0);
        // Any nonzero byte among 3 to 5 counts as a colour sent.
        waitFor("colour", () -> pad.fanLight()[3] != 0 || pad.fanLight()[4] != 0 || pad.fanLight()[5] != 0);
    }

    /** The rules the C1 packets rest on: key map, CRC and pages; macro choice; light packets. */
    @Test
    public void c1PacketRules() throws Exception {
        // The first official preset, parsed straight into RainbowConfigData without any UI.
        RainbowConfigData cfg = new Gson().fromJson(JsonParser.parseString(new String(Files.readAllBytes(
                store.resolve("c1/official.json")), StandardCharsets.UTF_8)).getAsJsonArray().get(0), RainbowConfigData.class);
        RainbowViewModel vm = new RainbowViewModel();

        // A full key list (more than 30 keys) is sent as it is; a short one leaves the default map.
        ArrayList<String> keys = new ArrayList<>();
        // 32 entries: "1" first, then "1" to "31".
        for (int i = 0; i < 32; i++) keys.add(i == 0 ? "1" : "" + i);
        cfg.getControl_setting().setConfig_change_key(keys);
        // joinPages checks the pages and joins their payloads, 88 bytes here.
        byte[] data = joinPages(vm.generateControlData(cfg));
        assertEquals(88, data.length);
        // Index 56 holds the first entry, 1.
        assertEquals(1, data[56]);
        // CRC16 over everything after the first two bytes, stored there high byte first.
        int crc = CRC.calc_crc16(data, 2, data.length);
        assertEquals((byte) (crc >>> 8), data[0]);
        assertEquals((byte) crc, data[1]);
        cfg.getControl_setting().setConfig_change_key(new ArrayList<>(keys.subList(0, 30)));
        // With 30 entries, index 56 is 0 even though the list still starts with "1".
        assertEquals(0, joinPages(vm.generateControlData(cfg))[56]);

        // At most four enabled macros, the first one of each trigger key; a clash is shown.
        int[][] macros = {{23, 1}, {23, 1}, {24, 0}, {24, 1}, {25, 1}, {26, 1}, {23, 1}};
        ArrayList<MacroBean> list = new ArrayList<>();
        for (int[] m : macros) {
            MacroBean b = new MacroBean();
            b.trigger_key = m[0];
            b.enable = m[1];
            list.add(b);
        }
        cfg.setMacro_setting(list);
        ArrayList<MacroBean> enabled = vm.getEnabledMacroList(cfg, phone.app);
        // Enabled in order: index 0 (key 23), 3 (24), 4 (25) and 5 (26); 1 and 6 repeat key 23 and
        // 2 is disabled, so four, plus the clash toast.
        assertEquals(4, enabled.size());
        assertTrue(enabled.get(0) == list.get(0) && enabled.get(1) == list.get(3));
        // The text of the latest toast, read through ShadowToast.
        assertEquals("Two enabled macros use the same trigger key", ShadowToast.getTextOfLatestToast());

        // Same colours on both sides (status 0): one packet for both sides, none for the right.
        cfg.getLight_setting().getCoustom_setting().setCoustom_status(0);
        assertEquals(3, vm.getRainbowData(cfg, 1)[6]);
        // Side 2 gives an empty array rather than a packet.
        assertEquals(0, vm.getRainbowData(cfg, 2).length);
    }

    /**
     * Checks that every page has type 0xD7 at byte 2 and joins the bytes between the 4-byte header
     * and each page's last byte.
     */
    private static byte[] joinPages(byte[][] pages) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] p : pages) {
            assertEquals((byte) 0xD7, p[2]);
            out.write(p, 4, p.length - 5);
        }
        return out.toByteArray();
    }
}
