package com.galbemex.library.utils;

/**
 * Broadcast action strings. Sender and receiver must use identical values. The HDMI action is a
 * platform string outside the com.galbemex names.
 */
public class Constant {
    // 基础配置请求广播
    public static final String GALBEMEX_BASIC_CFG_REQ = "com.galbemex.basicCfgReq";
    // 基础配置响应广播
    public static final String GALBEMEX_BASIC_CFG_RESP = "com.galbemex.basicCfgResp";
    // 编辑键值广播
    public static final String GALBEMEX_EDIT_KEY_CODE = "com.galbemex.editKeyCode";
    // 宏配置请求广播
    public static final String GALBEMEX_MACRO_CFG_REQ = "com.galbemex.macroCfgReq";
    // 宏配置响应广播
    public static final String GALBEMEX_MACRO_CFG_RESP = "com.galbemex.macroCfgResp";
    // 宏键值广播
    public static final String GALBEMEX_MACRO_KEY_CODE = "com.galbemex.macroKeyCode";
    // 设置接收按键模式广播
    public static final String GALBEMEX_SET_RECV_KEY_MODE = "com.galbemex.setRecvKeyMode";


    // HDMI插入广播
    public static final String ACTION_HDMI_PLUGGED = "android.intent.action.HDMI_PLUGGED";

}
