package com.pelriren.moojiang.Interface;

import com.galbemex.library.bean.KeyboradButtonBean;

public interface ILoadKeybordUI {


    /**
     * The only member that takes data; the other two have no arguments.
     */
    void addConfigKeyborad(KeyboradButtonBean keyboradButtonBean);

    void hideConfigloadbox();

    void showFloatViewKeyborad();

}
