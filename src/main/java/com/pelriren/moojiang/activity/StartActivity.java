/*
 * Splash screen that records device and app details into shared static fields, turns logging on
 * only for debuggable builds, and gates entry on privacy consent kept under "PrivacyPolicy"
 * through SPUtils. onStart launches PrivacyDlgActivity with request 1700 the first time consent is
 * missing, starts home when consent exists, and otherwise finishes. onActivityResult finishes on
 * 1702 and treats every other result as consent, saving it. startHome polls from a background
 * thread until three application services exist, then opens HomeActivity on the main thread and
 * closes this screen.
 */
package com.pelriren.moojiang.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.pelriren.moojiang.R;
import com.pelriren.moojiang.application.MooJiangApplication;
import com.pelriren.moojiang.utils.AppSysMgr;
import com.pelriren.moojiang.utils.Const;
import com.pelriren.moojiang.utils.NotchUtil;
import com.pelriren.moojiang.utils.QuiryAppInfoUtils;
import com.pelriren.moojiang.utils.VariableUtils;
import com.galbemex.common.util.LogUtils;
import com.galbemex.library.utils.SPUtils;
import com.galbemex.library.utils.VariableData;

public class StartActivity extends BaseActivity {

    private static final String TAG = "StartActivity";

    private SPUtils mSpUtils;

    /**
     * Keeps the consent dialog to one launch per activity instance.
     */
    private boolean mPrivacyDlgShown;
    private boolean mPrivacyAgree;
    /**
     * Also read by the polling thread in startHome so it stops waiting once consent is refused.
     */
    boolean mUserRejectPrivacy;
    // Set once startHome has run, so a later onStart does not open HomeActivity a second time.
    private boolean mHomeStarting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Added before setContentView so the layout is shown without the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        VariableUtils.Phone_model = AppSysMgr.getSysModel();
        VariableUtils.System_version = AppSysMgr.getSysRelease();

        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            VariableUtils.AppVersionName = packageInfo.versionName;
            VariableUtils.AppServerVersionCode = packageInfo.versionCode;
            // Both fields get the same package versionCode.
            VariableUtils.AppVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // String concatenation turns the stored pixel sizes into strings, e.g. 1080 becomes
        // "1080".
        Const.widthMetrics = "" + VariableData.screenWidth;
        Const.heightMetrics = "" + VariableData.screenHeight;

        setContentView(R.layout.activity_main);

        VariableUtils.applicationInfos = QuiryAppInfoUtils.queryUserAppInfo(this.getApplicationContext(), true);

        // With no ApplicationInfo the flags count as 0, so logging is disabled.
        boolean debuggable = (0 != ((getApplicationContext().getApplicationInfo() != null ? getApplicationContext()
                .getApplicationInfo().flags : 0) & ApplicationInfo.FLAG_DEBUGGABLE));
        if (debuggable) {
            LogUtils.enable();
        } else {
            LogUtils.disable();
        }

        mSpUtils = SPUtils.getInstance("ini", this.getApplicationContext());
        mPrivacyDlgShown = false;
        mUserRejectPrivacy = false;
        // Defaults to false on first launch, which makes onStart show the dialog.
        mPrivacyAgree = mSpUtils.getBoolean("PrivacyPolicy", false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.LOGD(TAG, "onStart: Const.APP_ID-> " + Const.APP_ID + ", mPrivacyAgree = " + mPrivacyAgree);
        // First launch: not agreed, not shown, so the dialog opens. Agreed: home starts after 500
        // ms. Dialog already shown but no consent recorded: the activity finishes.
        if (!mPrivacyAgree && !mPrivacyDlgShown) {
            mPrivacyDlgShown = true;
            Intent intent = new Intent(this, PrivacyDlgActivity.class);
            startActivityForResult(intent, 1700);
        } else {
            if (mPrivacyAgree) {
                // Posted to the main looper with a 500 ms delay; mHomeStarting prevents a second
                // launch if onActivityResult also calls startHome.
                new Handler(Looper.getMainLooper()).postDelayed(this::startHome, 500);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        LogUtils.LOGD(TAG, "onAttachedToWindow: Enter.");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // getRootWindowInsets needs API 23, so older devices keep the previous screen_symbol.
            if (NotchUtil.IsNotchScreen(this, getWindow().getDecorView().getRootWindowInsets()))
                VariableUtils.screen_symbol = "_$";
        }
        LogUtils.LOGD(TAG, "onAttachedToWindow: screen_symbol-> " + VariableUtils.screen_symbol);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1700) {
            // Only 1702 means refusal; any other code, including RESULT_CANCELED from a back
            // press, is stored as consent.
            if (resultCode == 1702) {
                mUserRejectPrivacy = true;
                finish();
            } else {
                mPrivacyAgree = true;
                mSpUtils.put("PrivacyPolicy", true);
                startHome();
            }
        }
    }

    private void startHome() {
        if (mHomeStarting) return;
        mHomeStarting = true;
        // Wait until all services are up, then open HomeActivity
        new Thread() {
            @Override
            public void run() {
                LogUtils.LOGD(TAG, "startHome: Enter.");
                // Checks every 30 ms and ends either when all three services are non-null or when
                // the user has refused consent.
                while (true) {
                    if (MooJiangApplication.mooJiangApplication.getAOAService() != null &&
                            MooJiangApplication.mooJiangApplication.getBleService() != null &&
                            MooJiangApplication.mooJiangApplication.getFloatViewService() != null) {
                        LogUtils.LOGD(TAG, "startHome: To start HomeActivity.");
                        // startActivity and finish run on the main thread, 500 ms after the
                        // services are found.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            Intent intent = new Intent(StartActivity.this, HomeActivity.class);
                            startActivity(intent);
                            finish();
                        }, 500);
                        break;
                    }
                    if (mUserRejectPrivacy) break;
                    SystemClock.sleep(30);
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
