package com.galbemex.library.utils;

/**
 * Command frames of the pad protocol. Every frame is [0xA5, length, type, payload..., sum]: length
 * counts the whole frame including the sum, and sum is the low 8 bits of the unsigned sum of all
 * bytes before it. The pad answers with a frame of the same type.
 * <p>
 * Arrays that callers complete with addsum hold no sum byte; the others are sent as they are and
 * carry theirs. Several arrays are shared buffers that callers patch in place.
 * <p>
 * Key config (GenerateConfigData, layout in src/main/cpp), written by BleService.WriteConfig: the
 * header's C0 frames, then the body's C1 frames. The pad answers the header with C0 (byte 3: 0 ok,
 * else resend it), the whole body with C1 (0 ok, else resend it) and syn_config with C2 (0 once the
 * config and its sign are kept).
 */
public class BLEDataPackage {

    public static final byte HEAD = (byte) 0xA5;

    /* Pad reports, sent unasked. */
    public static final int TYPE_KEYBOARD_KEY = 0x01;     // [3] kind, [4..5] code
    public static final int TYPE_GAMEPAD_KEY = 0x02;      // 18 bytes, see ZikProtocolUtils
    public static final int TYPE_MOUSE = 0x03;            // [3] shown, [4..5] x, [6..7] y (0..4095)
    public static final int TYPE_TOUCH_CMD = 0x07;        // [3..] touch command text
    public static final int TYPE_MCU_STATE = 0x80;        // [3] 0 done, 1 updating, else failed

    /* Requests; the answer has the same type. */
    public static final int TYPE_FAN_LIGHT_SET = 0x70;
    public static final int TYPE_FAN_LIGHT_GET = 0x71;
    public static final int TYPE_CH_OTA_START = 0x23;
    public static final int TYPE_CH_OTA_END = 0x24;
    public static final int TYPE_MCU_OTA_HEAD = 0x86;
    public static final int TYPE_MCU_OTA_DATA = 0x88;         // an empty one ends the image
    public static final int TYPE_DEVICE_INFO = 0xB1;      // answer: [3] device type, [4] device mode, [5] mode
    public static final int TYPE_DEVICE_MODE = 0xB2;      // answer: [3] device mode
    public static final int TYPE_RECV_KEYBOARD = 0xB3;
    public static final int TYPE_SET_DEVICE_MODE = 0xB4;
    public static final int TYPE_CONFIG_ROTATE = 0xB5;    // answer: [3] rotation, [4] flag
    public static final int TYPE_MOUSE_SCREEN = 0xB6;     // answer: [3..4] width, [5..6] height
    public static final int TYPE_B7_MODE = 0xB7;
    public static final int TYPE_RESTART = 0xB8;
    public static final int TYPE_RENAME = 0xBA;
    public static final int TYPE_BOOT = 0xBB;
    public static final int TYPE_CONFIG_HEAD = 0xC0;
    public static final int TYPE_CONFIG_BODY = 0xC1;
    public static final int TYPE_CONFIG_SYN = 0xC2;
    public static final int TYPE_RAINBOW = 0xD3;
    public static final int TYPE_JOYSTICK_LIGHT = 0xD4;
    public static final int TYPE_SAVE_RAINBOW = 0xD6;
    public static final int TYPE_BASIC_CFG = 0xD7;        // 4-byte request, pages answer
    public static final int TYPE_MACRO_CFG = 0xD8;        // 4-byte request, pages answer
    public static final int TYPE_RECV_KEY_MODE = 0xD9;
    public static final int TYPE_CONFIG_SIGN = 0xE2;      // answer: [3..6] sign (BE), shorter = unsupported
    public static final int TYPE_FAN_POWER_GET = 0xF1;    // answer: [3] power, [4] temperature
    public static final int TYPE_FAN_POWER_SET = 0xF2;
    public static final int TYPE_FAN_TEMP = 0xF3;         // report: [3] temperature

    /* Complete frames. */
    public static final byte[] getDevice_info = addsum(new byte[]{HEAD, 0x04, (byte) TYPE_DEVICE_INFO});
    public static final byte[] getDevice_mode = addsum(new byte[]{HEAD, 0x04, (byte) TYPE_DEVICE_MODE});
    public static final byte[] e2datapack = addsum(new byte[]{HEAD, 0x04, (byte) TYPE_CONFIG_SIGN});
    public static final byte[] quiry_device_mouse_screen = addsum(new byte[]{HEAD, 0x04, (byte) TYPE_MOUSE_SCREEN});
    public static final byte[] quiry_config_rotate = addsum(new byte[]{HEAD, 0x04, (byte) TYPE_CONFIG_ROTATE});
    /**
     * Filled with the pad's answer to quiry_config_rotate: [A5, 06, B5, rotation, flag, sum].
     */
    public static final byte[] quiry_config_rotate_result = new byte[6];
    public static final byte[] open_receiver_keyboard_data = addsum(new byte[]{HEAD, 0x05, (byte) TYPE_RECV_KEYBOARD, 0x01});
    public static final byte[] close_receiver_keyboard_data = addsum(new byte[]{HEAD, 0x05, (byte) TYPE_RECV_KEYBOARD, 0x00});
    public static final byte[] syn_config = addsum(new byte[]{HEAD, 0x04, (byte) TYPE_CONFIG_SYN});
    public static final byte[] restart_device = addsum(new byte[]{HEAD, 0x04, (byte) TYPE_RESTART});
    public static final byte[] boot_device = addsum(new byte[]{HEAD, 0x04, (byte) TYPE_BOOT});
    public static final byte[] bk_ota_new_version = addsum(new byte[]{HEAD, 0x04, (byte) TYPE_MCU_OTA_DATA});

    /* Frames completed by addsum (no sum byte here). */
    public static final byte[] req_basic_cfg = {HEAD, 0x04, (byte) TYPE_BASIC_CFG};
    public static final byte[] req_macro_cfg = {HEAD, 0x04, (byte) TYPE_MACRO_CFG};
    /** [3] 1 on, 0 off. */
    public static final byte[] recv_key_mode = {HEAD, 0x05, (byte) TYPE_RECV_KEY_MODE, 0x00};
    /** [3] mode bits (bit 0 mapping, bit 2 HDMI). */
    public static final byte[] b7_mode = {HEAD, 0x05, (byte) TYPE_B7_MODE, 0x00};
    /** [3] device mode, [4] device type. */
    public static final byte[] set_device_mode = {HEAD, 0x06, (byte) TYPE_SET_DEVICE_MODE, 0x00, 0x00};
    /** Followed by up to 16 name bytes, padded with 0, then the sum: 20 bytes. */
    public static final byte[] change_bluetoothname = {HEAD, 0x14, (byte) TYPE_RENAME};
    /** [3] device type, [4..5] checksum, [6..7] image length. */
    public static final byte[] bk_new_ota86 = {HEAD, 0x09, (byte) TYPE_MCU_OTA_HEAD, 0, 0, 0, 0, 0};
    /** [3..6] image length (LE), [7] image sum. */
    public static final byte[] ch_ota = {HEAD, 0x09, (byte) TYPE_CH_OTA_START, 0, 0, 0, 0, 0};
    /** [3] macro number, [4..5] CRC, [6..7] length (10), [9] macro number: an empty macro. */
    public static final byte[] macro_empty_pkg = {HEAD, 0x0F, (byte) TYPE_MACRO_CFG, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /** [1] length, [6] side (1 left, 2 right, 3 off), [7] effect, [8] speed, [9] brightness, then colours. */
    public static final byte[] set_rainbow_config = {HEAD, 0x0B, (byte) TYPE_RAINBOW, 0, 0, 0, 0, 0, 0, 0};
    /** [3] left stick light, [8] right stick light. */
    public static final byte[] set_joysticklight_config = {HEAD, 0x0E, (byte) TYPE_JOYSTICK_LIGHT, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static final byte[] save_rainbow_config = {HEAD, 0x04, (byte) TYPE_SAVE_RAINBOW};
    public static final byte[] get_fan_power = {HEAD, 0x04, (byte) TYPE_FAN_POWER_GET};
    public static final byte[] get_fan_light = {HEAD, 0x04, (byte) TYPE_FAN_LIGHT_GET};
    /** [3] power: 0 custom, 1 standard, 2 high. */
    public static final byte[] set_fan_custompower = {HEAD, 0x05, (byte) TYPE_FAN_POWER_SET, 0x00};
    public static final byte[] set_fan_stanpower = {HEAD, 0x05, (byte) TYPE_FAN_POWER_SET, 0x01};
    public static final byte[] set_fan_highpower = {HEAD, 0x05, (byte) TYPE_FAN_POWER_SET, 0x02};

    /* C1 control config: [0..1] CRC, [2..3] length, fields, [56..87] key map. Sent as D7 pages. */
    public static byte[] c1_ctr_cfg_data = new byte[88];
    public static byte c1_sensor_mode = 0;
    public static byte[] sensor_r_key = new byte[4];
    /** Default key map: every key to itself. */
    public static final int[] keyMapArr = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
            16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31};

    /** Data bytes a page of generateMultPkg carries. */
    public static final int PKG_DATA_SIZE = 15;

    /**
     * Returns a copy with the frame's sum appended.
     */
    public static byte[] addsum(byte[] bytes) {
        byte[] temp = new byte[bytes.length + 1];
        System.arraycopy(bytes, 0, temp, 0, bytes.length);
        temp[bytes.length] = checksum(bytes, bytes.length);
        return temp;
    }

    /**
     * Low 8 bits of the unsigned sum of the first len bytes.
     */
    public static byte checksum(byte[] bytes, int len) {
        int cs = 0;
        for (int i = 0; i < len; i++) {
            cs += bytes[i] & 0xFF;
        }
        return (byte) cs;
    }

    /**
     * a followed by b.
     */
    public static byte[] addElement(byte[] a, byte[] b) {
        byte[] temp = new byte[a.length + b.length];
        System.arraycopy(a, 0, temp, 0, a.length);
        System.arraycopy(b, 0, temp, a.length, b.length);
        return temp;
    }

    /**
     * Splits data into pages [A5, length, type, page (from 1), up to 15 data bytes, sum].
     */
    public static byte[][] generateMultPkg(byte[] data, byte type) {
        int count = (data.length + PKG_DATA_SIZE - 1) / PKG_DATA_SIZE;
        byte[][] pkgs = new byte[count][];
        for (int i = 0; i < count; i++) {
            int size = Math.min(PKG_DATA_SIZE, data.length - i * PKG_DATA_SIZE);
            byte[] pkg = new byte[4 + size];
            pkg[0] = HEAD;
            pkg[1] = (byte) (pkg.length + 1);
            pkg[2] = type;
            pkg[3] = (byte) (i + 1);
            System.arraycopy(data, i * PKG_DATA_SIZE, pkg, 4, size);
            pkgs[i] = addsum(pkg);
        }
        return pkgs;
    }
}
