package com.pelriren.moojiang.Interface;

import com.galbemex.library.bean.KeyboradButtonBean;

public interface IFloatViewDefineEvent {

    /**
     * OnClickOver receives an array item, while OnClickDefineKbtn receives a child item of one.
     */
    void OnClickOver(KeyboradButtonBean.KeyarrayBean keyBean);
    void OnClickCancle();
    void OnClickDefineKbtn(KeyboradButtonBean.KeyarrayBean.ChildItemBean keyBean);
}
