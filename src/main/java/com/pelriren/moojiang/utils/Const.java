/*
 * Holds app-wide static values shared by other classes: the server address and app id, original
 * screen metrics, default sensor and joystick tuning values, folder and file names for the config
 * cache, activity request and result codes, and mutable runtime state such as the cached config
 * indexes and status flags. The two path helpers root every config file in the app's external
 * cache directory under ".MooJiang". Many fields are non-final and are reassigned at runtime by
 * other code, for example ConfigOperate replacing staticPersonalConfigBean.
 */
package com.pelriren.moojiang.utils;

import android.content.pm.ResolveInfo;

import com.pelriren.moojiang.application.MooJiangApplication;
import com.pelriren.moojiang.bean.OfficalConfigBean;

import java.io.File;
import java.util.Vector;

public class Const {
    //appid
    public static String APP_ID;
    /**
     * Not final; ConfigOperate reads it again on every request, so a reassignment applies from the
     * next call on.
     */
    public static String BASE_URL = "http://m.configsite.example:8080";
    public static final String BASE_URL_TEST = "http://test.appsite.example";//测试
    public static final String DEVICE_ID = "device_id";
    public static final String IS_FIRST_BOOT="FIRST_BOOT";//第一次启动
    public static final String IS_POST_DEVICE_INFO ="POST_DEVICE_INFO";//是否提交设备信息
    //原始屏幕参数
    public static String widthMetrics ; //屏幕宽度像素
    /**
     * Both metrics are strings that stay null until assigned; ConfigOperate joins them as
     * "<width>X<height>", so unassigned values produce "nullXnull".
     */
    public static String heightMetrics ;//屏幕高度像素
    //测试URL
    public static final String TEST_URL_TAG = "TestUrl";
    public static  final String USER_APP_ID_TAG="AppIdTag";
    public static  final int SENSOR_SENSITIVITY = 60;                     //体感灵敏度
    public static  final int SENSOR_CURVE = 80;               //体感曲线
    public static  final int SENSOR_X_Y_RATIO = 10;
    public static  final int SENSOR_COMPENSATION = 0;                //体感补偿
    public static  final byte JOYSTICK_L_SMOOTH = 80;               //摇杆平滑(L)
    public static  final byte JOYSTICK_L_CURVE = 42;//摇杆曲线(L)
    public static  final byte SENSOR_SMOOTH = 60;                 //体感平滑
    public static  final byte JOYSTICK_R_SMOOTH = 80;               //摇杆平滑(R)
    public static  final byte JOYSTICK_R_CURVE = 42;//摇杆曲线(R)
    public static final int JOYSTIC_L_DEAD_ZONE= 12;
    public static final int JOYSTIC_R_DEAD_ZONE = 12;
    //系统及版本  Android
    public static  final String SYSTEM = "Android";
    //用户移动化游戏所存放的配置文件的地址
    public static final String MOOJIANG_CFG_DIR = ".MooJiang";//根目录
    // 用户离线ID存储文件名
    public static final String MOOJIANG_LOCAL_USER_ID_FILE = "moojiang.txt";

    //当前选中的游戏设备摇杆配置文件名和宏配置文件名
    public static final String CONFIG_OFFICIAL_PATH = "official.json";
    /**
     * ConfigOperate builds its folder names with string literals rather than these constants, so
     * renaming a value here does not move the files that class reads and writes.
     */
    public static final String CONFIG_OFFICIAL_ALLPATH = "official";
    public static final String CONFIG_PERSONAL_PATH = "personal.json";
    public static final String CONFIG_PERSONAL_ALL_PATH = "personal";
    public static final String CONFIG_MACRO_ALL_PATH = "macro";
    public static final String CONFIG_MACRO_PATH = "macro.json";
    public static final String CONFIG_LATEST_PATH ="latest.json";

    /**
     * These forms end in File.separator, while the *_CONFIG_PATH constants below end in "/"; both
     * resolve the same on Android.
     */
    public static final String PERSONAL_CONFIG_INFO_PATH ="personal"+File.separator;
    public static final String OFFICIAL_CONFIG_INFO_PATH="official"+File.separator;
    public static final String OFFICIAL_MACRO_INFO_PATH="macro"+File.separator;
    public static final String NORMAL_SCREEN="0";
    public static final String NOTCH_SCREEN="1";
    //============获得全局路径==============

    public static final String getAppFilePath(){
        // The result ends with a separator, so callers append names directly.
        return  MooJiangApplication.mooJiangApplication.getExternalCacheDir().getAbsolutePath() +File.separator+MOOJIANG_CFG_DIR+File.separator;
    }
    public static final String getConfigPath(){
        // ConfigOperate appends the package name and a subfolder, giving paths like <external
        // cache>/.MooJiang/Configs/<package>/personal/info.bean.
        return MooJiangApplication.mooJiangApplication.getExternalCacheDir().getAbsolutePath() +File.separator+MOOJIANG_CFG_DIR+File.separator+"Configs"+File.separator;
    }
    public static final int CFG_NAME_LEN_MAX = 20;
    //请求码
    public static final int READ_WRITE_EXTERNAL_STORAGE_CODE = 0x3e9;//读写SD卡权限
    public static final int RESULT_SUCCESS=0x44C;
    public static final int RESULT_ERROR=0x44D;
    public static final String GALBEMEX_LOG_BROADCAST ="galbemex.action.log";//log广播=======
    public static final int REQUEST_BOOT_ADD_GAME=0x4b0;//无障碍引导页添加游戏
    public static final String REQUEST_BOOT_ADD_GAME_CONTENT="PACKAGE_NAME";//引导页默认列表
    public static final int RAINBOW_ADD_CONFIG=0x514;//彩虹添加配置
    public static final int RAINBOW_ADD_CONFIG_RESULT=0x515;

    public static final int LOAD_OFFICIAL_CONFIG=0x1;//载入官方配置
    public static final int LOAD_USER_CONFIG=0x2;//载入用户配置
    public static final String PERSONAL_CONFIG_PATH="personal/";//个人配置路径
    public static final String OFFICIAL_CONFIG_PATH="official/";//官方配置路径
    public static final String OFFICIAL_MACRO_PATH="macro/";//宏路径
    public static final byte SUPPORT_MACRO_MAX= (byte) 0x4;//最大联动宏数目
    public static final String LATEST_USE_CONFIG_PATH="latest/";//最近使用配置文件路径
    public static final String LATEST_USE_CONFIG="latest.bean";//最近使用文件名字
    /**
     * A Vector, so its individual operations are synchronized.
     */
    public static Vector<ResolveInfo> filterResolveInfos = new Vector<>();
    public static OfficalConfigBean staticOfficalConfigBean=null;
    /**
     * Null until assigned; ConfigOperate replaces it on save and rename and rewrites its
     * config_list in place on delete.
     */
    public static OfficalConfigBean staticPersonalConfigBean=null;
    /**
     * Boxed Boolean flags, not final, reassigned elsewhere at runtime.
     */
    public static Boolean GET_USER_GAME_LIST_STATUS=false;//获取用户游戏状态

    public static Boolean GET_USER_GAME_OFFICAL_STATUS=false;//本地有无官方配置
    public static Boolean GET_USER_GAME_PERSIONAL_STATUS=false;//本地有无用户配置
    public static Boolean GET_USER_GAME_MACRO_STATUS=false;//    本地有无宏配置

    //固件升级相关
    public static final String OTA_FORCE_UPDATE_MODELNAME="forceUpdateModelName";//强制升级
    public static final String OTA_FIRMWARE_VERSION="firmwareVersion";
    //打开开发者选项教程
    public static final String open_developer_option_pager_tutorial="https://www.appsite.example/Index/primaryDetails.html?uuid=15";

   //隐私声明相关
    public static final String PRIVACY_STATEMENT_TAG="PrivacyPolicy";
    public static final int PRIVACY_REQUEST_CODE=0x6A4;
    public static final int PRIVACY_RESULT_AGREE=0x6A5;
    public static final int PRIVACY_RESULT_REJECT=0x6A6;
    //宏
    public static final int MACRO_EDIT_REQUEST_CODE=0x640;//修改宏choice
    public static final int MACRO_TRIGGER_KEY_SELECT_REQUEST_CODE=0x641;
    public static final int MACRO_ADD_KEY_SELECT_REQUEST_CODE=0x642;

    //用户社区界面
    public static final String COMMUNITY_URL="https://www.appsite.example/Index/hotDetails.html?uuid=21&token=YOUR_TOKEN";

    //扫描设备
    public static final int SCAN_DEVICE_REQUEST_CODE=0x5DC;//扫描设备
    public static final int SCAN_DEVICE_SUCCESS_CODE=0x5DD;
    //设备选择
    public static final int DEVICE_SELECT_REQUEST_CODE=0x578;
    public static final int DEVICE_SELECT_RESULT_CODE=0x579;
    public static final String  SELECT_DEVICE_INDEX="selectDeviceIndex";//默认设备索引参数

}
