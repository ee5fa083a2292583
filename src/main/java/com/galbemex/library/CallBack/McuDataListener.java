package com.galbemex.library.CallBack;

/**
 * Single-method interface, so it can be supplied as a lambda.
 */
public interface McuDataListener {
    /**
     * 读取到数据回调
     *
     * @param data The incoming data bytes
     */
    void onChange(byte[] data);
}
