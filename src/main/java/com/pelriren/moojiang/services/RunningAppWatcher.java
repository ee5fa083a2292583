/*
 * A background thread that keeps asking the service's QuiryRunningAppInfo whether a config reload
 * is needed. When the answer is yes, it clears the active config fields in VariableUtils and the
 * cached config lists in Const, and posts a keyboard clear to the main looper. It then waits 500
 * ms and reloads the last config on this thread without a keyboard rebuild.
 */
package com.pelriren.moojiang.services;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.pelriren.moojiang.utils.Const;
import com.pelriren.moojiang.utils.VariableUtils;

/**
 * Polls every 50 ms until interrupted (FloatViewService.onDestroy).
 */
class RunningAppWatcher extends Thread {
    final FloatViewService service;

    RunningAppWatcher(FloatViewService service){
        this.service = service;
    }

    @Override
    public void run() {
        // Because SystemClock.sleep does not throw on interrupt, the loop ends only at this check,
        // after any sleep or reload in progress.
        while (!isInterrupted()){
            boolean needQuiryConfig = service.runningAppInfo.quiryRunningApp(0);
            // 隔50毫秒查询一次
            SystemClock.sleep(50);
            if(needQuiryConfig){
                VariableUtils.usingConfigId = -1;
                VariableUtils.usingMarcoconfigId = "";
                VariableUtils.usingConfigSign = 0;
                VariableUtils.usingConfigName = "";
                Const.staticOfficalConfigBean = null;
                Const.staticPersonalConfigBean = null;
                new Handler(Looper.getMainLooper()).post(()->{
                    // 换了app清空全局keyconfig
                    service.floatViewKeyBoradManager.clearData();
                    service.floatViewKeyBoradManager.showKeyboard(false,false);
                });
                SystemClock.sleep(500);
                // Runs on this thread, so polling stops until the load returns.
                service.loadlastconfig(false);
            }
        }
    }
}
