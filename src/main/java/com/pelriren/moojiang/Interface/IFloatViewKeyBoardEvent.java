package com.pelriren.moojiang.Interface;

import com.galbemex.library.bean.KeyboradButtonBean;

/**
 * A single method, so a lambda can implement it.
 */
public interface IFloatViewKeyBoardEvent {

    /**
     * @param keyBean 设置属性
     */
    void ClickKBtn(KeyboradButtonBean.KeyarrayBean keyBean);


}
