package com.galbemex.library.utils;

/**
 * What is known of the USB accessory: its name, model and firmware from the accessory, its mode
 * from the device-information answer.
 */
public class AOABean {
    public String UsbName;
    public String UsbModelName;
    public String UsbFirmwareVersion;
    public int mode;
}
