package com.pelriren.moojiang.Interface;

import com.galbemex.library.bean.KeyBeanProperties;

public interface KBtnPropertiesInterface {
    void onBack();

    void save();


    /**
     * Hands over the properties object, while onBack and save take no data.
     */
    void setKeyboradButtonBean(KeyBeanProperties keyBeanProperties);


}
