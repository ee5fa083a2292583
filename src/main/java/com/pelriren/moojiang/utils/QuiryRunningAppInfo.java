/*
 * Finds which package is in the foreground and, when it is one of the apps in
 * VariableUtils.applicationInfos, stores it in VariableUtils.USE_PACKAGENAME along with its
 * AppName, returning whether the package changed. From Lollipop on it scans recent
 * UsageStatsManager events, using the manager obtained once in the constructor; older releases
 * take the top of ActivityManager's running tasks.
 */
package com.pelriren.moojiang.utils;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;

import com.pelriren.moojiang.application.MooJiangApplication;

import java.util.List;

public class QuiryRunningAppInfo {

    /**
     * Stays null below Lollipop, where only the ActivityManager branch runs.
     */
    private UsageStatsManager mUsageStatsManager;

    public QuiryRunningAppInfo(){
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mUsageStatsManager = (UsageStatsManager) MooJiangApplication.mooJiangApplication.getSystemService(Context.USAGE_STATS_SERVICE);
        }
    }

    public boolean quiryRunningApp(int delayTime){//查询应用后, 是否需要重置config
        boolean needQuiryConfig=false;
        if(VariableUtils.screen_dir==0)return needQuiryConfig;
        String currentTopPackage = "";
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Blocks the calling thread for delayTime milliseconds before the 5-second event
            // window is read.
            SystemClock.sleep(delayTime);
            long end = System.currentTimeMillis();
            long begin = end - 5000; // 这个值不要设置太长的过去时间，只要保证能取到列表就可以
            UsageEvents usageEvents = mUsageStatsManager.queryEvents(begin, end);
            UsageEvents.Event event = new UsageEvents.Event();
            // Each MOVE_TO_FOREGROUND event overwrites the package, so the last one read wins.
            // With none in the window the package stays empty and the method returns false.
            while (usageEvents.getNextEvent(event)) {
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    currentTopPackage = event.getPackageName();
                }
            }
        }else {
            ActivityManager manager = (ActivityManager) MooJiangApplication.mooJiangApplication.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(20);// 获取正在运行前20任务栈
            currentTopPackage=  list.get(0).topActivity.getPackageName();
        }

        ResolveInfo resolveInfo = null;
        if(!currentTopPackage.equals("")){
            for(int i=0; i< VariableUtils.applicationInfos.size(); i++){
                ResolveInfo appInfo = VariableUtils.applicationInfos.get(i);
                String packageName=appInfo.activityInfo.packageName;
                if(currentTopPackage.equals(packageName)){
                    resolveInfo = appInfo;
                    break;
                }
            }
        }
        if(resolveInfo ==null || VariableUtils.screen_dir==0){
            needQuiryConfig=false;
        }else {
            // True only on a change: the same foreground app seen on two calls returns true, then
            // false. The stored package and name are refreshed on every call that reaches this
            // branch.
            if(!VariableUtils.USE_PACKAGENAME.equals(currentTopPackage)){
                needQuiryConfig=true;
            }
            VariableUtils.USE_PACKAGENAME = currentTopPackage;

            VariableUtils.AppName = QuiryAppInfoUtils.getAppName(resolveInfo,MooJiangApplication.mooJiangApplication);
        }

        return needQuiryConfig;
    }

}
