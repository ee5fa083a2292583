package com.galbemex.library.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Carries the touch-inject helper's state from InjectSocketServer to the screens, on the main
 * thread. The app's handler (BaseActivity.shellHandler) turns each message into a hook.
 */
public class InjectHandler extends Handler {
    /** The helper reported that it runs. */
    public static final int MSG_ACTIVATED = 1;
    /** The helper is being started. */
    public static final int MSG_ACTIVING = 2;
    /** The helper does not run: it could not be started, or its link closed. */
    public static final int MSG_PROCESS_NO_RUNNING = 3;

    public InjectHandler() {
        super(Looper.getMainLooper());
    }
}
