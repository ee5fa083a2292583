/*
 * Process-wide setup runs here. Initializing the class loads two native libraries. onCreate then
 * publishes the instance in a static field, reads a version number from an asset, binds the BLE
 * and AOA services, and stores the real screen size in VariableData. The bound services arrive
 * asynchronously through the two ServiceConnection callbacks, so their getters return null until
 * binding completes. A static helper adds a vendor window flag through reflection and only logs an
 * error when that vendor class or method cannot be used.
 */
package com.galbemex.library.application;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

import com.galbemex.library.services.AOAService;
import com.galbemex.library.services.BleService;
import com.galbemex.library.utils.VariableData;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

    public class GalbemexApplication extends Application {

        static {
            System.loadLibrary("BlueToothData-lib");
            System.loadLibrary("reliableUdp");
        }

        private BleService mBleService = null;
        private AOAService mAOAService = null;
        private Display display = null;
        public final static int FLAG_NOTCH_SUPPORT = 0x00010000;
        /**
         * Set in onCreate; it is null until the platform has created the application.
         */
        public static GalbemexApplication galbemexApplication;
        @Override
        public void onCreate() {
            super.onCreate();
            galbemexApplication=this;
            init();
            // getRealSize gives the full display size including system bars. drawmouse in
            // AOAService scales device coordinates against these two values.
            display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getRealSize(size);
            VariableData.screenWidth = size.x;
            VariableData.screenHeight = size.y;
        }

        private void init(){
            try {
                // Reads at most 10 bytes and parses them as a decimal integer. An IOException is
                // only printed and leaves Minitouch_Version unchanged.
                InputStream input = getAssets().open("minitouch_version");
                byte[] buffer = new byte[10];
                int length = input.read(buffer);
                input.close();
                String text = new String(buffer, 0, length);
                VariableData.Minitouch_Version=Integer.parseInt(text);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // One Intent is reused: setClass replaces the target component before the second bind.
            // BIND_AUTO_CREATE creates each service if it is not already running.
            Intent intent = new Intent();
            intent.setClass(this, BleService.class);
            bindService(intent, bleconn, BIND_AUTO_CREATE);

            intent.setClass(this, AOAService.class);
            bindService(intent, aoaconn, BIND_AUTO_CREATE);
        }

        public Display getDisplay() {
            return display;
        }

        /**
         * Stores the service instance taken from the local binder. onServiceDisconnected leaves
         * the last reference in place.
         */
        private ServiceConnection aoaconn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                mAOAService = ((AOAService.MyBinder)service).getService();
            }

            public void onServiceDisconnected(ComponentName name) {}
        };

        private ServiceConnection bleconn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                mBleService = ((BleService.MyBinder)service).getService();
            }

            public void onServiceDisconnected(ComponentName name) {}
        };

        public AOAService getAOAService() {
            return mAOAService;
        }

        public BleService getBleService() {
            return mBleService;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        public static void setHUAWEIFullScreenWindowLayoutInDisplayCutout(WindowManager.LayoutParams layoutParams) {
            try {
                Class<?> layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
                Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
                Object layoutParamsExObj = con.newInstance(layoutParams);
                Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
                method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
                Log.e("test", "hw add notch screen flag api error");
            } catch (Exception e) {
                Log.e("test", "other Exception");
            }
        }
    }
