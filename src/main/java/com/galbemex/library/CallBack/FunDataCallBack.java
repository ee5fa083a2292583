/*
 * Callback for setting fan power and light, and for receiving the data the fan reports for them.
 */
package com.galbemex.library.CallBack;

public interface FunDataCallBack {
    void setFanPower(int value);

    void setFanLight(int value);

    void fanPowerData(int powerData);

    void fanLightData(byte[] lightData);

    //风扇温度
    void fanTemp(int fan_temp);

}
