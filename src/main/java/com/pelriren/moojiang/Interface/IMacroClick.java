package com.pelriren.moojiang.Interface;

import com.galbemex.library.bean.KeyboradButtonBean;

public interface IMacroClick {
    /**
     * 导入 和 编辑 宏定义 按钮点击
     */
    void onClickImportMacro(KeyboradButtonBean.KeyarrayBean keyBean);
    /**
     * Takes the same key bean type as onClickImportMacro.
     */
    void onClickEditMacro(KeyboradButtonBean.KeyarrayBean keyBean);


}
