/*
 * Event sink for parsed embedded-device data: key and mouse input, drawing or hiding a virtual
 * cursor, touch command strings, fan data, mode switches, and the outcomes of config sync, MCU and
 * OTA updates. Several events come in two overloads, one with no arguments and one taking the
 * BluetoothGatt the event concerns, so an implementer must provide both forms.
 */
package com.galbemex.library.CallBack;

import android.bluetooth.BluetoothGatt;

public interface IEmbeddedSystemDataParserEvent {
    void Normalkey(short keycode);

    void Mousekey(short keycode);

    void Funkey(short keycode);

    void HandlerKeyIconName(int keycode);

    void MouseWeight();

    void Roller();

    void MiniTouchCmd(String mouseCmd);

    void drawmouse(int x, int y);

    void hideMouse();

    void FanData(byte[] fanData);

    void SynConfigSuccess();

    void McuSuccess();

    void McuFailed();
    void McuUpdating();

    void CHOTASuccess();

    void CHOTAFailed();

    void unsupport_quiry_config_sign();

    void start_writeSynConfig();

    void start_writeConfig();

    void rewriteC0();

    void rewriteConfig();

    void initLoadBlueToothkeyboard();

    void MCU_MT_MODE(BluetoothGatt gatt);

    void BT_AN_MT_MODE(BluetoothGatt gatt);
    void BT_IOS_MT_MODE(BluetoothGatt gatt);

    void BT_AN_MODE(BluetoothGatt gatt);

    void rewriteConfig(BluetoothGatt gatt);

    void rewriteC0(BluetoothGatt gatt);

    void start_writeConfig(BluetoothGatt gatt);

    void start_writeSynConfig(BluetoothGatt gatt);

    void quiryB7();

    void ConfigRotateResult();

    void ConfigRotateResult(BluetoothGatt gatt);
}
