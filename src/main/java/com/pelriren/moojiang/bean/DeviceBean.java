/*
 * Plain data holder for a device reply: a message, a boolean status, a status code, the last
 * accessory model, and a list of ShankTypeBean entries, each of which is a set of text fields for
 * one accessory. Both classes only store and return values through matching getter and setter
 * pairs, with no checks, defaults or conversions. Every field stays null, and status stays false,
 * until its setter runs. Only ShankTypeBean overrides toString.
 */
package com.pelriren.moojiang.bean;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class DeviceBean {

    private String message;
    /**
     * Primitive boolean, so an unset status reads false and cannot be told apart from an explicit
     * false. Its getter is named isStatus.
     */
    private boolean status;
    /**
     * Kept as a String, so any numeric comparison needs the caller to parse it first.
     */
    private String statusCode;
    private String last_accessory_model;
    /**
     * Declared as ArrayList rather than List, so the setter accepts only that class. It is null
     * when never set.
     */
    private ArrayList<ShankTypeBean> accessory_list;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getLast_accessory_model() {
        return last_accessory_model;
    }

    public void setLast_accessory_model(String last_accessory_model) {
        this.last_accessory_model = last_accessory_model;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this bean.
     */
    public ArrayList<ShankTypeBean> getAccessory_list() {
        return accessory_list;
    }

    /**
     * Stores the given reference without copying; a null argument leaves the bean with no list.
     */
    public void setAccessory_list(ArrayList<ShankTypeBean> accessory_list) {
        this.accessory_list = accessory_list;
    }

    /**
     * One accessory entry. Every field is a String, including accessory_id and accessory_number,
     * so no numeric parsing happens here. Most values come in a base form plus an _en and, for
     * some, a _jp variant. The bean does no language selection, so the caller picks which getter
     * to use.
     */
    public static class ShankTypeBean {

        /**
         * Identifier as text; toString prints it without quotes, unlike every other field.
         */
        private String accessory_id;
        private String accessory_name;
        /**
         * The name has only an _en variant, whereas intro, tutorials and top_games_tutorial each
         * also have _jp.
         */
        private String accessory_name_en;
        private String accessory_intro;
        private String accessory_intro_en;
        private String accessory_intro_jp;
        /**
         * Held as text like the id, so leading zeros or other characters are kept exactly as
         * given.
         */
        private String accessory_number;
        private String accessory_device_img;
        /**
         * The cover has an _en variant but no _jp one; the watermark and device image have no
         * language variants at all.
         */
        private String accessory_cover;
        private String accessory_cover_en;
        private String accessory_watermark;
        private String accessory_tutorials;
        private String accessory_tutorials_en;
        private String accessory_tutorials_jp;
        /**
         * These follow the same base, _en and _jp pattern as the accessory_tutorials fields above.
         */
        private String top_games_tutorial;
        private String top_games_tutorial_en;
        private String top_games_tutorial_jp;

        public String getAccessory_id() {
            return accessory_id;
        }

        public void setAccessory_id(String accessory_id) {
            this.accessory_id = accessory_id;
        }

        public String getAccessory_name() {
            return accessory_name;
        }

        public String getAccessory_name_en() {
            return accessory_name_en;
        }

        public void setAccessory_name(String accessory_name) {
            this.accessory_name = accessory_name;
        }

        public void setAccessory_name_en(String accessory_name_en) {
            this.accessory_name_en = accessory_name_en;
        }

        public String getAccessory_intro() {
            return accessory_intro;
        }

        public String getAccessory_intro_en() {
            return accessory_intro_en;
        }

        public void setAccessory_intro(String accessory_intro) {
            this.accessory_intro = accessory_intro;
        }

        public void setAccessory_intro_en(String accessory_intro_en) {
            this.accessory_intro_en = accessory_intro_en;
        }

        public String getAccessory_intro_jp() {
            return accessory_intro_jp;
        }

        public void setAccessory_intro_jp(String accessory_intro_jp) {
            this.accessory_intro_jp = accessory_intro_jp;
        }

        public String getAccessory_number() {
            return accessory_number;
        }

        public void setAccessory_number(String accessory_number) {
            this.accessory_number = accessory_number;
        }

        public String getAccessory_device_img() {
            return accessory_device_img;
        }

        public void setAccessory_device_img(String accessory_device_img) {
            this.accessory_device_img = accessory_device_img;
        }

        public String getAccessory_cover() {
            return accessory_cover;
        }

        public void setAccessory_cover(String accessory_cover) {
            this.accessory_cover = accessory_cover;
        }

        public String getAccessory_cover_en() {
            return accessory_cover_en;
        }

        public void setAccessory_cover_en(String accessory_cover_en) {
            this.accessory_cover_en = accessory_cover_en;
        }

        public String getAccessory_watermark() {
            return accessory_watermark;
        }

        public void setAccessory_watermark(String accessory_watermark) {
            this.accessory_watermark = accessory_watermark;
        }

        public String getAccessory_tutorials() {
            return accessory_tutorials;
        }

        public void setAccessory_tutorials(String accessory_tutorials) {
            this.accessory_tutorials = accessory_tutorials;
        }

        public String getAccessory_tutorials_en() {
            return accessory_tutorials_en;
        }

        public void setAccessory_tutorials_en(String accessory_tutorials_en) {
            this.accessory_tutorials_en = accessory_tutorials_en;
        }

        public String getAccessory_tutorials_jp() {
            return accessory_tutorials_jp;
        }

        public void setAccessory_tutorials_jp(String accessory_tutorials_jp) {
            this.accessory_tutorials_jp = accessory_tutorials_jp;
        }

        public String getTop_games_tutorial() {
            return top_games_tutorial;
        }

        public void setTop_games_tutorial(String top_games_tutorial) {
            this.top_games_tutorial = top_games_tutorial;
        }

        public String getTop_games_tutorial_en() {
            return top_games_tutorial_en;
        }

        public void setTop_games_tutorial_en(String top_games_tutorial_en) {
            this.top_games_tutorial_en = top_games_tutorial_en;
        }

        public String getTop_games_tutorial_jp() {
            return top_games_tutorial_jp;
        }

        public void setTop_games_tutorial_jp(String top_games_tutorial_jp) {
            this.top_games_tutorial_jp = top_games_tutorial_jp;
        }

        @NotNull
        @Override
        public String toString() {
            return "ShankTypeBean{" +
                    "accessory_id=" + accessory_id +
                    ", accessory_name='" + accessory_name + '\'' +
                    ", accessory_name_en='" + accessory_name_en + '\'' +
                    ", accessory_intro='" + accessory_intro + '\'' +
                    ", accessory_intro_en='" + accessory_intro_en + '\'' +
                    ", accessory_intro_jp='" + accessory_intro_jp + '\'' +
                    ", accessory_number='" + accessory_number + '\'' +
                    ", accessory_device_img='" + accessory_device_img + '\'' +
                    ", accessory_cover='" + accessory_cover + '\'' +
                    ", accessory_cover_en='" + accessory_cover_en + '\'' +
                    ", accessory_watermark='" + accessory_watermark + '\'' +
                    ", accessory_tutorials='" + accessory_tutorials + '\'' +
                    ", accessory_tutorials_en='" + accessory_tutorials_en + '\'' +
                    ", accessory_tutorials_jp='" + accessory_tutorials_jp + '\'' +
                    ", top_games_tutorial='" + top_games_tutorial + '\'' +
                    ", top_games_tutorial_en='" + top_games_tutorial_en + '\'' +
                    ", top_games_tutorial_jp='" + top_games_tutorial_jp + '\'' +
                    '}';
        }
    }
}
