/*
 * Data holders for a list reply: a message, a status, a status code, and four lists holding user
 * configs, official configs, user macros and official macros. The outer lists are typed List<?>,
 * so nothing here ties them to the nested ConfigUserBean, ConfigOfficialBean, MacroUserBean and
 * MacroOfficialBean classes. A caller reading an element must check or cast it. Every class only
 * stores and returns values through getter and setter pairs, and every field is null, or false for
 * status, until set.
 */
package com.pelriren.moojiang.bean;

import java.io.Serializable;
import java.util.List;

public class RainbowConfigListBean {

    private String message;
    private boolean status;
    private String statusCode;
    /**
     * The List<?> setters accept a list of any element type. Elements read through the getters are
     * typed Object, and nothing but null can be added through this type.
     */
    private List<?> config_user;
    private List<?> config_official;
    private List<?> macro_user;
    private List<?> macro_official;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The boolean getter is named getStatus here, where DeviceBean uses isStatus for the same kind
     * of field.
     */
    public boolean getStatus() {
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

    public List<?> getConfig_user() {
        return config_user;
    }

    public void setConfig_user(List<?> config_user) {
        this.config_user = config_user;
    }

    public List<?> getConfig_official() {
        return config_official;
    }

    public void setConfig_official(List<?> config_official) {
        this.config_official = config_official;
    }

    public List<?> getMacro_user() {
        return macro_user;
    }

    public void setMacro_user(List<?> macro_user) {
        this.macro_user = macro_user;
    }

    public List<?> getMacro_official() {
        return macro_official;
    }

    public void setMacro_official(List<?> macro_official) {
        this.macro_official = macro_official;
    }

    /**
     * The only class in this file marked Serializable, so it can be put in an Intent extra or
     * Bundle as is; ConfigOfficialBean cannot. Every field is a String, including config_joystick.
     */
    public static class ConfigUserBean implements Serializable {

        private String config_id;
        private String config_name;
        private String config_somatosensory;
        private String light;
        private String effect;
        private String color_left;
        private String color_right;
        /**
         * lightness, speed and both colors are text; none of them is parsed or range-checked here.
         */
        private String lightness;
        private String speed;
        /**
         * A plain String here, whereas ConfigOfficialBean holds config_joystick as List<String>.
         * Values cannot be copied between the two classes without converting.
         */
        private String config_joystick;

        public String getConfig_id() {
            return config_id;
        }

        public void setConfig_id(String config_id) {
            this.config_id = config_id;
        }

        public String getConfig_name() {
            return config_name;
        }

        public void setConfig_name(String config_name) {
            this.config_name = config_name;
        }

        public String getConfig_somatosensory() {
            return config_somatosensory;
        }

        public void setConfig_somatosensory(String config_somatosensory) {
            this.config_somatosensory = config_somatosensory;
        }

        public String getLight() {
            return light;
        }

        public void setLight(String light) {
            this.light = light;
        }

        public String getEffect() {
            return effect;
        }

        public void setEffect(String effect) {
            this.effect = effect;
        }

        public String getLightness() {
            return lightness;
        }

        public void setLightness(String lightness) {
            this.lightness = lightness;
        }

        public String getSpeed() {
            return speed;
        }

        public void setSpeed(String speed) {
            this.speed = speed;
        }

        public String getConfig_joystick() {
            return config_joystick;
        }

        public void setConfig_joystick(String config_joystick) {
            this.config_joystick = config_joystick;
        }

        public String getColor_left() {
            return color_left;
        }

        public void setColor_left(String color_left) {
            this.color_left = color_left;
        }

        public String getColor_right() {
            return color_right;
        }

        public void setColor_right(String color_right) {
            this.color_right = color_right;
        }

    }

    /**
     * Same field names as ConfigUserBean, but not Serializable, and with config_joystick held as a
     * list.
     */
    public static class ConfigOfficialBean {

        private String config_id;
        private String config_name;
        private String config_somatosensory;
        private String light;
        private String effect;
        private String color_left;
        private String color_right;
        private String lightness;
        private String speed;
        private List<String> config_joystick;

        public String getConfig_id() {
            return config_id;
        }

        public void setConfig_id(String config_id) {
            this.config_id = config_id;
        }

        public String getConfig_name() {
            return config_name;
        }

        public void setConfig_name(String config_name) {
            this.config_name = config_name;
        }

        public String getConfig_somatosensory() {
            return config_somatosensory;
        }

        public void setConfig_somatosensory(String config_somatosensory) {
            this.config_somatosensory = config_somatosensory;
        }

        public String getLight() {
            return light;
        }

        public void setLight(String light) {
            this.light = light;
        }

        public String getEffect() {
            return effect;
        }

        public void setEffect(String effect) {
            this.effect = effect;
        }

        public String getColor_left() {
            return color_left;
        }

        public void setColor_left(String color_left) {
            this.color_left = color_left;
        }

        public String getColor_right() {
            return color_right;
        }

        public void setColor_right(String color_right) {
            this.color_right = color_right;
        }

        public String getLightness() {
            return lightness;
        }

        public void setLightness(String lightness) {
            this.lightness = lightness;
        }

        public String getSpeed() {
            return speed;
        }

        public void setSpeed(String speed) {
            this.speed = speed;
        }

        /**
         * Returns the stored list itself, so edits made through it change this bean. It is null
         * until set.
         */
        public List<String> getConfig_joystick() {
            return config_joystick;
        }

        public void setConfig_joystick(List<String> config_joystick) {
            this.config_joystick = config_joystick;
        }

    }

    /**
     * One user macro: the id and name as text, and its content as a list of strings, each entry
     * kept as given.
     */
    public static class MacroUserBean {

        private String user_macro_id;
        private String user_macro_name;
        private List<String> user_macro_content;

        public String getUser_macro_id() {
            return user_macro_id;
        }

        public void setUser_macro_id(String user_macro_id) {
            this.user_macro_id = user_macro_id;
        }

        public String getUser_macro_name() {
            return user_macro_name;
        }

        public void setUser_macro_name(String user_macro_name) {
            this.user_macro_name = user_macro_name;
        }

        public List<String> getUser_macro_content() {
            return user_macro_content;
        }

        public void setUser_macro_content(List<String> user_macro_content) {
            this.user_macro_content = user_macro_content;
        }
    }

    /**
     * Official counterpart of MacroUserBean, with the same shape under official_ prefixed names.
     */
    public static class MacroOfficialBean {

        private String official_macro_id;
        private String official_macro_name;
        private List<String> official_macro_content;

        public String getOfficial_macro_id() {
            return official_macro_id;
        }

        public void setOfficial_macro_id(String official_macro_id) {
            this.official_macro_id = official_macro_id;
        }

        public String getOfficial_macro_name() {
            return official_macro_name;
        }

        public void setOfficial_macro_name(String official_macro_name) {
            this.official_macro_name = official_macro_name;
        }

        /**
         * Returns the stored list without copying, so the bean and the caller share one list
         * object.
         */
        public List<String> getOfficial_macro_content() {
            return official_macro_content;
        }

        public void setOfficial_macro_content(List<String> official_macro_content) {
            this.official_macro_content = official_macro_content;
        }
    }
}
