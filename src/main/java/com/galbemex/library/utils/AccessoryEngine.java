/*
 * Keeps at most one USB accessory link open and reads it on a dedicated thread. onNewIntent takes
 * the first listed accessory, asks permission if needed, and otherwise opens it, publishes it in
 * VariableData and starts a ReadThread. Each end of the link goes through close, which acts only
 * for the descriptor that is still current, so an opened link reports at most one end:
 * onDeviceDisconnected after a detach, or onConnectionClosed when the read thread stops.
 */
package com.galbemex.library.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import com.galbemex.common.util.LogUtils;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The USB accessory (AOA) link: opens the attached accessory once it may, reads it on its own
 * thread and hands every read to the callback; write sends one frame. Permission comes with the
 * accessory filter of the manifest, or is asked for once per accessory.
 */
public class AccessoryEngine {
    private static final String TAG = "AccessoryEngine";
    private static final String ACTION_USB_PERMISSION = "com.galbemex.library.USB_PERMISSION";

    private final Context mContext;
    private final IEngineCallback mCallback;
    private final UsbManager mUsbManager;
    /**
     * Non-null while a link is open; onNewIntent returns early on it, so a second open cannot
     * start.
     */
    private UsbAccessory mAccessory;
    /**
     * Last accessory a permission prompt was shown for; a pending or denied prompt is not repeated
     * for the same accessory, but a different accessory is asked again.
     */
    private UsbAccessory mAskedAccessory;
    private ParcelFileDescriptor mFileDescriptor;
    private FileOutputStream mOutputStream;

    public interface IEngineCallback {
        void onConnectionEstablished(UsbAccessory accessory);

        void onDeviceDisconnected();

        void onConnectionClosed();

        void onDataRecieved(byte[] datas);
    }

    public AccessoryEngine(Context context, IEngineCallback callback) {
        mContext = context;
        mCallback = callback;
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        context.registerReceiver(mUsbReceiver, filter);
    }

    /**
     * Opens the attached accessory if the link is not open yet (AOAService calls it every 5 s).
     */
    public synchronized void onNewIntent() {
        if (mAccessory != null) return;
        UsbAccessory[] accessories = mUsbManager.getAccessoryList();
        if (accessories == null || accessories.length == 0) return;
        // Only the first listed accessory is considered.
        UsbAccessory accessory = accessories[0];
        if (!mUsbManager.hasPermission(accessory)) {
            if (!accessory.equals(mAskedAccessory)) {
                mAskedAccessory = accessory;
                Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName());
                mUsbManager.requestPermission(accessory, PendingIntent.getBroadcast(mContext, 0, intent, 0));
            }
            // The permission broadcast comes back to mUsbReceiver, which calls this method again;
            // once permission is granted, the open goes ahead.
            return;
        }
        ParcelFileDescriptor pfd = mUsbManager.openAccessory(accessory);
        if (pfd == null) {
            LogUtils.LOGE(TAG, "onNewIntent: open failed-> " + accessory);
            return;
        }
        FileDescriptor fd = pfd.getFileDescriptor();
        // Stored before the thread starts, so that the thread's later close(pfd) matches it by
        // identity.
        mFileDescriptor = pfd;
        mOutputStream = new FileOutputStream(fd);
        mAccessory = accessory;
        VariableData.mAccessory = accessory;
        new ReadThread(pfd, new FileInputStream(fd)).start();
        mCallback.onConnectionEstablished(accessory);
    }

    public void write(byte[] data) throws IOException {
        FileOutputStream out = mOutputStream;
        if (out == null) throw new IOException("accessory not open");
        // The snapshot in out avoids a NullPointerException if close clears the field between the
        // check and the write; locking on the stream keeps frames from concurrent writers from
        // interleaving.
        synchronized (out) {
            out.write(data);
        }
    }

    /**
     * Closes the link if pfd is still the open one; returns whether it was.
     */
    private synchronized boolean close(ParcelFileDescriptor pfd) {
        // The identity check lets close run once per link: after a detach has closed it, the
        // reader's close(mPfd) returns false, so onConnectionClosed does not also fire, and the
        // thread of an older link cannot close a newer one.
        if (pfd == null || pfd != mFileDescriptor) return false;
        try {
            pfd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mFileDescriptor = null;
        mOutputStream = null;
        mAccessory = null;
        VariableData.mAccessory = null;
        return true;
    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(intent.getAction())) {
                UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                // Detaches of other accessories are ignored; close returning false means the
                // reader already ended this link.
                if (accessory != null && accessory.equals(mAccessory) && close(mFileDescriptor)) {
                    mCallback.onDeviceDisconnected();
                }
            } else {
                // The only other registered action is the permission answer.
                onNewIntent();
            }
        }
    };

    private class ReadThread extends Thread {
        private final ParcelFileDescriptor mPfd;
        private final FileInputStream mInputStream;

        ReadThread(ParcelFileDescriptor pfd, FileInputStream in) {
            super("AccessoryEngine-read");
            mPfd = pfd;
            mInputStream = in;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[16384];
            try {
                int len;
                while ((len = mInputStream.read(buffer)) >= 0) {
                    // The buffer is reused for every read, so each callback gets its own copy of
                    // just len bytes; zero-length reads are skipped.
                    if (len > 0) mCallback.onDataRecieved(Arrays.copyOf(buffer, len));
                }
            } catch (IOException e) {
                LogUtils.LOGD(TAG, "read ended: " + e);
            }
            // Reached both at end of stream and after an IOException.
            if (close(mPfd)) mCallback.onConnectionClosed();
        }
    }
}
