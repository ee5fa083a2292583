package stubs.start;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubs.inject.InjectHelper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part under Robolectric, for the start command and for tests: it points the app at a
 * server through the app's own "TestUrl" setting before the application is created, turns Bluetooth
 * and location on, then creates the activities the app starts, delivers results, back presses,
 * touches (at a view or a screen point, or fingers held down), rotations, usage events, settings the
 * user switches, other programs' broadcasts and the app's update handed to the installer, and reads
 * the screen. It sets no app state and calls no app method that Android would not call. Use it
 * from a test annotated @LazyApplication(LazyLoad.ON).
 */
public class Phone {
    /** The app's package (its application id). */
    public static final String PACKAGE = "com.joyscon.moojiang.play";

    /** Each activity the phone runs, bottom to top, with what started it. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    /** The fingers held down (press), at their screen points, on the window the first one landed on. */
    private final List<float[]> fingers = new ArrayList<>();
    private View fingersWindow;
    private long fingersDown;
    /** Set when the app was updated: once its activities have closed, the user opens it again. */
    private boolean reopen;
    private int toastsSeen;
    public Application app;

    /**
     * Writes the app's "TestUrl" setting (SPUtils' file "AppCfg") into the data dir the app will get,
     * turns Bluetooth and location on, then lets Robolectric create the application.
     */
    public Phone(String testUrl) throws Exception {
        if (testUrl != null) {
            Path prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists(PACKAGE + "-dataDir").resolve("shared_prefs");
            Files.createDirectories(prefs);
            Files.write(prefs.resolve("AppCfg.xml"), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                    + "    <string name=\"TestUrl\">" + testUrl + "</string>\n</map>\n").getBytes("UTF-8"));
        }
        app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // As on a phone, the manifest's content providers start with the app (OkDownload's takes the
        // app's context there), and the storage has room.
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(PACKAGE, PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(provider.authority);
            if (client != null) client.close();
        }
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        idle();
    }

    /** Starts the manifest's launcher activity, as the home screen does. */
    public void launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(PACKAGE);
        open(intent, -1);
        idle();
    }

    private void open(Intent intent, int requestCode) {
        Screen below = top();
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("(not this app's activity: " + intent + ")");
            return;
        }
        if (below != null && !below.stopped) {
            below.controller.pause();
        }
        Screen screen = new Screen(Robolectric.buildActivity(cls, intent), intent, requestCode);
        stack.add(screen);
        screen.controller.setup();
        if (below != null && !below.stopped && !floating(screen.controller.get())) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    private static boolean floating(Activity activity) {
        TypedArray a = activity.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
        boolean floating = a.getBoolean(0, false) || a.getBoolean(1, false);
        a.recycle();
        return floating;
    }

    private Screen top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    public Activity topActivity() {
        return top() == null ? null : top().controller.get();
    }

    /** Lets 300 ms of phone time pass, the main looper and the app's threads running together. */
    public void idle() {
        for (int round = 0; round < 12; round++) {
            sleepReal(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            settle();
            frame();
        }
    }

    /** The display's frame: each window is drawn at the screen's size, which moves its scrolls and animations on. */
    private void frame() {
        android.util.DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(metrics.widthPixels, metrics.heightPixels);
        for (View root : windows()) {
            root.draw(canvas);
        }
        picture.endRecording();
    }

    private static void sleepReal(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    /** Lets MS milliseconds of phone time pass. */
    public void waitMs(long ms) {
        for (long done = 0; done < ms; done += 300) {
            idle();
        }
    }

    /** Opens started activities and closes finished ones; true if anything changed. */
    private boolean settle() {
        boolean changed = false;
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            changed = true;
            ShadowActivity.IntentForResult forResult = null;
            while (top() != null && (forResult = shadowOf(topActivity()).getNextStartedActivityForResult()) != null
                    && forResult.intent != started) {
            }
            if (PERMISSIONS.equals(started.getAction()) && forResult != null) {
                allow(started);
                continue;
            }
            if ("application/vnd.android.package-archive".equals(started.getType())) {
                installApk(started);
                continue;
            }
            if (started.getComponent() == null || !started.getComponent().getPackageName().equals(PACKAGE)) {
                System.out.println("(started outside the app: " + started + ")");
                continue;
            }
            clearTop(started);
            open(started, forResult == null ? -1 : forResult.requestCode);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            Activity activity = screen.controller.get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                continue;
            }
            changed = true;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (wasTop && !screen.stopped) {
                screen.controller.pause();
            }
            Screen below = i > 0 && wasTop ? stack.get(i - 1) : null;
            if (below != null && screen.requestCode >= 0) {
                ShadowActivity result = shadowOf(activity);
                shadowOf(below.controller.get()).receiveResult(screen.intent, result.getResultCode(), result.getResultIntent());
            }
            if (below != null && !below.controller.get().isFinishing()) {
                if (below.stopped) {
                    below.controller.restart();
                    below.stopped = false;
                }
                below.controller.resume();
            }
            if (!activity.isDestroyed()) {
                if (!screen.stopped) {
                    screen.controller.stop();
                }
                screen.controller.destroy();
            }
        }
        if (reopen && stack.isEmpty()) {
            reopen = false;
            open(app.getPackageManager().getLaunchIntentForPackage(PACKAGE), -1);
            changed = true;
        }
        return changed;
    }

    /**
     * The package installer: installs the apk handed to it, its package and version read from the
     * stand-in apk's AndroidManifest.txt ("PACKAGE VERSION"); an update of this app closes its
     * activities, and the user opens it again from the launcher.
     */
    private void installApk(Intent intent) {
        String[] manifest = null;
        try (ZipInputStream apk = new ZipInputStream(app.getContentResolver().openInputStream(intent.getData()))) {
            for (ZipEntry entry; (entry = apk.getNextEntry()) != null; ) {
                if (entry.getName().equals("AndroidManifest.txt")) {
                    manifest = new String(apk.readAllBytes(), StandardCharsets.UTF_8).trim().split("\\s+");
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("the installer could not read " + intent.getData(), e);
        }
        if (manifest == null || !manifest[0].equals(PACKAGE)) {
            System.out.println("(the installer: not an update of this app: " + intent.getData() + ")");
            return;
        }
        System.out.println("(the installer: " + manifest[0] + " " + manifest[1] + " installed)");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(PACKAGE).versionName = manifest[1];
        for (Screen screen : stack) {
            screen.controller.get().finish();
        }
        reopen = true;
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP: the running activity of that class and those above it finish; the
     * app's activities all have the standard launch mode, so it is created anew.
     */
    private void clearTop(Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
            return;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).controller.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                for (Screen screen : stack.subList(i, stack.size())) {
                    screen.controller.get().finish();
                }
                return;
            }
        }
    }

    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    /** The permission dialog, answered as a user who allows what the app asks. */
    private void allow(Intent request) {
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        System.out.println("(permission dialog: " + String.join(", ", names) + ": allowed)");
        shadowOf(app).grantPermissions(names);
        Intent answer = new Intent(PERMISSIONS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]);
        shadowOf(topActivity()).receiveResult(request, Activity.RESULT_OK, answer);
    }

    /** True once the app has no activity left (it was closed). */
    public boolean closed() {
        return stack.isEmpty();
    }

    // region input

    /**
     * The visible root views of all windows, bottom to top as the window manager stacks them: the
     * app's windows under the system ones (overlays), a sub-window (popup) with its parent. The
     * windows of a stopped activity are hidden.
     */
    public List<View> windows() {
        List<View> all = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root != null && root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()) {
                all.add(root);
            }
        }
        // An activity's own window is under the other windows of its token (its dialogs), also under
        // those it showed before its window was added.
        for (View base : new ArrayList<>(all)) {
            WindowManager.LayoutParams lp = params(base);
            for (int i = 0; lp != null && lp.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION && i < all.indexOf(base); i++) {
                if (params(all.get(i)) != null && params(all.get(i)).token == lp.token) {
                    all.remove(base);
                    all.add(i, base);
                }
            }
        }
        List<View> roots = new ArrayList<>();
        for (boolean system : new boolean[]{false, true}) {
            for (View root : all) {
                WindowManager.LayoutParams lp = params(owner(root, all));
                if ((lp != null && lp.type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) == system && !stopped(lp)) {
                    roots.add(root);
                }
            }
        }
        return roots;
    }

    private static WindowManager.LayoutParams params(View root) {
        return root.getLayoutParams() instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) root.getLayoutParams() : null;
    }

    /** The window a sub-window belongs to, or the window itself. */
    private static View owner(View root, List<View> all) {
        WindowManager.LayoutParams lp = params(root);
        if (lp != null && lp.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && lp.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW) {
            for (View parent : all) {
                if (parent != root && parent.getWindowToken() == lp.token) {
                    return parent;
                }
            }
        }
        return root;
    }

    /** True for a window of a stopped activity (its own or a dialog's, by the activity's token). */
    private boolean stopped(WindowManager.LayoutParams lp) {
        for (Screen screen : stack) {
            if (screen.stopped && lp != null && lp.token != null && lp.token == screen.controller.get().getWindow().getAttributes().token) {
                return true;
            }
        }
        return false;
    }

    /** The visible view, top window first, whose id name or text is KEY (or, with neither, its class). */
    public View find(String key) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View find(View view, String key) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (key.equals(idName(view)) || (view instanceof TextView && key.contentEquals(((TextView) view).getText()))
                || (view.isClickable() && idName(view) == null && key.equals(view.getClass().getSimpleName()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The view named KEY, or with "@X,Y" the innermost visible view at that point of the screen. */
    private View need(String key) {
        float[] p = key.startsWith("@") ? point(key) : null;
        View view = p != null ? at(windowAt(p), p) : find(key);
        if (view == null) {
            throw new IllegalArgumentException("no visible view " + key);
        }
        return view;
    }

    /** The screen point of "@X,Y" (pixels), or of the named view's centre. */
    private float[] point(String key) {
        if (key.startsWith("@")) {
            String[] xy = key.substring(1).split(",");
            return new float[]{Float.parseFloat(xy[0]), Float.parseFloat(xy[1])};
        }
        return centre(need(key));
    }

    /** Where a view stands on the screen, in pixels. */
    private Rect onScreen(View view) {
        Rect at = placed(view.getRootView());
        int[] in = new int[2];
        view.getLocationInWindow(in);
        at.offset(in[0], in[1]);
        at.right = at.left + view.getWidth();
        at.bottom = at.top + view.getHeight();
        return at;
    }

    private float[] centre(View view) {
        Rect at = onScreen(view);
        return new float[]{at.exactCenterX(), at.exactCenterY()};
    }

    /** True for a view that takes touches through a touch listener (as the overlay's placed keys do). */
    private static boolean touchable(View view) {
        try {
            Object info = field(view, View.class, "mListenerInfo");
            return info != null && field(info, info.getClass(), "mOnTouchListener") != null;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /** The window a finger at the point lands on: the top one that takes touches there. */
    private View windowAt(float[] p) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            int flags = params(root) != null ? params(root).flags : 0;
            if ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0 && (placed(root).contains((int) p[0], (int) p[1])
                    || (flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0)) {
                return root;
            }
        }
        throw new IllegalArgumentException("no window at " + p[0] + "," + p[1]);
    }

    private View at(View view, float[] p) {
        Rect at = onScreen(view);
        if (view.getVisibility() != View.VISIBLE || p[0] < at.left || p[1] < at.top || p[0] >= at.right || p[1] >= at.bottom) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = at(group.getChildAt(i), p);
                if (found != null) {
                    return found;
                }
            }
        }
        return view;
    }

    /**
     * A finger down at the screen point on that window, moved by dx dy in small steps as a finger
     * moves, held for holdMs, then up. Events carry screen (raw) coordinates, offset into the window.
     */
    private void touch(View root, float[] p, float dx, float dy, long holdMs) {
        Rect window = placed(root);
        long down = SystemClock.uptimeMillis();
        int steps = dx != 0 || dy != 0 ? 20 : 0;
        for (int step = 0; step <= steps + 1; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            if (action == MotionEvent.ACTION_UP) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
            } else if (step > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            float f = Math.min(step, steps) / (float) Math.max(steps, 1);
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p[0] + dx * f, p[1] + dy * f, 0);
            event.offsetLocation(-window.left, -window.top);
            root.dispatchTouchEvent(event);
        }
        idle();
    }

    private void touch(String key, float dx, float dy, long holdMs) {
        float[] p = onScreenPoint(key);
        touch(windowOf(key, p), p, dx, dy, holdMs);
    }

    /** The window a finger on KEY lands on: the one at the point for "@X,Y", else the named view's. */
    private View windowOf(String key, float[] p) {
        return key.startsWith("@") ? windowAt(p) : need(key).getRootView();
    }

    /** The screen point of KEY; a named view's centre must be on the screen (else it is scrolled out of sight). */
    private float[] onScreenPoint(String key) {
        float[] p = point(key);
        android.util.DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        if (!key.startsWith("@") && (p[0] < 0 || p[1] < 0 || p[0] >= metrics.widthPixels || p[1] >= metrics.heightPixels)) {
            throw new IllegalArgumentException(key + " is off the screen, at @" + (int) p[0] + "," + (int) p[1]);
        }
        return p;
    }

    /** One more finger down at KEY (a view or "@X,Y"), held across commands until release(). */
    public void press(String key) {
        float[] p = onScreenPoint(key);
        if (fingers.isEmpty()) {
            fingersWindow = windowOf(key, p);
            fingersDown = SystemClock.uptimeMillis();
        }
        fingers.add(p);
        int index = fingers.size() - 1;
        fingers(index == 0 ? MotionEvent.ACTION_DOWN
                : MotionEvent.ACTION_POINTER_DOWN | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        idle();
    }

    /** All pressed fingers up, the last pressed first. */
    public void release() {
        for (int index = fingers.size() - 1; index >= 0; index--) {
            fingers(index == 0 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_POINTER_UP | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            fingers.remove(index);
        }
        idle();
    }

    /** An event of the pressed fingers (pointer id = the order pressed), in screen coordinates offset into their window. */
    private void fingers(int action) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers.size()];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers.size()];
        for (int i = 0; i < fingers.size(); i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = fingers.get(i)[0];
            coords[i].y = fingers.get(i)[1];
            coords[i].pressure = 1;
        }
        MotionEvent event = MotionEvent.obtain(fingersDown, SystemClock.uptimeMillis(), action, fingers.size(),
                properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        Rect window = placed(fingersWindow);
        event.offsetLocation(-window.left, -window.top);
        fingersWindow.dispatchTouchEvent(event);
    }

    public void tap(String key) {
        touch(key, 0, 0, 50);
    }

    public void longTap(String key) {
        touch(key, 0, 0, 800);
    }

    public void drag(String key, float dx, float dy) {
        touch(key, dx, dy, 50);
    }

    public void type(String key, String text) {
        ((TextView) need(key)).setText(text);
        idle();
    }

    /** The back key, delivered to the focused window: the top one that can take focus (not a toast's). */
    public void back() {
        List<View> roots = windows();
        View root = null;
        for (int i = roots.size() - 1; i >= 0 && root == null; i--) {
            WindowManager.LayoutParams lp = params(roots.get(i));
            root = lp == null || (lp.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0 ? roots.get(i) : null;
        }
        if (root != null) {
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        idle();
    }

    /** Turns the phone: the new configuration reaches the application and each activity. */
    public void rotate(boolean landscape) {
        RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
        Configuration config = app.getResources().getConfiguration();
        app.onConfigurationChanged(config);
        for (Service service : services()) {
            service.onConfigurationChanged(config);
        }
        for (int i = 0; i < stack.size(); i++) {
            Screen screen = stack.get(i);
            Activity before = screen.controller.get();
            screen.controller.configurationChange(config);
            // Recreated (and resumed), an activity comes back as the old one was: its window shown,
            // and paused or stopped unless it is in front.
            if (screen.controller.get() != before) {
                // The old activity's windows left open (its dialogs) are closed with it, as leaked.
                WindowManagerGlobal.getInstance().closeAll(before.getWindow().getAttributes().token, before.getClass().getName(), "Activity");
                screen.controller.visible();
                if (screen.stopped) {
                    screen.controller.pause().stop();
                } else if (i < stack.size() - 1) {
                    screen.controller.pause();
                }
            }
        }
        idle();
    }

    /** The app's services that Robolectric runs for its bindings. */
    private static List<Service> services() {
        List<Service> services = new ArrayList<>();
        try {
            Object real = field(Shadow.extract(InstrumentationRegistry.getInstrumentation()), ShadowInstrumentation.class, "realBoundServices");
            for (Object record : ((Map<?, ?>) field(real, real.getClass(), "records")).values()) {
                Service service = (Service) field(record, record.getClass(), "service");
                if (service != null) {
                    services.add(service);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return services;
    }

    private static Object field(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** An app on the phone, with a launcher activity. */
    public void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".MainActivity";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        launcher.nonLocalizedLabel = label;
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, launcher);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(main).setPackage(pkg), launcher);
        idle();
    }

    /**
     * The app PKG comes to the foreground, as usage stats report it: another app's stops the app's
     * activity in front, the app's own starts it again.
     */
    public void front(String pkg) {
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        Screen front = top();
        if (front != null && pkg.equals(PACKAGE) == front.stopped) {
            if (front.stopped) {
                front.controller.restart().resume();
            } else {
                front.controller.pause().stop();
            }
            front.stopped = !front.stopped;
        }
        idle();
    }

    /**
     * The user leaves the app for the phone's Settings, switches developer options and USB debugging
     * on (or off), with it on pushes the touch-inject helper's stand-in into the app's external files
     * folder from a PC with adb, and comes back to the app.
     */
    public void usbDebugging(boolean on) throws Exception {
        front("com.android.settings");
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, on ? 1 : 0);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, on ? 1 : 0);
        if (on) {
            InjectHelper.install(app.getExternalFilesDir(null));
        }
        front(PACKAGE);
    }

    /** Another program's broadcast (adb shell am broadcast): ACTION, then NAME=VALUE extras (a number is an int). */
    public void broadcast(String... words) {
        Intent intent = new Intent(words[0]);
        for (int i = 1; i < words.length; i++) {
            String[] extra = words[i].split("=", 2);
            String value = extra.length > 1 ? extra[1] : "";
            if (value.matches("-?\\d+")) {
                intent.putExtra(extra[0], Integer.parseInt(value));
            } else {
                intent.putExtra(extra[0], value);
            }
        }
        app.sendBroadcast(intent);
        idle();
    }

    /** Location switched on or off in the phone's quick settings. */
    public void location(boolean on) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(on);
        idle();
    }

    // endregion

    // region screen

    /** Each window on top, with every visible view's id name, class, text and state. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        for (View root : windows()) {
            out.append("== window ").append(windowName(root)).append('\n');
            describe(root, 1, out);
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Toast toast = toasts.get(toastsSeen);
            String text = ShadowToast.getTextOfLatestToast();
            out.append("== toast ").append(toast.getView() != null ? "" : text).append('\n');
            if (toast.getView() != null) {
                describe(toast.getView(), 1, out);
            }
        }
        return out.toString();
    }

    private String windowName(View root) {
        for (Screen screen : stack) {
            if (screen.controller.get().getWindow().getDecorView() == root) {
                return screen.controller.get().getClass().getSimpleName();
            }
        }
        CharSequence title = root.getLayoutParams() instanceof WindowManager.LayoutParams
                ? ((WindowManager.LayoutParams) root.getLayoutParams()).getTitle() : null;
        return title != null && title.length() > 0 ? title.toString() : root.getClass().getSimpleName();
    }

    private void describe(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        boolean named = id != null || (text != null && text.length() > 0);
        if (named || view.isClickable() || touchable(view) || view instanceof WebView) {
            out.append("  ".repeat(depth)).append(id == null ? "-" : id).append(' ').append(view.getClass().getSimpleName());
            if (text != null && text.length() > 0) {
                out.append(" \"").append(text.toString().replace("\n", "\\n")).append('"');
            }
            if (!named) {
                float[] p = centre(view);
                out.append(" @").append((int) p[0]).append(',').append((int) p[1]);
            }
            if (view instanceof Checkable) {
                out.append(((Checkable) view).isChecked() ? " [checked]" : " [unchecked]");
            }
            if (!view.isEnabled()) {
                out.append(" [disabled]");
            }
            if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
                out.append(" <").append(shadowOf((WebView) view).getLastLoadedUrl()).append('>');
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    /** A PNG of the screen: every window drawn where it stands. */
    public void shot(File file) throws Exception {
        android.util.DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View root : windows()) {
            Rect at = placed(root);
            canvas.save();
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Where a window stands on the screen: placed by its gravity (0 centres it) and offset, as the window manager places it. */
    private Rect placed(View root) {
        Rect at = new Rect(0, 0, root.getWidth(), root.getHeight());
        if (root.getLayoutParams() instanceof WindowManager.LayoutParams) {
            android.util.DisplayMetrics metrics = app.getResources().getDisplayMetrics();
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(),
                    new Rect(0, 0, metrics.widthPixels, metrics.heightPixels), lp.x, lp.y, at);
        }
        return at;
    }

    // endregion
}
