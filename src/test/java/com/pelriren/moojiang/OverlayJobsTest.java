package com.pelriren.moojiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbemex.library.bean.KeyboradButtonBean;
import com.galbemex.library.utils.SPUtils;
import com.galbemex.library.utils.VariableData;
import com.pelriren.moojiang.activity.BaseActivity;
import com.pelriren.moojiang.activity.HomeActivity;
import com.pelriren.moojiang.application.MooJiangApplication;
import com.pelriren.moojiang.bean.OfficalConfigBean;
import com.pelriren.moojiang.network.ApiService;
import com.pelriren.moojiang.network.NetworkUtils;
import com.pelriren.moojiang.services.FloatViewService;
import com.pelriren.moojiang.utils.Const;
import com.pelriren.moojiang.utils.FileUtils;
import com.pelriren.moojiang.utils.VariableUtils;
import com.pelriren.moojiang.widget.MyKeyBoradView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import androidx.collection.SimpleArrayMap;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import java.util.zip.CRC32;

import stubs.inject.InjectHelper;
import stubs.pad.Pad;
import stubs.server.BackendServer;
import stubs.start.Phone;

/**
 * The in-game overlay's jobs (J18 to J29) from the start: the app launched, the privacy terms
 * agreed, a "ZJ-" pad's stand-in connected, a game of the user's list installed and in front and
 * the phone turned to landscape; then the overlay's real windows are clicked. The backend's
 * stand-in serves a fresh copy of stubs/host/server-data each test.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h760dp-port-xhdpi")
public class OverlayJobsTest {
    private static final String MOBA = "com.example.moba";

    private File store;
    private BackendServer server;
    private Phone phone;
    private Pad pad;
    private FloatViewService overlay;
    private File helperDir;

    @Before
    public void startServer() throws Exception {
        store = Files.createTempDirectory("server-store").toFile();
        Path from = new File("stubs/host/server-data").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = store.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
            }
        }
        // The app is up to date, so no update offer covers Home.
        Files.write(store.toPath().resolve("app/latest.json"), "{\"app_version\": \"1.6.2.10\", \"apk\": \"\", \"app_intro\": \"\"}".getBytes());
        server = new BackendServer(store, 0);
        // Each test is a new start of the app: what it keeps in memory is not there yet.
        Field spCache = SPUtils.class.getDeclaredField("SP_UTILS_MAP");
        spCache.setAccessible(true);
        ((SimpleArrayMap<?, ?>) spCache.get(null)).clear();
        Const.APP_ID = null;
        Const.staticOfficalConfigBean = null;
        Const.staticPersonalConfigBean = null;
        VariableUtils.resolveInfos.clear();
        VariableData.ConnectGatt = null;
        VariableUtils.mDeviceList = null;
        VariableUtils.USE_PACKAGENAME = "";
        VariableUtils.usingConfigId = -1;
        VariableUtils.screen_dir = 0;
        VariableUtils.GUNPA = null;
        VariableData.ConnectBluetoothBean = null;
    }

    @After
    public void stop() throws Exception {
        if (phone != null) {
            // The test's end is the end of the app's process. FloatViewService's watcher thread stops
            // only at the service's onDestroy, which no test's end calls, and would go on reading the
            // shared statics in the next test; an exception ends it too, so it is handed one: a
            // foreground app to look up in a list no longer there.
            VariableUtils.screen_dir = 90;
            VariableUtils.applicationInfos = null;
            phone.front("com.example.ended");
            Thread.sleep(1000);
            // So do the BLE service's threads, which would go on comparing this app's screen turn
            // with the next test's.
            MooJiangApplication.mooJiangApplication.getBleService().onDestroy();
            // The app's screens end with it, so none is left in front for the helper's late reports.
            for (int i = 0; i < 5 && !phone.closed(); i++) {
                phone.topActivity().finish();
                phone.idle();
            }
        }
        if (helperDir != null) InjectHelper.stop(helperDir);
        if (pad != null) pad.powerOff();
        server.stop();
        if (phone != null) waitFor(() -> !BaseActivity.Activated);
    }

    // region the way there

    /** From the launcher to a game in front in landscape with the pad connected; J19 has run. */
    private void inGame() throws Exception {
        phone = new Phone("http://127.0.0.1:" + server.getPort());
        helperDir = phone.app.getExternalFilesDir(null);
        InjectHelper.install(helperDir);
        phone.install(MOBA, "Moba");
        phone.launch();
        phone.tap("tv_privacy_agree");
        waitFor(() -> phone.topActivity() instanceof HomeActivity && Const.APP_ID != null && VariableUtils.mDeviceList != null);
        phone.tap("tv_product_name");
        phone.tap("MooJiang M1 gamepad");
        waitFor(() -> phone.topActivity() instanceof HomeActivity && "ZJ-M1".equals(VariableData.mModelName));
        api().addGame(Const.APP_ID, MOBA, "1").blockingFirst();
        pad = new Pad(Pad.MODEL_M1, "ZJ-M1 pad", "1112").start();
        phone.tap("bt_connect");
        waitFor(() -> phone.find("tv_connected") != null);
        phone.back();
        waitFor(() -> phone.topActivity() instanceof HomeActivity && VariableData.ConnectBluetoothBean != null
                && new File(Const.getConfigPath() + MOBA + "/macro/info.bean").exists()
                && listed(MOBA) && phone.find("bt_activate") != null);
        // The pad is in mode 0x11, so the touch-inject helper is activated first (J11).
        phone.tap("bt_activate");
        Settings.Global.putInt(phone.app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        Settings.Global.putInt(phone.app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        phone.tap("bt_activation_next");
        phone.tap("bt_activation_next");
        waitFor(() -> BaseActivity.Activated);
        overlay = MooJiangApplication.mooJiangApplication.getFloatViewService();
        phone.rotate(true);
        phone.front(MOBA);
        // Real time only: the foreground event is read within 5 s of the phone's clock.
        for (int i = 0; i < 300 && !(VariableUtils.usingConfigId >= 0 && !keys().isEmpty()); i++) {
            phone.idle();
            Thread.sleep(20);
        }
        assertTrue(VariableUtils.usingConfigId >= 0);
    }

    private static boolean listed(String pkg) {
        for (android.content.pm.ResolveInfo info : VariableUtils.resolveInfos) {
            if (info.activityInfo.packageName.equals(pkg)) return true;
        }
        return false;
    }

    private ApiService api() {
        return NetworkUtils.getInstance().getBuilder(Const.BASE_URL).build().create(ApiService.class);
    }

    private void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            phone.waitMs(50);
        }
        assertTrue("timed out on\n" + phone.screen(), done.getAsBoolean());
    }

    /** The floating button: the overlay window whose root is a bare image. */
    private View menuButton() {
        for (View root : phone.windows()) {
            if (root.getClass() == ImageView.class) return root;
        }
        return null;
    }

    /** Opens the menu panel: a first click shows the whole button, a second opens the panel. */
    private void openMenu() {
        menuButton().performClick();
        phone.idle();
        menuButton().performClick();
        phone.idle();
        assertNotNull(phone.find("rl_change_config"));
    }

    private static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** Drags a key of the palette onto the key layer, by (dx, dy) from the palette's button. */
    private void place(String palette, float dx, float dy) {
        View button = phone.find(palette);
        View layer = button.getRootView();
        float[] c = centre(button);
        long down = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, c[0], c[1], 0));
        for (int i = 1; i <= 12; i++) {
            layer.dispatchTouchEvent(MotionEvent.obtain(down, down + i, MotionEvent.ACTION_MOVE, c[0] + dx * i / 12, c[1] + dy * i / 12, 0));
        }
        layer.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, c[0] + dx, c[1] + dy, 0));
        phone.idle();
    }

    /** The placed key views on the key layer. */
    private List<MyKeyBoradView> keys() {
        List<MyKeyBoradView> keys = new ArrayList<>();
        for (View root : phone.windows()) {
            if (root instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) root;
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (group.getChildAt(i) instanceof MyKeyBoradView) keys.add((MyKeyBoradView) group.getChildAt(i));
                }
            }
        }
        return keys;
    }

    /** Drags a placed key to TO, or with TO null onto the delete area, which shows while a key is held. */
    private void drag(View key, float[] to) {
        float[] c = centre(key);
        long down = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, c[0], c[1], 0));
        phone.idle();
        float[] end = to != null ? to : centre(phone.find("iv_del"));
        for (int i = 1; i <= 12; i++) {
            key.dispatchTouchEvent(MotionEvent.obtain(down, down + i, MotionEvent.ACTION_MOVE,
                    c[0] + (end[0] - c[0]) * i / 12, c[1] + (end[1] - c[1]) * i / 12, 0));
        }
        key.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, end[0], end[1], 0));
        phone.idle();
    }

    /** The view of a placed key: the one centred on its point. */
    private View keyView(KeyboradButtonBean.KeyarrayBean key) {
        View best = null;
        float bestDistance = Float.MAX_VALUE;
        for (View view : keys()) {
            float[] c = centre(view);
            float distance = Math.abs(c[0] - key.X) + Math.abs(c[1] - key.Y);
            if (distance < bestDistance) {
                best = view;
                bestDistance = distance;
            }
        }
        return best;
    }

    /** A short tap on a placed key opens its properties. */
    private void tapKey(View key) {
        float[] c = centre(key);
        long down = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, c[0], c[1], 0));
        key.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, c[0], c[1], 0));
        phone.idle();
    }

    private KeyboradButtonBean.KeyarrayBean keyOf(int keycode) {
        for (KeyboradButtonBean.KeyarrayBean key : overlay.getFloatViewKeyBoradManager().getKeyboradButtonBeans()) {
            if (key.keycode == keycode) return key;
        }
        for (KeyboradButtonBean.KeyarrayBean key : overlay.getFloatViewKeyBoradManager().getcacheKeyboradButtonBeans()) {
            if (key.keycode == keycode) return key;
        }
        return null;
    }

    private static int sign(String fileName) {
        CRC32 crc32 = new CRC32();
        crc32.update(fileName.getBytes());
        return (int) crc32.getValue();
    }

    private static OfficalConfigBean personal() throws Exception {
        return (OfficalConfigBean) FileUtils.readObjectStreamFromFile(Const.getConfigPath() + MOBA + "/personal/info.bean");
    }

    private static List<String> names(OfficalConfigBean info) {
        List<String> names = new ArrayList<>();
        for (OfficalConfigBean.Config c : info.config_list) names.add(c.config_name);
        return names;
    }

    /** In the game, M1 placed and its page open on Macro; M1's key. */
    private KeyboradButtonBean.KeyarrayBean openM1Macro() throws Exception {
        inGame();
        openMenu();
        phone.tap("rl_change_config");
        place("iv_m1", -300, -300);
        KeyboradButtonBean.KeyarrayBean m1 = keyOf(23);
        tapKey(keys().get(keys().size() - 1));
        phone.tap("Macro");
        return m1;
    }

    /** Saves (or saves as) under NAME through the name window. */
    private void saveAs(String button, String name) {
        phone.tap(button);
        phone.type("et_save_input_configuration_name", name);
        phone.tap("tv_save");
    }

    // endregion

    // region one test per job

    @Test
    public void j18_menuOverTheGame() throws Exception {
        inGame();
        assertNotNull(shadowOf(overlay).getLastForegroundNotification());
        openMenu();
        assertNotNull(phone.find("rl_select_config"));
        assertNotNull(phone.find("rl_exit_app"));
    }

    @Test
    public void j19_lastConfigIsWrittenToThePad() throws Exception {
        inGame();
        // No config was used yet, so the first official one of the game is written.
        assertEquals(sign("101.bean"), pad.configSign());
        assertNotNull(pad.config());
        assertTrue(new File(Const.getConfigPath() + MOBA + "/latest/101.bean").exists());
        assertEquals(4, keys().size());
        // The server scaled the config to the phone's screen: no two keys on one point.
        Set<String> points = new HashSet<>();
        for (View key : keys()) points.add(Arrays.toString(centre(key)));
        assertEquals(4, points.size());
    }

    @Test
    public void j20_keysShownAndHidden() throws Exception {
        inGame();
        openMenu();
        phone.tap("rl_show_config");
        assertTrue(keys().isEmpty());
        phone.tap("rl_show_config");
        assertEquals(4, keys().size());
    }

    @Test
    public void j21_placeMoveDeleteAndClose() throws Exception {
        inGame();
        openMenu();
        phone.tap("rl_change_config");
        place("iv_lb2", -300, -300);
        KeyboradButtonBean.KeyarrayBean lb2 = keyOf(8);
        assertNotNull(lb2);
        int x = lb2.X;
        MyKeyBoradView view = keys().get(keys().size() - 1);
        drag(view, new float[]{centre(view)[0] - 100, centre(view)[1]});
        assertTrue(lb2.X < x);
        // Dropped on the delete area, the key is gone.
        drag(view, null);
        assertNull(keyOf(8));
        // Closing with changes asks first; "OK" drops them and reloads the last config.
        phone.tap("rl_close");
        phone.tap("tv_sure");
        waitFor(() -> phone.find("rl_close") == null && keys().size() == 4);
    }

    @Test
    public void j22_keyPropertiesPages() throws Exception {
        inGame();
        openMenu();
        phone.tap("rl_change_config");
        place("iv_lb2", -300, -300);
        KeyboradButtonBean.KeyarrayBean lb2 = keyOf(8);
        MyKeyBoradView view = keys().get(keys().size() - 1);
        String[][] pages = {{"Click", "Continuous click"}, {"FPS", "Scope"}, {"Single-hand MOBA", "Link left rocker"},
                {"Sliding screen", "Slide left"}};
        int[] modes = {1, 22, 12, 30};
        for (int i = 0; i < pages.length; i++) {
            tapKey(view);
            phone.tap(pages[i][0]);
            phone.tap(pages[i][1]);
            phone.tap("tv_save");
            assertEquals(modes[i], lb2.M);
        }
        assertEquals(25, VariableUtils.GUNPA.M);
        assertTrue((byte) (lb2.R >> 8) < 0);
        place("iv_rocker_left", -400, -100);
        tapKey(keys().get(keys().size() - 1));
        phone.tap("Visual angle");
        phone.tap("tv_save");
        assertEquals(56, keyOf(253).M);
    }

    /** On a phone whose locale writes a decimal comma, a whole value on a page's seek bar shows bare. */
    @Test
    @Config(qualifiers = "+de")
    public void j22_seekBarValueInACommaLocale() throws Exception {
        inGame();
        openMenu();
        phone.tap("rl_change_config");
        place("iv_rocker_left", -400, -100);
        tapKey(keys().get(keys().size() - 1));
        TextView radius = phone.find("sliding_screen_distance_seekbar").findViewById(R.id.tv_seek);
        waitFor(() -> radius.getText().toString().startsWith("10"));
        assertEquals("10", radius.getText().toString());
    }

    @Test
    public void j23_saveAndSaveAs() throws Exception {
        inGame();
        openMenu();
        phone.tap("rl_change_config");
        place("iv_lb2", -300, -300);
        // An official config is saved as a new personal one: server, files and pad.
        saveAs("rl_save", "Mine");
        waitFor(() -> VariableUtils.usingConfigId > 200000);
        int id = VariableUtils.usingConfigId;
        assertEquals(sign(id + ".bean"), pad.configSign());
        assertEquals(List.of("Mine"), names(personal()));
        assertNotNull(keyOf(8));
        // Then edited, saved in place, and saved as a second one.
        openMenu();
        phone.tap("rl_change_config");
        place("iv_lb1", -500, -300);
        phone.tap("rl_save");
        phone.tap("tv_save");
        waitFor(() -> pad.configSign() == sign(id + ".bean") && keyOf(7) != null && phone.find("rl_close") == null);
        KeyboradButtonBean saved = (KeyboradButtonBean) FileUtils.readObjectStreamFromFile(Const.getConfigPath() + MOBA + "/personal/" + id + ".bean");
        assertEquals(6, saved.keyarray.size());
        openMenu();
        phone.tap("rl_change_config");
        saveAs("rl_save_as", "Mine too");
        waitFor(() -> VariableUtils.usingConfigId > id);
        assertEquals(sign(VariableUtils.usingConfigId + ".bean"), pad.configSign());
        // Saving as keeps the other personal configs listed.
        assertEquals(List.of("Mine", "Mine too"), names(personal()));
        assertEquals(List.of("Mine", "Mine too"), names(Const.staticPersonalConfigBean));
    }

    @Test
    public void j24_selectActivateCreateRenameDelete() throws Exception {
        inGame();
        openMenu();
        phone.tap("rl_select_config");
        phone.tap("MOBA 单手");
        phone.tap("tv_activeconfig");
        waitFor(() -> VariableUtils.usingConfigId == 102 && pad.configSign() == sign("102.bean"));
        // A new config from the personal list's last row, saved under a name.
        openMenu();
        phone.tap("rl_select_config");
        phone.tap("tv_my_config");
        phone.tap("New config");
        place("iv_a", -300, -300);
        saveAs("rl_save", "Fresh");
        waitFor(() -> VariableUtils.usingConfigId > 200000);
        // Renamed, then deleted, through the long-press popup.
        openMenu();
        phone.tap("rl_select_config");
        phone.tap("tv_my_config");
        phone.longTap("Fresh");
        phone.tap("tv_first");
        phone.type("et_config_rename", "Renamed");
        phone.tap("tv_save");
        waitFor(() -> phone.find("Renamed") != null);
        phone.longTap("Renamed");
        phone.tap("tv_second");
        phone.tap("tv_dialog_positive");
        waitFor(() -> phone.find("Renamed") == null && VariableUtils.usingConfigId == -1);
        assertTrue(personal().config_list.isEmpty());
    }

    @Test
    public void j25_editAMacro() throws Exception {
        KeyboradButtonBean.KeyarrayBean m1 = openM1Macro();
        phone.tap("tv_edit_macro");
        phone.tap("iv_plus");
        phone.tap("iv_plus");
        assertEquals("2/16", ((TextView) phone.find("tv_define_item_num")).getText().toString());
        // The first step gets its own page: a slide up.
        tapKey(keys().get(0));
        phone.tap("Sliding screen");
        phone.tap("Slide up");
        phone.tap("tv_save");
        phone.tap("bt_edit_define_over");
        assertEquals(31, m1.M);
        assertEquals(2, m1.child_item.size());
        assertEquals(30, m1.child_item.get(0).M);
        assertEquals(23, m1.child_item.get(1).keycode);
    }

    @Test
    public void j26_importARecommendedMacro() throws Exception {
        KeyboradButtonBean.KeyarrayBean m1 = openM1Macro();
        phone.tap("tv_import_macro");
        assertNotNull(phone.find("一键连招"));
        phone.tap("tv_save");
        // Back on the macro page with the imported steps, then saved.
        assertEquals("2", ((TextView) phone.find("tv_macro_action_count")).getText().toString());
        phone.tap("tv_save");
        assertEquals(31, m1.M);
        assertEquals(2, m1.child_item.size());
        assertEquals(80, m1.child_item.get(1).D);
        assertNotNull(phone.find("rl_close"));
    }

    @Test
    public void j27_touchTest() throws Exception {
        inGame();
        openMenu();
        phone.tap("rl_test_view");
        View points = phone.find("multipointview");
        assertNotNull(points);
        assertEquals(4, keys().size());
        long down = SystemClock.uptimeMillis();
        assertTrue(points.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 300, 0)));
        phone.tap("rl_close");
        assertNull(phone.find("multipointview"));
        assertNotNull(menuButton());
        assertEquals(4, keys().size());
    }

    @Test
    public void j28_exitMapping() throws Exception {
        inGame();
        openMenu();
        phone.tap("rl_exit_app");
        phone.tap("tv_dialog_positive");
        assertNull(menuButton());
        assertTrue(keys().isEmpty());
        // Mode 0x11: the touch-inject helper is told to stop.
        List<String> told = InjectHelper.told(helperDir);
        assertEquals(List.of("q", "i 0"), told.subList(told.size() - 2, told.size()));
        // Turning the phone again does not bring the overlay back.
        phone.rotate(false);
        phone.rotate(true);
        assertNull(menuButton());
    }

    @Test
    public void j29_logSwitch() throws Exception {
        phone = new Phone("http://127.0.0.1:" + server.getPort());
        assertNotNull(MooJiangApplication.mooJiangApplication.getFloatViewService());
        ShadowLog.clear();
        // Each broadcast is logged only while logging is on: off, on, off (no "log" extra), on.
        for (Intent intent : new Intent[]{new Intent("galbemex.action.log").putExtra("log", 0),
                new Intent("galbemex.action.log").putExtra("log", 1), new Intent("galbemex.action.log"),
                new Intent("galbemex.action.log").putExtra("log", 1)}) {
            phone.app.sendBroadcast(intent);
            phone.idle();
        }
        int logged = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FloatService")) {
            if (item.msg.contains("galbemex.action.log")) logged++;
        }
        assertEquals(2, logged);
    }

    // endregion

    // region rules

    /** A dragged menu button stays where the finger leaves it, slides back to the top, and opens again (J18). */
    @Test
    public void draggedMenuButtonSlidesBackAndOpens() throws Exception {
        inGame();
        View button = menuButton();
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) button.getLayoutParams();
        int x = at.x;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 21; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 21 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            button.dispatchTouchEvent(MotionEvent.obtain(down, down + i, action, 50 - 15 * Math.min(i, 20), 50 + 15 * Math.min(i, 20), 0));
        }
        assertEquals(x - 300, at.x);
        phone.waitMs(2000);
        assertTrue(at.y < 0);
        // Two taps of a finger: the whole button, then the panel.
        for (int tap = 0; tap < 2; tap++) {
            down = SystemClock.uptimeMillis();
            button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 20, 0));
            button.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 20, 20, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        phone.idle();
        assertNotNull(phone.find("rl_change_config"));
    }

    /** The foreground app's watcher ends with the overlay's service (J19). */
    @Test
    public void watcherEndsWithTheService() throws Exception {
        inGame();
        Thread watcher = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getSimpleName().equals("RunningAppWatcher")) {
                Field service = thread.getClass().getDeclaredField("service");
                service.setAccessible(true);
                if (service.get(thread) == overlay) watcher = thread;
            }
        }
        overlay.onDestroy();
        watcher.join(2000);
        assertFalse(watcher.isAlive());
    }

    /** The link-left-rocker page shows only the modes of the key it is opened for (J22). */
    @Test
    public void linkRockerShowsEachKeysModes() throws Exception {
        inGame();
        openMenu();
        phone.tap("rl_change_config");
        place("iv_lb2", -300, -300);
        place("iv_lb1", -500, -300);
        // LB2 reversed, LB1 with no mode.
        for (int keycode : new int[]{8, 7}) {
            tapKey(keyView(keyOf(keycode)));
            phone.tap("Single-hand MOBA");
            phone.tap("Link left rocker");
            if (keycode == 8) phone.tap("rl_1");
            phone.tap("tv_save");
        }
        tapKey(keyView(keyOf(8)));
        phone.tap("tv_save");
        tapKey(keyView(keyOf(7)));
        assertEquals(phone.app.getDrawable(R.mipmap.butpro_icon_radio_nor).getConstantState(),
                ((ImageView) phone.find("iv_1")).getDrawable().getConstantState());
    }

    /** A new config named after the pad's Bluetooth link went (the name window still open) is saved (J23). */
    @Test
    public void newConfigSavedWithoutTheBluetoothLink() throws Exception {
        inGame();
        openMenu();
        phone.tap("rl_change_config");
        place("iv_lb2", -300, -300);
        phone.tap("rl_save");
        pad.powerOff();
        waitFor(() -> VariableData.ConnectBluetoothBean == null);
        phone.type("et_save_input_configuration_name", "Mine");
        phone.tap("tv_save");
        waitFor(() -> Const.staticPersonalConfigBean != null && names(Const.staticPersonalConfigBean).contains("Mine"));
        assertEquals(List.of("Mine"), names(personal()));
    }

    /** Two steps of a macro slid the same way each keep their own settings when opened again (J25). */
    @Test
    public void macroStepsSlidTheSameWayKeepTheirOwn() throws Exception {
        KeyboradButtonBean.KeyarrayBean m1 = openM1Macro();
        phone.tap("tv_edit_macro");
        phone.tap("iv_plus");
        phone.tap("iv_plus");
        for (int step = 0; step < 2; step++) {
            tapKey(keys().get(step));
            phone.tap("Sliding screen");
            phone.tap("Slide down");
            phone.tap("tv_save");
        }
        // The first step opened and saved again.
        tapKey(keys().get(0));
        phone.tap("tv_save");
        phone.tap("bt_edit_define_over");
        assertEquals(30, m1.child_item.get(0).M);
        assertEquals(30, m1.child_item.get(1).M);
    }

    /** With the game's macro list gone, the import page opens empty (J26). */
    @Test
    public void importPageWithoutTheMacroList() throws Exception {
        KeyboradButtonBean.KeyarrayBean m1 = openM1Macro();
        phone.tap("tv_import_macro");
        phone.tap("tv_save");
        phone.tap("tv_save");
        assertTrue(new File(Const.getConfigPath() + MOBA + "/macro/info.bean").delete());
        tapKey(keyView(m1));
        phone.tap("tv_import_macro");
        assertEquals("Import macro", ((TextView) phone.find("tv_floatbar")).getText().toString());
        assertNull(phone.find("一键连招"));
    }

    /** A button of the palette goes once its key is placed twice (the left rocker once). */
    @Test
    public void paletteKeepsToThePerKeyLimits() throws Exception {
        inGame();
        openMenu();
        phone.tap("rl_change_config");
        View a = phone.find("iv_a");
        View rocker = phone.find("iv_rocker_left");
        // The config already holds one A.
        place("iv_a", -300, -300);
        assertEquals(View.GONE, a.getVisibility());
        place("iv_rocker_left", -500, -100);
        assertEquals(View.INVISIBLE, rocker.getVisibility());
        // Deleting the second A brings its button back.
        drag(keys().get(keys().size() - 2), null);
        assertEquals(View.VISIBLE, a.getVisibility());
    }

    /** A scope key puts the one instant-snipe key (M 25) into the saved config; without one it goes. */
    @Test
    public void scopeKeyAddsTheInstantSnipeKey() throws Exception {
        inGame();
        openMenu();
        phone.tap("rl_change_config");
        place("iv_lb2", -300, -300);
        KeyboradButtonBean.KeyarrayBean lb2 = keyOf(8);
        tapKey(keys().get(keys().size() - 1));
        phone.tap("FPS");
        phone.tap("Scope");
        phone.tap("tv_save");
        saveAs("rl_save", "Sniper");
        waitFor(() -> VariableUtils.usingConfigId > 200000);
        assertEquals(1, modes(VariableUtils.usingConfigId).stream().filter(m -> m == 25).count());
        openMenu();
        phone.tap("rl_change_config");
        tapKey(keyView(lb2));
        phone.tap("Click");
        phone.tap("tv_save");
        assertEquals(0, lb2.M);
        phone.tap("rl_save");
        phone.tap("tv_save");
        waitFor(() -> phone.find("rl_close") == null && !modes(VariableUtils.usingConfigId).contains(22));
        assertFalse(modes(VariableUtils.usingConfigId).contains(25));
    }

    private static List<Integer> modes(int configId) {
        List<Integer> modes = new ArrayList<>();
        try {
            KeyboradButtonBean config = (KeyboradButtonBean) FileUtils.readObjectStreamFromFile(Const.getConfigPath() + MOBA + "/personal/" + configId + ".bean");
            for (KeyboradButtonBean.KeyarrayBean key : config.keyarray) modes.add(key.M);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return modes;
    }

    /** An official config's edits are saved only as a new config, under a name of 1 to 16 characters. */
    @Test
    public void saveAsksForAValidName() throws Exception {
        inGame();
        openMenu();
        phone.tap("rl_change_config");
        place("iv_lb2", -300, -300);
        phone.tap("rl_save");
        for (String name : new String[]{"   ", "seventeen chars!!"}) {
            phone.type("et_save_input_configuration_name", name);
            phone.tap("tv_save");
            assertNotNull(phone.find("et_save_input_configuration_name"));
        }
        phone.tap("iv_cancel");
        phone.waitMs(1000);
        assertEquals(101, VariableUtils.usingConfigId);
        assertTrue(personal().config_list.isEmpty());
    }

    /** With the server gone, saving, saving as, renaming and deleting a config each tell of the error. */
    @Test
    public void serverGone_configChangesTellOfTheError() throws Exception {
        inGame();
        openMenu();
        phone.tap("rl_change_config");
        place("iv_lb2", -300, -300);
        saveAs("rl_save", "Mine");
        waitFor(() -> VariableUtils.usingConfigId > 200000);
        server.stop();
        openMenu();
        phone.tap("rl_change_config");
        place("iv_lb1", -500, -300);
        phone.tap("rl_save");
        phone.tap("tv_save");
        toldServerError();
        saveAs("rl_save_as", "Mine too");
        toldServerError();
        phone.tap("rl_close");
        phone.tap("tv_sure");
        openMenu();
        phone.tap("rl_select_config");
        phone.tap("tv_my_config");
        phone.longTap("Mine");
        phone.tap("tv_first");
        phone.type("et_config_rename", "Renamed");
        phone.tap("tv_save");
        toldServerError();
        phone.longTap("Mine");
        phone.tap("tv_second");
        phone.tap("tv_dialog_positive");
        toldServerError();
        assertEquals(List.of("Mine"), names(personal()));
    }

    /** The overlay's toast says "Server error", then goes. */
    private void toldServerError() {
        waitFor(() -> phone.find("Server error") != null);
        waitFor(() -> phone.find("Server error") == null);
    }

    /** A layout of 512 position bytes or more is not saved (11 bytes a key with R or D set). */
    @Test
    public void tooManyPointsAreNotSaved() throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(store.toPath().resolve("official/" + MOBA + ".json")))).getAsJsonObject();
        JsonObject big = data.getAsJsonArray("configs").get(0).getAsJsonObject().deepCopy();
        JsonArray keys = new JsonArray();
        for (int i = 0; i < 46; i++) {
            JsonObject key = new JsonObject();
            key.addProperty("keycode", 1);
            key.addProperty("P", 0);
            key.addProperty("R", 5);
            key.addProperty("D", 0);
            key.addProperty("X", 100 + (i % 10) * 120);
            key.addProperty("Y", 100 + (i / 10) * 120);
            key.addProperty("M", 0);
            key.add("child_item", new JsonArray());
            keys.add(key);
        }
        big.getAsJsonObject("config_content").add("keyarray", keys);
        big.addProperty("config_id", "103");
        JsonArray configs = new JsonArray();
        configs.add(big);
        configs.addAll(data.getAsJsonArray("configs"));
        data.add("configs", configs);
        Files.write(store.toPath().resolve("official/" + MOBA + ".json"), data.toString().getBytes("UTF-8"));
        inGame();
        assertEquals(103, VariableUtils.usingConfigId);
        openMenu();
        phone.tap("rl_change_config");
        place("iv_lb2", -300, -300);
        saveAs("rl_save", "Too big");
        assertNotNull(phone.find("Too many points, the config cannot be saved"));
        phone.waitMs(1000);
        assertEquals(103, VariableUtils.usingConfigId);
        assertTrue(personal().config_list.isEmpty());
    }

    // endregion
}
