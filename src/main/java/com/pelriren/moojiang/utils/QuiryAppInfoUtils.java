/*
 * Queries the package manager for launcher activities and filters them: either to non-system apps,
 * optionally without this app, or to a given set of package names. The icon and label helpers load
 * from the same PackageManager for one resolved entry. Each query returns a new Vector.
 */
package com.pelriren.moojiang.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.List;
import java.util.Vector;

public class QuiryAppInfoUtils {
    /**
     * Each launcher activity is a separate entry, so an app with two launcher activities appears
     * twice.
     */
    public static Vector<ResolveInfo> queryUserAppInfo(Context context,boolean excludeself)
    {
        PackageManager pManager = context.getPackageManager();
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveinfoList = pManager.queryIntentActivities(resolveIntent, 0);
        Vector<ResolveInfo> result = new Vector<>();
        for(ResolveInfo reInfo : resolveinfoList){
            // With excludeself, entries from the calling app's own package are dropped.
            if (excludeself && reInfo.activityInfo.packageName.equals(context.getPackageName())){
                continue;
            }
            try {
                PackageInfo info =  pManager.getPackageInfo(reInfo.activityInfo.packageName, 0);
                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                    //is system
                    continue;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the package vanishes between the query and this lookup, the entry is still
                // kept rather than skipped.
                e.printStackTrace();
            }
            result.add(reInfo);
        }
        resolveinfoList.clear();
        return result;
    }
    public static Drawable getIconDrawable(ResolveInfo info,Context context){
        return info.loadIcon(context.getPackageManager());
    }
    public static String getAppName(ResolveInfo info,Context context){
        return info.loadLabel(context.getPackageManager()).toString();
    }
    /**
     * Results follow the package manager's order, not the order of queryPackageNameList. A package
     * with several launcher activities adds each of them, and a name with no launcher activity
     * adds nothing.
     */
    public static Vector<ResolveInfo> getAppInfoListbyPackageName(Context context, Vector<String> queryPackageNameList)
    {
        Vector<ResolveInfo> result = new Vector<>();
        PackageManager pManager = context.getPackageManager();
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveinfoList = pManager.queryIntentActivities(resolveIntent, 0);
        for(ResolveInfo reInfo : resolveinfoList){
            if (queryPackageNameList.contains(reInfo.activityInfo.packageName)){
                result.add(reInfo);
            }
        }
        resolveinfoList.clear();
        return result;
    }
}
