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
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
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
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part under Robolectric, for the start command and for tests: it points the app at a
 * server through the app's own "TestUrl" setting before the application is created, turns Bluetooth
 * and location on, then creates the activities the app starts, delivers results, back presses,
 * rotations and usage events, and reads the screen. It sets no app state and calls no app method
 * that Android would not call. Use it from a test annotated @LazyApplication(LazyLoad.ON).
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
        if (below != null) {
            below.controller.pause();
        }
        Screen screen = new Screen(Robolectric.buildActivity(cls, intent), intent, requestCode);
        stack.add(screen);
        screen.controller.setup();
        if (below != null && !floating(screen.controller.get())) {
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

    /** The display's frame: each window is drawn, which moves its scrolls and animations on. */
    private void frame() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (View root : windows()) {
            root.draw(canvas);
        }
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
            if (started.getComponent() == null || !started.getComponent().getPackageName().equals(PACKAGE)) {
                System.out.println("(started outside the app: " + started + ")");
                continue;
            }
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
            if (wasTop) {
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
                screen.controller.stop().destroy();
            }
        }
        return changed;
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

    /** The visible root views of all windows, bottom to top. */
    public List<View> windows() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root != null && root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()) {
                roots.add(root);
            }
        }
        return roots;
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

    private View need(String key) {
        View view = find(key);
        if (view == null) {
            throw new IllegalArgumentException("no visible view " + key);
        }
        return view;
    }

    /** A finger down on the view's centre, moved by dx dy in steps, held for holdMs, then up. */
    private void touch(View view, float dx, float dy, long holdMs) {
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 5 && (dx != 0 || dy != 0); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + dx * step / 5, y + dy * step / 5, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    public void tap(String key) {
        touch(need(key), 0, 0, 50);
    }

    public void longTap(String key) {
        touch(need(key), 0, 0, 800);
    }

    public void drag(String key, float dx, float dy) {
        touch(need(key), dx, dy, 50);
    }

    public void type(String key, String text) {
        ((TextView) need(key)).setText(text);
        idle();
    }

    /** The back key, delivered to the window on top. */
    public void back() {
        List<View> roots = windows();
        View root = roots.get(roots.size() - 1);
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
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
        for (Screen screen : stack) {
            screen.controller.configurationChange(config);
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

    /** The app PKG comes to the foreground, as usage stats report it. */
    public void front(String pkg) {
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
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
        if (id != null || (text != null && text.length() > 0) || view.isClickable()) {
            out.append("  ".repeat(depth)).append(id == null ? "-" : id).append(' ').append(view.getClass().getSimpleName());
            if (text != null && text.length() > 0) {
                out.append(" \"").append(text.toString().replace("\n", "\\n")).append('"');
            }
            if (view instanceof Checkable) {
                out.append(((Checkable) view).isChecked() ? " [checked]" : " [unchecked]");
            }
            if (!view.isEnabled()) {
                out.append(" [disabled]");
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
            Rect at = new Rect(0, 0, root.getWidth(), root.getHeight());
            if (root.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
                Gravity.apply(lp.gravity == 0 ? Gravity.TOP | Gravity.START : lp.gravity, root.getWidth(), root.getHeight(),
                        new Rect(0, 0, metrics.widthPixels, metrics.heightPixels), lp.x, lp.y, at);
            }
            canvas.save();
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // endregion
}
