/*
 * Callback to draw a cursor at x, y coordinates or to hide it.
 */
package com.galbemex.library.CallBack;

public interface VirtualMouseState {
    public void drawmouse(int x, int y);

    public void hideMouse();
}
