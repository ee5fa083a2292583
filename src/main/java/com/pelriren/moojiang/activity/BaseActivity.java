package com.pelriren.moojiang.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens. It holds the activation state of the touch-inject helper and the hooks
 * that the helper's reports reach on the screen in front.
 */
public class BaseActivity extends AppCompatActivity {

    /** Set once the touch-inject helper reports that it runs. */
    public static boolean Activated = false;

    /** Called when the helper reports that it runs. */
    protected void wisegaActivated() {
    }

    /** Called while the helper is being started. */
    protected void wisegaActiving() {
    }

    /** Called when the helper is found not to run. */
    protected void wisegaProcessNoRunning() {
    }
}
