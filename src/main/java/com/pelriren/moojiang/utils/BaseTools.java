/*
 * Helpers for an Android app: screen and status-bar metrics, currency formatting, clipboard and
 * link intents, installed-app checks, string checks that count and strip CJK text, choosing
 * localized text or URLs from device and firmware beans by language code, and keeping an app ID in
 * shared preferences. Most methods stand alone. filterChinese and getCharCount build on
 * isContainChinese and isChineseChar, formatMoney builds on formatCurrency, and readAppID builds
 * on generateRandomString. getVersionName and copy read the context through MooJiangApplication's
 * static instance, so that instance must be set before they are called.
 */
package com.pelriren.moojiang.utils;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelriren.moojiang.application.MooJiangApplication;
import com.pelriren.moojiang.bean.DeviceBean;
import com.pelriren.moojiang.bean.FirmwareVersion;
import com.galbemex.common.util.LogUtils;
import com.galbemex.library.bean.MacroBean;
import com.galbemex.library.utils.SPUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseTools {
    private static final String TAG = "BaseTools";

    /**
     * Returns the name of the directory that directly contains the path, e.g. "/a/b/c.txt" gives
     * parent "/a/b" and then "b". A path with no '/' makes lastIndexOf return -1, so substring(0,
     * -1) throws StringIndexOutOfBoundsException.
     */
    public static String getDir(String path) {
        String parentDir = path.substring(0, path.lastIndexOf('/'));
        return parentDir.substring(parentDir.lastIndexOf('/') + 1, parentDir.length());
    }

    public static int getWindowWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getWindowHeigh(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Looks up the system status_bar_height resource id by reflection on the internal R$dimen
     * class, then converts it to pixels for this context. Any failure along the way (class, field
     * or resource missing) is caught and the result stays 0.
     */
    public static int getStatusBarHeight(Context context){
        int statusBarHeight=0;
     try {
         Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
         Object dimens = dimenClass.newInstance();
         Field field = dimenClass.getField("status_bar_height");
         int resId = Integer.parseInt(field.get(dimens).toString());
         statusBarHeight = context.getResources().getDimensionPixelSize(resId);
     } catch (Exception e) {
         e.printStackTrace();
     }
     return statusBarHeight;
    }

    public static String formatCurrency(double price) {
        String money = "";
        try {
            // Uses the CHINA locale whatever the device locale is, so the symbol and grouping stay
            // fixed. If anything throws, the plain Java string of the double is returned instead.
            DecimalFormat format = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.CHINA);
            money = format.format(price);
        } catch (Exception e) {
            e.printStackTrace();
            money = price+"";
        }
        return money;
    }

    /**
     * Drops a trailing ".00" from the formatted currency, e.g. 12.0 formats as the symbol plus
     * "12.00" and comes back as the symbol plus "12". 12.5 keeps its ".50".
     */
    public static String formatMoney(double price) {
        String str = formatCurrency(price);
        if (str.endsWith(".00")) {
            return str.substring(0, str.length()-3);
        }
        return str;
    }

    public String getTopActivityName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one running task and takes the first entry's top activity, so an empty
        // list would throw IndexOutOfBoundsException.
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
        return runningTaskInfo.get(0).topActivity.getClassName();
    }

    public static void setText(String value, TextView label)
    {
        if (label != null)
        {
            // Null and empty values both clear the label. A null label is ignored.
            if (TextUtils.isEmpty(value))
            {
                label.setText("");
            }
            else
            {
                label.setText(value);
            }
        }
    }

    /** 获取当前软件版本号 */
    public static String getVersionName() {
        PackageManager pm = MooJiangApplication.mooJiangApplication.getPackageManager();
        // Falls back to "1.0" when the package lookup throws NameNotFoundException.
        String versionName = "1.0";
        try {
            versionName = pm.getPackageInfo(MooJiangApplication.mooJiangApplication.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static void copy(String content) {
        ClipboardManager cmb = (ClipboardManager) MooJiangApplication.mooJiangApplication.getSystemService(Context.CLIPBOARD_SERVICE);
        // Trims whitespace before copying. A null content throws NullPointerException.
        cmb.setText(content.trim());
    }

    public static void openLink(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // startActivity throws ActivityNotFoundException if no installed app handles the
        // ACTION_VIEW intent for this URI.
        context.startActivity(intent);
    }

    // 判断应用是否安装
    public static boolean isApplicationAvilible(Context context, String appPackageName) {
        try {
            PackageManager packageManager = context.getPackageManager();// 获取packagemanager
            // Scans the full installed-package list linearly for an exact package name match. Any
            // exception is treated as not installed.
            List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
            if (pinfo != null) {
                for (int i = 0; i < pinfo.size(); i++) {
                    String pn = pinfo.get(i).packageName;
                    if (appPackageName.equals(pn))
                        return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isContainChinese(String str) {
        // Matches any single character in the CJK Unified Ideographs range U+4E00 to U+9FA5.
        // find() stops at the first hit.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]"); //汉字
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    public static char validateLegalString(String str) {
        String illegalStr = "`~!#%^&*=+\\|{};:'\",<>/?○●★☆☉♀♂※¤╬の〆";

        // Scans str from left to right and returns the first character that appears in illegalStr.
        // 't' is returned when nothing matches; 't' is not in illegalStr.
        for (int i = 0; i < str.length(); i++) {
            for (int j = 0; j < illegalStr.length(); j++) {
                if (str.charAt(i) == illegalStr.charAt(j)) {
                    return str.charAt(i);
                }
            }
        }
        return 't';
    }

    //过滤掉汉字
    public static String filterChinese(String str) {
        // Only strips when a CJK ideograph is present. The removal itself uses isChineseChar,
        // which also drops every other non-ASCII character in that string.
        if (isContainChinese(str)) {
            StringBuffer newStr = new StringBuffer();
            for (char c : str.toCharArray()) {
                if (!isChineseChar(c)) {
                    newStr.append(c);
                }
            }
            str = newStr.toString();
        }
        return str;
    }

    public static boolean isChineseChar(char c) {
        try {
            // A character counts here when its UTF-8 encoding needs more than one byte, which is
            // true of every char above U+007F.
            return String.valueOf(c).getBytes("UTF-8").length > 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Counts display width with each removed character weighing 2, e.g. "ab中文" has length 4, the
     * filtered "ab" has length 2, so 2 removed characters give 2 + 2*2 = 6.
     */
    public static int getCharCount(String nickname) {
        int count = 0;
        if (isContainChinese(nickname)) {
            int allLength = nickname.length();
            int not_chineseCharLength = filterChinese(nickname).length();
            int chinese_char_length = allLength - not_chineseCharLength;
            count = not_chineseCharLength + chinese_char_length*2;
        } else {
            count = nickname.length();
        }

        return count;
    }

    /**
     * Only "zh" (any case) selects the Chinese name. Every other language gets the English name.
     * Returns "" when either argument is null.
     */
    public static String getProductNameByLan(DeviceBean.ShankTypeBean deviceBean, String deviceLan) {
        String name = "";
        if (null != deviceBean && null != deviceLan) {
            String lan = deviceLan.toLowerCase();
            LogUtils.LOGD(TAG, "getProductNameByLan: lan-> " + lan);

            if (lan.equals("zh")) {
                name = deviceBean.getAccessory_name();
            } else {
                name = deviceBean.getAccessory_name_en();
            }
        }
        return name;
    }

    public static String getProductTipByLan(DeviceBean.ShankTypeBean deviceBean, String deviceLan) {
        String name = null;
        if (null != deviceBean && null != deviceLan) {
            String lan = deviceLan.toLowerCase();
            LogUtils.LOGD(TAG, "getTutorialUrlByLan: lan-> " + lan);

            // The tip, tutorial, top-game tutorial and firmware lookups below all follow this
            // mapping: lowercased "zh" picks the base field, "en" picks the _en field, "ja" picks
            // the _jp field, and anything else falls back to the _en field.
            if (lan.equals("zh")) {
                name = deviceBean.getAccessory_intro();
            } else if (lan.equals("en")) {
                name = deviceBean.getAccessory_intro_en();
            } else if (lan.equals("ja")) {
                name = deviceBean.getAccessory_intro_jp();
            } else {
                name = deviceBean.getAccessory_intro_en();
            }
        }
        // Returns null when either argument is null.
        return name;
    }

    public static String getTutorialUrlByLan(DeviceBean.ShankTypeBean deviceType, String deviceLan) {
        String result = null;
        if (null != deviceType && null != deviceLan) {
            String lan = deviceLan.toLowerCase();
            LogUtils.LOGD(TAG, "getTutorialUrlByLan: lan-> " + lan);

            if (lan.equals("zh")) {
                result = deviceType.getAccessory_tutorials();
            } else if (lan.equals("en")) {
                result = deviceType.getAccessory_tutorials_en();
            } else if (lan.equals("ja")) {
                result = deviceType.getAccessory_tutorials_jp();
            } else {
                result = deviceType.getAccessory_tutorials_en();
            }
        }
        return result;
    }

    public static String getTopGameTutorialUrlByLan(DeviceBean.ShankTypeBean deviceType, String deviceLan) {
        String result = null;
        if (null != deviceType && null != deviceLan) {
            String lan = deviceLan.toLowerCase();
            LogUtils.LOGD(TAG, "getTutorialUrlByLan: lan-> " + lan);

            if (lan.equals("zh")) {
                result = deviceType.getTop_games_tutorial();
            } else if (lan.equals("en")) {
                result = deviceType.getTop_games_tutorial_en();
            } else if (lan.equals("ja")) {
                result = deviceType.getTop_games_tutorial_jp();
            } else {
                result = deviceType.getTop_games_tutorial_en();
            }
        }
        return result;
    }


    /**
     * Unlike the device lookups, the firmware lookups start from the literal string "Null", so
     * null inputs return that text rather than null.
     */
    public static String getFirewareRlsNoteByLan(FirmwareVersion firmwareVersion, String systemLan) {
        String rlsNote = "Null";
        if (null != firmwareVersion && null != systemLan) {
            String tmpLan = systemLan.toLowerCase();
            LogUtils.LOGD(TAG, "getFirewareRlsNoteByLan: tmpLan-> " + tmpLan);
            if (tmpLan.equals("zh")) {
                rlsNote = firmwareVersion.getFirmware_content();
            } else if (tmpLan.equals("en")) {
                rlsNote = firmwareVersion.getFirmware_content_en();
            } else if (tmpLan.equals("ja")) {
                rlsNote = firmwareVersion.getFirmware_content_jp();
            } else {
                rlsNote = firmwareVersion.getFirmware_content_en();
            }
        }
        return rlsNote;
    }

    public static String getFirmwareUrlByLan(FirmwareVersion firmwareVersion, String systemLan) {
        String firmware = "Null";
        if (null != firmwareVersion && null != systemLan) {
            String tmpLan = systemLan.toLowerCase();
            if (tmpLan.equals("zh")) {
                firmware = firmwareVersion.getFirmware_url();
            } else if (tmpLan.equals("en")) {
                firmware = firmwareVersion.getFirmware_url_en();
            } else if (tmpLan.equals("ja")) {
                firmware = firmwareVersion.getFirmware_url_jp();
            } else {
                firmware = firmwareVersion.getFirmware_url_en();
            }
        }
        return firmware;
    }

    public static String getFirmwareUfwUrlByLan(FirmwareVersion firmwareVersion, String systemLan) {
        String firmware = "Null";
        if (null != firmwareVersion && null != systemLan) {
            String tmpLan = systemLan.toLowerCase();
            if (tmpLan.equals("zh")) {
                firmware = firmwareVersion.getFirmware_ufw_url();
            } else if (tmpLan.equals("en")) {
                firmware = firmwareVersion.getFirmware_ufw_url_en();
            } else if (tmpLan.equals("ja")) {
                firmware = firmwareVersion.getFirmware_ufw_url_jp();
            } else {
                firmware = firmwareVersion.getFirmware_ufw_url_en();
            }
        }
        return firmware;
    }

    public static String getCoverUrl(DeviceBean.ShankTypeBean deviceType) {
        if (null == deviceType) {
            return null;
        }

        String coverUrl = null;
        // Only the English cover field is used. A value already starting with "http" (which also
        // covers "https") is used as is; otherwise it is treated as relative and prefixed with
        // Const.BASE_URL. Returns null when the field is empty.
        if (!TextUtils.isEmpty(deviceType.getAccessory_cover_en())) {
            if (deviceType.getAccessory_cover_en().startsWith("http")) {
                coverUrl = deviceType.getAccessory_cover_en();
            } else {
                coverUrl = Const.BASE_URL + deviceType.getAccessory_cover_en();
            }
        }
        return coverUrl;
    }

    /**
     * Precedence is: a stored "AppIdTag" value in SPUtils, then a non-empty Const.APP_ID, then a
     * freshly generated ID. The result is written back under "AppIdTag", so later calls take the
     * first branch and keep the same ID.
     */
    public static void readAppID(Context context) {
        String appId = null;

        // 从SP中获取APPID
        SPUtils sputil = SPUtils.getInstance(context);
        appId = sputil.getString("AppIdTag");
        // When the stored ID exists it overwrites Const.APP_ID and the method returns without
        // writing anything.
        if (!TextUtils.isEmpty(appId)) {
            Const.APP_ID = appId;
            LogUtils.LOGD(TAG, "readAppID: SP exist APP ID. " + Const.APP_ID);
            return;
        } else {
            if (TextUtils.isEmpty(Const.APP_ID)) {
                LogUtils.LOGD(TAG, "readAppID: Create APP ID. " + Const.APP_ID);
                Const.APP_ID = generateRandomString(20);
            } else {
                LogUtils.LOGD(TAG, "readAppID: Read APP ID From External sdcard. " + Const.APP_ID);
            }
            //写入SP
            sputil.put("AppIdTag", Const.APP_ID);
        }
    }

    /**
     * Reads the ID from moojiang.txt inside the hidden ".MooJiang" folder at the root of external
     * storage. Returns null if the folder or file is missing or the read throws IOException.
     */
    private static String getAppIdFromExternalFile() {
        String appId = null;
        String path1 = Environment.getExternalStorageDirectory()
                + File.separator + ".MooJiang";
        LogUtils.LOGD(TAG, "APPID Dir-> " + path1);

        File fileDir = new File(path1);
        try {
            if (fileDir.exists()) {
                File appID = new File(path1, "moojiang.txt");
                if (appID.exists()) {
                    // 读取APP ID
                    appId = FileUtils.read(appID.getAbsolutePath(), "UTF-8");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return appId;
    }

    /*
	 * 获取一个随机uuid字符串
	 */
    public static String generateRandomString(int strLen) {
        // The result is a randomUUID string in its standard 36-character form, e.g.
        // "xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx".
        String appId = UUID.randomUUID().toString();

        if (appId.length() > 64) {
            appId = appId.substring(appId.length() - 64 - 1,
                    appId.length() - 1);
        }
        LogUtils.LOGD(TAG, "getRandomString: id-> " + appId);
        return appId;
    }

    /**
     * Returns true as soon as two entries at positions i < j have trigger_key values equal under
     * ==. Null or empty lists give false. keys is a shallow clone holding the same elements in the
     * same order, so the pairs compared are those of macroList itself.
     */
    public static boolean existRepeatTriggerKey(ArrayList<MacroBean> macroList) {
        if (macroList != null && macroList.size() > 0) {
            ArrayList<MacroBean> keys = (ArrayList<MacroBean>) macroList.clone();

            for (int i = 0; i < macroList.size(); i++) {
                for (int j = i + 1; j < keys.size(); j++) {
                    if (macroList.get(i).trigger_key == keys.get(j).trigger_key) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }
}
