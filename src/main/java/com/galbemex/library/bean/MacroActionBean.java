/*
 * Serializable step of a macro: two long timing values and the key codes for that step.
 */
package com.galbemex.library.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MacroActionBean implements Serializable {

    public long pre_time;
    public long duration_time;
    public ArrayList<Integer> key_code_arr;

    public long getPre_time() {
        return pre_time;
    }

    public void setPre_time(long pre_time) {
        this.pre_time = pre_time;
    }

    public long getDuration_time() {
        return duration_time;
    }

    public void setDuration_time(long duration_time) {
        this.duration_time = duration_time;
    }

    public ArrayList<Integer> getKey_code_arr() {
        return key_code_arr;
    }

    /**
     * Keeps the caller's list reference, not a copy.
     */
    public void setKey_code_arr(ArrayList<Integer> key_code_arr) {
        this.key_code_arr = key_code_arr;
    }

    /**
     * Needs key_code_arr to be set: a null list throws NullPointerException here.
     */
    @Override
    public String toString() {
        return "MacroActionBean{" +
                "pre_time=" + pre_time +
                ", duration_time=" + duration_time +
                ", key_code_arr=" + key_code_arr.toString() +
                '}';
    }
}
