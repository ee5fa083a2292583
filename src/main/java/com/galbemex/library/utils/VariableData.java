/*
 * Holds process-wide static state shared by the BLE, USB and OTA code. MyBleState fills
 * mBluetoothMap with one bean per device and sets ConnectGatt and ConnectBluetoothBean when a
 * device passes setup. McuUpdater sends its frames through ConnectGatt.
 */
package com.galbemex.library.utils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.hardware.usb.UsbAccessory;

import java.util.HashMap;

public class VariableData {
    /**
     * A plain HashMap. MyBleState removes entries while holding the VariableData class lock but
     * adds them without it.
     */
    public static HashMap<BluetoothDevice, BluetoothBean> mBluetoothMap = new HashMap<>();
    public static UsbAccessory mAccessory = null;
    public static AOABean aoaBean = null;
    public static BluetoothGatt ConnectGatt = null;
    public static BluetoothBean ConnectBluetoothBean = null;
    public static String mModelName = null;
    public static boolean USB_Connect = false;

    public static int mCurOtaStep = 0;
    public static int mCurScanStep = 0;
    public static int mOtaType = 1;

    public static String ModelName = "";
    public static String UsbModelName = "";
    public static String UsbName = "";
    public static boolean USBDataReading = false;
    public static boolean BluetoothDataReading = false;
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    public static String ConfigPath = "";
    public static boolean macroRecordMode = false;
    public static boolean isKeyRecvMode = false;
    public static int ScreenRotationType = 0;
    public static int Minitouch_Version = 0;
    public static MyVector<String> useGameInfo = null;
}
