/*
 * Callback reporting three no-argument states: success, updating and failure.
 */
package com.galbemex.library.CallBack;

public interface BKMCUOldState {
    public void Success();
    public void Updating();
    public void Failed();
}
