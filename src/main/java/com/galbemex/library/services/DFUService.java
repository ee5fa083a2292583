/*
 * Firmware-update service built on DfuBaseService. Notifications target the class of the static
 * mContext activity, which must be set first, and binding returns null.
 */
package com.galbemex.library.services;

import android.app.Activity;
import android.content.Intent;
import android.os.IBinder;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DFUService extends DfuBaseService {
    public static Activity mContext;
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return mContext.getClass();
    }
    @Override
    protected boolean isDebug() {
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
