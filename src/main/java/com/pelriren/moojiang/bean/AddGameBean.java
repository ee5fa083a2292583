package com.pelriren.moojiang.bean;

/**
 * Answer to adding, deleting or pinning a game of the user's list.
 */
public class AddGameBean {

    private String message;
    private boolean status;
    private String statusCode;

    public String getMessage() {
        return message;
    }

    public boolean isStatus() {
        return status;
    }

    public String getStatusCode() {
        return statusCode;
    }
}
