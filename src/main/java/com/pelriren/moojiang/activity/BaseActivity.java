package com.pelriren.moojiang.activity;

import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.galbemex.library.services.BleService;
import com.galbemex.library.utils.InjectHandler;
import com.pelriren.moojiang.application.MooJiangApplication;

/**
 * Base of the app's screens. It holds the activation state of the touch-inject helper and the hooks
 * that the helper's reports reach on the screen in front.
 */
public class BaseActivity extends AppCompatActivity {

    /** Set once the touch-inject helper reports that it runs. */
    public static boolean Activated = false;

    /** The screen in front, which the helper's reports reach. */
    private static BaseActivity sFront;

    /** Handed to the helper's server (BleService.startLinuxAppListener). */
    public static final InjectHandler shellHandler = new InjectHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ACTIVATED:
                    Activated = true;
                    if (sFront != null) sFront.wisegaActivated();
                    break;
                case MSG_ACTIVING:
                    if (sFront != null) sFront.wisegaActiving();
                    break;
                case MSG_PROCESS_NO_RUNNING:
                    Activated = false;
                    if (sFront != null) sFront.wisegaProcessNoRunning();
                    break;
            }
        }
    };

    /**
     * A screen coming to the front tries again to start the helper while it does not run (after
     * the activation steps turned USB debugging on, for example).
     */
    @Override
    protected void onResume() {
        super.onResume();
        sFront = this;
        BleService bleService = MooJiangApplication.mooJiangApplication == null ? null
                : MooJiangApplication.mooJiangApplication.getBleService();
        if (!Activated && bleService != null) {
            bleService.TryRunningWisegaProcess(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sFront == this) sFront = null;
    }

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
