/*
 * Builds macro configuration payloads for a gamepad from MacroBean data, and decodes 18-byte
 * gamepad frames into key codes and stick positions. Each macro action becomes a 7-byte entry in
 * two parallel lists: a stick list whose first byte is 0x80 and a keyboard/mouse list whose first
 * byte is 0. Bytes 1–2 of each entry hold the duration in units of 8. generateMacroData and
 * isActionCapacityAvailable run the same pipeline: build the entries, drop trailing empty ones,
 * then merge neighbouring identical ones. The joystick helpers turn coordinates into the
 * directional codes that markRockerBit encodes.
 */
package com.galbemex.library.utils;

import com.galbemex.common.util.LogUtils;
import com.galbemex.library.bean.MacroActionBean;
import com.galbemex.library.bean.MacroBean;
import com.galbemex.library.bean.RockerBean;

import java.util.ArrayList;

/**
 * {@link com.galbemex.library.bean.MacroBean}相关工具类
 */
public class ZikProtocolUtils {

    /**
     * Cap on the number of merged entries, counting rocker and keyboard entries together.
     * generateMacroData stops appending at this count, and isActionCapacityAvailable reports false
     * once the count reaches it.
     */
    public static final int MACRO_ACTION_MAX = 32;
    private static final String TAG = "ZikProtocolUtils";

    /**
     * 检查宏动作是否超过最大数量
     *
     * @param actionArray        宏动作数组
     * @return 动作容量是否可用
     */
    public static boolean isActionCapacityAvailable(ArrayList<MacroActionBean> actionArray) {
        // Rebuilds the entries exactly as generateMacroData does, without the header or packaging,
        // and compares the merged count with MACRO_ACTION_MAX. A null or empty list needs no
        // entries, so it is reported as fitting. Example: 20 rocker and 12 keyboard entries after
        // merging give 32, which is not below the cap, so the result is false.
        if (actionArray == null || actionArray.size() <= 0) {
            return true;
        }

        ArrayList<byte[]> rockerActionArray = new ArrayList<>();// 手柄动作数组
        ArrayList<byte[]> commonActionArray = new ArrayList<>();// 键盘鼠标动作数组

        byte[] commonActionHex = null;// 键盘鼠标动作数据
        byte[] rockerActionHex = null; // 手柄动作数据

        for (int j = 0; j < actionArray.size(); j++) {

            MacroActionBean action = actionArray.get(j);

            // 对时间间隔的处理
            if (action.pre_time > 0 && j > 0) {
                // A positive pre_time on any action except the first becomes a key-less gap entry
                // of that length in both lists, so the two timelines stay the same length. The
                // first action's pre_time is ignored.
                rockerActionHex = new byte[7];
                commonActionHex = new byte[7];
                byteArrayReset(commonActionHex);
                byteArrayReset(rockerActionHex);
                insertActionDurationTimeUnit(commonActionHex, action.pre_time);
                rockerActionHex[0] = (byte) 0x80;// 手柄动作的首字节为 0x80
                insertActionDurationTimeUnit(rockerActionHex, action.pre_time);
                rockerActionArray.add(rockerActionHex);
                commonActionArray.add(commonActionHex);
                LogUtils.LOGD(TAG, "generateMacroData: Insert empty action. j = " + j);
            }
            // 重新创建键盘鼠标和手柄的动作空数据
            rockerActionHex = new byte[7];
            // Every action produces one entry in each list, even when all its keys belong to one
            // side. The other side gets an empty entry of the same duration, which acts as a wait
            // and keeps both sequences aligned in time.
            commonActionHex = new byte[7];
            byteArrayReset(commonActionHex);
            byteArrayReset(rockerActionHex);
            rockerActionHex[0] = (byte) 0x80;
            // 对键位的处理
            int last_action = 0;// 上一个动作的 0-无，1-键盘鼠标，2-手柄，3-两者都有
            // Codes below 100 set key bits in the keyboard/mouse entry, and all other codes set
            // axis bytes in the rocker entry. Codes from 32 to 99, and rocker codes with no case
            // in markRockerBit, leave the entry unchanged.
            for (int i : action.key_code_arr) {
                if (i < 100) {// ----------------------键盘鼠标的处理
                    if (last_action == 0) {
                        last_action = 1;
                    } else if (last_action == 1) {
                        last_action = 1;
                    } else if (last_action == 2) {
                        last_action = 3;
                    } else if (last_action == 3) {
                        last_action = 3;
                    }
                    markKeyBit(commonActionHex, i);
                } else {//-----------------------------------------------手柄的处理
                    if (last_action == 0) {
                        last_action = 2;
                    } else if (last_action == 1) {
                        last_action = 3;
                    } else if (last_action == 2) {
                        last_action = 2;
                    } else if (last_action == 3) {
                        last_action = 3;
                    }
                    markRockerBit(rockerActionHex, i);
                }
            }
            // Both entries carry the action's own duration. For example, 100 becomes 100/8 = 12
            // with remainder 4, which rounds up to 13.
            insertActionDurationTimeUnit(commonActionHex, action.duration_time);
            insertActionDurationTimeUnit(rockerActionHex, action.duration_time);

            rockerActionArray.add(rockerActionHex);
            commonActionArray.add(commonActionHex);

        }// <--- j
        LogUtils.LOGD(TAG, "generateMacroData: Rocker action size " + rockerActionArray.size());
        LogUtils.LOGD(TAG, "generateMacroData: Common action size " + commonActionArray.size());

        // 去掉末尾 时间间隔
        for (int j = commonActionArray.size() - 1; j >= 0; j--) {
            // Walks back from the end and drops empty entries (bytes 3–6 all zero) until it meets
            // one with content, so a macro never ends with waits. Each list is trimmed on its own,
            // and a list that holds only waits ends up empty.
            byte[] actionHex = commonActionArray.get(j);
            if (isEmptyAction(actionHex)) {
                commonActionArray.remove(j);
            } else {
                break;
            }
        }
        for (int j = rockerActionArray.size() - 1; j >= 0; j--) {
            byte[] actionHex = rockerActionArray.get(j);
            if (isEmptyAction(actionHex)) {
                rockerActionArray.remove(j);
            } else {
                break;
            }
        }


        LogUtils.LOGD(TAG, "generateMacroData: Valid Rocker action size " + rockerActionArray.size());
        LogUtils.LOGD(TAG, "generateMacroData: Valid Common action size " + commonActionArray.size());

        // 此处是对同一个动作的处理
        // 手柄的
        ArrayList<byte[]> rockerActionArrayfinal = null;
        if (rockerActionArray.size() > 0) {
            rockerActionArrayfinal = new ArrayList<>();
            byte[] rockerActionTemp = null;
            // Folds each run of neighbouring entries that match in bytes 0 and 3–6 into one entry.
            // The later entry receives the summed duration and stands for the run; it is emitted
            // only when a different entry follows or the loop ends. Example: waits of 13 and 25
            // units in a row become one wait of 38. This also joins consecutive gaps with the
            // empty side-entries next to them.
            for (int j = 0; j < rockerActionArray.size(); j++) {
                if (rockerActionTemp == null) {
                    rockerActionTemp = rockerActionArray.get(j);
                } else {
                    if (isSameAction(rockerActionTemp, rockerActionArray.get(j))) {
                        actionCombine(rockerActionArray.get(j), rockerActionTemp);
                        rockerActionTemp = rockerActionArray.get(j);
                    } else {
                        rockerActionArrayfinal.add(rockerActionTemp);
                        rockerActionTemp = rockerActionArray.get(j);
                    }
                }//<-
            }// <--j
            // After the loop the last run is still held in the temporary, so it has to be added
            // here. The list is non-empty at this point, so the temporary is never null.
            rockerActionArrayfinal.add(rockerActionTemp);
            LogUtils.LOGD(TAG, "generateMacroData: final rocker action size " + rockerActionArrayfinal.size());
        }
        // 键盘的
        ArrayList<byte[]> commonActionArrayfinal = null;
        if (commonActionArray.size() > 0) {
            commonActionArrayfinal = new ArrayList<>();
            byte[] commonActionTemp = null;
            for (int j = 0; j < commonActionArray.size(); j++) {
                if (commonActionTemp == null) {
                    commonActionTemp = commonActionArray.get(j);
                } else {
                    if (isSameAction(commonActionTemp, commonActionArray.get(j))) {
                        actionCombine(commonActionArray.get(j), commonActionTemp);
                        commonActionTemp = commonActionArray.get(j);
                    } else {
                        commonActionArrayfinal.add(commonActionTemp);
                        commonActionTemp = commonActionArray.get(j);
                    }
                }//<-
            }// <--j
            commonActionArrayfinal.add(commonActionTemp);
            LogUtils.LOGD(TAG, "generateMacroData: final common action size " + commonActionArrayfinal.size());
        }

        // A list that was empty after trimming leaves its final list null and adds nothing to the
        // total.
        int commonRockerTotalSize = 0;
        if (rockerActionArrayfinal != null) {
            commonRockerTotalSize += rockerActionArrayfinal.size();
        }
        if (commonActionArrayfinal != null) {
            commonRockerTotalSize += commonActionArrayfinal.size();
        }
        if (commonRockerTotalSize >= MACRO_ACTION_MAX) {
            return false;
        }

        return true;
    }

    /**
     * 将bean对象实体类转成byte[][]
     * <p>
     * 按照协议获取到实际的数据.
     *
     * @param macro 宏bean实体类。
     * @return byte[][] 解析后的多包数据。
     */
    public static byte[][] generateMacroData(MacroBean macro) {

        // A null macro returns null. Otherwise the result is the packet array produced by
        // BLEDataPackage.generateMultPkg.
        byte[][] DATAarray = null;// 最终的数据
        LogUtils.LOGD(TAG, "generateMacroData: Enter.");
        if (macro == null) {
            LogUtils.LOGD(TAG, "generateMacroData: macro is null !!!");
            return DATAarray;
        }

        // The macro number is the trigger key's offset from ZikKey.KEYCODE_M1. It is written at
        // the start of both the header and the trigger block.
        int macroNum = macro.trigger_key - ZikKey.KEYCODE_M1;// 宏号

        ArrayList<Byte> DATA = new ArrayList<Byte>();

        // 协议包头，6 Byte
        DATA.add((byte) macroNum);// 宏号
        // Bytes 1–2 and 3–4 stay zero until the whole payload is assembled, because both the
        // length and the CRC depend on every later byte. They are patched at the end.
        DATA.add((byte) 0x00);// CRC 高八位，预占位
        DATA.add((byte) 0x00);// CRC 低八位，预占位
        DATA.add((byte) 0x00);// 数据长度 高八位，预占位
        DATA.add((byte) 0x00);// 数据长度 低八位，预占位
        DATA.add((byte) 0x00);

        // 触发器部分，5 Byte
        DATA.add((byte) macroNum);// 宏号
        DATA.add((byte) macro.trigger_key);
        // 触发类型(bit0:0-常规模式(连续沿感应)、1-录制模式),触发模式(bit1:0-立即使能、1-周期性)
        byte type = (byte) 0x00;
        // Bit 0 is set for trigger_type 1 and bit 1 for trigger_mode 1, so a periodic trigger of
        // type 1 yields 0x03.
        if (macro.trigger_type == 1) {
            type |= (byte) 0x01;
        }
        if (macro.trigger_mode == 1) {
            type |= (byte) 0x02;
        }

        DATA.add(type);
        if (macro.trigger_mode == 1) {// 周期模式
            // 以 8 为单位，四舍五入
            short ms = (short) (macro.cycle_interval / 8);
            // The cycle interval is stored in units of 8, rounded half up, high byte first. For
            // example, 1000 gives 125 (0x00, 0x7D), and 1004 gives 125 with remainder 4, so 126.
            // Non-periodic triggers write two zero bytes instead.
            if (macro.cycle_interval % 8 >= 4) {
                ms++;
            }
            DATA.add((byte) (ms >> 8));
            // The shift pair leaves the promoted int unchanged, so the byte cast keeps the low 8
            // bits. For example, 300 writes 0x01 as the high byte and 0x2C as the low byte.
            DATA.add((byte) (ms << 8 >> 8));
        } else {
            DATA.add((byte) 0x00);
            DATA.add((byte) 0x00);
        }
        LogUtils.LOGD(TAG, "generateMacroData: After trigger data, now to handle action.");
        // 开始动作部分
        ArrayList<byte[]> rockerActionArray = new ArrayList<>();// 手柄动作数组
        ArrayList<byte[]> commonActionArray = new ArrayList<>();// 键盘鼠标动作数组

        byte[] commonActionHex = null;// 键盘鼠标动作数据
        byte[] rockerActionHex = null; // 手柄动作数据

        // Same entry construction as in isActionCapacityAvailable. The two must stay identical, or
        // the capacity check will count a different number of entries than this method writes.
        for (int j = 0; j < macro.macro_array.size(); j++) {

            MacroActionBean action = macro.macro_array.get(j);

            // 此处是对时间间隔的处理
            if (action.pre_time > 0 && j > 0) {
                rockerActionHex = new byte[7];
                commonActionHex = new byte[7];
                byteArrayReset(commonActionHex);
                byteArrayReset(rockerActionHex);
                insertActionDurationTimeUnit(commonActionHex, action.pre_time);
                rockerActionHex[0] = (byte) 0x80;
                insertActionDurationTimeUnit(rockerActionHex, action.pre_time);
                rockerActionArray.add(rockerActionHex);
                commonActionArray.add(commonActionHex);
                LogUtils.LOGD(TAG, "generateMacroData: Insert empty action. j = " + j);
            }

            rockerActionHex = new byte[7];
            commonActionHex = new byte[7];
            byteArrayReset(commonActionHex);
            byteArrayReset(rockerActionHex);
            rockerActionHex[0] = (byte) 0x80;
            // 此处是对键位的处理
            int last_action = 0;// 上一个动作的 0-无，1-键盘鼠标，2-手柄，3-两者都有
            for (int i : action.key_code_arr) {
                if (i < 100) {// ----------------------键盘鼠标的处理
                    if (last_action == 0) {
                        last_action = 1;
                    } else if (last_action == 1) {
                        last_action = 1;
                    } else if (last_action == 2) {
                        last_action = 3;
                    } else if (last_action == 3) {
                        last_action = 3;
                    }
                    markKeyBit(commonActionHex, i);
                } else {//-----------------------------------------------手柄的处理
                    if (last_action == 0) {
                        last_action = 2;
                    } else if (last_action == 1) {
                        last_action = 3;
                    } else if (last_action == 2) {
                        last_action = 2;
                    } else if (last_action == 3) {
                        last_action = 3;
                    }
                    markRockerBit(rockerActionHex, i);
                }
            }

            insertActionDurationTimeUnit(commonActionHex, action.duration_time);
            insertActionDurationTimeUnit(rockerActionHex, action.duration_time);
            rockerActionArray.add(rockerActionHex);
            commonActionArray.add(commonActionHex);
        }// <--- j

        // 去掉末尾 时间间隔
        for (int j = commonActionArray.size() - 1; j >= 0; j--) {
            byte[] actionHex = commonActionArray.get(j);
            if (isEmptyAction(actionHex)) {
                commonActionArray.remove(j);
            } else {
                break;
            }
        }
        for (int j = rockerActionArray.size() - 1; j >= 0; j--) {
            byte[] actionHex = rockerActionArray.get(j);
            if (isEmptyAction(actionHex)) {
                rockerActionArray.remove(j);
            } else {
                break;
            }
        }

        // 此处是对同一个动作的处理
        // 手柄的

        int ActionNum = 0;

        // Rocker entries are appended before keyboard entries and share the ActionNum counter, so
        // entries past the 32nd are dropped and keyboard entries are the first to be lost. At most
        // 32 entries of 7 bytes (224 bytes) follow the 11-byte header and trigger block.
        if (rockerActionArray.size() > 0) {
            ArrayList<byte[]> rockerActionArrayfinal = new ArrayList<>();
            byte[] rockerActionTemp = null;
            for (int j = 0; j < rockerActionArray.size(); j++) {
                if (rockerActionTemp == null) {
                    rockerActionTemp = rockerActionArray.get(j);
                } else {
                    if (isSameAction(rockerActionTemp, rockerActionArray.get(j))) {
                        actionCombine(rockerActionArray.get(j), rockerActionTemp);
                        rockerActionTemp = rockerActionArray.get(j);
                    } else {
                        rockerActionArrayfinal.add(rockerActionTemp);
                        rockerActionTemp = rockerActionArray.get(j);
                    }
                }//<-
            }// <--j
            rockerActionArrayfinal.add(rockerActionTemp);
            LogUtils.LOGD(TAG, "generateMacroData: final rocker action size " + rockerActionArrayfinal.size());
            for (byte[] action : rockerActionArrayfinal) {
                // Once the count reaches MACRO_ACTION_MAX the loop breaks. ActionNum is
                // incremented only for entries that were actually written.
                if (ActionNum < MACRO_ACTION_MAX) {
                    for (byte a : action) {
                        DATA.add(a);
                    }
                    LogUtils.LOGD(TAG, "generateMacroData: Rocker action duration " + getActionDuration(action));
                } else {
                    LogUtils.LOGD(TAG, "generateMacroData: Action out of MAX !!!");
                    break;
                }
                ActionNum++;
            }
        }

        // 键盘的
        if (commonActionArray.size() > 0) {
            ArrayList<byte[]> commonActionArrayfinal = new ArrayList<>();
            byte[] commonActionTemp = null;
            for (int j = 0; j < commonActionArray.size(); j++) {
                if (commonActionTemp == null) {
                    commonActionTemp = commonActionArray.get(j);
                } else {
                    if (isSameAction(commonActionTemp, commonActionArray.get(j))) {
                        actionCombine(commonActionArray.get(j), commonActionTemp);
                        commonActionTemp = commonActionArray.get(j);
                    } else {
                        commonActionArrayfinal.add(commonActionTemp);
                        commonActionTemp = commonActionArray.get(j);
                    }
                }//<-
            }// <--j
            commonActionArrayfinal.add(commonActionTemp);
            LogUtils.LOGD(TAG, "generateMacroData: final common action size " + commonActionArrayfinal.size());
            for (byte[] action : commonActionArrayfinal) {

                // Starts from the count the rocker loop left behind, so this loop can fill only
                // the remaining room, which may be none.
                if (ActionNum < MACRO_ACTION_MAX) {

                    for (byte a : action) {
                        DATA.add(a);
                    }
                    LogUtils.LOGD(TAG, "generateMacroData: Common action duration " + getActionDuration(action));
                } else {
                    LogUtils.LOGD(TAG, "generateMacroData: Action out of MAX !!!");
                    break;
                }
                ActionNum++;
            }
        }

        LogUtils.LOGD(TAG, "generateMacroData: Total action size " + ActionNum);

        // Example: one action pressing key code 10 for 100 leaves no rocker entry after trimming
        // and one keyboard entry 00 00 0D 00 00 04 00. The payload is then 6 + 5 + 7 = 18 bytes,
        // and the length field holds 17.
        byte[] allData = generateMacroDataFromList(DATA);
        // 处理数据长度
        short size = (short) (allData.length - 1);
        allData[3] = (byte) ((size >> 8) & 0xff);
        allData[3 + 1] = (byte) (((size << 8) >> 8) & 0xff);
        // 处理 CRC 16
        short crc16 = (short) CRC.calc_crc16(allData, 3,
                allData.length);
        // The CRC is computed with start offset 3 and the array length, after the length bytes at
        // indices 3 and 4 have been set. Its high byte goes to index 1 and its low byte to index
        // 2.
        allData[1] = (byte) ((crc16 >> 8) & 0xff);
        allData[1 + 1] = (byte) (((crc16 << 8) >> 8) & 0xff);

        LogUtils.LOGD(TAG, "generateMacroData: macro = " + macroNum + ", dataSize = " + allData.length + ", byte-> "
                + HexTools.Hex2String(allData));
        // The finished payload is split into transmission packets tagged TYPE_MACRO_CFG. Logging
        // each packet does not change the result.
        byte[][] splitData = BLEDataPackage.generateMultPkg(allData, (byte) BLEDataPackage.TYPE_MACRO_CFG);
        for (byte[] newByte : splitData) {
            LogUtils.LOGD(TAG, "generateMacroData: sub pkg byte-> " + HexTools.Hex2String(newByte));
        }
        LogUtils.LOGD(TAG, "generateMacroData: Exit.");
        return splitData;
    }

    /**
     * 生成空的【取消】录制的宏数据
     *
     * @param macroNum 需要取消设置的宏号
     * @return 取消的byte数组
     */
    public static byte[] generateEmptyMacroData(int macroNum) {
        // Writes into the shared static BLEDataPackage.macro_empty_pkg instead of a new array, so
        // each call overwrites the macro number and CRC left by the previous one. The macro number
        // goes to indices 3 and 9. The CRC, computed from offset 6, goes to indices 4 and 5 before
        // addsum builds the returned packet.
        LogUtils.LOGD(TAG, "generateEmptyMacroData: Enter. index = " + macroNum);
        byte macroByte = (byte) macroNum;
        BLEDataPackage.macro_empty_pkg[3] = macroByte;
        BLEDataPackage.macro_empty_pkg[7] = (byte) 10;
        BLEDataPackage.macro_empty_pkg[9] = macroByte;

        // 处理crc
        short crc16 = (short) CRC.calc_crc16(BLEDataPackage.macro_empty_pkg, 6,
                BLEDataPackage.macro_empty_pkg.length);
        BLEDataPackage.macro_empty_pkg[4] = (byte) ((crc16 >> 8) & 0xff);
        BLEDataPackage.macro_empty_pkg[5] = (byte) (((crc16 << 8) >> 8) & 0xff);

        byte[] emptyPkg = BLEDataPackage.addsum(BLEDataPackage.macro_empty_pkg);
        LogUtils.LOGD(TAG, "generateEmptyMacroData: emptyPkg-> " + HexTools.Hex2String(emptyPkg));
        return emptyPkg;
    }

    /**
     * 清空byte数组，置0
     *
     * @param byteHex 需要被清空的byte数组
     */
    private static void byteArrayReset(byte[] byteHex) {
        // Zeroes every element in place. A null or empty array is left alone.
        if (byteHex != null && byteHex.length > 0) {
            // 把数组元素都置0
            for (byte i = 0; i < byteHex.length; i++) {
                byteHex[i] = 0;
            }
        }
    }

    /**
     * 添加按键的触发位
     *
     * @param commonActionHex （按键）指令byte数组
     * @param key             需要添加的按键码
     */
    private static void markKeyBit(byte[] commonActionHex, int key) {
        // Key codes 0–31 map into bytes 6 down to 3, eight codes per byte, with the lowest code in
        // the lowest bit. For example, code 10 sets 0x04 in byte 5, and code 25 sets 0x02 in byte
        // 3. Codes of 32 and above set nothing.
        if (key < 8) {
            commonActionHex[6] |= (byte) (1 << (key));
        } else if (key < 16) {
            commonActionHex[5] |= (byte) (1 << (key - 8));
        } else if (key < 24) {
            commonActionHex[4] |= (byte) (1 << (key - 16));
        } else if (key < 32) {
            commonActionHex[3] |= (byte) (1 << (key - 24));
        }
    }

    /**
     * 添加手柄的触发位
     *
     * @param rockerActionHex （手柄）指令byte数组
     * @param rockerKey       手柄按键的键码
     */
    public static void markRockerBit(byte[] rockerActionHex, int rockerKey) {
        // Left-stick codes write a signed x,y pair at bytes 5 and 6, right-stick codes at bytes 3
        // and 4. Since (byte) 129 is -127, each straight direction is ±127 on one axis and 0 on
        // the other. Each case overwrites the pair, so when several codes target one stick the
        // last one wins. Codes without a case leave the entry unchanged.
        switch (rockerKey) {
            case ZikKey.KEYCODE_LROCKER_UP:// 左摇杆 上
                rockerActionHex[5] = 0;
                rockerActionHex[6] = 127;
                break;
            case ZikKey.KEYCODE_LROCKER_DOWN:// 左摇杆 下
                rockerActionHex[5] = 0;
                rockerActionHex[6] = (byte) 129;
                break;
            case ZikKey.KEYCODE_LROCKER_LEFT:// 左摇杆 左
                rockerActionHex[5] = (byte) 129;
                rockerActionHex[6] = 0;
                break;
            case ZikKey.KEYCODE_LROCKER_RIGHT:// 左摇杆 右
                rockerActionHex[5] = 127;
                rockerActionHex[6] = 0;
                break;
            case ZikKey.KEYCODE_RROCKER_UP:// 右摇杆 上
                rockerActionHex[3] = 0;
                rockerActionHex[4] = 127;
                break;
            case ZikKey.KEYCODE_RROCKER_DOWN:// 右摇杆 下
                rockerActionHex[3] = 0;
                rockerActionHex[4] = (byte) 129;
                break;
            case ZikKey.KEYCODE_RROCKER_LEFT:// 右摇杆 左
                rockerActionHex[3] = (byte) 129;
                rockerActionHex[4] = 0;
                break;
            case ZikKey.KEYCODE_RROCKER_RIGHT:// 右摇杆 右
                rockerActionHex[3] = 127;
                rockerActionHex[4] = 0;
                break;
            case ZikKey.KEYCODE_LROCKER_RIGHT_UP:// 左摇杆 右上
                // The diagonal products are truncated toward zero before the byte cast: 127 *
                // 0.707 = 89.789 gives 89, and -127 * 0.707 gives -89. Each diagonal therefore
                // sets both axes to ±89.
                rockerActionHex[5] = (byte) (127 * 0.707);
                rockerActionHex[6] = (byte) (127 * 0.707);
                break;
            case ZikKey.KEYCODE_LROCKER_LEFT_DOWN:// 左摇杆 左下
                rockerActionHex[5] = (byte) (-127 * 0.707);
                rockerActionHex[6] = (byte) (-127 * 0.707);
                break;
            case ZikKey.KEYCODE_LROCKER_RIGHT_DOWN:// 左摇杆 右下
                rockerActionHex[5] = (byte) (127 * 0.707);
                rockerActionHex[6] = (byte) (-127 * 0.707);
                break;
            case ZikKey.KEYCODE_LROCKER_LEFT_UP:// 左摇杆 左上
                rockerActionHex[5] = (byte) (-127 * 0.707);
                rockerActionHex[6] = (byte) (127 * 0.707);
                break;
            case ZikKey.KEYCODE_RROCKER_RIGHT_UP: // 右摇杆 右上
                rockerActionHex[3] = (byte) (127 * 0.707);
                rockerActionHex[4] = (byte) (127 * 0.707);
                break;
            case ZikKey.KEYCODE_RROCKER_LEFT_DOWN: // 右摇杆 左下
                rockerActionHex[3] = (byte) (-127 * 0.707);
                rockerActionHex[4] = (byte) (-127 * 0.707);
                break;
            case ZikKey.KEYCODE_RROCKER_RIGHT_DOWN: // 右摇杆 右下
                rockerActionHex[3] = (byte) (127 * 0.707);
                rockerActionHex[4] = (byte) (-127 * 0.707);
                break;
            case ZikKey.KEYCODE_RROCKER_LEFT_UP: // 右摇杆 左上
                rockerActionHex[3] = (byte) (-127 * 0.707);
                rockerActionHex[4] = (byte) (127 * 0.707);
                break;
        }
    }

    /**
     * 把步骤合并到一个 byte 数组中
     *
     * @param DATA_ArrayList 需要合并的步骤数据
     * @return 合并后的整体数据
     */
    private static byte[] generateMacroDataFromList(ArrayList<Byte> DATA_ArrayList) {
        // Copies the boxed bytes into a primitive array of the same length and order.
        byte[] data = new byte[DATA_ArrayList.size()];
        for (int i = 0; i < DATA_ArrayList.size(); i++) {
            data[i] = DATA_ArrayList.get(i);
        }
        return data;
    }

    /**
     * 插入动作时间到byte数组
     *
     * @param DATA     byte数组
     * @param duration 需要插入的时间（由于byte字节长度限制，需要转换为16位【短整型】）
     */
    private static void insertActionDurationTimeUnit(byte[] DATA, long duration) {
        // 以 8 为单位，四舍五入
        short durationTime = (short) (duration / 8);
        // The value is stored in units of 8, rounded half up, with the high byte at index 1 and
        // the low byte at index 2. For example, 100 gives 13 (0x00, 0x0D) and 3000 gives 375
        // (0x01, 0x77). A quotient above 32767 keeps only its low 16 bits.
        if (duration % 8 >= 4) {
            durationTime++;
        }
        DATA[1] = (byte) (durationTime >> 8);
        DATA[1 + 1] = (byte) (((durationTime << 8) >> 8));
    }

    /**
     * 判断是否为空动作（时间间隔）
     *
     * @param byteAction 需要被判断的动作byte数组
     * @return 已判空的结果
     */
    private static boolean isEmptyAction(byte[] byteAction) {
        // Only the key and axis bytes 3–6 are checked; byte 0 and the duration are ignored. A
        // zeroed rocker entry with 0x80 in byte 0 therefore also counts as empty.
        if (byteAction[3] == 0x00
                && byteAction[4] == 0x00
                && byteAction[5] == 0x00 &&
                byteAction[6] == 0x00) {
            return true;
        }
        return false;
    }

    /**
     * 判断两个动作是否为同一动作
     *
     * @param a 动作1
     * @param b 动作2
     * @return a与b是否为同一动作
     */
    private static boolean isSameAction(byte[] a, byte[] b) {
        // Bytes 0 and 3–6 are compared, but the duration bytes 1–2 are not. Two presses of the
        // same keys with different lengths therefore still match and can be merged.
        if (a[0] != b[0]
                || a[3] != b[3]
                || a[4] != b[4]
                || a[5] != b[5]
                || a[6] != b[6]
        ) {
            return false;
        }
        return true;
    }

    /**
     * 合并两个动作
     *
     * @param a 动作1
     * @param b 动作2
     */
    private static void actionCombine(byte[] a, byte[] b) {
        // Adds both durations, already in units of 8, and writes the sum into a, leaving b
        // untouched; for example, 13 + 25 gives 38. A sum above 32767 keeps only its low 16 bits
        // after the short cast.
        int durationA = getActionDuration(a);
        int durationB = getActionDuration(b);
        short durationC = (short) (durationA + durationB);
        a[1] = (byte) ((durationC >> 8) & 0xff);
        a[1 + 1] = (byte) (((durationC << 8) >> 8) & 0xff);
    }

    /**
     * 获得动作byte的时间间隔数据
     *
     * @param actionByte byte数组
     * @return 动作时间间隔
     */
    private static short getActionDuration(byte[] actionByte) {
        // Reassembles bytes 1 and 2 as a big-endian 16-bit value, so 0x01, 0x77 gives 375.
        short duration = 0;
        duration = (short) ((((actionByte[1] & 0xff) << 8) & 0xffff)
                | (actionByte[1 + 1] & 0xff & 0xff));
        return duration;
    }

    /**
     * 获取 byte 中，值为 1 的位位数，先把 byte 的高位去掉。
     *
     * @param b byte数据
     * @return 最低的为 1 的位（从 1 开始），没有则为 -1
     */
    private static int checkBit(byte b) {
        // 先把 b 的高位去掉。
        for (int i = 0; i < 8; i++) {
            // The 0xff mask makes the loop test the unsigned bit pattern, and the returned
            // position counts from 1. For example, 0x0C gives 3, and 0 gives -1.
            if ((b & 0xff & 1 << i) != 0) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * 检查 byte 位数，是否为1
     *
     * @param b   byte 数据
     * @param pos 需要判断的位位数
     * @return 是否为1
     */
    private static int checkBit(byte b, int pos) {
        // Returns 1 when bit pos of the byte is set and 0 otherwise; for example, 0x04 with pos 2
        // gives 1.
        return (b & 0xff & 1 << pos) != 0 ? 1 : 0;
    }

    /**
     * <p>
     * 获取手柄事件的按键键码
     *
     * @param datas 获取到的数据。
     * @return int 按键键码。
     */
    public static int getGamepadKeyCode(byte[] datas) {
        // Accepts only frames of length 18 whose byte 2 equals 2. It scans bytes 6 down to 3 in
        // that order and reports only the lowest set bit of the first non-zero byte; 0 means an
        // invalid frame or no key. For example, byte 5 = 0x04 yields 3 + 8 = 11.
        if (datas == null || datas.length != 18
                || (datas[2] & 0xff) != 2) {
            return 0;
        }
        int result;
        if ((result = checkBit(datas[6])) > 0) {
            return result;
        } else if ((result = checkBit(datas[5])) > 0) {
            return result + 8;
        } else if ((result = checkBit(datas[4])) > 0) {
            return result + 16;
        } else if ((result = checkBit(datas[3])) > 0) {
            return result + 24;
        }
        return 0;
    }

    /**
     * 获取多键值位
     *
     * @param datas 获取到的数据。
     * @return 按键键码列表。
     */
    public static ArrayList<Integer> getGamepadKeyCodes(byte[] datas) {
        // Collects every set bit, not just the lowest, as 0-based codes: byte 6 gives 0–7, byte 5
        // gives 8–15, byte 4 gives 16–23 and byte 3 gives 24–31, matching the layout markKeyBit
        // writes. For example, byte 5 = 0x04 and byte 6 = 0x01 give [0, 10]. An invalid frame
        // gives an empty list.
        ArrayList<Integer> result = new ArrayList<>();
        if (datas == null || datas.length != 18
                || (datas[2] & 0xff) != 2) {
            return result;
        }
        for (int i = 0; i < 8; i++) {
            if (checkBit(datas[6], i) > 0) {
                result.add(i + 0);
            }
        }
        for (int i = 0; i < 8; i++) {
            if (checkBit(datas[5], i) > 0) {
                result.add(i + 8);
            }
        }
        for (int i = 0; i < 8; i++) {
            if (checkBit(datas[4], i) > 0) {
                result.add(i + 16);
            }
        }
        for (int i = 0; i < 8; i++) {
            if (checkBit(datas[3], i) > 0) {
                result.add(i + 24);
            }
        }
        return result;
    }

    /**
     * 获取多按钮键值
     *
     * @param key 4 字节的按键数据
     * @return 按键键码列表
     */
    public static ArrayList<Integer> getGamepadKeyCodesByKeyByte(byte[] key) {
        // Applies the same mapping to a bare 4-byte key field, with key[3] holding codes 0–7 and
        // key[0] codes 24–31. Any other length yields an empty list.
        ArrayList<Integer> result = new ArrayList<>();
        if (key.length != 4) {
            return result;
        }
        for (int i = 0; i < 8; i++) {
            if (checkBit(key[3], i) > 0) {
                result.add(i + 0);
            }
        }
        for (int i = 0; i < 8; i++) {
            if (checkBit(key[2], i) > 0) {
                result.add(i + 8);
            }
        }
        for (int i = 0; i < 8; i++) {
            if (checkBit(key[1], i) > 0) {
                result.add(i + 16);
            }
        }
        for (int i = 0; i < 8; i++) {
            if (checkBit(key[0], i) > 0) {
                result.add(i + 24);
            }
        }
        return result;
    }

    /**
     * <p>
     * 获取手柄摇杆的数据。
     *
     * @param datas 获取到的数据。
     * @return 左/右边摇杆的x和y值。
     */
    public static RockerBean getGamepadRockerBean(byte[] datas) {
        // Left-stick x and y are read big-endian as signed 16-bit values from bytes 7–8 and 9–10,
        // and the right stick from bytes 11–12 and 13–14. The left stick is reported, with side 0,
        // whenever any of its four bytes is non-zero. The right stick is reported, with side 1,
        // only when the left is all zero. The result is null when both are zero or the frame is
        // invalid. For example, bytes 0x80, 0x01 give -32767.
        if (datas == null
                || datas.length != 18
                || (datas[2] & 0xff) != 2) {
            return null;
        }
        // 左摇杆数据为 0 时再判断右摇杆
        Short xL = 0;
        Short yL = 0;
        Short xR = 0;
        Short yR = 0;
        if ((datas[7] & 0xff) == 0 && (datas[8] & 0xff) == 0 && (datas[9] & 0xff) == 0
                && (datas[10] & 0xff) == 0) {
        } else {
            xL = (short) (((((datas[7] & 0xff) << 8) & 0xffff) | (datas[8] & 0xff & 0xff)));
            yL = (short) (((((datas[9] & 0xff) << 8) & 0xffff) | (datas[10] & 0xff & 0xff)));
            return new RockerBean(xL, yL, 0);
        }

        if ((datas[11] & 0xff) == 0 && (datas[12] & 0xff) == 0 && (datas[13] & 0xff) == 0
                && (datas[14] & 0xff) == 0) {
        } else {
            xR = (short) (((((datas[11] & 0xff) << 8) & 0xffff) | (datas[12] & 0xff & 0xff)));
            yR = (short) (((((datas[13] & 0xff) << 8) & 0xffff) | (datas[14] & 0xff & 0xff)));
            return new RockerBean(xR, yR, 1);
        }
        return null;
    }

    /**
     * <p>
     * 获取左边摇杆的数据。
     *
     * @param datas 获取到的数据。
     * @return 左边摇杆的x和y值。
     */
    public static RockerBean getLeftGamepadRockerBean(byte[] datas) {
        // Same left-stick reading as getGamepadRockerBean, but a centred left stick gives null
        // regardless of the right stick.
        if (datas == null
                || datas.length != 18
                || (datas[2] & 0xff) != 2) {
            return null;
        }
        Short xL = 0;
        Short yL = 0;
        if ((datas[7] & 0xff) == 0 && (datas[8] & 0xff) == 0 && (datas[9] & 0xff) == 0
                && (datas[10] & 0xff) == 0) {
        } else {
            xL = (short) (((((datas[7] & 0xff) << 8) & 0xffff) | (datas[8] & 0xff & 0xff)));
            yL = (short) (((((datas[9] & 0xff) << 8) & 0xffff) | (datas[10] & 0xff & 0xff)));
            return new RockerBean(xL, yL, 0);
        }
        return null;
    }

    /**
     * 获取右边摇杆数据
     *
     * @param datas 获取到的数据。
     * @return 右边摇杆的x和y值。
     */
    public static RockerBean getRightGamepadRockerBean(byte[] datas) {
        // Right-stick counterpart: reads bytes 11–14 and tags the result with side 1, returning
        // null when those bytes are all zero.
        if (datas == null
                || datas.length != 18
                || (datas[2] & 0xff) != 2) {
            return null;
        }
        Short xR = 0;
        Short yR = 0;
        if ((datas[11] & 0xff) == 0 && (datas[12] & 0xff) == 0 && (datas[13] & 0xff) == 0
                && (datas[14] & 0xff) == 0) {
        } else {
            xR = (short) (((((datas[11] & 0xff) << 8) & 0xffff) | (datas[12] & 0xff & 0xff)));
            yR = (short) (((((datas[13] & 0xff) << 8) & 0xffff) | (datas[14] & 0xff & 0xff)));
            return new RockerBean(xR, yR, 1);
        }
        return null;
    }

    /**
     * 判断是否为按键抬起的数据
     *
     * @param datas 手柄数据
     * @return 末字节是否为 0xB9
     */
    public static boolean isGamepadKeyUp(byte[] datas) {
        // Besides the tail-byte check, the frame must pass the same length-18 and byte-2 test as
        // the other decoders, so any other input gives false.
        if (datas == null || datas.length != 18
                || (datas[2] & 0xff) != 2) {
            return false;
        }
        if ((datas[datas.length - 1] & 0xff) == 0xB9) {
            return true;
        }
        return false;
    }

    /**
     * 虚拟手柄采用轴控制，在录制的时候为了防止录制动作不精准，将手柄区域进行拆分
     *
     * @param x         x 坐标
     * @param y         y 坐标
     * @param leftRight 手柄左右 0 左，1 右
     * @return 返回内嵌的键值数据
     */
    public static int joystick2MacroRecordKeyCode(int x, int y, int leftRight) {
        // Splits the stick plane into eight sectors for recording. A push counts only when x² + y²
        // exceeds 12000² (144,000,000); smaller deflections return 0. The ratio |y/x| picks the
        // band: up to 0.414 is horizontal by the sign of x, up to 2.4 is diagonal by quadrant, and
        // above that is vertical by the sign of y. For example, x = 15000, y = 9000 gives a ratio
        // of 0.6 and right-up.
        int xSquared = x * x;
        int ySquared = y * y;
        float value = 0;
        if (xSquared + ySquared > 12000 * 12000) {
            if (x == 0) {
                // The divisor x + 1 avoids dividing by zero. A straight vertical push then gives
                // a large ratio and falls into the up/down branch.
                value = Math.abs(((float) y / (x + 1)));
            } else {
                value = Math.abs(((float) y / (x)));
            }

            if (0.414 >= value) {
                if (x > 0) {
                    if (leftRight == 0) {
                        return ZikKey.KEYCODE_LROCKER_RIGHT;// X+
                    } else {
                        return ZikKey.KEYCODE_RROCKER_RIGHT;
                    }
                } else {
                    if (leftRight == 0) {
                        return ZikKey.KEYCODE_LROCKER_LEFT;// X-
                    } else {
                        return ZikKey.KEYCODE_RROCKER_LEFT;
                    }
                }
            } else if (2.4 >= value) {
                // In this band neither coordinate can be zero, because y = 0 gives a ratio of 0
                // and x = 0 gives a ratio above 12000. One of the four quadrant cases therefore
                // always returns.
                if (x > 0 && y > 0) {
                    if (leftRight == 0) {
                        return ZikKey.KEYCODE_LROCKER_RIGHT_UP;// Y+X+
                    } else {
                        return ZikKey.KEYCODE_RROCKER_RIGHT_UP;// Y+X+
                    }
                } else if (x < 0 && y > 0) {
                    if (leftRight == 0) {
                        return ZikKey.KEYCODE_LROCKER_LEFT_UP;
                    } else {
                        return ZikKey.KEYCODE_RROCKER_LEFT_UP;
                    }
                } else if (x < 0 && y < 0) {
                    if (leftRight == 0) {
                        return ZikKey.KEYCODE_LROCKER_LEFT_DOWN;
                    } else {
                        return ZikKey.KEYCODE_RROCKER_LEFT_DOWN;
                    }
                } else if (x > 0 && y < 0) {
                    if (leftRight == 0) {
                        return ZikKey.KEYCODE_LROCKER_RIGHT_DOWN;
                    } else {
                        return ZikKey.KEYCODE_RROCKER_RIGHT_DOWN;
                    }
                }
            } else {
                if (y > 0) {
                    if (leftRight == 0) {
                        return ZikKey.KEYCODE_LROCKER_UP;// Y+
                    } else {
                        return ZikKey.KEYCODE_RROCKER_UP;
                    }
                } else {
                    if (leftRight == 0) {
                        return ZikKey.KEYCODE_LROCKER_DOWN;// Y-
                    } else {
                        return ZikKey.KEYCODE_RROCKER_DOWN;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * 判断手柄边界的标志位。
     *
     * @param rockerBean 手柄bean实体类。
     * @return int 键码。
     */
    public static int getRockerEdgeKey(RockerBean rockerBean) {
        // Reports a direction only when an axis is pushed past ±32757. x is judged first and y
        // afterwards overwrites it, so a corner push such as x = 32767, y = 32767 yields the up
        // code, while x = -32760, y = 100 yields left. leftRight 0 selects left-stick codes and
        // any other value selects right-stick codes. 0 means no edge was reached. rockerBean must
        // not be null.
        int keyCode = 0;
        // 左右边界判定
        int leftRight = rockerBean.getLeftRight();
        short x = rockerBean.getX();
        short y = rockerBean.getY();
        if (x < 0) {
            if (x < -32757) {
                if (leftRight == 0) {
                    keyCode = ZikKey.KEYCODE_LROCKER_LEFT;
                } else {
                    keyCode = ZikKey.KEYCODE_RROCKER_LEFT;
                }
            }
        } else if (x > 32757) {
            if (leftRight == 0) {
                keyCode = ZikKey.KEYCODE_LROCKER_RIGHT;
            } else {
                keyCode = ZikKey.KEYCODE_RROCKER_RIGHT;
            }
        }
        // 上下边界判定，会覆盖左右的判定
        if (y < 0) {
            if (y < -32757) {
                if (leftRight == 0) {
                    keyCode = ZikKey.KEYCODE_LROCKER_DOWN;
                } else {
                    keyCode = ZikKey.KEYCODE_RROCKER_DOWN;
                }
            }
        } else if (y > 32757) {
            if (leftRight == 0) {
                keyCode = ZikKey.KEYCODE_LROCKER_UP;
            } else {
                keyCode = ZikKey.KEYCODE_RROCKER_UP;
            }
        }
        return keyCode;
    }
}
