package com.galbemex.library.utils;

/**
 * What is known of one connected pad: the device-information values MyBleState reads and the
 * mode fields JavaParserBLEData fills from the pad's answers.
 */
public class BluetoothBean {
    public String ModelName;
    public String BleFirmwareVersion;
    public String BluetoothName;
    /** 0x11 mapping, 0x14 direct play, 0x51 MCU multi-touch. */
    public byte DEVICE_MODE;
    /** 0x00 TV, 0x01 phone, 0x03 tablet. */
    public byte DEVICE_TYPE;
    /** Mode bits sent back in b7_mode: bit 0 mapping, bit 2 HDMI. */
    public int mode;
    /** Sign of the config the pad holds. */
    public int Device_sign;
}
