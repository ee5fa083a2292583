package com.pelriren.moojiang.Interface;

import com.galbemex.library.bean.KeyboradButtonBean;

public interface IImportMacro {
    /**
     * Receives a whole KeyboradButtonBean rather than a single key entry.
     */
    void saveMacro(KeyboradButtonBean keyBean);


}
