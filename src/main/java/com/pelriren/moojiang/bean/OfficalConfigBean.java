/*
 * Serves as the answer of the four config calls in ApiService (official and personal, list and
 * download): a status flag, the game package and a list of configs, each with an id, name, cover
 * and KeyboradButtonBean layout. Setters on both levels let callers build or edit a bean
 * themselves, and Serializable lets it be written to files.
 */
package com.pelriren.moojiang.bean;

import com.galbemex.library.bean.KeyboradButtonBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A game's key-mapping configs (official or the user's own). Written to info.bean files without
 * the contents; each content is written to its own id.bean file.
 */
public class OfficalConfigBean implements Serializable {

    private boolean status;
    public String package_name;
    /**
     * Starts empty, but setConfig_list replaces it with whatever is passed, including null.
     */
    public List<Config> config_list = new ArrayList<>();

    public boolean isStatus() {
        return status;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public List<Config> getConfig_list() {
        return config_list;
    }

    public void setConfig_list(List<Config> config_list) {
        this.config_list = config_list;
    }

    public static class Config implements Serializable {
        public String config_id;
        public String config_name;
        public String config_cover;
        /**
         * The key layout itself, kept beside the id, name and cover.
         */
        public KeyboradButtonBean config_content;

        public void setConfig_id(String config_id) {
            this.config_id = config_id;
        }

        public void setConfig_name(String config_name) {
            this.config_name = config_name;
        }

        public void setConfig_cover(String config_cover) {
            this.config_cover = config_cover;
        }
    }
}
