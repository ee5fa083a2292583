package com.galbemex.library.utils;

import android.app.Activity;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Surface;

import com.galbemex.common.util.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's end of the touch-inject helper ("wisega"), a process that runs with shell rights once
 * USB debugging is on. The helper is started as "sh wisega.sh PORT" from the app's external files
 * folder (where it is pushed), connects to this loopback server, says "v VERSION" and then
 * executes one command a line: "s W_H" screen size, "r N" rotation, "i 0" / "i 1" intercept or
 * dual mode, "q" orientation check, and the pad's touch commands. The screens learn its state
 * through the InjectHandler.
 */
public class InjectSocketServer {
    private static final String TAG = "InjectSocketServer";
    private static final String HELPER_SCRIPT = "wisega.sh";
    private static final long START_TIMEOUT = 10 * 1000;

    private static InjectSocketServer instance;

    private InjectHandler mHandler;
    private Activity mActivity;
    private BluetoothBean mDevice;
    private ServerSocket mServerSocket;
    private volatile Socket mHelper;
    private volatile boolean mStarting;
    private final ExecutorService mSender = Executors.newSingleThreadExecutor();

    public static synchronized InjectSocketServer getInstance(InjectHandler handler) {
        if (instance == null) {
            instance = new InjectSocketServer();
        }
        instance.mHandler = handler;
        return instance;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Opens the server once, then tries to start the helper for the given device.
     */
    public void startServer(BluetoothBean device) {
        mDevice = device;
        synchronized (this) {
            if (mServerSocket == null) {
                try {
                    mServerSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                } catch (IOException e) {
                    LogUtils.LOGE(TAG, "startServer: " + e);
                    return;
                }
                new Thread(this::acceptHelpers, TAG).start();
            }
        }
        TryRunningWisegaProcess(true);
    }

    /**
     * Starts the helper unless it runs or is starting already; it needs USB debugging. With
     * showActiving the activing state shows while it starts. No answer within START_TIMEOUT counts
     * as not running.
     */
    public synchronized void TryRunningWisegaProcess(boolean showActiving) {
        if (mHelper != null) {
            post(InjectHandler.MSG_ACTIVATED);
            return;
        }
        if (mStarting) {
            return;
        }
        Activity activity = mActivity;
        File dir = activity == null ? null : activity.getExternalFilesDir(null);
        if (mServerSocket == null || dir == null
                || Settings.Global.getInt(activity.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 0) {
            post(InjectHandler.MSG_PROCESS_NO_RUNNING);
            return;
        }
        if (showActiving) {
            post(InjectHandler.MSG_ACTIVING);
        }
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"sh",
                    new File(dir, HELPER_SCRIPT).getAbsolutePath(), String.valueOf(mServerSocket.getLocalPort())});
            process.getOutputStream().close();
            mStarting = true;
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "TryRunningWisegaProcess: " + e);
            post(InjectHandler.MSG_PROCESS_NO_RUNNING);
            return;
        }
        new Thread(() -> {
            SystemClock.sleep(START_TIMEOUT);
            mStarting = false;
            if (mHelper == null) {
                post(InjectHandler.MSG_PROCESS_NO_RUNNING);
            }
        }).start();
    }

    /**
     * Queues one command line for the helper; dropped while no helper runs.
     */
    public void sendCmd(String cmd) {
        mSender.execute(() -> {
            Socket helper = mHelper;
            if (helper == null) {
                LogUtils.LOGD(TAG, "sendCmd: no helper, dropped-> " + cmd);
                return;
            }
            try {
                OutputStream out = helper.getOutputStream();
                out.write(cmd.getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } catch (IOException e) {
                LogUtils.LOGE(TAG, "sendCmd: " + e);
            }
        });
    }

    /**
     * One helper at a time: it counts as running from its "v VERSION" line (not older than the
     * app's minitouch_version) until its link closes.
     */
    private void acceptHelpers() {
        while (true) {
            try (Socket socket = mServerSocket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                String hello = in.readLine();
                if (hello == null || !hello.startsWith("v ")
                        || Integer.parseInt(hello.substring(2).trim()) < VariableData.Minitouch_Version) {
                    LogUtils.LOGE(TAG, "acceptHelpers: refused-> " + hello);
                    continue;
                }
                mHelper = socket;
                mStarting = false;
                sendDeviceState();
                post(InjectHandler.MSG_ACTIVATED);
                while (in.readLine() != null) {
                    // the helper says nothing more; a closed link ends it
                }
            } catch (IOException | NumberFormatException e) {
                LogUtils.LOGE(TAG, "acceptHelpers: " + e);
                if (mServerSocket.isClosed()) return;
            }
            if (mHelper != null) {
                mHelper = null;
                post(InjectHandler.MSG_PROCESS_NO_RUNNING);
            }
        }
    }

    /**
     * A helper that starts after the pad was read has missed its setup: screen, rotation and mode.
     */
    private void sendDeviceState() {
        sendCmd("s " + VariableData.screenWidth + "_" + VariableData.screenHeight + "\n");
        sendCmd("r " + VariableData.ScreenRotationType + "\n");
        boolean landscape = VariableData.ScreenRotationType == Surface.ROTATION_90
                || VariableData.ScreenRotationType == Surface.ROTATION_270;
        BluetoothBean device = mDevice;
        boolean phone = device != null && (device.DEVICE_TYPE == (byte) 0x01 || device.DEVICE_TYPE == (byte) 0x03);
        sendCmd(landscape && phone ? "i 1\n" : "i 0\n");
    }

    private void post(int what) {
        InjectHandler handler = mHandler;
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }
}
