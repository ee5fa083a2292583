/*
 * Builds device configuration bytes in native code from key-button beans. The constructor sizes a
 * native array, then puts each bean into it, along with the children of beans whose M is 31 or 51.
 * getBleConfigData or getAOAConfigData then asks native code for the encoded bytes for that
 * transport, and release calls nativeRelease.
 */
package com.galbemex.library.utils;

import com.galbemex.library.bean.KeyboradButtonBean;

import java.util.Collection;

public class GenerateConfigData {

    private static final int EmbeddedBle = 0;
    private static final int EmbeddedAOA = 1;

    public GenerateConfigData(Collection<KeyboradButtonBean.KeyarrayBean> configBeans){

        // Counts one slot per bean plus one per child, whatever the bean's M; beans with 2 and 0
        // children give 4. Only children of M 31 or 51 beans are put, so the slot count can exceed
        // the number of entries put.
        int num = 0;
        for(KeyboradButtonBean.KeyarrayBean configBean : configBeans){
            ++num;
            num += configBean.child_item.size();
        }

        initNativeArray(num);

        for(KeyboradButtonBean.KeyarrayBean configBean : configBeans){
            NativePutKbtn(configBean.keycode,configBean.P,configBean.M,configBean.X,configBean.Y,configBean.R,configBean.D);
            if (configBean.M == 31) {
                for (KeyboradButtonBean.KeyarrayBean.ChildItemBean childItemBean : configBean.child_item) {
                    NativePutKbtn(childItemBean.keycode,childItemBean.P,childItemBean.M,childItemBean.X,childItemBean.Y,childItemBean.R,childItemBean.D);
                }
            } else if (configBean.M == 51) {
                for (KeyboradButtonBean.KeyarrayBean.ChildItemBean childItemBean : configBean.child_item) {
                    NativePutKbtn(childItemBean.keycode,childItemBean.P,childItemBean.M,childItemBean.X,childItemBean.Y,childItemBean.R,childItemBean.D);
                }
            }
        }


    }

    public byte[] getBleConfigData(BluetoothBean bluetoothBean,
                                   int screenWidth, int screenHeight, int screen_rotate, int MouseXZoom) {
        // As a side effect, this writes MouseXZoom into the caller's bean as Device_sign before
        // encoding.
        bluetoothBean.Device_sign = MouseXZoom;
        // Only the low bit of mode is passed, so mode 3 gives 1. EmbeddedBle selects protocol 0
        // here, while getAOAConfigData passes 1.
        return getEmbeddedData(bluetoothBean.mode&0b1, screenWidth, screenHeight, screen_rotate, MouseXZoom,EmbeddedBle);
    }

    public byte[] getAOAConfigData(AOABean aoaBean,
                                   int screenWidth, int screenHeight, int screen_rotate, int MouseXZoom) {
        return getEmbeddedData(aoaBean.mode&0b1, screenWidth, screenHeight, screen_rotate, MouseXZoom, EmbeddedAOA);
    }

    public void release(){
        nativeRelease();
    }

    private native void NativePutKbtn(int keycode, int p, int m, int x, int y, int r, int d);

    private native byte[] getEmbeddedData(int mod, int screenWidth, int screenHeight, int rotate, int dpd, int protocol_version);

    private native void initNativeArray(int size);

    public native void nativeRelease();
}
