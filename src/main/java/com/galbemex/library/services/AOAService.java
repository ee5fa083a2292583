/*
 * Bound service that drives a USB accessory connection. onCreate builds an AccessoryEngine with
 * AOACallback, and a background thread calls the engine's onNewIntent every five seconds. Bytes
 * from the engine go to JavaParserBLEData, which reports back through
 * MyEmbeddedSystemDataParserEvent; those callbacks forward key and mouse events to the registered
 * listeners and advance the configuration write. A config write starts in WriteConfig with the C0
 * packet. The parser's replies then trigger the body packets, the sync packet, and finally success
 * or failure, with one retry each for C0 and for the body. Connection flags are shared with other
 * code through VariableData under its class lock.
 */
package com.galbemex.library.services;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import com.galbemex.library.CallBack.AOADeviceConnectState;
import com.galbemex.library.CallBack.IEmbeddedDeviceButtonCallBack;
import com.galbemex.library.CallBack.IEmbeddedSystemDataParserEvent;
import com.galbemex.library.CallBack.VirtualMouseState;
import com.galbemex.library.CallBack.WriteConfigState;
import com.galbemex.library.R;
import com.galbemex.library.utils.AOABean;
import com.galbemex.library.utils.AccessoryEngine;
import com.galbemex.library.utils.BLEDataPackage;
import com.galbemex.library.utils.JavaParserBLEData;
import com.galbemex.library.utils.VariableData;

public class AOAService extends Service {
    /**
     * Created in onCreate and null before that, which WriteConfig reports as no connection.
     */
    private AccessoryEngine accessoryEngine;
    private WriteConfigState mWriteConfigState;
    /**
     * Config bytes being written: the C0 packet from offset 0 and body packets from offset 40.
     * Each packet's length is held in its second byte.
     */
    private byte[] mConfigdata;
    /**
     * Read offset into mConfigdata for the next body packet; it is reset to 40 at the start of
     * each attempt.
     */
    private int configindex;
    /**
     * Remaining retries for the C0 packet and for the body; each starts at 1 on every WriteConfig
     * call.
     */
    private int C0AOArewritecount;
    private int C1AOArewritecount;
    private JavaParserBLEData javaParserBLEData;
    private VirtualMouseState mVirtualMouseState;
    private AOADeviceConnectState mAOADeviceConnectState;
    private IEmbeddedDeviceButtonCallBack mEmbeddedDeviceButtonCallBack;
    /** Set at onDestroy; it ends the polling thread started in onCreate. */
    private volatile boolean mDestroyed;

    /**
     * The parser is created with the event handler below, before onCreate has set up the engine.
     */
    public AOAService() {
        javaParserBLEData=new JavaParserBLEData(new MyEmbeddedSystemDataParserEvent());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        accessoryEngine= new AccessoryEngine(getApplicationContext(),new AOACallback());
        // Polls the engine every 5 seconds until this service is destroyed.
        new Thread(){
            @Override
            public void run() {
                while (!mDestroyed){
                    // Sleeps before the first call, and can still make one more call up to five
                    // seconds after onDestroy sets the flag.
                    SystemClock.sleep(5*1000);
                    if (accessoryEngine!=null){
                        accessoryEngine.onNewIntent();
                    }
                }
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        mDestroyed = true;
        super.onDestroy();
    }

    public void setVirtualMouseState(VirtualMouseState mVirtualMouseState){
        this.mVirtualMouseState=mVirtualMouseState;
    }

    public void setAOADeviceConnectState(AOADeviceConnectState mAOADeviceConnectState){
        this.mAOADeviceConnectState=mAOADeviceConnectState;
    }

    /**
     * writeConfigState must be non-null, since it is used on the failure path even before being
     * stored.
     */
    public void WriteConfig(byte[] data,WriteConfigState writeConfigState){
        if (accessoryEngine==null) {
            writeConfigState.write_fail(R.string.aoa_not_connected,WriteConfigState.USB_cable_not_connected_error);
            return;
        }
         this.mWriteConfigState=writeConfigState;
         this.mConfigdata=data;
         this.configindex=40;
         this.C0AOArewritecount=1;
         this.C1AOArewritecount=1;
        sendC0();
    }

    private void sendC0(){
        // The C0 packet is the first mConfigdata[1] bytes. A write failure reports the cable error
        // and ends the attempt.
        byte[] sign = new byte[mConfigdata[1]];
        System.arraycopy(mConfigdata, 0, sign, 0, sign.length);
        try {
            accessoryEngine.write(sign);
        } catch (Exception e) {
            e.printStackTrace();
            mWriteConfigState.write_fail(R.string.abnormal_interruption_of_USB_cable,WriteConfigState.Abnormal_interruption_of_USB_cable_error);
        }
    }

    private class MyEmbeddedSystemDataParserEvent implements IEmbeddedSystemDataParserEvent {
        //键盘普通按键消息
        @Override
        public void Normalkey(short keycode) {
            // Copies the field once, so a concurrent closeReceiverEmbeddedDeviceButton setting it
            // to null cannot slip in between the check and the call. With no listener the event is
            // dropped. The other forwarding handlers below do the same.
            IEmbeddedDeviceButtonCallBack callBack = mEmbeddedDeviceButtonCallBack;
            if (callBack == null) {
                return;
            }
            callBack.Normalkey(keycode);
        }
        //键盘功能按键消息
        @Override
        public void Funkey(short funkeydata) {
            IEmbeddedDeviceButtonCallBack callBack = mEmbeddedDeviceButtonCallBack;
            if (callBack == null) {
                return;
            }
            callBack.Funkey(funkeydata);
        }
        //鼠标按键消息
        @Override
        public void Mousekey(short mousekey) {
            IEmbeddedDeviceButtonCallBack callBack = mEmbeddedDeviceButtonCallBack;
            if (callBack == null) {
                return;
            }
            callBack.Mousekey(mousekey);
        }
        //鼠标滚轮消息
        @Override
        public void MouseWeight() {
            IEmbeddedDeviceButtonCallBack callBack = mEmbeddedDeviceButtonCallBack;
            if (callBack == null) {
                return;
            }
            callBack.MouseWeight();
        }
        //游戏杆档位消息
        @Override
        public void Roller() {
            IEmbeddedDeviceButtonCallBack callBack = mEmbeddedDeviceButtonCallBack;
            if (callBack == null) {
                return;
            }
            callBack.Roller();
        }

        @Override
        public void rewriteC0() {
            // The first request resends C0 and uses up the single retry; a second request fails
            // the write with the C0 error code.
            if (C0AOArewritecount > 0) {
                C0AOArewritecount = 0;
                sendC0();
            } else {
                mWriteConfigState.write_fail(R.string.c0_rewrite_failed,WriteConfigState.C0_rewrite_error);
            }
        }

        @Override
        public void start_writeConfig() {
            int bodyStart=40;
            // Sends (length - 40) / 64 + 1 packets, each sized by the byte at configindex + 1; for
            // example, 168 bytes of data gives 128 / 64 + 1 = 3 packets. The first failed write
            // reports the cable error and stops the loop.
            for (int i = 0; i < (mConfigdata.length-bodyStart) / 64 + 1; i++) {
                byte[] tempArray = new byte[mConfigdata[configindex + 1]];
                System.arraycopy(mConfigdata, configindex, tempArray, 0, tempArray.length);
                try {
                    accessoryEngine.write(tempArray);
                } catch (Exception e) {
                    e.printStackTrace();
                    mWriteConfigState.write_fail(R.string.abnormal_interruption_of_USB_cable,WriteConfigState.Abnormal_interruption_of_USB_cable_error);
                    return;
                }
                // Advances to the next packet, which is why rewriteConfig must reset configindex
                // before resending.
                configindex += tempArray.length;
            }
        }

        @Override
        public void start_writeSynConfig() {
            try {
                accessoryEngine.write(BLEDataPackage.syn_config);
            } catch (Exception e) {
                e.printStackTrace();
                mWriteConfigState.write_fail(R.string.abnormal_interruption_of_USB_cable,WriteConfigState.Abnormal_interruption_of_USB_cable_error);
            }
        }
        @Override
        public void rewriteConfig() {
            // Allows one retry of the whole body from offset 40, then fails with the config error
            // code.
            if (C1AOArewritecount > 0) {
                C1AOArewritecount = 0;
                configindex =40;
                start_writeConfig();
            } else {
                mWriteConfigState.write_fail(R.string.config_rewrite_failed,WriteConfigState.Config_rewrite_error);
            }
        }

        @Override
        public void SynConfigSuccess() {
            mWriteConfigState.write_success("",null,0);
        }

        /**
         * No-op handlers: this service does nothing for these events.
         */
        @Override
        public void HandlerKeyIconName(int type) {}

        @Override
        public void McuSuccess() {}

        @Override
        public void McuFailed() {}

        @Override
        public void ConfigRotateResult() {}

        @Override
        public void MiniTouchCmd(String cmd) {}
        @Override
        public void McuUpdating() {}
        @Override
        public void FanData(byte[] data) {}
        @Override
        public void initLoadBlueToothkeyboard() {
            // Marks the USB link as connected and reading as finished, closing the reading that
            // onConnectionEstablished started, then tells the listener.
            synchronized (VariableData.class){
                VariableData.USB_Connect=true;
                VariableData.USBDataReading=false;
            }
            if (mAOADeviceConnectState!=null){
                mAOADeviceConnectState.endRead();
            }
        }
        @Override
        public void hideMouse() {
            if (mVirtualMouseState!=null){
                mVirtualMouseState.hideMouse();
            }
        }
        /**
         * Scales by screen size over 4096, multiplying first to keep integer precision, and flips
         * the vertical result. On a 1080 x 2340 screen, x = 1024 and y = 2048 give uiX = 2048 *
         * 1080 / 4096 = 540 and uiY = 2340 - 1024 * 2340 / 4096 = 1755.
         */
        @Override
        public void drawmouse(int x, int y) {
            // the device reports the axes swapped relative to the screen
            int uiX= y * VariableData.screenWidth / 4096;
            int uiY= VariableData.screenHeight - (x * VariableData.screenHeight / 4096);
            if (mVirtualMouseState!=null){
                mVirtualMouseState.drawmouse(uiX,uiY);
            }
        }

        /**
         * Gatt-based variants do nothing here; the USB path uses the parameterless handlers above.
         */
        @Override
        public void rewriteC0(BluetoothGatt gatt){}
        @Override
        public void start_writeConfig(BluetoothGatt gatt) {}
        @Override
        public void rewriteConfig(BluetoothGatt gatt) {}
        @Override
        public void start_writeSynConfig(BluetoothGatt gatt){}
        @Override
        public void CHOTAFailed(){}
        @Override
        public void CHOTASuccess(){}
        @Override
        public void ConfigRotateResult(BluetoothGatt gatt){}
        @Override
        public void quiryB7(){}


        @Override
        public void BT_AN_MODE(BluetoothGatt gatt) {}
        @Override
        public void BT_IOS_MT_MODE(BluetoothGatt gatt) {}
        @Override
        public void BT_AN_MT_MODE(BluetoothGatt gatt) {}
        @Override
        public void MCU_MT_MODE(BluetoothGatt gatt) {}

        /**
         * Ends the reading when the parser reports unsupport_quiry_config_sign, so the listener
         * gets endRead as it would on a normal finish.
         */
        @Override
        public void unsupport_quiry_config_sign() {
            if (mAOADeviceConnectState!=null){
                mAOADeviceConnectState.endRead();
            }
        }
    }

    /**
     * Engine events: a new connection updates VariableData and sends the device queries,
     * disconnect and close clear the flags, and received bytes go to the parser.
     */
    class AOACallback implements AccessoryEngine.IEngineCallback{
        @Override
        public void onConnectionEstablished(UsbAccessory accessory) {
            if (mAOADeviceConnectState!=null){
                mAOADeviceConnectState.initRead();
            }
            synchronized (VariableData.class){
                VariableData.aoaBean = new AOABean();
                VariableData.aoaBean.UsbName = accessory.getModel();
                VariableData.aoaBean.UsbModelName =accessory.getModel();
                VariableData.aoaBean.UsbFirmwareVersion =accessory.getVersion();
                // USB_Connect stays false while device data is read; initLoadBlueToothkeyboard
                // sets it true once reading is done.
                VariableData.USB_Connect=false;
                VariableData.USBDataReading=true;
            }
            try{
                accessoryEngine.write(BLEDataPackage.quiry_device_mouse_screen);
                accessoryEngine.write(BLEDataPackage.getDevice_info);
            }catch (Exception e){
                // Nothing will be read: the reading ends here.
                e.printStackTrace();
                synchronized (VariableData.class){
                    VariableData.USBDataReading=false;
                }
                if (mAOADeviceConnectState!=null){
                    mAOADeviceConnectState.endRead();
                }
            }
        }

        @Override
        public void onDeviceDisconnected() {
            synchronized (VariableData.class){
                VariableData.USB_Connect=false;
                VariableData.USBDataReading=false;
            }
            // Zeroes the shared rotate-result array in place, which onConnectionClosed does not
            // do.
            for (int i=0;i<BLEDataPackage.quiry_config_rotate_result.length;i++){
                BLEDataPackage.quiry_config_rotate_result[i]=0;
            }
            if (mAOADeviceConnectState!=null){
                mAOADeviceConnectState.disconnect();
            }
        }

        @Override
        public void onConnectionClosed() {
            synchronized (VariableData.class){
                VariableData.USB_Connect=false;
                VariableData.USBDataReading=false;
            }
            if (mAOADeviceConnectState!=null){
                mAOADeviceConnectState.disconnect();
            }
        }

        @Override
        public void onDataRecieved(byte[] datas) {
            javaParserBLEData.parserAoA(datas,AOAService.this);
        }
    }

    public void openReceiverEmbeddedDeviceButton(IEmbeddedDeviceButtonCallBack callBack) {
        // The listener is set before the open command is sent, so events that follow are not
        // dropped by the null checks. The write runs on a new thread and a failure is only
        // printed.
        mEmbeddedDeviceButtonCallBack = callBack;
        new Thread() {
            @Override
            public void run() {
                try {
                    accessoryEngine.write(BLEDataPackage.open_receiver_keyboard_data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void closeReceiverEmbeddedDeviceButton() {
        // Clearing the listener first means events that arrive before the close command takes
        // effect are dropped.
        mEmbeddedDeviceButtonCallBack = null;
        new Thread() {
            @Override
            public void run() {
                try {
                    accessoryEngine.write(BLEDataPackage.close_receiver_keyboard_data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public class MyBinder extends Binder {
        /**
         * Lets an in-process caller such as GalbemexApplication reach this instance after binding.
         */
        public AOAService getService(){
            return AOAService.this;
        }
    }

    public String getModeName(){
        return getString(R.string.usb_line_mode);
    }
}
