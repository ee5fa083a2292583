/*
 * Answer of ApiService.getDeviceLatestFirmwareVersion: a status flag, a message and one
 * FirmwareVersion object, whereas HistoricVersionBean holds a list of them.
 */
package com.pelriren.moojiang.bean;

/**
 * The latest firmware of one accessory model.
 */
public class FirmwareLatestBean {

    private String message;
    private boolean status;
    private FirmwareVersion firmware_version_list;

    public String getMessage() {
        return message;
    }

    public boolean isStatus() {
        return status;
    }

    public FirmwareVersion getFirmware_version_list() {
        return firmware_version_list;
    }
}
