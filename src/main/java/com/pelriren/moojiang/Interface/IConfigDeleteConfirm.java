package com.pelriren.moojiang.Interface;

import com.pelriren.moojiang.bean.OfficalConfigBean;

/**
 * 配置删除确认 回调
 */
public interface IConfigDeleteConfirm {
    /**
     * Receives the config bean captured when its row was long-pressed.
     */
    void Confirm(OfficalConfigBean.Config bean);
}
