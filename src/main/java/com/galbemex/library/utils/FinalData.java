/*
 * Holds fixed values shared by the BLE, OTA and configuration code. These include UUID tables for
 * the regular and OTA GATT services and characteristics, mode numbers, newline-terminated command
 * strings, model-name strings, key strings and path fragments. Its one method, getDataPath, builds
 * the app's private data directory from the package name, and the path fragments can be appended
 * to that result.
 */
package com.galbemex.library.utils;

import android.content.Context;

import java.util.UUID;

public class FinalData {

    /**
     * UUID
     */
    public static final UUID[] uuid_services = new UUID[]{UUID.fromString("00000000-0000-1000-8000-00805f9b34fb"), UUID.fromString("00003700-0000-0000-694C-2E7261736543"), UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb")};
    /**
     * uuid_services, this table and uuid_read_chas each hold three entries, so reordering one of
     * them without the others changes what any index selects across them.
     */
    public static final UUID[] uuid_write_chas = new UUID[]{UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"), UUID.fromString("00003701-0000-0000-694C-2E7261736543"), UUID.fromString("00002a39-0000-1000-8000-00805f9b34fb")};
    public static final UUID[] uuid_read_chas = new UUID[]{UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb"), UUID.fromString("00003702-0000-0000-694C-2E7261736543"), UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb")};

    // 为了OTA而配置
    public static final UUID[] uuid_ota_services = new UUID[]{UUID.fromString("f000ffc0-0451-4000-b000-000000000000"),
            UUID.fromString("0000ae00-0000-1000-8000-00805f9b34fb")};
    /**
     * This write table holds three UUIDs, while the OTA service and notify tables hold two each,
     * so index 2 exists only in this table.
     */
    public static final UUID[] uuid_ota_write_chas = new UUID[]{UUID.fromString("f000ffc1-0451-4000-b000-000000000000"),
            UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("0000ae01-0000-1000-8000-00805f9b34fb")};
    public static final UUID[] uuid_ota_notify_chas = new UUID[]{UUID.fromString("f000ffc2-0451-4000-b000-000000000000"),
            UUID.fromString("0000ae02-0000-1000-8000-00805f9b34fb")};

    public static final int MAPPING_MODE = 1;
    public static final int DIRECT_PLAY_MODE = 0;

    public static final String MobclickAgentEvent = "Android";

    // adb 截屏相关命令
    public static final String Intercept_Screen = "i 1\n";
    /**
     * Each of these command strings ends with a newline as its line terminator.
     */
    public static final String UnIntercept_Screen = "i 0\n";
    public static final String Release_Touch = "q\n";


    public final static int MSG_CLICK_KEYBORAD_BTN = 0x00;

    public final static String DEFAULT_CONFIGS_KEY_FRONT = "default_";


    public static final String[] models_front = new String[]{"CJ007", "ZW", "ZN", "CH", "mingpin"};

    public static final String ini = "ini";
    public static final String mode = "mode";

    public static final int CONFIGNAME_SHOW_FLOATVIEWCHANGECONFIG = 2;

    /**
     * Builds the path by plain concatenation, so the package a.b gives /data/data/a.b with no
     * trailing slash.
     */
    public static String getDataPath(Context context) {
        return "/data/data/" + context.getPackageName();
    }


    public static final String Load_Game_array = "load_game_array";
    /**
     * Each path fragment begins with a slash, so appending it to the result of getDataPath needs
     * no separator; for example, it gives /data/data/a.b/my_configs.
     */
    public static final String Local_Configs = "/my_configs";
    public static final String Official_Configs_Root = "/android_official_configs_root";
    public static final String Official_Config_path = "/config";

    public static final String define_path = "/define_config";


    public static final String adb_mode = "00:c9:d5:a3:1d:fc:e8:13:6c:15:4c:9e:88:ca:5f:0b:a8:9d:62:88:9d:45:62:c7:f1:fe:e7:0e:ba:b9:"
            + "aa:02:83:90:52:bf:11:4b:c7:f1:7b:bd:3f:34:5e:53:4d:9c:b8:90:bb:e9:b2:e2:f2:8c:38:12:d7:68:46:d4:37:ed:97:71:9b:d8:18:f2:"
            + "af:fd:70:e0:f8:3e:cd:48:65:ff:77:d2:84:fb:5a:f5:69:cf:89:93:aa:8d:be:b1:0a:98:17:7c:a1:a7:4a:20:08:42:b7:13:da:3b:98:1c:"
            + "fb:80:aa:12:26:58:4e:0c:51:ca:e3:d1:46:2d:5d:ed:77:3b:c3:7e:7b:25:ce:53:be:af:51:6c:66:91:7c:26:52:68:30:e1:67:e2:a3:a7:"
            + "45:55:cd:ee:81:fd:7e:c8:02:5a:59:2d:db:dc:14:07:dd:4e:1d:aa:77:75:97:93:0d:2a:1c:3c:e8:2a:4b:51:ba:95:cd:e0:83:14:10:a9:"
            + "3f:36:26:23:c3:b8:66:98:92:a8:45:c1:b9:9d:6a:12:1f:97:1e:94:26:2a:0e:0d:0f:e9:2f:34:17:dc:b8:91:4e:9e:55:97:18:b8:3e:4b:"
            + "53:f9:d7:37:fe:bc:8b:08:e5:1d:81:37:87:bf:86:ac:bb:25:2c:3c:ac:f3:49:98:17:73:1b";

    public static final String adb_exponet = "<ADB_PRIVATE_EXPONENT>";

    public static final String adb_pub = "QAAAAO1QFo4bcxeYSfOsPCwlu6yGv4c3gR3lCIu8/jfX+VNLPrgYl1WeTpG43Bc0L+kPDQ4qJpQelx8Sap25wUWokphmuMMjJjY/qRAUg+DNlb"
            + "pRSyroPBwqDZOXdXeqHU7dBxTc2y1ZWgLIfv2B7s1VRaej4mfhMGhSJnyRZmxRr75TziV7fsM7d+1dLUbR48pRDE5YJhKqgPscmDvaE7dCCCBKp6F8F5gKsb6N"
            + "qpOJz2n1WvuE0nf/ZUjNPvjgcP2v8hjYm3GX7TfURmjXEjiM8uKy6buQuJxNU140P7178cdLEb9SkIMCqrm6Duf+8cdiRZ2IYp2oC1/KiJ5MFWwT6Pwdo9XJV"
            + "s12PaM51YxNQ8kBzomGup07Bb1bhJmOPGtHjsbho1ZBAZXizHWOtCA41if1kwWHSKPB3lp1oSnh1fojzmg7PfY9ik9btCqsEfmZnLfmOyp8mQkiqHLkYvlxNL"
            + "Ta8vJtxsuDzbWsnDh983mgC25WfXq62NEwqINf23kczGwTM9pAv/4vdVsdU/qab63poRXRMneHD5DLpeVtx+c1BZul45TA08hjCLOla6EDNBW2c6h38nrNDTy"
            + "mmxHjtXeSlhAh7efv1fnQ1lU1EbagkPMJPbTCoR57SrRGfJ88/FBMlagLpOsCA+HFcgFtSWmlBi8rxIhB9v9cpUK7eqM7B+QJTwEAAQA= @unknown";

}
