package com.galbemex.library.CallBack;

/**
 * Reports OTA start with a version, progress, numbered steps, and success or failure.
 */
public interface OTAState {
    public void OTAStart(int version);
    public void otaProgress(int Progress);
    public void OTASuccess();
    public void OTAFailed();
    public void OTAStep(int step);
    public void startVersionA();
    public void startVersionB();
}
