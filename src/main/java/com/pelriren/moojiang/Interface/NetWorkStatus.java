package com.pelriren.moojiang.Interface;

public interface NetWorkStatus {
    /**
     * A single method with no arguments, so a lambda can implement it.
     */
    void NetworkError();

}
