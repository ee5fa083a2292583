package com.pelriren.moojiang.bean;

/**
 * Answer to updating, deleting or renaming a C1 config.
 */
public class RainbowResultBean {

    private String message;
    private boolean status;
    private String statusCode;

    public String getMessage() {
        return message;
    }

    public boolean getStatus() {
        return status;
    }

    public String getStatusCode() {
        return statusCode;
    }
}
