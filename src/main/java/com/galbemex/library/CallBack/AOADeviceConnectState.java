/*
 * Callback with three no-argument hooks: disconnect, reading ended, reading started.
 */
package com.galbemex.library.CallBack;

public interface AOADeviceConnectState {
    public void disconnect();
    public void endRead();
    public void initRead();
}
