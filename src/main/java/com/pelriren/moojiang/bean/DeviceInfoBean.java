package com.pelriren.moojiang.bean;

/**
 * Answer to posting the phone's info.
 */
public class DeviceInfoBean {

    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
