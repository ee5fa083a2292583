/*
 * Keeps app-wide state in public static fields that any class can read or overwrite, with no
 * locking beyond each Vector call's own synchronization. QuiryRunningAppInfo reads screen_dir and
 * applicationInfos and writes USE_PACKAGENAME and AppName. applicationInfos has no initializer, so
 * it stays null until assigned, while mDeviceList starts null explicitly.
 */
package com.pelriren.moojiang.utils;

import android.content.pm.ResolveInfo;

import com.pelriren.moojiang.bean.DeviceBean;
import com.galbemex.library.bean.KeyBeanProperties;
import com.galbemex.library.bean.KeyboradButtonBean;

import java.util.ArrayList;
import java.util.Vector;

/**
 * @describe 全局变量注册
 */
public class VariableUtils {
    /**
     * Starts as a fresh KeyboradButtonBean.KeyarrayBean rather than null.
     */
    public static KeyBeanProperties cacheDefinekey= new KeyboradButtonBean.KeyarrayBean();
    /**
     * 最新使用的应用包名
     */
    public static String USE_PACKAGENAME="";
    /**
     * 已安装应用列表
     */
    public static Vector<ResolveInfo> resolveInfos =new Vector<>();
    /**
     *配置表ID
     */
    public static int usingConfigId =-1;
    /**
     * 当前运行的应用信息
     */
    public static String AppName="";
    /**
     * 使用的离线宏表 -1，0.1
     */
    public static String usingMarcoconfigId="";
    /**
     *当前机型
     */
    public static String Phone_model;
    /**
     *系统版本
     */
    public static String System_version;
    /**
     *配置表名称
     */
    public static String usingConfigName;
    /**
     * While 0, QuiryRunningAppInfo.quiryRunningApp returns false without querying the foreground
     * app.
     */
    public static int screen_dir=0;
    /**
     *当前应用版本号
     */
    public static int AppVersionCode;

    /**
     *当前应用版本名称
     */
    public static String AppVersionName;
    /**
     * 全面屏类型 0-水滴屏，1-刘海屏，2-穿孔屏
     */
    public static String screen_symbol= "";
    /**
     * configSign值
     */
    public static int usingConfigSign;
    /**
     *服务器应用版本
     */
    public static int AppServerVersionCode;
    /**
     *设备列表
     */
    public static ArrayList<DeviceBean.ShankTypeBean> mDeviceList =null;
    /**
     *当前设备index
     */
    public static int mCurDeviceIndex = 0;
    /**
     *已安装的应用信息
     */
    public static Vector<ResolveInfo> applicationInfos;
    /**
     * 全局变量-枪帕
     */
    public static KeyBeanProperties GUNPA;
}
