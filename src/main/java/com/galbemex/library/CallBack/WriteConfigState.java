/*
 * Reports a config write: success with a name, the previous key bean and a config id, or failure
 * with a message id and one of the error codes below.
 */
package com.galbemex.library.CallBack;

import com.galbemex.library.bean.KeyboradButtonBean;

public interface WriteConfigState {
    int USB_cable_not_connected_error = 0;
    int Abnormal_interruption_of_USB_cable_error = 1;
    int C0_rewrite_error = 2;
    int Config_rewrite_error = 3;
    int Abnormal_of_ble_error=4;

    public void write_success(String name, KeyboradButtonBean oldbean,int configId);
    public void write_fail(int messageId, int errorCode);
    public void setNeed_to_end_flushUI(boolean end_flushUI);
}
