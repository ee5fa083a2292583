package com.pelriren.moojiang.Interface;

import com.galbemex.library.bean.KeyboradButtonBean;

public interface IPropertiesPagerCB {

    public void firstpagerclickback();

    public void importmacroclicksave();

    /**
     * The public modifiers are implicit for interface members anyway.
     */
    public void importmacroclickback(KeyboradButtonBean.KeyarrayBean keyBean, boolean isout);

    public void hongdingyichildItemclickback();

}
