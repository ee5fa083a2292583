package com.pelriren.moojiang.bean.config;

/**
 * Answer to replacing a personal config's content.
 */
public class ModifyConfigContentBean {

    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
