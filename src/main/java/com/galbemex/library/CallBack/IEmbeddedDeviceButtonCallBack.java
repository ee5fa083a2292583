/*
 * Callback for normal, mouse and function keycodes, key icon lookups, mouse weight and roller
 * events.
 */
package com.galbemex.library.CallBack;

public interface IEmbeddedDeviceButtonCallBack {
    void Normalkey(short keycode);
    void Mousekey(short keycode);
    void Funkey(short keycode);
    void HandlerKeyIconName(int keycode);
    void MouseWeight();
    void Roller();
}
