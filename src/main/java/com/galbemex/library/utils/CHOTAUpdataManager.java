/*
 * Sends a firmware image over BLE on one background thread: a header with the image length and a
 * byte checksum, then the image in 20-byte writes, then a closing command, with each stage
 * reported to OTAState. The constructor must run first, because it puts BleService into OTA mode.
 * stopOta ends OTA mode and shuts the executor down.
 */
package com.galbemex.library.utils;

import android.bluetooth.BluetoothGatt;

import com.galbemex.library.CallBack.OTAState;
import com.galbemex.library.services.BleService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CHOTAUpdataManager {
    private BleService mBleService;
    private OTAState mOTAState;
    private ExecutorService singleThread;

    public CHOTAUpdataManager(BleService bleService, OTAState otaState) {
        mBleService = bleService;
        mBleService.mCHOTAState = otaState;
        // The service gets the callback and enters OTA mode before the executor exists, so
        // service-side events can already reach otaState.
        mBleService.startOta();
        mOTAState = otaState;
        singleThread = Executors.newSingleThreadExecutor();
    }

    public void CHOtaStart(BluetoothGatt gatt, byte[] data) {
        mOTAState.OTAStart(data.length);
        singleThread.execute(()->{
            // The length is stored little-endian in bytes 3 to 6; for example, 0x012345 becomes 45
            // 23 01 00.
            BLEDataPackage.ch_ota[3] = (byte) (data.length);
            BLEDataPackage.ch_ota[4] = (byte) (data.length >> 8);
            BLEDataPackage.ch_ota[5] = (byte) (data.length >> 16);
            BLEDataPackage.ch_ota[6] = (byte) (data.length >> 24);
            BLEDataPackage.ch_ota[7] = ch_ota_sum(data);
            byte[] temp = BLEDataPackage.addsum(BLEDataPackage.ch_ota);
            // A failed write reports OTAFailed and ends the task, so nothing after it is sent.
            if (!mBleService.sendBleData(gatt, temp)) {
                mOTAState.OTAFailed();
                return;
            }
            byte[] ota_data = new byte[20];
            // For example, a 45-byte image sends offsets 0-19 and 20-39, reporting progress 20 and
            // 40, then a 5-byte tail that reports 45; an empty image sends no data packets.
            int curLength = data.length / 20;
            int packet_index = 0;
            for (int i = 0; i < curLength; i++) {
                packet_index += 20;
                System.arraycopy(data, i * 20, ota_data, 0, 20);
                if (!mBleService.sendOtaData(gatt, ota_data, true)) {
                    mOTAState.OTAFailed();
                    return;
                }
                mOTAState.otaProgress(packet_index);
            }
            if (data.length - packet_index > 0) {
                ota_data = new byte[data.length - packet_index];
                System.arraycopy(data, packet_index, ota_data, 0, data.length - packet_index);
                packet_index = data.length;
                if (!mBleService.sendOtaData(gatt, ota_data, true)) {
                    mOTAState.OTAFailed();
                    return;
                }
                mOTAState.otaProgress(packet_index);
            }
            // The header already sent is reused as the closing command: byte 2 is set to 0x24 and
            // byte 8 is incremented with byte wraparound, so 0xFF turns into 0x00.
            temp[2] = 0x24;
            temp[8] = (byte) (temp[8] + 1);
            if (!mBleService.sendBleData(gatt, temp)) {
                mOTAState.OTAFailed();
                return;
            }
            mOTAState.OTASuccess();
        });
    }

    private byte ch_ota_sum(byte[] data) {
        // The sum wraps modulo 256, so 0x80 plus 0x90 gives 0x10; an empty array gives 0.
        byte sum = 0;
        for (byte b : data) {
            sum = (byte) (sum + b);
        }
        return sum;
    }

    public void stopOta(){
        mBleService.stopOta();
        // A transfer already queued is allowed to finish, but a CHOtaStart call after this has its
        // task rejected by the executor.
        singleThread.shutdown();
    }
}
