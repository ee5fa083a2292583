package com.pelriren.moojiang.bean;

import java.util.ArrayList;

/**
 * All published firmware versions of one accessory model.
 */
public class HistoricVersionBean {

    private boolean status;
    private ArrayList<FirmwareVersion> firmware_version_list;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<FirmwareVersion> getFirmware_version_list() {
        return firmware_version_list;
    }
}
