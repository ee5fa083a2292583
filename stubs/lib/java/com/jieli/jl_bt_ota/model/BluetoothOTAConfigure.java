/*
 * Stand-in for the JL OTA SDK (com.jieli.jl_bt_ota), which no registry serves: the options of one
 * upgrade. Only the setters JLOtaManager calls, and the getters the manager reads.
 */
package com.jieli.jl_bt_ota.model;

public class BluetoothOTAConfigure {
    private int priority;
    private boolean useReconnect;
    private boolean useAuthDevice;
    private String scanFilterData;
    private byte[] firmwareFileData;

    public BluetoothOTAConfigure setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public BluetoothOTAConfigure setUseReconnect(boolean useReconnect) {
        this.useReconnect = useReconnect;
        return this;
    }

    public BluetoothOTAConfigure setUseAuthDevice(boolean useAuthDevice) {
        this.useAuthDevice = useAuthDevice;
        return this;
    }

    public BluetoothOTAConfigure setScanFilterData(String scanFilterData) {
        this.scanFilterData = scanFilterData;
        return this;
    }

    public BluetoothOTAConfigure setFirmwareFileData(byte[] firmwareFileData) {
        this.firmwareFileData = firmwareFileData;
        return this;
    }

    public boolean isUseReconnect() {
        return useReconnect;
    }

    public byte[] getFirmwareFileData() {
        return firmwareFileData;
    }
}
