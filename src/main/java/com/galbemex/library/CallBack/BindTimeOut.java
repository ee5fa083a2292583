/*
 * Single-method callback invoked to signal a timeout; it carries no data.
 */
package com.galbemex.library.CallBack;

public interface BindTimeOut {
    void Timeout();
}
