/*
 * Runs a firmware update of the device's MCU over the connected BLE link, blocking the calling
 * thread while it waits for the device's replies. McuUpdateBusiness sends a 0x86 header with the
 * device type, checksum and image length, then waits for the 0x86 reply. It then streams the image
 * as 0x88 frames of 16 data bytes each, sends a closing version packet, and waits for the 0x88
 * result. OTAUpdateListener gets the device's frames and wakes the waiting thread through the
 * shared mReplied flag under this object's monitor.
 */
package com.galbemex.library.utils;

import android.bluetooth.BluetoothDevice;

import com.galbemex.common.util.LogUtils;
import com.galbemex.library.CallBack.McuDataListener;
import com.galbemex.library.CallBack.OTAState;
import com.galbemex.library.services.BleService;

public class McuUpdater {

    private static final String TAG = "McuUpdater";
    private BleService mBleService;
    private McuStstusListener mcuStatusListener;
    private OTAState mOTAState;
    /** Set, under this object's monitor, when the device's reply has come; a wait consumes it. */
    private boolean mReplied;

    public interface McuStstusListener {

         void mcu_update_progress(int progress);

         void mcu_init_over(int num);
    }


    /**
     * Registers this updater's listener on the BleService, replacing whatever listener it held
     * before, so replies reach this instance.
     */
    public McuUpdater(BleService mBleService, OTAState otaState) {
        this.mBleService = mBleService;
        this.mOTAState = otaState;
        this.mBleService.setOtaListener(new OTAUpdateListener());
    }

    public void setMcuStatusListener(McuStstusListener mcuStatusListener) {
        this.mcuStatusListener = mcuStatusListener;
    }
    /**
     * Adds the bytes as unsigned values: 0xFF is read as -1, and 256 is added to give 255.
     */
    private int sum(byte[] bs)
    {
        int res = 0;
        for (byte b : bs) {
            res += b;
            if (b < 0)
                res += 256;
        }
        return res;
    }

    /**
     * Only reports the packet count, which is the image length divided by 16 and rounded up (40
     * bytes gives 3). The data itself is not stored.
     */
    public void setMcuData(byte[] packetdata) {
        int mcuPkgSum = packetdata.length % 16 == 0 ? (packetdata.length / 16) : (packetdata.length / 16 + 1);
        if (mcuStatusListener != null) {
            mcuStatusListener.mcu_init_over(mcuPkgSum);
        }
    }

    /**
     * Blocks until both replies arrive, with no timeout. The result reflects only whether every
     * frame was sent, not whether the device reported success.
     */
    public boolean McuUpdateBusiness(BluetoothDevice device, BleService bleService, byte[] mcuBUff2Send, int deviceType) {
        LogUtils.LOGD("McuUpdater", "send0x86");
        int cs = sum(mcuBUff2Send);
        // The header bytes are written into the shared BLEDataPackage array itself, so they carry
        // over into later calls.
        byte[] send0x86 = BLEDataPackage.bk_new_ota86;
        send0x86[3] = (byte)deviceType;
        // Checksum and length go out big-endian in 16 bits each, and higher bits are dropped: a
        // length of 40000 is sent as 0x9C 0x40.
        send0x86[4] = (byte)(cs >> 8);
        send0x86[5] = (byte)cs;
        send0x86[6] = (byte)(mcuBUff2Send.length >> 8);
        send0x86[7] = (byte)mcuBUff2Send.length;
        byte[] send = BLEDataPackage.addsum(send0x86);
        bleService.sendBleData(VariableData.ConnectGatt, send);
        synchronized (this) {
            try {
                LogUtils.LOGD(TAG, "Now wait:0x86");
                // Waits, with no timeout, until the listener has had the 0x86 reply, which may
                // come before this wait starts.
                while (!mReplied) wait();
                // Clears the flag so the later wait for 0x88 needs a new reply.
                mReplied = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        LogUtils.LOGD(TAG, "升级mcu");
        boolean status = MCUUpdateProcess(device, this.mBleService, mcuBUff2Send);
        // The 0x88 result is awaited only if every frame and the version packet were sent.
        if (status) {
            synchronized (this) {
                try {
                    LogUtils.LOGD(TAG, "Now wait: 0x88");
                    while (!mReplied) wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return status;
    }

    private boolean MCUUpdateProcess(BluetoothDevice device, BleService bleService, byte[] mcuPackbuf) {
        int mcuPksum, mcuSize = mcuPackbuf.length;
        int tmpPkgNum;
        boolean status = true;
        mcuPksum = mcuSize % 16 == 0 ? (mcuSize / 16) : (mcuSize / 16 + 1);
        LogUtils.LOGD(TAG, "MCUUpdataProcess: mcuPkgSum-> " + mcuPksum);

        mOTAState.OTAStep(1);

        // After each increment the counter is cast to short.
        for (tmpPkgNum=0; tmpPkgNum<mcuPksum; tmpPkgNum++, tmpPkgNum=(short)tmpPkgNum) {
            int j = tmpPkgNum * 16;
            // Every packet but the last carries 16 bytes, and the last carries the remainder. For
            // 40 bytes, packet 2 starts at 32 and carries 8.
            int datacnt = mcuPksum - tmpPkgNum > 1 ? 16 : mcuSize - j;

            byte[] buff = new byte[3 + datacnt];
            buff[0] = (byte)0xA5;
            // The length byte counts the checksum that addsum appends: 16 data bytes make a
            // 19-byte frame, announced as 20.
            buff[1] = (byte)(buff.length + 1);
            buff[2] = (byte)0x88;
            System.arraycopy(mcuPackbuf, tmpPkgNum * 16, buff, 3, buff.length - 3);

            byte[] send = addsum(buff);
            if (!bleService.sendBleData(VariableData.ConnectGatt, send)) {
                LogUtils.LOGD(TAG, "tmpPkgNum-> " + tmpPkgNum + " send failed, now to exit." );
                status = false;
                break;
            }
            else
            {
                // The index is taken before this packet counts, so the loop reports at most 99.
                // With 3 packets it reports 0, 33 and 66.
                int step = tmpPkgNum * 100 / mcuPksum;
                mOTAState.otaProgress(step); //0~100
            }
        }

        if (status) {

            // Sent only if every data frame succeeded; its send result becomes the return value.
            status = bleService.sendBleData(VariableData.ConnectGatt, BLEDataPackage.bk_ota_new_version);
        }
        return status;
    }

    /**
     * Appends the low byte of the unsigned sum: A5 14 88 sums to 321, so 0x41 is appended.
     */
    public static byte[] addsum(byte[] bytes) {
        byte[] temp = new byte[bytes.length + 1];
        System.arraycopy(bytes, 0, temp, 0, bytes.length);
        int cs = 0;
        for (byte b : bytes) {
            cs += b & 0xFF;
        }
        cs &= 255;
        temp[bytes.length] = (byte)(cs & 0xFF);
        return temp;
    }

    public void newbkmcufailed() {
        synchronized (McuUpdater.this) {
            mReplied = true;
            notify();
        }
    }

    public void newBkMcuSuccessed() {
        synchronized (McuUpdater.this) {
            mReplied = true;
            notify();
        }
    }

    class OTAUpdateListener implements McuDataListener {
        @Override
        public void onChange(final byte[] data) {
            LogUtils.LOGD(TAG, "onChange:");
            // Frames shorter than 5 bytes are dropped. Byte 2 is the command and byte 3 the 0x88
            // result.
            if (data.length < 5) {
                return;
            }

            // The handling runs on a new thread, so onChange returns without waiting to take this
            // object's monitor.
            new Thread() {
                @Override
                public void run() {
                    int cmd = data[2] & 0xFF;
                    LogUtils.LOGD(TAG, "onChange:" + cmd);
                    if (cmd == 0x88) {
                        // The 0x88 reply unregisters the listener, so later frames go unheard
                        // until a new McuUpdater registers again.
                        mBleService.setOtaListener(null);
                        // A zero result counts as success. Success and failure set the same flag,
                        // so the waiting thread can't tell them apart.
                        if (data[3] == 0) {
                            newBkMcuSuccessed();
                        } else {
                            newbkmcufailed();
                        }
                    }
                    else if (cmd == 0x86) {
                        LogUtils.LOGD(TAG, "onChange: 0x86");
                        synchronized (McuUpdater.this) {
                            mReplied = true;
                            McuUpdater.this.notify();
                        }
                    }
                }
            }.start();
        }
    }
}
