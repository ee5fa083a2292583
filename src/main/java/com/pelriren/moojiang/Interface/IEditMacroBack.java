package com.pelriren.moojiang.Interface;

/**
 * 宏定义返回
 */
public interface IEditMacroBack {
    /**
     * A single method, so a lambda can implement it.
     */
    void back();
}
