/*
 * Stand-in for the JL OTA SDK (com.jieli.jl_bt_ota), which no registry serves. The real SDK speaks
 * JL's own upgrade protocol with the pad's Bluetooth chip; this one speaks a plain protocol of the
 * same shape with the pad's stand-in (stubs.pad.PadOta): frames
 * [FE DC BA, op, len hi, len lo, payload..., sum of op..payload, EF], handed in pieces to
 * sendDataToDevice, replies through onReceiveDeviceData.
 *   op 1 inquire (image length u32, image sum u16) -> status 0 ready, 1 the device reboots into
 *        its loader (onNeedReconnect, then the app connects to it again), else refused
 *   op 2 data (offset u32, block)                   -> status 0, else the block was refused
 *   op 3 end                                        -> status 0 the image is verified and the
 *        device reboots into it (onStopOTA), else verify failed
 * Progress goes out as type 0 (checking the file) and type 1 (sending it); a device that does not
 * answer in time ends the upgrade with onError.
 */
package com.jieli.jl_bt_ota.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.BluetoothOTAConfigure;
import com.jieli.jl_bt_ota.model.base.BaseError;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class BluetoothOTAManager {
    private static final int OP_INQUIRE = 1;
    private static final int OP_DATA = 2;
    private static final int OP_END = 3;
    private static final int ERR_PARAM = 0x1001;
    private static final int ERR_TIMEOUT = 0x1002;
    private static final int ERR_DEVICE = 0x1003;
    private static final int ERR_SEND = 0x1004;
    private static final int BLOCK = 256;
    private static final long REPLY_TIMEOUT_MS = 10000;
    private static final long RECONNECT_TIMEOUT_MS = 60000;

    private BluetoothOTAConfigure configure;
    private Thread worker;
    private final LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final Object connection = new Object();
    private boolean connected;
    private int disconnects;

    public BluetoothOTAManager(Context context) {
    }

    public abstract BluetoothDevice getConnectedDevice();

    public abstract BluetoothGatt getConnectedBluetoothGatt();

    public abstract void connectBluetoothDevice(BluetoothDevice device);

    public abstract void disconnectBluetoothDevice(BluetoothDevice device);

    public abstract boolean sendDataToDevice(BluetoothDevice device, byte[] data);

    public abstract void errorEventCallback(BaseError error);

    public void configure(BluetoothOTAConfigure configure) {
        this.configure = configure;
    }

    /** The pieces are cut by sendDataToDevice, so the MTU is only taken note of. */
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
    }

    /** status 1: connected, 0: disconnected. */
    public void onBtDeviceConnection(BluetoothDevice device, int status) {
        synchronized (connection) {
            if (status == 1) {
                connected = device != null;
            } else {
                connected = false;
                disconnects++;
            }
            connection.notifyAll();
        }
    }

    public void onReceiveDeviceData(BluetoothDevice device, byte[] data) {
        if (data == null) return;
        synchronized (received) {
            received.write(data, 0, data.length);
            byte[] buf = received.toByteArray();
            int start = 0;
            while (buf.length - start >= 8) {
                if ((buf[start] & 0xFF) != 0xFE || (buf[start + 1] & 0xFF) != 0xDC || (buf[start + 2] & 0xFF) != 0xBA) {
                    start++;
                    continue;
                }
                int len = ((buf[start + 4] & 0xFF) << 8) | (buf[start + 5] & 0xFF);
                if (buf.length - start < len + 8) break;
                byte[] frame = new byte[len + 8];
                System.arraycopy(buf, start, frame, 0, frame.length);
                if (sum(frame, 3, len + 6) == (frame[len + 6] & 0xFF) && (frame[len + 7] & 0xFF) == 0xEF) {
                    replies.offer(frame);
                }
                start += frame.length;
            }
            received.reset();
            received.write(buf, start, buf.length - start);
        }
    }

    public void startOTA(IUpgradeCallback callback) {
        release();
        final byte[] image = configure == null ? null : configure.getFirmwareFileData();
        worker = new Thread(() -> {
            try {
                if (image == null || image.length == 0) {
                    fail(callback, ERR_PARAM, "no firmware file data");
                    return;
                }
                if (getConnectedDevice() == null) {
                    fail(callback, ERR_PARAM, "no connected device");
                    return;
                }
                callback.onStartOTA();
                // Checking the file: its sum, in ten steps.
                int imageSum = 0;
                for (int i = 0; i < image.length; i++) {
                    imageSum += image[i] & 0xFF;
                    if ((i + 1) % Math.max(1, image.length / 10) == 0) callback.onProgress(0, (i + 1) * 100f / image.length);
                }
                callback.onProgress(0, 100f);
                byte[] inquire = new byte[6];
                putInt(inquire, 0, image.length);
                inquire[4] = (byte) (imageSum >> 8);
                inquire[5] = (byte) imageSum;
                int seen;
                synchronized (connection) {
                    seen = disconnects;
                }
                int status = request(OP_INQUIRE, inquire, callback);
                if (status == 1) {
                    String address = getConnectedDevice() == null ? "" : getConnectedDevice().getAddress();
                    if (configure.isUseReconnect()) callback.onNeedReconnect(address);
                    if (!awaitReconnect(seen)) {
                        fail(callback, ERR_TIMEOUT, "device did not come back from its reboot");
                        return;
                    }
                    status = request(OP_INQUIRE, inquire, callback);
                }
                if (status != 0) {
                    fail(callback, ERR_DEVICE, "device refused the upgrade, status " + status);
                    return;
                }
                for (int offset = 0; offset < image.length; offset += BLOCK) {
                    int n = Math.min(BLOCK, image.length - offset);
                    byte[] payload = new byte[4 + n];
                    putInt(payload, 0, offset);
                    System.arraycopy(image, offset, payload, 4, n);
                    status = request(OP_DATA, payload, callback);
                    if (status != 0) {
                        fail(callback, ERR_DEVICE, "block at " + offset + " refused, status " + status);
                        return;
                    }
                    callback.onProgress(1, (offset + n) * 100f / image.length);
                }
                status = request(OP_END, new byte[0], callback);
                if (status != 0) {
                    fail(callback, ERR_DEVICE, "image verify failed, status " + status);
                    return;
                }
                callback.onStopOTA();
            } catch (InterruptedException | ReplyException e) {
                // released, or already reported
            }
        }, "jl-ota");
        worker.start();
    }

    public void release() {
        Thread t = worker;
        worker = null;
        if (t != null && t != Thread.currentThread()) t.interrupt();
        replies.clear();
    }

    private static class ReplyException extends Exception {
    }

    private int request(int op, byte[] payload, IUpgradeCallback callback) throws InterruptedException, ReplyException {
        byte[] frame = new byte[payload.length + 8];
        frame[0] = (byte) 0xFE;
        frame[1] = (byte) 0xDC;
        frame[2] = (byte) 0xBA;
        frame[3] = (byte) op;
        frame[4] = (byte) (payload.length >> 8);
        frame[5] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 6, payload.length);
        frame[payload.length + 6] = (byte) sum(frame, 3, payload.length + 6);
        frame[payload.length + 7] = (byte) 0xEF;
        replies.clear();
        if (!sendDataToDevice(getConnectedDevice(), frame)) {
            fail(callback, ERR_SEND, "send to device failed");
            throw new ReplyException();
        }
        long end = System.currentTimeMillis() + REPLY_TIMEOUT_MS;
        while (true) {
            byte[] reply = replies.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            if (reply == null) {
                fail(callback, ERR_TIMEOUT, "device did not answer op " + op);
                throw new ReplyException();
            }
            if ((reply[3] & 0xFF) == op && reply.length > 8) return reply[6] & 0xFF;
        }
    }

    private boolean awaitReconnect(int seen) throws InterruptedException {
        long end = System.currentTimeMillis() + RECONNECT_TIMEOUT_MS;
        synchronized (connection) {
            while (!(disconnects > seen && connected && getConnectedDevice() != null)) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) return false;
                connection.wait(left);
            }
        }
        return true;
    }

    private void fail(IUpgradeCallback callback, int code, String message) {
        BaseError error = new BaseError(code, message);
        errorEventCallback(error);
        callback.onError(error);
    }

    private static int sum(byte[] b, int from, int to) {
        int s = 0;
        for (int i = from; i < to; i++) s += b[i] & 0xFF;
        return s & 0xFF;
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >> 24);
        b[at + 1] = (byte) (v >> 16);
        b[at + 2] = (byte) (v >> 8);
        b[at + 3] = (byte) v;
    }
}
