/*
 * JLOtaManager calls these for boot-device reconnect, float check and send progress, update start,
 * stop and success.
 */
package com.galbemex.library.JL_Ota;

public interface JLOtaStatus {
    public void onConnectJLBootDevice();

    public void checkJLOta(float progress);
    public void sendJLOtaProgress(float progress);

    public void JLOtaUpdate();
    public void JLOtaUpdate(int type);
    public void JLOtaStop();
    public void JLOtaSuccess();
}
