/*
 * Validates the frames the pad sends and dispatches each one by its type byte. A frame can go to
 * the event interface, to bean fields, to shared buffers and flags in VariableData and
 * BLEDataPackage, or out as an app-local broadcast. parser treats one BLE notification as a single
 * frame, while parserAoA splits a USB read into back-to-back frames. Both reach parseFrame, where
 * a null gatt marks the USB path: it selects the event forms without a gatt and uses aoaBean
 * instead of a pad bean.
 */
package com.galbemex.library.utils;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;

import com.galbemex.common.util.LogUtils;
import com.galbemex.library.CallBack.IEmbeddedSystemDataParserEvent;
import com.galbemex.library.services.AOAService;
import com.galbemex.library.services.BleService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads the frames the pad sends (see BLEDataPackage), fills the device's bean and raises the
 * matching event. Frames over BLE come one per notification; a USB read may carry several.
 * A frame with a wrong head, length or sum is dropped, and so is one of an unknown type.
 */
public class JavaParserBLEData {
    private static final String TAG = "JavaParserBLEData";

    private final IEmbeddedSystemDataParserEvent mEvent;

    public JavaParserBLEData(IEmbeddedSystemDataParserEvent event) {
        mEvent = event;
    }

    /**
     * Whether data is one whole frame: head 0xA5, length byte equal to its size, right sum.
     */
    public static boolean isFrame(byte[] data) {
        // Example: A5 04 B1 5A passes, because the length byte 4 matches the size and
        // 0xA5+0x04+0xB1 = 0x15A, whose low byte 0x5A is the last byte.
        return data != null && data.length >= 4 && data[0] == BLEDataPackage.HEAD
                && (data[1] & 0xFF) == data.length
                && data[data.length - 1] == BLEDataPackage.checksum(data, data.length - 1);
    }

    /**
     * One notification from a pad; bean is the pad's entry in VariableData.mBluetoothMap (may be
     * null while it is being read).
     */
    public void parser(BluetoothGatt gatt, BluetoothBean bean, byte[] data, BleService bleService) {
        // A notification must hold exactly one frame; any extra or missing bytes fail the length
        // test.
        if (!isFrame(data)) {
            LogUtils.LOGD(TAG, "parser: dropped-> " + HexTools.Hex2String(data));
            return;
        }
        parseFrame(gatt, bean, data, bleService);
    }

    /**
     * One read from the USB accessory.
     */
    public void parserAoA(byte[] data, AOAService aoaService) {
        int i = 0;
        // Walks frames back to back, trusting each length byte, and ignores fewer than 4 trailing
        // bytes. Example: a 10-byte read A5 04 B1 5A A5 06 B5 … parses 4 bytes from offset 0, then
        // 6 bytes from offset 4, and stops at 10.
        while (data != null && i + 4 <= data.length) {
            int len = data[i + 1] & 0xFF;
            // A bad head, or a frame running past the end of the read, drops the rest of the read,
            // since no bytes are kept for the next read. The len < 4 test also guarantees that i
            // always advances.
            if (data[i] != BLEDataPackage.HEAD || len < 4 || i + len > data.length) {
                LogUtils.LOGD(TAG, "parserAoA: dropped from " + i + "-> " + HexTools.Hex2String(data));
                return;
            }
            byte[] frame = Arrays.copyOfRange(data, i, i + len);
            // A bad sum skips only this frame; the walk goes on after it.
            if (isFrame(frame)) {
                parseFrame(null, null, frame, aoaService);
            }
            i += len;
        }
    }

    /**
     * gatt is null for the USB accessory: its events take the forms without a gatt.
     */
    private void parseFrame(BluetoothGatt gatt, BluetoothBean bean, byte[] data, Context context) {
        // Masked so that types from 0x80 up match the int constants.
        int type = data[2] & 0xFF;
        int len = data.length;
        switch (type) {
            case BLEDataPackage.TYPE_KEYBOARD_KEY: {
                // Seven bytes cover the kind, two big-endian code bytes and the sum; unknown kinds
                // are ignored.
                if (len < 7) break;
                short code = (short) (((data[4] & 0xFF) << 8) | (data[5] & 0xFF));
                switch (data[3]) {
                    case 0: mEvent.Normalkey(code); break;
                    case 1: mEvent.Mousekey(code); break;
                    case 2: mEvent.Funkey(code); break;
                    case 3: mEvent.MouseWeight(); break;
                    case 4: mEvent.Roller(); break;
                    case 5: mEvent.HandlerKeyIconName(code); break;
                }
                break;
            }
            case BLEDataPackage.TYPE_GAMEPAD_KEY: {
                // Reports are read only while the pad is in receive-key mode.
                if (!VariableData.isKeyRecvMode) break;
                if (VariableData.macroRecordMode) {
                    // While a macro is being recorded, the whole frame is broadcast; otherwise
                    // only the first key code is sent.
                    sendBroadcast(context, new Intent(Constant.GALBEMEX_MACRO_KEY_CODE).putExtra("keyData", data));
                } else {
                    ArrayList<Integer> keyCodes = ZikProtocolUtils.getGamepadKeyCodes(data);
                    if (keyCodes.size() > 0) {
                        sendBroadcast(context, new Intent(Constant.GALBEMEX_EDIT_KEY_CODE).putExtra("keyCode", (int) keyCodes.get(0)));
                    }
                }
                break;
            }
            case BLEDataPackage.TYPE_MOUSE: {
                // Nine bytes cover the shown flag, big-endian x and y, and the sum.
                if (len < 9) break;
                if (data[3] == 0) {
                    mEvent.hideMouse();
                } else {
                    mEvent.drawmouse(((data[4] & 0xFF) << 8) | (data[5] & 0xFF), ((data[6] & 0xFF) << 8) | (data[7] & 0xFF));
                }
                break;
            }
            case BLEDataPackage.TYPE_TOUCH_CMD:
                // The text runs from byte 3 up to the sum, len − 4 bytes in all; a 4-byte frame
                // gives an empty string.
                mEvent.MiniTouchCmd(new String(data, 3, len - 4, StandardCharsets.US_ASCII));
                break;
            case BLEDataPackage.TYPE_MCU_STATE:
                if (data[3] == 0) mEvent.McuSuccess();
                else if (data[3] == 1) mEvent.McuUpdating();
                else mEvent.McuFailed();
                break;
            case BLEDataPackage.TYPE_FAN_POWER_GET:
            case BLEDataPackage.TYPE_FAN_POWER_SET:
            case BLEDataPackage.TYPE_FAN_TEMP:
            case BLEDataPackage.TYPE_FAN_LIGHT_SET:
            case BLEDataPackage.TYPE_FAN_LIGHT_GET:
                // Every fan type goes to one event with the whole frame, which the handler tells
                // apart by byte 2.
                mEvent.FanData(data);
                break;
            case BLEDataPackage.TYPE_CH_OTA_END:
                if (data[3] == 0) mEvent.CHOTASuccess();
                else mEvent.CHOTAFailed();
                break;
            case BLEDataPackage.TYPE_DEVICE_INFO: {
                if (len < 7) break;
                // Without a gatt, the answer comes from the accessory, so only its mode is kept,
                // in aoaBean. initLoadBlueToothkeyboard is raised in every case, even when no bean
                // is known.
                if (gatt != null) {
                    if (bean != null) {
                        bean.DEVICE_TYPE = data[3];
                        bean.DEVICE_MODE = data[4];
                        bean.mode = data[5] & 0xFF;
                    }
                } else if (VariableData.aoaBean != null) {
                    VariableData.aoaBean.mode = data[5] & 0xFF;
                }
                mEvent.initLoadBlueToothkeyboard();
                break;
            }
            case BLEDataPackage.TYPE_DEVICE_MODE: {
                byte deviceMode = data[3];
                if (bean != null) bean.DEVICE_MODE = deviceMode;
                // Any mode other than the three listed falls to BT_IOS_MT_MODE; gatt is null for
                // the accessory.
                if (deviceMode == (byte) 0x11) mEvent.BT_AN_MODE(gatt);
                else if (deviceMode == (byte) 0x14) mEvent.BT_AN_MT_MODE(gatt);
                else if (deviceMode == (byte) 0x51) mEvent.MCU_MT_MODE(gatt);
                else mEvent.BT_IOS_MT_MODE(gatt);
                break;
            }
            case BLEDataPackage.TYPE_CONFIG_ROTATE:
                // Only a 6-byte answer fits the shared buffer. It is copied before the event is
                // raised, so the handler reads the new value from quiry_config_rotate_result.
                if (len != BLEDataPackage.quiry_config_rotate_result.length) break;
                System.arraycopy(data, 0, BLEDataPackage.quiry_config_rotate_result, 0, len);
                if (gatt != null) mEvent.ConfigRotateResult(gatt);
                else mEvent.ConfigRotateResult();
                break;
            case BLEDataPackage.TYPE_B7_MODE:
                mEvent.quiryB7();
                break;
            case BLEDataPackage.TYPE_CONFIG_HEAD:
                // Once the header is accepted, the body may be written; otherwise the header is
                // sent again.
                if (data[3] == 0) {
                    if (gatt != null) mEvent.start_writeConfig(gatt);
                    else mEvent.start_writeConfig();
                } else {
                    if (gatt != null) mEvent.rewriteC0(gatt);
                    else mEvent.rewriteC0();
                }
                break;
            case BLEDataPackage.TYPE_CONFIG_BODY:
            case BLEDataPackage.TYPE_CONFIG_SYN:
                // A non-zero status on either C1 or C2 asks for the body to be rewritten. A zero
                // C1 moves on to syn_config, and a zero C2 ends the write.
                if (data[3] != 0) {
                    if (gatt != null) mEvent.rewriteConfig(gatt);
                    else mEvent.rewriteConfig();
                } else if (type == BLEDataPackage.TYPE_CONFIG_SYN) {
                    mEvent.SynConfigSuccess();
                } else {
                    if (gatt != null) mEvent.start_writeSynConfig(gatt);
                    else mEvent.start_writeSynConfig();
                }
                break;
            case BLEDataPackage.TYPE_CONFIG_SIGN:
                // Example: A5 08 E2 00 00 01 02 sum gives the sign 0x00000102 = 258. Over USB bean
                // is null, so the sign is parsed but not kept.
                if (len == 8) {
                    if (bean != null) {
                        bean.Device_sign = ((data[3] & 0xFF) << 24) | ((data[4] & 0xFF) << 16)
                                | ((data[5] & 0xFF) << 8) | (data[6] & 0xFF);
                    }
                } else {
                    mEvent.unsupport_quiry_config_sign();
                }
                break;
            case BLEDataPackage.TYPE_BASIC_CFG:
                // Each answer page is broadcast whole as it arrives.
                sendBroadcast(context, new Intent(Constant.GALBEMEX_BASIC_CFG_RESP).putExtra("basicCfg", data));
                break;
            case BLEDataPackage.TYPE_MACRO_CFG:
                sendBroadcast(context, new Intent(Constant.GALBEMEX_MACRO_CFG_RESP).putExtra("macroCfg", data));
                break;
            case BLEDataPackage.TYPE_RECV_KEY_MODE:
                // This flag gates the gamepad-key case above.
                VariableData.isKeyRecvMode = data[3] == 1;
                break;
            case BLEDataPackage.TYPE_MOUSE_SCREEN:
            case BLEDataPackage.TYPE_RECV_KEYBOARD:
                // Known types that need no handling here, kept out of the unknown-type log.
                break;
            default:
                LogUtils.LOGD(TAG, "parseFrame: unknown type " + type);
                break;
        }
    }

    private void sendBroadcast(Context context, Intent intent) {
        // The USB path passes aoaService and the BLE path bleService; with no context nothing is
        // sent, and setPackage keeps the broadcast inside the app.
        if (context == null) return;
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
