/*
 * Serializable holder of one key's integer fields; clear zeroes P, R, D and M but keeps keycode, X
 * and Y.
 */
package com.galbemex.library.bean;

import java.io.Serializable;

public class KeyBeanProperties implements Serializable {

    public int keycode;
    public int P=0;
    public int R=0;
    public int D=0;
    public int X;
    public int Y;
    public int M;
    public void clear(){
        P=0;
        M=0;
        R=0;
        D=0;
    }


}
