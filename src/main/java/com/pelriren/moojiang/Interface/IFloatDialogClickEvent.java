package com.pelriren.moojiang.Interface;

public interface IFloatDialogClickEvent {

    /**
     * A single method with no arguments, so a lambda can implement it.
     */
    void DialogItemClick();

}
