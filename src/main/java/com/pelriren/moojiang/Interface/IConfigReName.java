package com.pelriren.moojiang.Interface;

/**
 * 重命名或者另存为
 */
public interface IConfigReName {
    /**
     * Called with the config_id of the long-pressed personal config.
     */
    void renameconfigid(String config_id);

    void save(String text);
}
