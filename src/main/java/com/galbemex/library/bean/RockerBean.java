package com.galbemex.library.bean;

/**
 * One stick position from a gamepad report: x and y, and which stick (0 left, 1 right).
 */
public class RockerBean {
    private short x;
    private short y;
    private int leftRight;

    public RockerBean(short x, short y, int leftRight) {
        this.x = x;
        this.y = y;
        this.leftRight = leftRight;
    }

    public short getX() {
        return x;
    }

    public short getY() {
        return y;
    }

    public int getLeftRight() {
        return leftRight;
    }
}
