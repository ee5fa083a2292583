package com.pelriren.moojiang.bean.config;

/**
 * Answer to renaming a personal config.
 */
public class RenameConfigBean {

    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
