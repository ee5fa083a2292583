/*
 * Stand-in for the JL OTA SDK (com.jieli.jl_bt_ota), which no registry serves: the upgrade events
 * BluetoothOTAManager reports. Only the members JLOtaManager uses.
 */
package com.jieli.jl_bt_ota.interfaces;

import com.jieli.jl_bt_ota.model.base.BaseError;

public interface IUpgradeCallback {
    void onStartOTA();

    /** The device reboots into its loader; the app must connect to it again. */
    void onNeedReconnect(String address);

    /** type 0: checking the firmware file, 1: sending it; progress 0..100. */
    void onProgress(int type, float progress);

    void onStopOTA();

    void onCancelOTA();

    void onError(BaseError error);
}
