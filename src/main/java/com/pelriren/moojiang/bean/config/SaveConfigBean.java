package com.pelriren.moojiang.bean.config;

/**
 * Answer to saving a new personal config: the id the server gave it.
 */
public class SaveConfigBean {

    private boolean status;
    private String config_id;

    public boolean isStatus() {
        return status;
    }

    public String getConfig_id() {
        return config_id;
    }
}
