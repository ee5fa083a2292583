package com.galbemex.library.services;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;

import com.galbemex.common.util.LogUtils;
import com.galbemex.library.CallBack.BKMCUOldState;
import com.galbemex.library.CallBack.BindTimeOut;
import com.galbemex.library.CallBack.BleDeviceConnectState;
import com.galbemex.library.CallBack.FunDataCallBack;
import com.galbemex.library.CallBack.GattReceiver;
import com.galbemex.library.CallBack.IEmbeddedDeviceButtonCallBack;
import com.galbemex.library.CallBack.IEmbeddedSystemDataParserEvent;
import com.galbemex.library.CallBack.JLOtaNotifyListener;
import com.galbemex.library.CallBack.McuDataListener;
import com.galbemex.library.CallBack.OTACallBack;
import com.galbemex.library.CallBack.OTAState;
import com.galbemex.library.CallBack.SwitchAndroid;
import com.galbemex.library.CallBack.VirtualMouseState;
import com.galbemex.library.CallBack.WriteConfigState;
import com.galbemex.library.JL_Ota.JLBLEStatus;
import com.galbemex.library.R;
import com.galbemex.library.application.GalbemexApplication;
import com.galbemex.library.bean.KeyboradButtonBean;
import com.galbemex.library.bean.MacroBean;
import com.galbemex.library.ble.MyBluetoothGattCallback;
import com.galbemex.library.ble.Options;
import com.galbemex.library.utils.BLEDataPackage;
import com.galbemex.library.utils.BluetoothBean;
import com.galbemex.library.utils.CheckOTAandMCU;
import com.galbemex.library.utils.Constant;
import com.galbemex.library.utils.FinalData;
import com.galbemex.library.utils.InjectHandler;
import com.galbemex.library.utils.InjectSocketServer;
import com.galbemex.library.utils.JavaParserBLEData;
import com.galbemex.library.utils.MyBleState;
import com.galbemex.library.utils.VariableData;
import com.galbemex.library.utils.ZikKey;
import com.galbemex.library.utils.ZikProtocolUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static com.galbemex.common.util.LogUtils.LOGD;
import static com.galbemex.library.utils.BLEDataPackage.addsum;
import static com.galbemex.library.utils.BLEDataPackage.getDevice_info;
import static com.galbemex.library.utils.BLEDataPackage.quiry_config_rotate_result;
import static com.galbemex.library.utils.BLEDataPackage.save_rainbow_config;
import static com.galbemex.library.utils.BLEDataPackage.set_device_mode;
import static com.galbemex.library.utils.BLEDataPackage.syn_config;
import static com.galbemex.library.utils.HexTools.Hex2String;

public class BleService extends Service {
    private static final int Connect_Boot_Gatt_TimeOut = 1;
    private static final String EXTRA_HDMI_PLUGGED_STATE = "state";
    private static final String TAG = "BleService";
    public OTAState mCHOTAState;//CHOTA升级状态回调
    /**
     * C0和c1重写
     */
    private int C0blerewritecount, C1blerewritecount;
    private GalbemexApplication galbemexApplication;
    private JavaParserBLEData javaParserBLEData = new JavaParserBLEData(new MyIEmbeddedSystemDataParserEvent());
    private SwitchAndroid mSwitchAndroid = null;
    private String mConfigName;//保存配置的昵称
    private int mConfigid;//保存配置的id
    private VirtualMouseState mVirtualMouseState;//虚拟鼠标状态回调
    private IEmbeddedDeviceButtonCallBack mEmbeddedDeviceButtonCallBack;//拦截模式下按键的值
    private BleDeviceConnectState mBleDeviceConnectState;//获取连接状态类
    public OTACallBack mOTACallBack;
    private byte[] mBleConfigdata;//要写入的配置
    private WriteConfigState mWriteConfigState;//写入配置的状态回调
    private KeyboradButtonBean mConfigBean;//保存的对象
    public BKMCUOldState mBKMCUOldState;//MCU 旧状态升级回调
    private int configindex;
    private boolean mIsHDMIPlugged = false;//hdmi状态，true 插入
    private FunDataCallBack mFunDataCallBack;//风扇数据回调
    private BindTimeOut mBindtimeout;//连接设备超时回调
    private MyBleState mBleState;//蓝牙设备连接状态
    private MyBluetoothGattCallback mBtGattCallback;//蓝牙连接设备回调
    public String mConnectdevice_model = "CH-GP-A9"; //默认监听搜索设备
    /**
     * 绑定超时消息
     */
    private final int MSG_Bing_TimeOut = 0;
    /**
     * 停止双空
     */
    private boolean stopshuangkong;

    public InjectSocketServer injectSocketServer;
    private HDMIBroadcastReceiver hdmiBroadcastReceiver;
    /**
     * Set at onDestroy; it ends the threads started in onCreate.
     */
    private volatile boolean mDestroyed;

    public void setJLBLEStatusCallback(final JLBLEStatus JLBLEStatus) {
        mBtGattCallback.mJLBLEStatus = JLBLEStatus;
    }

    public void setJLOtaNotifyListener(final JLOtaNotifyListener onListener) {
        mBtGattCallback.mJLOtaNotifyListener = onListener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    public class MyBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LOGD(TAG, "onCreate.");
        galbemexApplication = (GalbemexApplication) getApplication();
        init();
        registerReceiver();
        initEvent();
    }

    @Override
    public void onDestroy() {
        mDestroyed = true;
        unregisterReceiver(hdmiBroadcastReceiver);
        super.onDestroy();
    }

    private void initEvent() {
        new Thread() {
            @Override
            public void run() {
                while (!mDestroyed) {
                    changeInterceptScreen();
                    SystemClock.sleep(200);
                }
            }
        }.start();
    }

    public void setVirtualMouseState(VirtualMouseState virtualMouseState) {
        mVirtualMouseState = virtualMouseState;
    }

    private void changeInterceptScreen() {
        if (VariableData.ConnectBluetoothBean == null) {
            return;
        }
        int rotation = galbemexApplication.getDisplay().getRotation();
        if (VariableData.ScreenRotationType == rotation) {
            return;
        }
        VariableData.ScreenRotationType = rotation ;
        if (VariableData.ConnectBluetoothBean.DEVICE_MODE == (byte) 0x11) {//拦截模式下旋转
            sendInjectCmd("s " + Math.min(VariableData.screenWidth, VariableData.screenHeight) + "_" + Math.max(VariableData.screenWidth, VariableData.screenHeight) + "\n");
            if (VariableData.ScreenRotationType == Surface.ROTATION_0) {//竖屏
                sendInjectCmd("i 0\n");//指定模式
                sendInjectCmd("q\n");//进行横向竖向判断
                sendInjectCmd("r " + rotation + "\n");//通知旋转屏幕
            } else if (VariableData.ScreenRotationType == Surface.ROTATION_90 || VariableData.ScreenRotationType == Surface.ROTATION_270) {//横屏
                sendInjectCmd("r " + rotation + "\n");//通知旋转屏幕
                if (stopshuangkong) {
                    return;
                }
                if (VariableData.ConnectBluetoothBean.DEVICE_TYPE == (byte) 0x01 || VariableData.ConnectBluetoothBean.DEVICE_TYPE == (byte) 0x03) {//手机 ipad
                    sendInjectCmd("i 1\n");//指定双空模式
                } else {//电视
                    sendInjectCmd("i 0\n");//指定拦截模式
                }
            }
        } else {//其余模式下旋转
            sendInjectCmd("q\n");//进行横向竖向判断
            sendInjectCmd("i 0\n");//指定拦截模式
        }
        if (VariableData.ConnectGatt != null)
            sendBleData(VariableData.ConnectGatt,BLEDataPackage.quiry_config_rotate);
    }

    /**
     * 写入配置
     *
     * @param mBleConfigData c0c1数据
     * @param configState    回调
     * @param name           配置的昵称
     * @param id             配置的id
     * @param mConfigBean    保存的对象
     */
    public void WriteConfig(BluetoothGatt connectGatt, byte[] mBleConfigData, WriteConfigState configState, String name, int id, KeyboradButtonBean mConfigBean) {
        LOGD(TAG, "WriteConfig: data-> " + Hex2String(mBleConfigData));
        this.mConfigName = name;
        this.mConfigBean = mConfigBean;
        this.mWriteConfigState = configState;
        this.mBleConfigdata = mBleConfigData;
        this.mConfigid = id;
        configindex = 40;
        C0blerewritecount = 1;
        C1blerewritecount = 1;
        sendC0(connectGatt);
    }

    /**
     * 发送c0
     */
    private void sendC0(BluetoothGatt connectGatt) {
        LOGD(TAG, "sendC0.");
        byte[][] bytes = new byte[2][];
        bytes[0] = new byte[20];
        System.arraycopy(mBleConfigdata, 0, bytes[0], 0, 20);
        bytes[1] = new byte[mBleConfigdata[21]];
        System.arraycopy(mBleConfigdata, 20, bytes[1], 0, bytes[1].length);
        if (!sendBleDatas(connectGatt, bytes))
            mWriteConfigState.write_fail(R.string.abnormal_of_ble, WriteConfigState.Abnormal_of_ble_error);
    }

    public boolean sendBleData(BluetoothGatt connectgatt, byte[] wdata) {
        LOGD(TAG, "sendBleData: data-> " + Hex2String(wdata));
        return mBtGattCallback.sendBleData(connectgatt, wdata);
    }

    public boolean sendBleDatas(BluetoothGatt connectgatt, byte[][] wdatas) {
        LOGD(TAG, "sendBleDatas.");
        return mBtGattCallback.sendBleMultiData(connectgatt, wdatas);
    }

    public boolean sendOtaData(BluetoothGatt connectgatt, byte[] wdata, boolean isWriteNoRes) {
        LOGD(TAG, "sendOtaData.");
        return mBtGattCallback.sendOtaData(connectgatt, wdata, isWriteNoRes);
    }

    public void startOta() {
        mBtGattCallback.startOta();
    }

    public void stopOta() {
        mBtGattCallback.stopOta();
    }

    private void init() {
        Options options = new Options();
        options.uuid_services = FinalData.uuid_services;
        options.uuid_write_chas = FinalData.uuid_write_chas;
        options.uuid_read_chas = FinalData.uuid_read_chas;
        options.uuid_ota_services = FinalData.uuid_ota_services;
        options.uuid_ota_notify_chas = FinalData.uuid_ota_notify_chas;
        options.uuid_ota_write_chas = FinalData.uuid_ota_write_chas;
        mBleState = new MyBleState(this);
        mBtGattCallback = new MyBluetoothGattCallback(this, options, new OtaReceiver(), new DataReceiver(), mBleState);
        startBleConnectThread();
    }

    private void startBleConnectThread() {
        new Thread() {
            @Override
            public void run() {
                while (!mDestroyed) {
                    connectBondedBleDevices();
                }
            }
        }.start();
    }

    /**
     * 设置要连接的设备型号
     */
    public void ConnnectBleDevices(String DeviceModel) {
        this.mConnectdevice_model = DeviceModel;
    }

    /**
     * 按型号扫描并绑定设备
     */
    public void ConnnectBleDevices(BindTimeOut Timeout, String DeviceModel) {
        this.mConnectdevice_model = DeviceModel;
        mBindtimeout = Timeout;
        bindDevicebyModelName(DeviceModel);
    }

    /**
     * 停止扫描
     */
    public synchronized void stopScan() {
        mHandler.removeMessages(MSG_Bing_TimeOut);
        mBtGattCallback.stopScan();
    }

    /**
     * 开始扫描
     */
    public void startScan() {
        mBtGattCallback.startScan("", false);
    }

    private void connectBondedBleDevices() {
        try {
            if (VariableData.mCurOtaStep != 0) {
                SystemClock.sleep(200);
                return;
            }
            Set<BluetoothDevice> bondedDevices = mBtGattCallback.getBondedDevices();
            for (BluetoothDevice bondedDevice : bondedDevices) {
                if (!VariableData.BluetoothDataReading) {
                    if (bondedDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                        Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected");
                        isConnectedMethod.setAccessible(true);
                        boolean isConnected = (boolean) isConnectedMethod.invoke(bondedDevice);
                        LOGD(TAG, "connectBondedBleDevices: isConnected = " + isConnected + ", deviceName-> " + bondedDevice.getName());
                        if (isConnected) {//设备连接
                            if (!mBtGattCallback.isGattConnect(bondedDevice)) {//未连接上gatt,重新连接gatt
                                LOGD(TAG, "connectBondedBleDevices: Gatt no connect, now to connectGatt");
                                mBleState.mModelName = mConnectdevice_model;
                                bondedDevice.connectGatt(this, false, mBtGattCallback);
                                SystemClock.sleep(2000);
                            }
                        } else if (VariableData.mCurOtaStep == 0 || VariableData.mCurScanStep == 0) {//bonded but not connect
                            LOGD(TAG, "connectBondedBleDevices: Device bonded, but not connect, now to connect.");
                            mBleState.mModelName = mConnectdevice_model;
                            if (bondedDevice.connectGatt(this, false, mBtGattCallback) == null) {
                                LOGD(TAG, "connectGatt return null");
                            } else {
                                LOGD(TAG, "connectGatt return not null");
                            }
                            SystemClock.sleep(2000);
                        }
                    }
                }
                SystemClock.sleep(200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SystemClock.sleep(200);
    }

    public Vector<BluetoothGatt> getConnectGatts() {
        return mBtGattCallback.getConnectGatts();
    }

    public void setBleDeviceConnectState(BleDeviceConnectState connectState) {
        mBleDeviceConnectState = connectState;
        mBleState.setBleConnectState(connectState);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.ACTION_HDMI_PLUGGED);
        filter.addAction(Constant.GALBEMEX_SET_RECV_KEY_MODE);//设置接收按钮值
        filter.addAction(Constant.GALBEMEX_MACRO_CFG_REQ);//请求宏信息
        filter.addAction(Constant.GALBEMEX_BASIC_CFG_REQ);//请求手柄基本信息
        hdmiBroadcastReceiver = new HDMIBroadcastReceiver();
        registerReceiver(hdmiBroadcastReceiver, filter);
    }

    //启动自定义按钮模式
    public void openReceiverEmbeddedDeviceButton(final BluetoothGatt connectgatt,
                                                 IEmbeddedDeviceButtonCallBack embeddedDeviceButtonCallBack) {
        mEmbeddedDeviceButtonCallBack = embeddedDeviceButtonCallBack;
        new Thread() {
            @Override
            public void run() {
                sendBleData(connectgatt, BLEDataPackage.open_receiver_keyboard_data);
            }
        }.start();
    }

    //结束自定义按钮模式
    public void closeReceiverEmbeddedDeviceButton(final BluetoothGatt connectgatt) {
        mEmbeddedDeviceButtonCallBack = null;
        new Thread() {
            @Override
            public void run() {
                sendBleData(connectgatt, BLEDataPackage.close_receiver_keyboard_data);
            }
        }.start();
    }

    public String getModeName(BluetoothBean connect_device) {
        LOGD(TAG, "getModeName.");
        int mode = 0;
        if (connect_device.DEVICE_MODE == (byte) 0x14)
            mode = R.string.direct_play_mode;
        else if (connect_device.DEVICE_MODE == (byte) 0x11) {
            if (connect_device.DEVICE_TYPE == (byte) 0x00) mode = R.string.mapping_mode;
            else mode = R.string.mut_contorl_mode;
        } else if (connect_device.DEVICE_MODE == (byte) 0x51) {
            mode = R.string.bluetooth_mt_mode;
        }
        return getString(mode == 0 ? R.string.direct_play_mode : mode);
    }

    //启动扫描现有设备
    public CheckOTAandMCU scanBootBleDeviceAction(String deviceModelName) {
        LOGD(TAG, "scanBootBleDeviceAction: deviceModelName-> " + deviceModelName);
        CheckOTAandMCU mCheckOTA = new CheckOTAandMCU(this, this);
        mCheckOTA.setJLStatusCallBack();
        mCheckOTA.mIsScan = true;
        LOGD(TAG, "scanBootBleDeviceAction: isScan-> " + mCheckOTA.mIsScan);
        mCheckOTA.ScanJLOtaDevice();
        mBtGattCallback.startScan(deviceModelName, true);
        return mCheckOTA;
    }

    /**
     * 启动扫描
     *
     * @param modelName 蓝牙类型
     */
    public void scanBootBleDevice(String modelName){
        LOGD(TAG, "scanBootBleDevice");
        mHandler.removeMessages(Connect_Boot_Gatt_TimeOut);
        mHandler.post(() -> LOGD(TAG, "扫描超时"));
        CheckOTAandMCU mCheckOTA = new CheckOTAandMCU(this, this);
        mCheckOTA.ScanJLOtaDevice();

        mBtGattCallback.startScan(modelName, true);
    }
    /**
     * 广播接收者
     */

    private class HDMIBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LOGD(TAG, "onReceive: action-> " + action);
            if (Constant.ACTION_HDMI_PLUGGED.equals(action)) {// 当hdmi状态改变的时候会收到此广播

                boolean state = intent.getBooleanExtra(EXTRA_HDMI_PLUGGED_STATE, false);
                if (!state && !mIsHDMIPlugged) {
                    return;
                }
                mIsHDMIPlugged = state;
                if (VariableData.ConnectBluetoothBean == null) {
                    return;
                }

                System.out.println("mIsHDMIPlugged:" + mIsHDMIPlugged);
                byte[] b7_mode = BLEDataPackage.b7_mode;

                if (mIsHDMIPlugged && VariableData.ConnectBluetoothBean.DEVICE_MODE != (byte) 0x11) {
                    VariableData.ConnectBluetoothBean.mode |= 0x04;
                } else {
                    VariableData.ConnectBluetoothBean.mode &= 0xfb;
                }
                b7_mode[3] = (byte) VariableData.ConnectBluetoothBean.mode;
                new Thread() {
                    @Override
                    public void run() {
                        byte[] wdata = BLEDataPackage.addsum(b7_mode);
                        sendBleData(VariableData.ConnectGatt, wdata);
                    }
                }.start();
            }
            //用户请求切换接收按钮模式
            else if (Constant.GALBEMEX_SET_RECV_KEY_MODE.equals(action)) {
                int mode = intent.getIntExtra("switch", 0);
                BLEDataPackage.recv_key_mode[3] = (mode != 1) ? (byte) 0 : (byte) 1;
                if (VariableData.ConnectGatt != null) {
                    sendBleData(VariableData.ConnectGatt, BLEDataPackage.addsum(BLEDataPackage.recv_key_mode));
                }

            }
            //用户请求宏配置
            else if (Constant.GALBEMEX_MACRO_CFG_REQ.equals(action)) {
                if (VariableData.ConnectGatt != null) {
                    sendBleData(VariableData.ConnectGatt, BLEDataPackage.addsum(BLEDataPackage.req_macro_cfg));
                }

            }
            //用户请求手柄基本信息
            else if (Constant.GALBEMEX_BASIC_CFG_REQ.equals(action)) {
                if (VariableData.ConnectGatt != null) {
                    sendBleData(VariableData.ConnectGatt, BLEDataPackage.addsum(BLEDataPackage.req_basic_cfg));
                }
            }
        }
    }

    public void bledisconnect(BluetoothDevice device) {
        synchronized (VariableData.class) {
            VariableData.BluetoothDataReading = false;
        }
        LOGD(TAG, "bledisconnect: deviceName-> " + device.getName());
        mBtGattCallback.closegatt(device);
        Vector<BluetoothGatt> connectGatts = getConnectGatts();
        for (BluetoothGatt gatt : connectGatts) {
            BluetoothBean bluetoothBean = VariableData.mBluetoothMap.get(gatt.getDevice());
            if (bluetoothBean == null) continue;
            if (bluetoothBean.ModelName.equals(mConnectdevice_model)) {
                changeuseBluetoothGatt(gatt);
                break;
            }
        }
        ///结束已经连接上的操作
        sendInjectCmd("q\n");//进行横向竖向判断
        sendInjectCmd("i 0\n");//指定拦截模式
        if (mBleDeviceConnectState != null) {
            LOGD(TAG, "bledisconnect: To disconnect.");
            mBleDeviceConnectState.disconnect();
        }
    }

    public void sendInjectCmd(String cmd) {
        LOGD(TAG, "sendInjectCmd: cmd-> " + cmd);
        if (injectSocketServer == null) {
            return;
        }
        injectSocketServer.sendCmd(cmd);
    }

        private void sendWisegadata(){
        LOGD(TAG, "sendWisegadata.");
        sendInjectCmd("r " + VariableData.ScreenRotationType + "\n");//通知旋转屏幕
        sendInjectCmd("s " + Math.min(VariableData.screenWidth, VariableData.screenHeight) + "_" + Math.max(VariableData.screenWidth, VariableData.screenHeight) + "\n");
    }

    public void runmappingmode(){
            sendWisegadata();
            sendInjectCmd("i 0\n");//指定映射模式
    }

    public void runshuangkongmode(){
        stopshuangkong=false;
        sendWisegadata();
        sendInjectCmd("i 1\n");//指定双空模式
    }

    public void stopshuangkongmode(){
        stopshuangkong=true;
        sendInjectCmd("i 0\n");//指定拦截模式
    }

    public void startLinuxAppListener(Activity activity, InjectHandler injectHandler, BluetoothBean currentBleDevice) {
        LOGD(TAG, "startLinuxAppListener.");
        injectSocketServer = InjectSocketServer.getInstance(injectHandler);
        setInjectActivity(activity);
        switchBluetoothListener(currentBleDevice);
    }

    public void setInjectActivity(Activity activity) {
        LOGD(TAG, "setInjectActivity.");
        if (injectSocketServer != null)
            injectSocketServer.setActivity(activity);
    }

    public void switchBluetoothListener(BluetoothBean currentBleDevice) {
        if (injectSocketServer != null) injectSocketServer.startServer(currentBleDevice);
    }

    public void TryRunningWisegaProcess(boolean showActiving) {
        if (injectSocketServer != null) injectSocketServer.TryRunningWisegaProcess(showActiving);
    }

    /**
     * 改变当前使用的蓝牙设备
     */
    public void changeuseBluetoothGatt(BluetoothGatt SelectionGatt) {
        LOGD(TAG, "changeuseBluetoothGatt.");
        VariableData.ConnectGatt = SelectionGatt;
        VariableData.ConnectBluetoothBean = VariableData.mBluetoothMap.get(SelectionGatt.getDevice());
    }

    public void changeBluetoothName(BluetoothGatt SelectionGatt, byte[] name) {
        new Thread() {
            @Override
            public void run() {
                byte[] wdata = new byte[19];
                System.arraycopy(BLEDataPackage.change_bluetoothname, 0, wdata, 0, BLEDataPackage.change_bluetoothname.length);
                System.arraycopy(name, 0, wdata, 3, name.length);
                wdata = addsum(wdata);
                sendBleData(SelectionGatt, wdata);
                sendBleData(SelectionGatt, BLEDataPackage.restart_device);
            }
        }.start();
    }

    public void switchAndroidMTMode(BluetoothGatt connectGatt) {
        BluetoothBean mBluetoothBean = VariableData.mBluetoothMap.get(connectGatt.getDevice());
        if (mBluetoothBean.DEVICE_MODE != (byte) 0x14) {
            switchAndroidMode(connectGatt, (byte) 0x14);
        }
    }

    public void switchAndroidMappingMode(BluetoothGatt connectGatt) {
        BluetoothBean mBluetoothBean = VariableData.mBluetoothMap.get(connectGatt.getDevice());
        if (mBluetoothBean.DEVICE_MODE != (byte) 0x11) {
            switchAndroidMode(connectGatt, (byte) 0x11);
        }
    }

    public void switchAndroidMCUMTMode(BluetoothGatt connectGatt) {
        BluetoothBean mBluetoothBean = VariableData.mBluetoothMap.get(connectGatt.getDevice());
        if (mBluetoothBean.DEVICE_MODE != (byte) 0x51) {
            switchAndroidMode(connectGatt, (byte) 0x51);
        }
    }

    //风扇
    public void getFanData(BluetoothGatt connectGatt, byte[] gtFan, byte[] gtLight,
                           FunDataCallBack mFunDataCallBack) {
        this.mFunDataCallBack = mFunDataCallBack;
        LOGD(TAG, "getFanData.");
        new Thread() {
            @Override
            public void run() {
                //电源模式
                sendBleData(connectGatt, addsum(gtFan));
                sendBleData(connectGatt, addsum(gtLight));
            }
        }.start();
    }

    /**
     * 设置电源模式
     */
    public void setFanPower(BluetoothGatt connectGatt, byte[] openFan, FunDataCallBack mFunDataCallBack) {
        this.mFunDataCallBack = mFunDataCallBack;
        new Thread() {
            @Override
            public void run() {
                sendBleData(connectGatt, addsum(openFan));
            }
        }.start();
    }

    /**
     * 灯模式
     */
    public void setFanLight(BluetoothGatt connectGatt, byte[] winLightData, FunDataCallBack mFunDataCallBack) {
        this.mFunDataCallBack = mFunDataCallBack;
        new Thread() {
            @Override
            public void run() {
                sendBleData(connectGatt, addsum(winLightData));
            }
        }.start();
    }

    public void sendRainbowLightData(BluetoothGatt gatt, byte[] rainbow_header1_data,
                                     byte[] rainbow_header2_data, byte[] rainbow_header_data,
                                     byte[][] button_list_data, ArrayList<MacroBean> mMacroList, boolean isSaved) {
        new Thread() {
            @Override
            public void run() {
                LOGD(TAG, "sendRainbowLightData: leftLightData-> "
                        + Hex2String(rainbow_header1_data) + ", rightLightData-> "
                        + Hex2String(rainbow_header2_data));
                sendBleData(gatt, addsum(rainbow_header1_data));
                if (rainbow_header2_data.length > 4)//check data
                    sendBleData(gatt, addsum(rainbow_header2_data));
                sendBleData(gatt, addsum(rainbow_header_data));
                sendBleDatas(gatt, button_list_data);
                sendMacroCfg(gatt, mMacroList);
                if (isSaved) {
                    sendBleData(gatt, addsum(save_rainbow_config));
                }
            }
        }.start();
    }

    public void sendMacroCfg(BluetoothGatt gatt, ArrayList<MacroBean> list)
    {
        ArrayList<Integer> notset = new ArrayList<>(4);
        notset.add(ZikKey.KEYCODE_M1);
        notset.add(ZikKey.KEYCODE_M2);
        notset.add(ZikKey.KEYCODE_M3);
        notset.add(ZikKey.KEYCODE_M4);
        if (list!=null){
            for(int i=0;i<list.size();i++)
            {
                sendBleDatas(gatt, ZikProtocolUtils.generateMacroData(list.get(i)));
                for(int j=0;j<notset.size();j++)
                {
                    if(list.get(i).trigger_key==notset.get(j))
                    {
                        notset.remove(j);
                        break;
                    }
                }
            }
        }

        byte[] data;
        for(int i=0;i<notset.size();i++)
        {
            data=ZikProtocolUtils.generateEmptyMacroData(notset.get(i)-ZikKey.KEYCODE_M1);
            sendBleData(gatt,data);
        }
    }

    public void sendMacroData(BluetoothGatt gatt, MacroBean bean)
    {
        LOGD(TAG, "sendMacroData.");
        sendBleDatas(gatt, ZikProtocolUtils.generateMacroData(bean));
    }

    private void switchAndroidMode(BluetoothGatt connectGatt, byte mode) {
        LOGD(TAG, "switchAndroidMode.");
        new Thread() {
            @Override
            public void run() {
                BluetoothDevice in_connectdevice = connectGatt.getDevice();
                BluetoothBean bluetoothBean = VariableData.mBluetoothMap.get(in_connectdevice);
                byte[] wdata = set_device_mode;
                wdata[3] = mode;
                wdata[4] = bluetoothBean.DEVICE_TYPE;
                sendBleData(connectGatt, addsum(wdata));
                bindDevicebyModelName(mConnectdevice_model);
            }
        }.start();
    }

    /**
     * 按型号扫描并绑定设备
     *
     * @param modelname 蓝牙型号
     */
    private void bindDevicebyModelName(String modelname) {
        mBtGattCallback.startScan(modelname, false);
    }

    //取消配对
    private void unpairDevice(BluetoothDevice device) {
        try {
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getGattMtu(String address) {
        return mBtGattCallback.getGattMtu(address);
    }

    public void setOtaListener(McuDataListener listener) {
        mBtGattCallback.setOtaListener(listener);

    }

    public boolean getBluetoothState() {
        return mBtGattCallback.getBluetoothState();
    }

    private class OtaReceiver implements GattReceiver {
        @Override
        public void onReceiver(BluetoothGatt gatt, BluetoothGattCharacteristic gattCharacteristic) {
            if (mOTACallBack != null) {
                mOTACallBack.cb(gatt, gattCharacteristic);
            }
        }
    }

    private class DataReceiver implements GattReceiver {
        private ExecutorService singleThread;

        public DataReceiver() {
            singleThread = Executors.newSingleThreadExecutor();
        }

        @Override
        public void onReceiver(BluetoothGatt gatt, BluetoothGattCharacteristic gattCharacteristic) {
            LOGD(TAG, "onReceiver");
            byte[] value = gattCharacteristic.getValue();
            byte[] data = new byte[value.length];
            System.arraycopy(value, 0, data, 0, value.length);
            singleThread.execute(() -> {
                BluetoothBean bluetoothBean = VariableData.mBluetoothMap.get(gatt.getDevice());
                getBleService().javaParserBLEData.parser(gatt, bluetoothBean, data, getBleService());
            });
        }

        private BleService getBleService() {
            return BleService.this;
        }
    }

    private class MyIEmbeddedSystemDataParserEvent implements IEmbeddedSystemDataParserEvent {

        @Override
        public void quiryB7() {


        }

        @Override
        public void Normalkey(short value) {
            IEmbeddedDeviceButtonCallBack callBack = mEmbeddedDeviceButtonCallBack;
            if (callBack == null) return;
            callBack.Normalkey(value);

        }

        @Override
        public void Funkey(short value) {
            IEmbeddedDeviceButtonCallBack callBack = mEmbeddedDeviceButtonCallBack;
            if (callBack == null) return;
            callBack.Funkey(value);
        }

        @Override
        public void Mousekey(short value) {
            IEmbeddedDeviceButtonCallBack callBack = mEmbeddedDeviceButtonCallBack;
            if (callBack == null) return;
            callBack.Mousekey(value);
        }

        @Override
        public void HandlerKeyIconName(int iconid) {
            IEmbeddedDeviceButtonCallBack callBack = mEmbeddedDeviceButtonCallBack;
            if (callBack == null) return;
            callBack.HandlerKeyIconName(iconid);
        }

        @Override
        public void MouseWeight() {
            IEmbeddedDeviceButtonCallBack callBack = mEmbeddedDeviceButtonCallBack;
            if (callBack == null) return;
            callBack.MouseWeight();
        }

        @Override
        public void Roller() {
            IEmbeddedDeviceButtonCallBack callBack = mEmbeddedDeviceButtonCallBack;
            if (callBack == null) return;
            callBack.Roller();
        }

        @Override
        public void BT_AN_MODE(final BluetoothGatt connectGatt) {//拦截模式
            if (VariableData.BluetoothDataReading){
                sendBleData(connectGatt, getDevice_info);
            }
        }

        @Override
        public void BT_AN_MT_MODE(final BluetoothGatt connectGatt) {//双空模式
            if (VariableData.BluetoothDataReading){
                sendBleData(connectGatt, getDevice_info);
            }
        }

        @Override
        public void BT_IOS_MT_MODE(final BluetoothGatt connectGatt) {//苹果手机模式
            if (mSwitchAndroid==null) switchAndroidMappingMode(connectGatt);
            else mSwitchAndroid.SwitchAndroid(connectGatt);
        }

        @Override
        public void MCU_MT_MODE(final BluetoothGatt connectGatt) {//MCU
             if (VariableData.BluetoothDataReading)
                 sendBleData(connectGatt, BLEDataPackage.getDevice_info);
        }

        public void setSwitchAndroid(SwitchAndroid switchAndroid) {
            mSwitchAndroid = switchAndroid;
        }

        @Override
        public void rewriteC0() {
        }

        @Override
        public void rewriteC0(final BluetoothGatt connectGatt) {
            if (C0blerewritecount > 0) {
                C0blerewritecount = 0;
                sendC0(connectGatt);
            } else {
                mWriteConfigState.write_fail(R.string.c0_rewrite_failed, WriteConfigState.C0_rewrite_error);
            }
        }

        @Override
        public void start_writeConfig() {
        }

        @Override
        public void start_writeConfig(final BluetoothGatt connectGatt) {
            int packagecount = (mBleConfigdata.length - 40) / 20;
            byte[][] bytes = new byte[packagecount + 1][];
            for (int i = 0; i < packagecount; i++) {
                bytes[i] = new byte[20];
                System.arraycopy(mBleConfigdata, i * 20 + 40, bytes[i], 0, 20);
            }
            byte lastpackaglen = mBleConfigdata[packagecount * 20 + 40 + 1];

            bytes[packagecount] = new byte[lastpackaglen];
            System.arraycopy(mBleConfigdata, packagecount * 20 + 40, bytes[packagecount], 0, lastpackaglen);
            if (!sendBleDatas(connectGatt, bytes)) {
                mWriteConfigState.write_fail(R.string.abnormal_of_ble, WriteConfigState.Abnormal_of_ble_error);
            }
        }

        @Override
        public void start_writeSynConfig() {
        }

        @Override
        public void start_writeSynConfig(final BluetoothGatt connectGatt) {
            if (!sendBleData(connectGatt, syn_config)) {
                mWriteConfigState.write_fail(R.string.abnormal_of_ble, WriteConfigState.Abnormal_of_ble_error);
            }
        }

        @Override
        public void initLoadBlueToothkeyboard() {
            synchronized (VariableData.class) {
                VariableData.BluetoothDataReading = false;
            }
            if (mBleDeviceConnectState != null) {
                LogUtils.LOGD("connectmanager", "endreadmBleDeviceConnectState");
                mBleDeviceConnectState.endRead();
            }
            ///初始化当前设备的连接
            sendInjectCmd("s " + VariableData.screenWidth + "_" + VariableData.screenHeight + "\n");
            if (VariableData.ScreenRotationType == Surface.ROTATION_0) {//竖屏
                sendInjectCmd("i 0\n");//指定模式
                sendInjectCmd("q\n");//进行横向竖向判断
                sendInjectCmd("r " + VariableData.ScreenRotationType + "\n");//通知旋转屏幕
            } else if (VariableData.ScreenRotationType == Surface.ROTATION_90 || VariableData.ScreenRotationType == Surface.ROTATION_270) {//横屏
                sendInjectCmd("r " + VariableData.ScreenRotationType + "\n");//通知旋转屏幕
                if (stopshuangkong) {
                    return;
                }
                if (VariableData.ConnectBluetoothBean.DEVICE_TYPE == (byte) 0x01 || VariableData.ConnectBluetoothBean.DEVICE_TYPE == (byte) 0x03) {//手机 ipad

                    sendInjectCmd("i 1\n");//指定双空模式
                } else {//电视
                    sendInjectCmd("i 0\n");//指定拦截模式
                }
            }
            byte[] b7_mode;
            b7_mode = BLEDataPackage.b7_mode;
            if (mIsHDMIPlugged && VariableData.ConnectBluetoothBean.DEVICE_MODE != (byte) 0x11) {
                VariableData.ConnectBluetoothBean.mode |= 0x04;
            } else {
                VariableData.ConnectBluetoothBean.mode &= 0xfb;
            }
            System.out.println("VariableData.mode:" + VariableData.ConnectBluetoothBean.mode + " mIsHDMIPlugged:" + mIsHDMIPlugged);
            b7_mode[3] = (byte) VariableData.ConnectBluetoothBean.mode;
            byte[] wdata = BLEDataPackage.addsum(b7_mode);
            sendBleData(VariableData.ConnectGatt, wdata);
        }

        @Override
        public void SynConfigSuccess() {
            mWriteConfigState.write_success(mConfigName, mConfigBean, mConfigid);
        }

        @Override
        public void hideMouse() {
            if (mVirtualMouseState != null) {
                mVirtualMouseState.hideMouse();
            }
        }

        @Override
        public void drawmouse(int y, int x) {
            x = x * VariableData.screenWidth / 4096;
            y = VariableData.screenHeight - y * VariableData.screenHeight / 4096;
            if (mVirtualMouseState != null) {
                mVirtualMouseState.drawmouse(x, y);
            }
        }

        @Override
        public void MiniTouchCmd(String cmd) {
            sendInjectCmd(cmd);
        }

        @Override
        public void ConfigRotateResult() {
        }

        @Override
        public void ConfigRotateResult(final BluetoothGatt connectGatt) {
            if (VariableData.ScreenRotationType == Surface.ROTATION_90 &&
                    quiry_config_rotate_result[3] == 1 && quiry_config_rotate_result[4] == 0) {
                quiry_config_rotate_result[3] = 0;
                quiry_config_rotate_result[5] -= 1;
                sendBleData(connectGatt, quiry_config_rotate_result);
            }
            if (VariableData.ScreenRotationType == Surface.ROTATION_270 &&
                    quiry_config_rotate_result[3] == 0 && quiry_config_rotate_result[4] == 0) {
                quiry_config_rotate_result[3] = 1;
                quiry_config_rotate_result[5] += 1;
                sendBleData(connectGatt, quiry_config_rotate_result);
            }
        }

        @Override
        public void McuUpdating() {//正在升级
            if (mBKMCUOldState != null) {
                mBKMCUOldState.Updating();
            }
        }

        @Override
        public void McuSuccess() {
            if (mBKMCUOldState != null) {
                mBKMCUOldState.Success();
            }
        }

        @Override
        public void McuFailed() {
            if (mBKMCUOldState != null) {
                mBKMCUOldState.Failed();
            }
        }

        @Override
        public void rewriteConfig() {

        }

        @Override
        public void rewriteConfig(final BluetoothGatt connectGatt) {
            if (C1blerewritecount > 0) {
                C1blerewritecount = 0;
                configindex = 40;
                start_writeConfig(connectGatt);
            } else {
                mWriteConfigState.write_fail(R.string.config_rewrite_failed, WriteConfigState.Config_rewrite_error);
            }
        }

        @Override
        public void CHOTASuccess() {
            mCHOTAState.OTASuccess();
        }

        @Override
        public void CHOTAFailed() {
            mCHOTAState.OTAFailed();
        }

        @Override
        public void unsupport_quiry_config_sign() {
            if (mBleDeviceConnectState != null) {
                LOGD("connectmanager", "unsupport_quiry_config_sign: endRead");
                mBleDeviceConnectState.endRead();
            } else {
                LOGD("connectmanager", "unsupport_quiry_config_sign: connectState is null !!!");
            }
        }

        @Override
        public void FanData(byte[] data) {
            LOGD(TAG, "FanData: data-> " + Hex2String(data));
            // Fan data before a fan page set its callback has no one to go to.
            if (mFunDataCallBack == null) return;
            switch (data[2] & 0xff) {
                case BLEDataPackage.TYPE_FAN_POWER_GET://风扇档位及温度
                {
                    mFunDataCallBack.fanPowerData(data[3] & 0xff);
                    mFunDataCallBack.fanTemp(data[4] & 0xff);
                }
                break;
                case BLEDataPackage.TYPE_FAN_POWER_SET://风扇模式数据
                {
                    mFunDataCallBack.setFanPower(data[3] & 0xff);
                }
                break;
                case BLEDataPackage.TYPE_FAN_TEMP://风扇温度
                {
                    if (mFunDataCallBack != null)
                        mFunDataCallBack.fanTemp(data[3] & 0xff);
                }
                break;
                case BLEDataPackage.TYPE_FAN_LIGHT_GET://获取灯带
                {
                    mFunDataCallBack.fanLightData(data);
                }
                break;
                case BLEDataPackage.TYPE_FAN_LIGHT_SET://设置灯带
                {
                    mFunDataCallBack.setFanLight(data[3] & 0xff);
                }
                break;
            }
        }
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            LOGD(TAG, "handleMessage: what = " + msg.what);
            switch (msg.what) {
                case MSG_Bing_TimeOut:
                    mHandler.removeMessages(MSG_Bing_TimeOut);
                    mBtGattCallback.stopScan();
                    if (mBindtimeout != null)
                        mBindtimeout.Timeout();
            }
        }
    };
}
