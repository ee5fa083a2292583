/*
 * Serializable macro definition holding its identity, an enable flag, trigger settings, a cycle
 * interval and the ordered list of MacroActionBean steps. Every field is public and also has a
 * plain getter and setter. toString renders the steps through each MacroActionBean's own toString.
 */
package com.galbemex.library.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MacroBean implements Serializable {
    public int id;
    public String name;
    /**
     * An int, not a boolean; the code here attaches no meaning to particular values.
     */
    public int enable;
    public long cycle_interval;
    public int trigger_key;
    public int trigger_type;
    public int trigger_mode;
    public ArrayList<MacroActionBean> macro_array;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getTrigger_key() {
        return trigger_key;
    }

    public void setTrigger_key(int trigger_key) {
        this.trigger_key = trigger_key;
    }

    public int getTrigger_type() {
        return trigger_type;
    }

    public void setTrigger_type(int trigger_type) {
        this.trigger_type = trigger_type;
    }

    public int getTrigger_mode() {
        return trigger_mode;
    }

    public void setTrigger_mode(int trigger_mode) {
        this.trigger_mode = trigger_mode;
    }

    public ArrayList<MacroActionBean> getMacro_array() {
        return macro_array;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show up here.
     */
    public void setMacro_array(ArrayList<MacroActionBean> macro_array) {
        this.macro_array = macro_array;
    }

    public long getCycle_interval() {
        return cycle_interval;
    }

    public void setCycle_interval(long cycle_interval) {
        this.cycle_interval = cycle_interval;
    }

    /**
     * Requires macro_array to be non-null, and each step in turn needs its key_code_arr, or a
     * NullPointerException is thrown.
     */
    @Override
    public String toString() {
        return "MacroBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", enable=" + enable +
                ", cycle_interval=" + cycle_interval +
                ", trigger_key=" + trigger_key +
                ", trigger_type=" + trigger_type +
                ", trigger_mode=" + trigger_mode +
                ", macro_array=" + macro_array.toString() +
                '}';
    }
}
