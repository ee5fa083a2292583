/*
 * Process-wide application object that picks the API base URL at start and binds FloatViewService
 * so other code can reach it. onCreate first lets a matching test package name override
 * Const.BASE_URL, then lets a stored test URL override that. It then publishes itself in the
 * static field and starts the bind. getFloatViewService returns null until onServiceConnected has
 * run.
 */
package com.pelriren.moojiang.application;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelriren.moojiang.services.FloatViewService;
import com.pelriren.moojiang.utils.Const;
import com.galbemex.common.util.LogUtils;
import com.galbemex.library.application.GalbemexApplication;
import com.galbemex.library.utils.SPUtils;

public class MooJiangApplication extends GalbemexApplication {
    private static final String TAG = "MooJiang";

    public static MooJiangApplication mooJiangApplication;

    private FloatViewService floatViewService;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.LOGD(TAG, "onCreate.");

        String packageName = getPackageName();
        if (packageName.equals("com.joyscon.moojiang.test")) {
            Const.BASE_URL = "http://test.api.example";
        }
        // A stored value wins over the package check only if it starts with "http". A null value
        // or any other text leaves the current base URL in place.
        String testUrl = SPUtils.getInstance(this).getString(Const.TEST_URL_TAG, null);
        if (testUrl != null) {
            if (testUrl.startsWith("http")) {
                Const.BASE_URL = testUrl;
            }
        }
        LogUtils.LOGD(TAG, "onCreate: BaseUrl-> " + Const.BASE_URL);

        // Assigned only after the base URL is settled, so code reaching the app through this field
        // sees the final BASE_URL.
        mooJiangApplication = this;
        bindFloatViewService();
    }

    private void bindFloatViewService() {
        Intent intent = new Intent();
        intent.setClass(this, FloatViewService.class);
        bindService(intent, floatViewConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection floatViewConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Casts the binder to FloatViewService.MyBinder, so the service must return that type
            // from its bind.
            floatViewService = ((FloatViewService.MyBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogUtils.LOGD(TAG, "onTerminate.");
    }

    public FloatViewService getFloatViewService() {
        return floatViewService;
    }

}
