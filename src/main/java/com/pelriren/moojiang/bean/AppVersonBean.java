/*
 * Holds the answer of ApiService.checkAppVersion: a status flag and one nested record with the
 * version string, download path and intro text. It has no setters, so only deserializing the
 * response fills it.
 */
package com.pelriren.moojiang.bean;

/**
 * The app's latest version on the server; app_download_url is relative to the server address.
 */
public class AppVersonBean {

    private boolean status;
    /**
     * Stays null unless the response sets it, so read it only after checking.
     */
    private AppLatestInfo app_latest_info;

    public boolean isStatus() {
        return status;
    }

    public AppLatestInfo getApp_latest_info() {
        return app_latest_info;
    }

    public static class AppLatestInfo {
        private String app_version;
        private String app_download_url;
        private String app_intro;

        public String getApp_version() {
            return app_version;
        }

        public String getApp_download_url() {
            return app_download_url;
        }

        public String getApp_intro() {
            return app_intro;
        }
    }
}
