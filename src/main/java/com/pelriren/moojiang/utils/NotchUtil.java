/*
 * Decides whether the screen has a notch. It first checks the window insets, then runs vendor
 * probes that use reflection on hidden system classes, a system property, or a package-manager
 * feature flag. Each reflective probe catches its own failures, logs them and returns false, a
 * zero size or an empty string, so on devices without the vendor class the chain simply moves on.
 * Every probe logs its result under TAG.
 */
package com.pelriren.moojiang.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.galbemex.common.util.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Detects a display notch through the platform cutout API from API 28, and otherwise through
 * vendor-specific checks.
 */
public class NotchUtil {

    private static final String TAG = "NotchUtil";

    /**
     * Looked up on the first hasNotchInScreenAtMI call and reused afterwards.
     */
    private static Method getBooleanMethod = null;

    public static final int ROUNDED_IN_SCREEN_VOIO = 0x00000008;

    /**
     * Feature id passed to FtFeature.isFeatureSupport in the Vivo check.
     */
    public static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;

    /**
     * Below API 26 it returns false without running any probe. The || chain stops at the first
     * true result, so later vendor probes run only when earlier ones answer no. On API 26 and 27
     * the cutout check is always false, so only the vendor probes decide.
     */
    public static boolean IsNotchScreen(Context context, WindowInsets windowInsets) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        return isAndroidPNotchScreen(windowInsets)
                || hasNotchInScreenAtVivo(context)
                || hasNotchInScreenAtOppo(context)
                || hasNotchInScreenAtHuawei(context)
                || hasNotchInScreenAtMI();
    }

    /**
     * 通过 windowInsets 判断是否是刘海屏主机,支持 api版本 9.0 及以上
     */
    @SuppressLint("NewApi")
    public static boolean isAndroidPNotchScreen(WindowInsets windowInsets) {
        // True only with non-null insets, a non-null cutout and at least one bounding rect. Null
        // insets give false.
        boolean hasNotch = false;
        //适配android P的刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && windowInsets != null) {
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout != null) {
                List<Rect> bounds = displayCutout.getBoundingRects();
                if (bounds != null && bounds.size() > 0) {
                    hasNotch = true;
                }
            }
        }
        LogUtils.LOGD(TAG,"isAndroidPNotchScreen: " + hasNotch);
        return hasNotch;
    }

    /**
     * 华为是否有刘海屏
     *
     * @return true：有刘海屏，false：无刘海屏.
     */
    public static boolean hasNotchInScreenAtHuawei(Context context) {
        // Because the finally block returns, any Throwable not caught above, Errors included, is
        // discarded and the current value of hasNotch is returned.
        boolean hasNotch = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> classHwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method methodHasNotchInScreen = classHwNotchSizeUtil.getMethod("hasNotchInScreen");
            hasNotch = (boolean) methodHasNotchInScreen.invoke(classHwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            LogUtils.LOGD(TAG,"hasNotchInScreenAtHuawei()-> ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.LOGD(TAG,"hasNotchInScreenAtHuawei()-> NoSuchMethodException");
        } catch (Exception e) {
            LogUtils.LOGD(TAG,"hasNotchInScreenAtHuawei()-> Exception");
        } finally {
            LogUtils.LOGD(TAG,"hasNotchInScreenAtHuawei: " + hasNotch);
            return hasNotch;
        }
    }

    /**
     * HUAWEI手机刘海尺寸：长 * 宽。
     * 其中 int[0] 值为刘海宽度 int[1] 值为刘海高度
     */
    public static int[] getNotchSizeForHuawei(Context context) {
        // Stays {0, 0} when the class or method is missing. The log prints the array's identity
        // string, not its two values.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> classHwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method methodGetNotchSize = classHwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) methodGetNotchSize.invoke(classHwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            LogUtils.LOGD(TAG,"HUAWEI-getNotchSize()-> ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.LOGD(TAG,"HUAWEI-getNotchSize()-> NoSuchMethodException");
        } catch (Exception e) {
            LogUtils.LOGD(TAG,"HUAWEI-getNotchSize()-> Exception");
        } finally {
            LogUtils.LOGD(TAG,"getNotchSizeForHuawei: " + ret);
            return ret;
        }
    }

    /**
     * Oppo是否有刘海屏
     */
    public static boolean hasNotchInScreenAtOppo(Context context) {
        // Uses no reflection: a device without the feature flag simply answers false.
        boolean hasNotch= context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        LogUtils.LOGD(TAG,"hasNotchInScreenAtOppo: " + hasNotch);
        return hasNotch;
    }

    @SuppressWarnings("JavaReflectionMemberAccess")
    public static String getNotchOppoProperty() {
        String ret = "";
        try {
            Class<?> classSystemProperties = Class.forName("android.os.SystemProperties");
            Method methodGet = classSystemProperties.getMethod("get", String.class);
            ret = (String) methodGet.invoke(classSystemProperties.newInstance(), "ro.oppo.screen.heteromorphism");
        } catch (ClassNotFoundException e) {
            LogUtils.LOGD(TAG,"getNotchOppoProperty()->get error() " + e.getMessage());
        } catch (NoSuchMethodException e) {
            LogUtils.LOGD(TAG,"getNotchOppoProperty()->get error() " + e.getMessage());
        } catch (InstantiationException e) {
            LogUtils.LOGD(TAG,"getNotchOppoProperty()->get error() " + e.getMessage());
        } catch (IllegalAccessException e) {
            LogUtils.LOGD(TAG,"getNotchOppoProperty()->get error() " + e.getMessage());
        } catch (IllegalArgumentException e) {
            LogUtils.LOGD(TAG,"getNotchOppoProperty()->get error() " + e.getMessage());
        } catch (InvocationTargetException e) {
            LogUtils.LOGD(TAG,"getNotchOppoProperty()->get error() " + e.getMessage());
        }
        return ret;
    }

    /**
     * Vivo是否有刘海屏
     *
     * @return true：有刘海屏，false：无刘海屏.
     */
    public static boolean hasNotchInScreenAtVivo(Context context) {
        // Same catch-and-finally pattern as the Huawei probe: a missing FtFeature class or any
        // thrown Throwable yields false.
        boolean hasNotch = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> classFtFeature = classLoader.loadClass("android.util.FtFeature");
            Method methodHasNotchInScreen = classFtFeature.getMethod("isFeatureSupport", int.class);
            hasNotch = (boolean) methodHasNotchInScreen.invoke(classFtFeature, NOTCH_IN_SCREEN_VOIO);
        } catch (ClassNotFoundException e) {
            LogUtils.LOGD(TAG,"hasNotchInScreenAtVivo()-> ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.LOGD(TAG,"hasNotchInScreenAtVivo()-> NoSuchMethodException");
        } catch (Exception e) {
            LogUtils.LOGD(TAG,"hasNotchInScreenAtVivo()-> Exception");
        } finally {
            LogUtils.LOGD(TAG,"hasNotchInScreenAtVivo: " + hasNotch);
            return hasNotch;
        }
    }

    /**
     * 小米是否有刘海屏
     */
    public static boolean hasNotchInScreenAtMI() {
        // invoke is given a null receiver, as for a static method. false is the default when the
        // property is absent.
        boolean ret = false;
        try {
            if (getBooleanMethod == null) {
                getBooleanMethod = Class.forName("android.os.SystemProperties")
                        .getMethod("getBoolean", String.class, boolean.class);
            }
            ret = (boolean) getBooleanMethod.invoke(null, "ro.miui.notch", false);
        } catch (Exception e) {
            LogUtils.LOGD(TAG,"Exception: msg-> "+e.getMessage());
        } finally {
            LogUtils.LOGD(TAG,"hasNotchInScreenAtMI: " + ret);
            return ret;
        }
    }

}
