/*
 * Carries the answer of ApiService.getMacroList and downloadMacroConfig: a status flag and a list
 * of macros, each with an id, name, introduction and a KeyboradButtonBean key layout. Both levels
 * implement Serializable, so they can be written to files.
 */
package com.pelriren.moojiang.bean;

import com.galbemex.library.bean.KeyboradButtonBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A game's recommended macros. Written to macro/info.bean without the contents; each content is
 * written to its own id.bean file.
 */
public class MacroConfigBean implements Serializable {

    private boolean status;
    /**
     * Starts as an empty list, so it can be iterated without a null check unless a response or
     * caller replaces it.
     */
    public List<MacroConfig> macro_config_list = new ArrayList<>();

    public boolean isStatus() {
        return status;
    }

    public List<MacroConfig> getMacro_config_list() {
        return macro_config_list;
    }

    public static class MacroConfig implements Serializable {
        public String macro_id;
        public String macro_name;
        public String macro_introduction;
        public KeyboradButtonBean macro_content;

        public void setMacro_id(String macro_id) {
            this.macro_id = macro_id;
        }

        public void setMacro_name(String macro_name) {
            this.macro_name = macro_name;
        }

        public void setMacro_introduction(String macro_introduction) {
            this.macro_introduction = macro_introduction;
        }
    }
}
