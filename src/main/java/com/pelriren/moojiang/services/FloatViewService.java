/*
 * A foreground Android service that owns the floating overlay windows (root menu, on-screen key
 * layout, key property pages, macro editor, config list, name and exit dialogs) and wires their
 * callbacks to each other. A config that is picked from the list or saved through ConfigOperate is
 * read or built as a KeyboradButtonBean. It is turned into device bytes by GenerateConfigData and
 * sent through the application's BLE service, and the shared ConfigWriteState receives the
 * outcome. The active config id, name and sign, the screen direction and the connection live in
 * the static fields of VariableUtils and VariableData, which every path here reads and resets. A
 * RunningAppWatcher thread reloads the last config when its query reports a change. Orientation
 * changes show or hide all windows, and a broadcast receiver switches logging on or off.
 */
package com.pelriren.moojiang.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.pelriren.moojiang.FloatView.FloatViewActivingConfigManager;
import com.pelriren.moojiang.FloatView.FloatViewActivingManager;
import com.pelriren.moojiang.FloatView.FloatViewConfigReNameManager;
import com.pelriren.moojiang.FloatView.FloatViewDefineManager;
import com.pelriren.moojiang.FloatView.FloatViewDialogManager;
import com.pelriren.moojiang.FloatView.FloatViewEditConfigNameManager;
import com.pelriren.moojiang.FloatView.FloatViewKeyBoradManager;
import com.pelriren.moojiang.FloatView.FloatViewKeyPropertiesManager;
import com.pelriren.moojiang.FloatView.FloatViewMenuManager;
import com.pelriren.moojiang.FloatView.FloatViewTestViewManager;
import com.pelriren.moojiang.FloatView.FloatViveSelectConfigsManager;
import com.pelriren.moojiang.Interface.IConfigDeleteConfirm;
import com.pelriren.moojiang.Interface.IConfigReName;
import com.pelriren.moojiang.Interface.IEditConfigName;
import com.pelriren.moojiang.Interface.IFloatViewDefineEvent;
import com.pelriren.moojiang.Interface.IFloatViewMenuEvent;
import com.pelriren.moojiang.Interface.ILoadKeybordUI;
import com.pelriren.moojiang.Interface.IMacroClick;
import com.pelriren.moojiang.Interface.IPropertiesPagerCB;
import com.pelriren.moojiang.R;
import com.pelriren.moojiang.adapter.SelectConfigAdapter;
import com.pelriren.moojiang.application.MooJiangApplication;
import com.pelriren.moojiang.bean.OfficalConfigBean;
import com.pelriren.moojiang.utils.ConfigOperate;
import com.pelriren.moojiang.utils.Const;
import com.pelriren.moojiang.utils.FileUtils;
import com.pelriren.moojiang.utils.InitLoadConfig;
import com.pelriren.moojiang.utils.QuiryRunningAppInfo;
import com.pelriren.moojiang.utils.VariableUtils;
import com.pelriren.moojiang.widget.MyToast;
import com.galbemex.common.util.LogUtils;
import com.galbemex.library.CallBack.WriteConfigState;
import com.galbemex.library.bean.KeyboradButtonBean;
import com.galbemex.library.utils.GenerateConfigData;
import com.galbemex.library.utils.VariableData;

import java.io.File;
import java.util.Collection;
import java.util.Set;
import java.util.Vector;
import java.util.zip.CRC32;

/**
 * 维护浮窗的生命周期
 */
public class FloatViewService extends Service {


    private static final String TAG = "FloatService";
    /**
     * Polled by RunningAppWatcher from its own thread.
     */
    QuiryRunningAppInfo runningAppInfo = new QuiryRunningAppInfo();
    private RunningAppWatcher runningAppWatcher;
    /**
     * Built during construction with this service, before onCreate; ConfigWriteState only stores
     * the reference, so the managers it uses need not exist yet.
     */
    WriteConfigState writeConfigState = new ConfigWriteState(this);

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, and every binder's getService returns this same service
        // instance.
        return new FloatViewService.MyBinder();
    }

    public class MyBinder extends Binder {
        /**
         * 获取Service
         * */
        public FloatViewService getService(){
            return FloatViewService.this;
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        setUpAsForeground(getString(R.string.Foreground_service_waring));

        // The watcher posts its UI work to the main looper, which cannot run it until onCreate
        // returns, and the managers below exist by then. It runs until onDestroy.
        runningAppWatcher = new RunningAppWatcher(this);
        runningAppWatcher.start();

        // The callback objects passed here (editconfig, configDeleteConfirm, configReName,
        // propertiesPagerCB) are field initializers, so they already exist when these constructors
        // run.
        floatViewMenuManager = new FloatViewMenuManager(this);
        floatViewEditConfigNameManager = new FloatViewEditConfigNameManager(this, editconfig);
        floatViewActivingManager = new FloatViewActivingManager(this);
        floatViewKeyBoradManager = new FloatViewKeyBoradManager(this);
        floatViveSelectConfigsManager = new FloatViveSelectConfigsManager(this,configDeleteConfirm,configReName);
        floatViewTestViewManager = new FloatViewTestViewManager(this);
        floatViewDefineManager = new FloatViewDefineManager(this);
        floatViewActivingConfigManager = new FloatViewActivingConfigManager(this);
        floatViewKeyPropertiesManager = new FloatViewKeyPropertiesManager(this,propertiesPagerCB);
        exitDialog = new FloatViewDialogManager(this);
        floatViewConfigReNameManager = new FloatViewConfigReNameManager(this,configReName);

        // initEvent calls setters on the managers and so must come after all of them are created.
        initEvent();
        initFloatViewReceiver();
    }

    @Override
    public void onDestroy() {
        // SystemClock.sleep defers the interrupt instead of throwing, so the watcher stops at its
        // next loop check, after any sleep or config load already in progress.
        runningAppWatcher.interrupt();
        // Pairs with registerReceiver in initFloatViewReceiver; unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        unregisterReceiver(mFloatViewReceiver);
        super.onDestroy();
    }

    @SuppressLint("ObsoleteSdkInt")
    private void setUpAsForeground(String text) {
        Notification notification = null;
        Notification.Builder builder = null;
        //android 8.0 以上需要添加channelId
        if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("1234", FloatViewService.class.getName(),
                    NotificationManager.IMPORTANCE_MIN);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new Notification.Builder(this, "1234");
        } else {
            builder = new Notification.Builder(this);
        }
        notification = builder.setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setTicker(text)
                .setSmallIcon(R.mipmap.small_logo)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon))
                .setWhen(System.currentTimeMillis())
                .build();
        // Runs from onCreate so the service is in the foreground with this notification from the
        // start; startForeground needs a non-zero id.
        startForeground(1000, notification);
    }

    //以下是浮窗管理程序

    FloatViewMenuManager floatViewMenuManager;
    private FloatViewActivingManager floatViewActivingManager;
    private FloatViewDialogManager  exitDialog;
    /**
     * The keyboard, menu and activating-config managers stay package-visible because
     * ConfigWriteState and RunningAppWatcher read these fields directly.
     */
    FloatViewKeyBoradManager floatViewKeyBoradManager;
    FloatViveSelectConfigsManager floatViveSelectConfigsManager;
    private FloatViewTestViewManager floatViewTestViewManager;

    private FloatViewDefineManager floatViewDefineManager;

    FloatViewActivingConfigManager floatViewActivingConfigManager;
    private FloatViewEditConfigNameManager floatViewEditConfigNameManager;
    private FloatViewKeyPropertiesManager floatViewKeyPropertiesManager;
    private FloatViewConfigReNameManager floatViewConfigReNameManager;

    public FloatViewActivingManager getFloatViewActivingManager() {
        return floatViewActivingManager;
    }

    public FloatViewMenuManager getFloatViewMenuManager() {
        return floatViewMenuManager;
    }

    public FloatViewKeyBoradManager getFloatViewKeyBoradManager() {
        return floatViewKeyBoradManager;
    }

    private void initEvent() {

        // Root menu actions; each one hides or shows the other managers before opening its own
        // window.
        floatViewMenuManager.setMenuEvent(new IFloatViewMenuEvent() {
            @Override
            public void onClickChangeConfigButton() {
                floatViewMenuManager.hideRootMenu(false);
                floatViewKeyBoradManager.setChange(false);
                // Personal configs (id above 200000) are edited against their file in personal/. A
                // negative id, meaning nothing is active, is treated as a new config. Official ids
                // from 0 to 200000 change neither setting.
                if (VariableUtils.usingConfigId>200000){
                    floatViewKeyBoradManager.setConfigPath(Const.getConfigPath()+VariableUtils.USE_PACKAGENAME+File.separator+"personal/"+VariableUtils.usingConfigName);
                }else if (VariableUtils.usingConfigId<0){
                    floatViewKeyBoradManager.setNewConfig(true);
                }
                floatViewKeyBoradManager.showKeyboard(true,true);
            }

            @Override
            public void onClickSelectConfigButton() {
                floatViewKeyBoradManager.clearData();
                floatViewKeyBoradManager.hideKeyboard();
                floatViewMenuManager.hideRootMenu(false);
                // activeConfig is passed in so that tapping an item in the list comes back to
                // activeConfig.onClick.
                floatViveSelectConfigsManager.show(activeConfig);
            }

            @Override
            public void onClickTestViewButton() {
                floatViewMenuManager.hideRootMenu(false);
                floatViewKeyBoradManager.showtestKeyboard();
                floatViewTestViewManager.show();
            }

            @Override
            public void onClickHideKeyboardButton() {
                // The dismiss flag is set before hiding or showing so the keyboard manager records
                // the user's choice along with the visible state.
                floatViewKeyBoradManager.setdismiss(true);
                floatViewKeyBoradManager.hideKeyboard();
            }

            @Override
            public void onClickShowKeyboardButton() {
                floatViewKeyBoradManager.setdismiss(false);
                floatViewKeyBoradManager.showKeyboard(false,false);

            }

            @Override
            public void onClickExitAppclication() {
                exitDialog.show();
            }

            @Override
            public boolean quiryAapp() {
                return false;
            }
        });

        // setNegativeButton returns the dialog, so both buttons are set in one chain.
        exitDialog.setNegativeButton(R.string.cancle, () -> {
                    exitDialog.dismiss();
                })
                .setPositiveButton(R.string.sure, () -> {
                    exitDialog.dismiss();
                    // mExit is read by onConfigurationChanged, which then stops reshowing the root
                    // menu on a later landscape change.
                    floatViewMenuManager.setExit(true);
                    floatViewMenuManager.hideRootMenu(true);
                    floatViewKeyBoradManager.setExit(true);
                    floatViewKeyBoradManager.clearData();
                    floatViewKeyBoradManager.hideKeyboard();
                    // Without a Bluetooth connection the exit stops after hiding the windows. Only
                    // a device with DEVICE_MODE 17 also gets the two inject commands through the
                    // BLE service.
                    if(VariableData.ConnectBluetoothBean == null){
                        return;
                    }
                    if(VariableData.ConnectBluetoothBean.DEVICE_MODE == 17){
                        MooJiangApplication.mooJiangApplication.getBleService().sendInjectCmd("q\n");
                        MooJiangApplication.mooJiangApplication.getBleService().sendInjectCmd("i 0\n");
                    }
                });

        floatViewKeyBoradManager.setIFloatViewKeyBoardEvent(keyboradButtonBean -> {
            // Runs for every tapped key before the keycode check, even for keycodes that open no
            // property page.
            floatViewKeyBoradManager.cantchangehideKeyboard();
            int keycode = keyboradButtonBean.keycode;
            // 253 显示摇杆属性，下列按键显示普通属性，其余不处理
            if (keycode == 253) {
                floatViewKeyPropertiesManager.showLeftRockerproperties(keyboradButtonBean);
            }
            else if (keycode == 1 || keycode == 2 || keycode == 7 || keycode == 8 || keycode == 9
                    || keycode == 14 || keycode == 23) {
                floatViewKeyPropertiesManager.showNormalproperties(keyboradButtonBean);
            }
        });

        floatViewKeyBoradManager.setCloseSureOnclickListener(view -> {
            // An edited layout is synced and cleared before the last config is reloaded with a UI
            // rebuild. A new, unsaved layout is reloaded without syncing. An unchanged one is only
            // shown again. The root menu comes back in all three cases.
            if (floatViewKeyBoradManager.isChange()) {
                floatViewKeyBoradManager.synchData();
                floatViewKeyBoradManager.clearData();
                loadlastconfig(true);
            } else if (floatViewKeyBoradManager.isNewConfig()){
                loadlastconfig(true);
            }else {
                floatViewKeyBoradManager.showKeyboard(false,false);
            }
            floatViewMenuManager.showRootMenu();
        });

        floatViewKeyBoradManager.setSaveOnclickListener(view -> {
            // Save cases: with no change and no new config, only a toast is shown. For a changed
            // existing config, a personal id (above 200000) opens the name dialog, a negative id
            // asks the user to save as, and an official id from 0 to 200000 does nothing. A new
            // config always opens the name dialog.
            if (!floatViewKeyBoradManager.isChange() && !floatViewKeyBoradManager.isNewConfig()){
                MyToast.makeText(this,R.string.no_need_to_save,Toast.LENGTH_SHORT).show();
                //提示不需要保存
                return;
            }else if (!floatViewKeyBoradManager.isNewConfig()){
                if (VariableUtils.usingConfigId > 200000){
                    floatViewEditConfigNameManager.show(false,false);
                }else if (VariableUtils.usingConfigId < 0){
                    MyToast.makeText(this,R.string.please_save_as,Toast.LENGTH_SHORT).show();
                }
            }
            // Reached only when the branch above did not return, so this covers new configs
            // whether or not they were changed.
            if (floatViewKeyBoradManager.isNewConfig()){
                floatViewEditConfigNameManager.show(false,true);
            }
        });

        floatViewKeyBoradManager.setSaveAsOnclickListener(view -> {
            // Always opens the name dialog in save-as mode, telling it whether the layout is a new
            // config.
            floatViewEditConfigNameManager.show(true,floatViewKeyBoradManager.isNewConfig());
        });

        floatViewKeyPropertiesManager.setMacroClick(new IMacroClick() {
            @Override
            public void onClickEditMacro(KeyboradButtonBean.KeyarrayBean keyboradButtonBean) {
                // The property page is closed first and the key is handed to the define manager
                // before its view is shown.
                floatViewKeyPropertiesManager.dismisspropertiesView();
                floatViewDefineManager.setDefinekey(keyboradButtonBean);

                floatViewDefineManager.showDefineView();
            }

            @Override
            public void onClickImportMacro(KeyboradButtonBean.KeyarrayBean keyboradButtonBean) {
                floatViewKeyPropertiesManager.showimportmacro(keyboradButtonBean);
            }
        });

        floatViewTestViewManager.setonClickCloseListener(view -> {
            // Closing the test view restores both the root menu and the normal keyboard.
            floatViewTestViewManager.dismiss();
            floatViewMenuManager.showRootMenu();
            floatViewKeyBoradManager.showKeyboard(false,false);
        });

        floatViewDefineManager.setIFloatViewDefineEvent(new IFloatViewDefineEvent() {
            @Override
            public void OnClickOver(KeyboradButtonBean.KeyarrayBean keyarrayBean) {
                // The finished values come from VariableUtils.cacheDefinekey. child_item is
                // cleared and refilled rather than replaced, so the button keeps its own list
                // object. OnClickCancle copies nothing, so the button keeps its previous M, P, R
                // and children.
                keyarrayBean.M = VariableUtils.cacheDefinekey.M;
                keyarrayBean.P = VariableUtils.cacheDefinekey.P;
                keyarrayBean.R = VariableUtils.cacheDefinekey.R;
                keyarrayBean.child_item.clear();
                keyarrayBean.child_item.addAll(((KeyboradButtonBean.KeyarrayBean) VariableUtils.cacheDefinekey).child_item);
                floatViewDefineManager.dismissDefineView(true);
                floatViewKeyBoradManager.showKeyboard(true,true);
            }

            @Override
            public void OnClickCancle() {
                floatViewDefineManager.dismissDefineView(true);
                floatViewKeyBoradManager.showKeyboard(true,true);
            }

            @Override
            public void OnClickDefineKbtn(KeyboradButtonBean.KeyarrayBean.ChildItemBean childItemBean) {
                // Only the define view is closed here, with false instead of true as in the other
                // two callbacks, while the property page for the chosen child item is shown.
                floatViewDefineManager.dismissDefineView(false);
                floatViewKeyPropertiesManager.showDefine(childItemBean);
            }
        });
    }

    public void setNotify(boolean b) {
        // A repeated value returns early, so the windows are only hidden or shown when the flag
        // actually changes. Both branches act only while the menu manager reports gaming;
        // otherwise only the flag is stored.
        if(floatViewMenuManager.mNotify == b){
            return;
        }
        floatViewMenuManager.setNotify(b);
        if(!b && floatViewMenuManager.isGameing()){
            floatViewMenuManager.hideRootMenu(true);
            floatViewKeyBoradManager.hideKeyboard();
            floatViewKeyPropertiesManager.dismisspropertiesView();
            floatViewDefineManager.dismissDefineView(true);
            floatViveSelectConfigsManager.dismiss();
            floatViewActivingConfigManager.dismiss();
            floatViewTestViewManager.dismiss();
            exitDialog.dismiss();
            floatViewConfigReNameManager.dismiss();
        }
        else if(b && floatViewMenuManager.isGameing()){
            floatViewMenuManager.showRootMenu();
            floatViewKeyBoradManager.showKeyboard(false,false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Landscape marks gaming and shows the root menu unless the user has exited. That early
        // return also skips the screen_dir update below, so after an exit a landscape change
        // leaves screen_dir unchanged.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) { //land
            floatViewMenuManager.setGameing(true);
            if(floatViewMenuManager.mExit){
                return;
            }
            floatViewMenuManager.showRootMenu();
        } else {
            floatViewMenuManager.setGameing(false);
        }
        // screen_dir goes from 0 to 90 only on the first landscape change, so repeated landscape
        // events do not reload the keyboard. The keyboard is rebuilt only with a Bluetooth or USB
        // connection and while the menu's show_or_hide flag is set.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && VariableUtils.screen_dir == 0){
            //如果是横向显示就显示该程序的浮窗
            VariableUtils.screen_dir = 90;
            if(VariableData.ConnectBluetoothBean == null && VariableData.USB_Connect == false){
                return;
            }
            if(!floatViewMenuManager.show_or_hide){
                return;
            }
            floatViewKeyBoradManager.clearData();
            floatViewKeyBoradManager.showKeyboard(false,false);
        }
        else if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT && VariableUtils.screen_dir == 90){
            // Going back to portrait forgets the running app's package and name, so the next query
            // by RunningAppWatcher starts from a blank app, and then closes every overlay window.
            VariableUtils.USE_PACKAGENAME = "";
            VariableUtils.AppName = "";
            //如果是竖向显示就隐藏所有浮窗
            VariableUtils.screen_dir = 0;
            floatViewMenuManager.hideRootMenu(true);
            floatViewKeyBoradManager.hideKeyboard();
            floatViveSelectConfigsManager.dismiss();
            floatViewKeyPropertiesManager.dismisspropertiesView();
            floatViewDefineManager.dismissDefineView(true);
            floatViewActivingConfigManager.dismiss();
            exitDialog.dismiss();
            floatViewConfigReNameManager.dismiss();
        }
    }

    /**
     * 加载上一次的配置
     */
    final void loadlastconfig(boolean need_flush_ui){
        InitLoadConfig initLoadConfig = new InitLoadConfig();
        // The flag is stored on the shared writeConfigState before loading, so write_success knows
        // whether to rebuild the keyboard. This method is called both from the UI thread (close
        // handler) and from worker threads (back, RunningAppWatcher).
        writeConfigState.setNeed_to_end_flushUI(need_flush_ui);
        initLoadConfig.loadBluetoothConfig(writeConfigState,loadKeybordUI);
    }

    /**
     * Every callback posts to the main looper because loadlastconfig, and so the loader that calls
     * back here, can run on a worker thread.
     */
    private ILoadKeybordUI loadKeybordUI = new ILoadKeybordUI() {
        @Override
        public void addConfigKeyborad(KeyboradButtonBean keyboardlist) {
            new Handler(Looper.getMainLooper()).post(() -> {
                floatViewKeyBoradManager.clearData();
                for (KeyboradButtonBean.KeyarrayBean keyarrayBean : keyboardlist.keyarray){
                    // 把配置中的数据取出来
                    floatViewKeyBoradManager.addkeyboradView(keyarrayBean,false);
                }
            });
        }

        @Override
        public void showFloatViewKeyborad() {
            new Handler(Looper.getMainLooper()).post(() -> floatViewKeyBoradManager.showKeyboard(false,false));
        }

        @Override
        public void hideConfigloadbox() {
            new Handler(Looper.getMainLooper()).post(() -> floatViewActivingConfigManager.dismiss());
        }
    };

    SelectConfigAdapter.IActiveConfig activeConfig = new SelectConfigAdapter.IActiveConfig() {
        @Override
        public void onClick(OfficalConfigBean.Config config) {
            // 点击item激活该config
            floatViveSelectConfigsManager.dismiss();
            // The activating box is shown at once and stays up until write_success, write_fail or
            // hideConfigloadbox dismisses it.
            floatViewActivingConfigManager.show();
            // File reading, byte generation and the BLE write run off the UI thread.
            new Thread(){
                @Override
                public void run() {
                    try{
                        // The id picks the folder. For example, 250000 reads personal/250000.bean,
                        // 100 reads official/100.bean, and -5 leaves the folder empty, so the file
                        // is read straight from the package folder. A non-numeric id throws
                        // NumberFormatException and ends in the catch below.
                        int config_id = Integer.parseInt(config.config_id);
                        String file = "";
                        if (config_id>200000){
                            file = "personal/";
                        }else if (config_id>=0){
                            file = "official/";
                        }
                        KeyboradButtonBean keyboradButtonBean = (KeyboradButtonBean) FileUtils.readObjectStreamFromFile(Const.getConfigPath() +VariableUtils.USE_PACKAGENAME+ File.separator+file+config.config_id + ".bean");
                        //将从文本读取到的config的原始数据转换为生成单片机配置的数据
                        GenerateConfigData globalAllKeyData = new GenerateConfigData(keyboradButtonBean.keyarray);
                        CRC32 crc32 = new CRC32();
                        // The CRC of config_id + ".bean" is passed to the device data below, and
                        // the same string is passed to WriteConfig as the config name.
                        crc32.update((config.config_id + ".bean").getBytes());
                        // The connection is checked before generating, and the generator is
                        // released on failure. It is checked again after getBleConfigData because
                        // VariableData is shared and the link can drop in between.
                        if (VariableData.ConnectBluetoothBean == null){
                            globalAllKeyData.release();
                            writeConfigState.write_fail(R.string.abnormal_of_ble,WriteConfigState.Abnormal_of_ble_error);
                            return;
                        }
                        byte[] bleConfigData = globalAllKeyData.getBleConfigData(VariableData.ConnectBluetoothBean, VariableData.screenHeight, VariableData.screenWidth, VariableUtils.screen_dir, (int) crc32.getValue());
                        if (VariableData.ConnectBluetoothBean == null){
                            writeConfigState.write_fail(R.string.abnormal_of_ble,WriteConfigState.Abnormal_of_ble_error);
                            return;
                        }
                        // Set just before the write so the keyboard is rebuilt from this layout
                        // once write_success runs.
                        writeConfigState.setNeed_to_end_flushUI(true);
                        System.out.println("bleConfigDatableConfigData:"+bleConfigData.length);
                        MooJiangApplication.mooJiangApplication.getBleService().WriteConfig(VariableData.ConnectGatt, bleConfigData, writeConfigState, config.config_id + ".bean",Integer.parseInt(config.config_id),keyboradButtonBean);
                    }catch (Exception e){
                        e.printStackTrace();
                        // Any exception, such as a bad id, an unreadable file or a null bean,
                        // closes the box with the rewrite-failed message.
                        writeConfigState.write_fail(R.string.config_rewrite_failed,2);
                    }

                }
            }.start();


        }

        @Override
        public void onClickGenerateConfig() {
            // Starts an empty layout with no file path, marked as new, so saving it goes through
            // the name dialog.
            floatViewKeyBoradManager.clearData();
            floatViewKeyBoradManager.setConfigPath("");
            floatViewKeyBoradManager.setNewConfig(true);
            floatViewKeyBoradManager.showKeyboard(true,true);
        }

        @Override
        public void back() {
            floatViewMenuManager.showRootMenu();
            // The menu is shown on the UI thread first, and the reload runs on a separate thread.
            new Thread(){
                @Override
                public void run() {
                    loadlastconfig(true);
                }
            }.start();

        }
    };

    IEditConfigName editconfig = new IEditConfigName() {
        @Override
        public void save(String name , boolean overwrite) {
            // The size check runs before syncing, so a layout that is too large is not written
            // anywhere.
            if (isCantSave()){
                MyToast.makeText(FloatViewService.this,R.string.too_many_points_cannot_be_saved,Toast.LENGTH_SHORT).show();
                return;
            }
            // synchData runs before the button set is read, as in the close handler, which also
            // syncs before it clears.
            floatViewKeyBoradManager.synchData();
            Set<KeyboradButtonBean.KeyarrayBean> keyboradButtonBeans = floatViewKeyBoradManager.getKeyboradButtonBeans();
            ConfigOperate configOperate = new ConfigOperate();
            // Only an existing config saved with overwrite is modified in place, using
            // usingConfigId and the keyboard's config path. Save-as and new configs are both
            // created under the device model and the running app; without a Bluetooth link (USB
            // only) the model is the one chosen at home. Results come back through
            // mConfigOperateCB.
            String modelName = VariableData.ConnectBluetoothBean != null ? VariableData.ConnectBluetoothBean.ModelName : VariableData.mModelName;
            if (overwrite && !floatViewKeyBoradManager.isNewConfig()){
                configOperate.modifyConfig(VariableUtils.usingConfigId+"",keyboradButtonBeans,null,floatViewKeyBoradManager.getConfigPath(),mConfigOperateCB);
            }else if (!overwrite && !floatViewKeyBoradManager.isNewConfig()){
                //另存为
                configOperate.saveasConfig(name,keyboradButtonBeans,null,modelName,VariableUtils.USE_PACKAGENAME,mConfigOperateCB);
            }else {
                // 保存为新配置
                configOperate.saveasConfig(name,keyboradButtonBeans,null,modelName,VariableUtils.USE_PACKAGENAME,mConfigOperateCB);
            }
        }
        @Override
        public void dontsave() {
            // Discards edits: the layout is synced and cleared, then rebuilt from
            // latest/<usingConfigId>.bean. That is the name the activation paths pass to
            // WriteConfig as config_id + ".bean".
            floatViewKeyBoradManager.synchData();
            floatViewKeyBoradManager.clearData();
            // With no active config (id -1) the keyboard is shown empty. A read error is only
            // printed, which also leaves it empty.
            if (VariableUtils.usingConfigId>-1){
                try {
                    KeyboradButtonBean configInfo = (KeyboradButtonBean) FileUtils.readObjectStreamFromFile(Const.getConfigPath() +VariableUtils.USE_PACKAGENAME+"/latest/"+ VariableUtils.usingConfigId + ".bean");
                    for (KeyboradButtonBean.KeyarrayBean keyarrayBean : configInfo.keyarray){
                        // 把配置中的数据取出来
                        floatViewKeyBoradManager.addkeyboradView(keyarrayBean,false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            floatViewKeyBoradManager.showKeyboard(false,false);
            floatViewMenuManager.showRootMenu();
            floatViewEditConfigNameManager.dismiss();
        }
    };
    IPropertiesPagerCB propertiesPagerCB = new IPropertiesPagerCB() {
        @Override
        public void firstpagerclickback() {
            floatViewKeyBoradManager.showKeyboard(true,true);
        }

        @Override
        public void importmacroclickback(KeyboradButtonBean.KeyarrayBean keyarrayBean, boolean need_quiry_app) {
            floatViewKeyPropertiesManager.showNormalproperties(keyarrayBean);
            // The normal property page is shown for the key before the key is cleared, when
            // need_quiry_app is set.
            if (need_quiry_app){
                keyarrayBean.clear();
            }
        }

        @Override
        public void importmacroclicksave() {
            floatViewKeyBoradManager.showKeyboard(true,true);
        }

        @Override
        public void hongdingyichildItemclickback() {
            floatViewDefineManager.showDefineView();
        }
    };
    ConfigOperate.ConfigOperateCB mConfigOperateCB = new ConfigOperate.ConfigOperateCB() {

        @Override
        public void active_config(int config_id , KeyboradButtonBean keyboradButtonBean ,Collection<KeyboradButtonBean.KeyarrayBean> buttonBeans) {
            // Only the box is posted to the main looper; the data generation and the write below
            // run on the calling thread.
            new Handler(Looper.getMainLooper()).post(() -> floatViewActivingConfigManager.show());
            GenerateConfigData configData = new GenerateConfigData(buttonBeans);
            CRC32 crc32 = new CRC32();
            crc32.update((config_id+".bean").getBytes());
            // Same checks as activeConfig.onClick, plus ConnectGatt, because WriteConfig needs the
            // GATT handle.
            if (VariableData.ConnectBluetoothBean == null){
                configData.release();
                writeConfigState.write_fail(R.string.abnormal_of_ble,WriteConfigState.Abnormal_of_ble_error);
                return;
            }
            byte[] bleConfigData = configData.getBleConfigData(VariableData.ConnectBluetoothBean, VariableData.screenHeight, VariableData.screenWidth, VariableUtils.screen_dir, (int) crc32.getValue());
            if (VariableData.ConnectBluetoothBean == null){
                writeConfigState.write_fail(R.string.abnormal_of_ble,WriteConfigState.Abnormal_of_ble_error);
                return;
            }
            if (VariableData.ConnectGatt == null){
                writeConfigState.write_fail(R.string.abnormal_of_ble,WriteConfigState.Abnormal_of_ble_error);
                return;
            }
            writeConfigState.setNeed_to_end_flushUI(true);
            // config_id + ".bean" is the string hashed above, and it becomes the file name written
            // in latest/.
            MooJiangApplication.mooJiangApplication.getBleService().WriteConfig(VariableData.ConnectGatt,bleConfigData,writeConfigState,config_id + ".bean",config_id,keyboradButtonBean);
        }

        @Override
        public void exception(int code) {
            // Every error code gets the same server-error toast.
            new Handler(Looper.getMainLooper()).post(() -> MyToast.makeText(FloatViewService.this, R.string.server_error,Toast.LENGTH_SHORT).show());
        }
    };

    IConfigDeleteConfirm configDeleteConfirm = new IConfigDeleteConfirm() {
        @Override
        public void Confirm(OfficalConfigBean.Config config) {
            // Deletion runs through ConfigOperate, and the result comes back through
            // deleteConfigCB.
            new ConfigOperate().deleteConfig(config.config_id , deleteConfigCB);
        }
    };

    ConfigOperate.DeleteConfigCB deleteConfigCB = new ConfigOperate.DeleteConfigCB() {
        @Override
        public void deletesuccessed(String deleteconfigid) {
            // The ids are compared as strings; for example, "200123" matches usingConfigId 200123.
            // Deleting the active config resets the same three fields to -1, "" and 0, as
            // RunningAppWatcher does on an app change.
            if (deleteconfigid.equals(VariableUtils.usingConfigId+"")){
                VariableUtils.usingConfigId = -1;
                VariableUtils.usingConfigName = "";
                VariableUtils.usingConfigSign = 0;
            }
            // The selection index is reset on the calling thread, and only the list refresh is
            // posted to the main looper.
            floatViveSelectConfigsManager.inituseselectindex();
            new Handler(Looper.getMainLooper()).post(() -> floatViveSelectConfigsManager.flush());
        }

        @Override
        public void exception(int code) {
            new Handler(Looper.getMainLooper()).post(() -> MyToast.makeText(FloatViewService.this, R.string.server_error,Toast.LENGTH_SHORT).show());
        }
    };

    IConfigReName configReName = new IConfigReName() {
        // Set by renameconfigid when the rename dialog opens; save must come after it, or a null
        // id is sent.
        private String renameconfigid;
        @Override
        public void save(String newname) {
            new ConfigOperate().renameConfig(renameconfigid,newname,renameConfigCB);
        }

        @Override
        public void renameconfigid(String configid) {
            renameconfigid = configid;
            // The dialog is filled with the name of the config that was long-pressed in the list.
            floatViewConfigReNameManager.show(floatViveSelectConfigsManager.getonlongclickconfigname());
        }
    };

    ConfigOperate.RenameConfigCB renameConfigCB = new ConfigOperate.RenameConfigCB() {
        @Override
        public void renamesuccessed() {
            // Refreshes the config list on the main looper so the new name shows.
            new Handler(Looper.getMainLooper()).post(() -> floatViveSelectConfigsManager.flush());
        }

        @Override
        public void exception(int code) {
            new Handler(Looper.getMainLooper()).post(() -> MyToast.makeText(FloatViewService.this, R.string.server_error,Toast.LENGTH_SHORT).show());
        }
    };

    private boolean isCantSave(){
        Set<KeyboradButtonBean.KeyarrayBean> keyboradButtonBeans = floatViewKeyBoradManager.getKeyboradButtonBeans();
        Set<KeyboradButtonBean.KeyarrayBean> cacheKeyboradButtonBeans = floatViewKeyBoradManager.getcacheKeyboradButtonBeans();
        Vector<KeyboradButtonBean.KeyarrayBean> keyarrayBeans = new Vector<>();
        // The current and cached sets are copied into one Vector, so a key that is in both sets is
        // counted twice.
        keyarrayBeans.addAll(keyboradButtonBeans);
        keyarrayBeans.addAll(cacheKeyboradButtonBeans);
        int postionsize = 0;
        // Each key and each of its child items adds 7 when both R and D are 0, and 11 otherwise.
        // For example, 10 plain keys give 70, and a key with R set and three plain children gives
        // 11 + 21 = 32. 46 keys with R set give 506 and can be saved, while 47 give 517, which
        // reaches the 512 limit.
        for(KeyboradButtonBean.KeyarrayBean keyarrayBean : keyarrayBeans){
            if (keyarrayBean.R == 0 && keyarrayBean.D == 0){
                postionsize += 7;
            }else {
                postionsize += 11;
            }
            for (KeyboradButtonBean.KeyarrayBean.ChildItemBean childItemBean : keyarrayBean.child_item){
                if (childItemBean.R == 0 && childItemBean.D == 0){
                    postionsize += 7;
                }else {
                    postionsize += 11;
                }
            }
        }
        //定位数据达到512后不能保存
        if (postionsize >= 512){
            return true;
        }else {
            return false;
        }
    }

    private void initFloatViewReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // The only action registered here; onReceive checks for it again.
        intentFilter.addAction("galbemex.action.log");
        registerReceiver(mFloatViewReceiver, intentFilter);
    }

    /**
     * 接收其他应用的广播事件类
     */
    private BroadcastReceiver mFloatViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is logged and ignored.
            if (intent == null) {
                LogUtils.LOGE(TAG, "mFloatViewReceiver: intent == null !!!");
                return;
            }
            String action = intent.getAction();
            LogUtils.LOGD(TAG, "mFloatViewReceiver: action-> " + action);
            if (action.equals("galbemex.action.log")) {
                // A missing "log" extra reads as 0, so logging is disabled unless a positive value
                // is sent.
                if (intent.getIntExtra("log", 0) > 0) {
                    LogUtils.enable();
                } else {
                    LogUtils.disable();
                }
            }
        }
    };
}
