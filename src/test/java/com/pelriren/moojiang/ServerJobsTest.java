/*
 * Runs the app under Robolectric against a backend server on localhost that each test starts on a
 * fresh copy of its store, drives it through Phone (install, launch, taps), and checks results on
 * screen, in the server's store folder, or through ApiService calls. startServer clears the static
 * state that Robolectric keeps between tests, so each test is a fresh app start, and stopServer
 * ends the server afterwards. Each test first calls home(), which waits until Home is on top and
 * Const.APP_ID is set, because the API calls and serverGames() need that id. waitFor is the one
 * wait used everywhere: it polls every 50 ms for up to 20 seconds and fails with the screen's
 * text.
 */
package com.pelriren.moojiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import androidx.collection.SimpleArrayMap;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.galbemex.library.bean.KeyboradButtonBean;
import com.galbemex.library.utils.SPUtils;
import com.galbemex.library.utils.VariableData;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.pelriren.moojiang.activity.AddGameActivity;
import com.pelriren.moojiang.activity.HomeActivity;
import com.pelriren.moojiang.bean.MacroConfigBean;
import com.pelriren.moojiang.bean.OfficalConfigBean;
import com.pelriren.moojiang.bean.UserGameListBean;
import com.pelriren.moojiang.fragment.activity.GameFragment;
import com.pelriren.moojiang.network.ApiService;
import com.pelriren.moojiang.network.NetworkUtils;
import com.pelriren.moojiang.utils.Const;
import com.pelriren.moojiang.utils.FileUtils;
import com.pelriren.moojiang.utils.GameListUtils;
import com.pelriren.moojiang.utils.VariableUtils;
import com.pelriren.moojiang.widget.webview.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.BackendServer;
import stubs.start.Phone;

/**
 * The server's jobs (J2, J3, J4, J6, J7, J8) through the app, against the backend's stand-in on
 * localhost (a fresh copy of stubs/host/server-data each test). The app reaches it only through its
 * "TestUrl" setting, which Phone writes before Robolectric creates the application (lazily).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h760dp-port-xhdpi")
public class ServerJobsTest {
    /**
     * home() installs only MOBA on the phone, so SHOOTER can be on the server's list while its app
     * is missing from the phone.
     */
    private static final String MOBA = "com.example.moba";
    private static final String SHOOTER = "com.example.shooter";

    /**
     * The server's data folder, read directly for what the app sent (phone_info.json) or
     * downloaded (the apk).
     */
    private File store;
    private BackendServer server;
    private Phone phone;

    @Before
    public void startServer() throws Exception {
        // A new server per test, so one test's added or pinned games never reach the next.
        server = BackendServer.onInitialStore();
        store = server.folder();
        // Each test is a new start of the app: what it keeps in memory is not there yet (Robolectric
        // keeps static fields from test to test): SPUtils' preferences and FileProvider's roots of the
        // last app's data folder.
        Field spUtils = SPUtils.class.getDeclaredField("SP_UTILS_MAP");
        // SP_UTILS_MAP is private and static, so it is reached by reflection; once cleared,
        // SPUtils.getInstance builds preferences for this run's app.
        spUtils.setAccessible(true);
        ((SimpleArrayMap<?, ?>) spUtils.get(null)).clear();
        Field fileRoots = FileProvider.class.getDeclaredField("sCache");
        fileRoots.setAccessible(true);
        ((Map<?, ?>) fileRoots.get(null)).clear();
        // Nulled so that home()'s wait on a non-null APP_ID only passes once this run's app has
        // set it.
        Const.APP_ID = null;
        VariableUtils.mDeviceList = null;
        VariableData.ConnectBluetoothBean = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** Starts the app from its launcher with the given server, agrees to the privacy terms, waits for Home. */
    private HomeActivity home(String url) throws Exception {
        phone = new Phone(url);
        phone.install(MOBA, "Moba");
        phone.launch();
        phone.tap("tv_privacy_agree");
        // Both conditions are needed: Home can be shown before APP_ID arrives, and the API calls
        // below would then send null.
        waitFor(() -> phone.topActivity() instanceof HomeActivity && Const.APP_ID != null);
        return (HomeActivity) phone.topActivity();
    }

    private void waitFor(BooleanSupplier done) {
        // The deadline is checked once per poll, so a wait can run up to one 50 ms step past 20
        // seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            phone.waitMs(50);
        }
        // The condition is checked once more after the loop, so a condition that comes true on the
        // last step still passes.
        assertTrue("timed out on:\n" + phone.screen(), done.getAsBoolean());
    }

    private ApiService api() {
        // Built on Const.BASE_URL, so the test's own requests go to whatever server the app was
        // started with.
        return NetworkUtils.getInstance().getBuilder(Const.BASE_URL).build().create(ApiService.class);
    }

    private List<String> serverGames() {
        List<String> names = new ArrayList<>();
        // blockingFirst waits for the response; the names keep the server's order, which j8 relies
        // on to see the pinned game first.
        for (UserGameListBean.GameBean game : api().getUserGameList(Const.APP_ID).blockingFirst().game_list) {
            names.add(game.game_name);
        }
        return names;
    }

    private GameFragment gameFragment(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof GameFragment) return (GameFragment) f;
        }
        throw new AssertionError("no game page");
    }

    private boolean shows(String text) {
        return phone.find(text) != null;
    }

    @Test
    public void j2_newerAppVersionIsOfferedAndDownloaded() throws Exception {
        home(url());
        waitFor(() -> shows("Update"));
        phone.tap("Update");
        // The app names the downloaded apk with its version, without the dash of the server's file
        // name.
        File apk = new File(phone.app.getCacheDir(), "apk/moojiang1.6.3.10.apk");
        waitFor(apk::exists);
        // ISO-8859-1 maps each byte to one char, so comparing the strings compares the files byte
        // for byte.
        assertEquals(new String(Files.readAllBytes(new File(store, "app/moojiang-1.6.3.10.apk").toPath()), "ISO-8859-1"),
                new String(Files.readAllBytes(apk.toPath()), "ISO-8859-1"));
    }

    @Test
    public void j3_phoneInfoIsPostedOnce() throws Exception {
        home(url());
        File records = new File(store, "phone_info.json");
        waitFor(() -> SPUtils.getInstance(phone.app).getBoolean("POST_DEVICE_INFO", false));
        assertEquals(1, JsonParser.parseString(new String(Files.readAllBytes(records.toPath()))).getAsJsonArray().size());

        // A second Home is created on the same app; the 500 ms gives it time to post if it were
        // going to, and the record count must stay 1.
        Robolectric.buildActivity(HomeActivity.class).setup();
        phone.waitMs(500);
        JsonArray posted = JsonParser.parseString(new String(Files.readAllBytes(records.toPath()))).getAsJsonArray();
        assertEquals(1, posted.size());
        assertEquals(VariableUtils.Phone_model, posted.get(0).getAsJsonObject().get("phone_model").getAsString());
    }

    @Test
    public void j4_productModelIsChosenFromTheServersList() throws Exception {
        HomeActivity home = home(url());
        phone.tap("ll_product_select");
        waitFor(() -> shows("MooJiang M1 gamepad"));
        phone.tap("MooJiang M1 gamepad");
        // Choosing a model returns to the same Home instance that home() returned.
        waitFor(() -> phone.topActivity() == home);
        assertEquals("ZJ-M1", VariableData.mModelName);
        assertEquals("MooJiang M1 gamepad", ((TextView) home.findViewById(R.id.tv_product_name)).getText().toString());
        // The pages of this run act for the chosen model: its tutorial opens.
        phone.tap("Tutorial");
        assertTrue(phone.topActivity().getIntent().getStringExtra(WebViewActivity.EXTRA_URL).endsWith("/files/tutorials/zj-m1.html"));
    }

    @Test
    public void j6_gameListDownloadsTheConfigsOfEachGame() throws Exception {
        home(url());
        // Both games are added to this APP_ID's list on the server, though only MOBA is installed.
        api().addGame(Const.APP_ID, MOBA, "1").blockingFirst();
        api().addGame(Const.APP_ID, SHOOTER, "1").blockingFirst();
        List<String> loaded = new ArrayList<>();
        // A one-element array so the anonymous callback can set it.
        boolean[] flushed = {false};
        GameListUtils.getInstance().downloadgame("ZJ-M1", new GameListUtils.DownloadConfigStatus() {
            @Override public void gamelistdownloadsuccess() { }
            @Override public void loadgame(ResolveInfo info) { loaded.add(info.activityInfo.packageName); }
            @Override public void flushGameList() { flushed[0] = true; }
        }, () -> { throw new AssertionError("network error"); });
        String game = Const.getConfigPath() + MOBA + File.separator;
        // flushGameList can come before the files are written, so all of them are awaited
        // together.
        waitFor(() -> flushed[0] && new File(game + "official/info.bean").exists()
                && new File(game + "personal/info.bean").exists() && new File(game + "macro/info.bean").exists());

        // Only the installed game of the list is shown; its official configs for this model and macros are kept.
        assertEquals(List.of(MOBA), loaded);
        OfficalConfigBean official = (OfficalConfigBean) FileUtils.readObjectStreamFromFile(game + "official/info.bean");
        assertEquals(2, official.config_list.size());
        KeyboradButtonBean keys = (KeyboradButtonBean) FileUtils.readObjectStreamFromFile(game + "official/101.bean");
        assertEquals(4, keys.keyarray.size());
        // Made for 1080X2340, the points come for the resolution the app sent (a key's X along the screen's height).
        assertEquals(Math.round(1800.0 * VariableData.screenHeight / 2340), keys.keyarray.get(0).X);
        assertEquals(Math.round(900.0 * VariableData.screenWidth / 1080), keys.keyarray.get(0).Y);
        assertTrue(((OfficalConfigBean) FileUtils.readObjectStreamFromFile(game + "personal/info.bean")).config_list.isEmpty());
        MacroConfigBean macros = (MacroConfigBean) FileUtils.readObjectStreamFromFile(game + "macro/info.bean");
        assertEquals("501", macros.macro_config_list.get(0).macro_id);
        KeyboradButtonBean macro = (KeyboradButtonBean) FileUtils.readObjectStreamFromFile(game + "macro/501.bean");
        assertEquals(2, macro.keyarray.get(0).child_item.size());
        // The second child point of the first macro key: on a 1520 px height, 2150 * 1520 / 2340 =
        // 1396.6, so 1397.
        assertEquals(Math.round(2150.0 * VariableData.screenHeight / 2340), macro.keyarray.get(0).child_item.get(1).X);
    }

    @Test
    public void j7_gameAddedOnThePhoneIsInTheList() throws Exception {
        home(url());
        // AddGameActivity is built directly, not opened from Home; tapping "Moba" in it adds that
        // game.
        Activity add = Robolectric.buildActivity(AddGameActivity.class).setup().get();
        phone.tap("Moba");
        waitFor(() -> serverGames().contains(MOBA));
        // Checked again after the wait so the game is on the list exactly once.
        assertEquals(List.of(MOBA), serverGames());
        assertEquals(MOBA, shadowOf(add).getResultIntent().getStringExtra("PACKAGE_NAME"));
    }

    @Test
    public void j8_pinnedGameMovesToTopAndDeletedOneGoes() throws Exception {
        HomeActivity home = home(url());
        api().addGame(Const.APP_ID, MOBA, "1").blockingFirst();
        api().addGame(Const.APP_ID, SHOOTER, "1").blockingFirst();
        boolean[] pinned = {false};
        // Pins SHOOTER, the second game added, so a passing test shows the order really changed.
        GameListUtils.getInstance().totop(SHOOTER, () -> { throw new AssertionError("network error"); },
                new GameListUtils.TotopStatus() {
                    @Override public void totopsuccess() { pinned[0] = true; }
                    @Override public void totopfail() { throw new AssertionError("not pinned"); }
                });
        waitFor(() -> pinned[0]);
        assertEquals(List.of(SHOOTER, MOBA), serverGames());

        // The delete goes through the game page's view model, so the wait checks that it reaches
        // the server.
        gameFragment(home).gameVectorViewModel.deleteUserGameListItem(MOBA);
        waitFor(() -> serverGames().equals(List.of(SHOOTER)));
    }

    /** Where the server answers status false (a game added twice, pinning the top game), the code says no. */
    @Test
    public void serverRefusal_isReported() throws Exception {
        home(url());
        AddGameActivity add = Robolectric.buildActivity(AddGameActivity.class).setup().get();
        phone.tap("Moba");
        // The first add must report success before the second tap, or the two results could not be
        // told apart.
        waitFor(() -> add.addGameViewModel.getStatus());
        phone.tap("Moba");
        waitFor(() -> !add.addGameViewModel.getStatus());
        // The refused second add left a single entry on the server.
        assertEquals(List.of(MOBA), serverGames());

        boolean[] refused = {false};
        // MOBA is now the only game and so already on top, which the server refuses to pin.
        GameListUtils.getInstance().totop(MOBA, () -> { throw new AssertionError("network error"); },
                new GameListUtils.TotopStatus() {
                    @Override public void totopsuccess() { throw new AssertionError("pinned again"); }
                    @Override public void totopfail() { refused[0] = true; }
                });
        waitFor(() -> refused[0]);
    }

    /** A server that can't be reached: each request reports a network error and nothing is kept. */
    @Test
    public void serverUnreachable_reportsNetworkError() throws Exception {
        int closedPort;
        // Binding to port 0 gets a free port, and closing the socket leaves nothing listening
        // there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        home("http://127.0.0.1:" + closedPort);
        // Waits for the key to be written at all, then expects false: the post failed and was
        // recorded as not done.
        waitFor(() -> SPUtils.getInstance(phone.app).contains("POST_DEVICE_INFO"));
        assertFalse(SPUtils.getInstance(phone.app).getBoolean("POST_DEVICE_INFO", true));

        int[] networkErrors = {0};
        // Null status callbacks: only the network-error callbacks are expected to run, one per
        // request, and the wait needs exactly two.
        GameListUtils.getInstance().downloadgame("ZJ-M1", null, () -> networkErrors[0]++);
        GameListUtils.getInstance().totop(MOBA, () -> networkErrors[0]++, null);
        waitFor(() -> networkErrors[0] == 2);
    }
}
