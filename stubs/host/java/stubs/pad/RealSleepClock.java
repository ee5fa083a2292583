/*
 * The phone's clock for threads other than the main one: SystemClock.sleep there takes real time,
 * as on a phone, instead of Robolectric's jump of the shared fake clock. It replaces Robolectric's
 * paused clock only for that call. Without it the app's background loops (BleService's connect and
 * rotation loops, the pad's send waits) spin and push the fake clock ahead, so every timeout the
 * main looper holds comes due at once. Use with @Config(shadows = RealSleepClock.class).
 */
package stubs.pad;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        try {
            Thread.sleep(Math.max(millis, 1));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
