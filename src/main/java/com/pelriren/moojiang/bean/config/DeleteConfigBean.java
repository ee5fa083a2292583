package com.pelriren.moojiang.bean.config;

/**
 * Answer to deleting a personal config.
 */
public class DeleteConfigBean {

    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
