package com.galbemex.library.CallBack;

/**
 * Reports OTA start with the progress total, progress, numbered steps, and success or failure.
 */
public interface OTAState {
    public void OTAStart(int total);
    public void otaProgress(int progress);
    public void OTASuccess();
    public void OTAFailed();
    public void OTAStep(int step);
    public void startVersionA();
    public void startVersionB();
}
