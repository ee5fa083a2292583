/*
 * Plain data holder for one firmware release. It carries two download URLs (firmware_url and
 * firmware_ufw_url), release notes, a version string and a creation time, with _en and _jp
 * variants of the URLs and notes. It only stores and returns values through getter and setter
 * pairs, with no parsing or validation, and every field is null until set. toString writes all
 * eleven fields in one line.
 */
package com.pelriren.moojiang.bean;

import org.jetbrains.annotations.NotNull;

public class FirmwareVersion {
    /**
     * Base-language fields. The _en and _jp variants below are separate values, and nothing here
     * falls back from one to another when a variant is null.
     */
    private String firmware_url;
    private String firmware_ufw_url;
    private String firmware_content;
    /**
     * The version is kept as text, so ordering two versions is up to the caller. Plain String
     * comparison orders by characters, so "1.10" sorts before "1.9".
     */
    private String firmware_versions;
    /**
     * The creation time is also text, in whatever form it was set; nothing here parses it.
     */
    private String firmware_createtime;
    private String firmware_url_en;
    private String firmware_url_jp;
    private String firmware_ufw_url_en;
    private String firmware_ufw_url_jp;
    private String firmware_content_en;
    private String firmware_content_jp;

    /**
     * The label reads FirewareLatestVerson rather than the class name, so searches for this output
     * must use that string. Each base field is grouped with its _en and _jp variants, unlike the
     * declaration order, and values are printed without quotes.
     */
    @NotNull
    @Override
    public String toString() {
        return "FirewareLatestVerson{" +
                "firmware_url=" + firmware_url +
                ",firmware_url_en=" + firmware_url_en +
                ",firmware_url_jp=" + firmware_url_jp +
                ", firmware_ufw_url=" + firmware_ufw_url +
                ", firmware_ufw_url_en=" + firmware_ufw_url_en +
                ", firmware_ufw_url_jp=" + firmware_ufw_url_jp +
                ", firmware_content=" + firmware_content +
                ", firmware_content_en=" + firmware_content_en +
                ", firmware_content_jp=" + firmware_content_jp +
                ", firmware_versions=" + firmware_versions +
                ", firmware_createtime=" + firmware_createtime +
                '}';
    }

    public String getFirmware_url() {
        return firmware_url;
    }

    public void setFirmware_url(String firmware_url) {
        this.firmware_url = firmware_url;
    }

    public String getFirmware_ufw_url() {
        return firmware_ufw_url;
    }

    public void setFirmware_ufw_url(String firmware_ufw_url) {
        this.firmware_ufw_url = firmware_ufw_url;
    }

    public String getFirmware_content() {
        return firmware_content;
    }

    public void setFirmware_content(String firmware_content) {
        this.firmware_content = firmware_content;
    }

    public String getFirmware_versions() {
        return firmware_versions;
    }

    public void setFirmware_versions(String firmware_versions) {
        this.firmware_versions = firmware_versions;
    }

    public String getFirmware_createtime() {
        return firmware_createtime;
    }

    public void setFirmware_createtime(String firmware_createtime) {
        this.firmware_createtime = firmware_createtime;
    }

    public String getFirmware_url_en() {
        return firmware_url_en;
    }

    public void setFirmware_url_en(String firmware_url_en) {
        this.firmware_url_en = firmware_url_en;
    }

    public String getFirmware_url_jp() {
        return firmware_url_jp;
    }

    public void setFirmware_url_jp(String firmware_url_jp) {
        this.firmware_url_jp = firmware_url_jp;
    }

    public String getFirmware_ufw_url_en() {
        return firmware_ufw_url_en;
    }

    public void setFirmware_ufw_url_en(String firmware_ufw_url_en) {
        this.firmware_ufw_url_en = firmware_ufw_url_en;
    }

    public String getFirmware_ufw_url_jp() {
        return firmware_ufw_url_jp;
    }

    public void setFirmware_ufw_url_jp(String firmware_ufw_url_jp) {
        this.firmware_ufw_url_jp = firmware_ufw_url_jp;
    }

    public String getFirmware_content_en() {
        return firmware_content_en;
    }

    public void setFirmware_content_en(String firmware_content_en) {
        this.firmware_content_en = firmware_content_en;
    }

    public String getFirmware_content_jp() {
        return firmware_content_jp;
    }

    public void setFirmware_content_jp(String firmware_content_jp) {
        this.firmware_content_jp = firmware_content_jp;
    }
}
