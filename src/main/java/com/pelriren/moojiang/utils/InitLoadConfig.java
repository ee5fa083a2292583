/*
 * Waits until Bluetooth data reading has finished, then loads the saved keyboard config for the
 * game in VariableUtils.USE_PACKAGENAME and shows it through ILoadKeybordUI. When QuiryGameConfig
 * says the config needs writing, it converts the layout to bytes and sends it to the connected
 * device through the application's BLE service. Outcomes go to WriteConfigState, either directly
 * or through that service.
 */
package com.pelriren.moojiang.utils;

import android.os.SystemClock;

import com.pelriren.moojiang.Interface.ILoadKeybordUI;
import com.pelriren.moojiang.R;
import com.pelriren.moojiang.application.MooJiangApplication;
import com.galbemex.library.CallBack.WriteConfigState;
import com.galbemex.library.utils.GenerateConfigData;
import com.galbemex.library.utils.VariableData;

public class InitLoadConfig {
    /**
     * Polls VariableData.BluetoothDataReading every 100 ms, which blocks the calling thread for as
     * long as reading lasts.
     */
    public void loadBluetoothConfig(WriteConfigState writeConfigState, ILoadKeybordUI iLoadKeybordUI){
        while (VariableData.BluetoothDataReading){
            SystemClock.sleep(100);
        }

        // With no connected device, no config is loaded and only the floating keyboard is shown.
        if (VariableData.ConnectBluetoothBean == null){
            iLoadKeybordUI.showFloatViewKeyborad();
            return;
        }

        QuiryGameConfig quiryGameConfig = new QuiryGameConfig();
        System.out.println("VariableUtils.USE_PACKAGENAME" + ":" + VariableUtils.USE_PACKAGENAME);
        QuiryGameConfig.SeachStauts seachStauts = quiryGameConfig.loadGameConfig(VariableUtils.USE_PACKAGENAME);
        System.out.println("seachStauts:" + seachStauts);
        // If the search fails, or reading or casting the file throws, control falls through to
        // showing the floating keyboard and WriteConfigState is never called.
        if (seachStauts.isSeachSuccess){
            try {
                com.galbemex.library.bean.KeyboradButtonBean keyboradButtonBean = (com.galbemex.library.bean.KeyboradButtonBean) FileUtils.readObjectStreamFromFile(seachStauts.configPath);
                iLoadKeybordUI.addConfigKeyborad(keyboradButtonBean);
                // A config that needs writing is sent to the device, and the method returns
                // without showing the floating keyboard. Otherwise the load box is hidden, success
                // is reported at once, and the floating keyboard is shown.
                if (seachStauts.needWrite){
                    GenerateConfigData generateConfigData = new GenerateConfigData(keyboradButtonBean.keyarray);
                    //准备待发送数据
                    if (VariableData.ConnectBluetoothBean == null){
                        generateConfigData.release();
                        writeConfigState.write_fail(R.string.abnormal_of_ble,WriteConfigState.Abnormal_of_ble_error);
                        return;
                    }
                    byte[] bleConfigData = generateConfigData.getBleConfigData(VariableData.ConnectBluetoothBean, VariableData.screenHeight, VariableData.screenWidth, VariableUtils.screen_dir, seachStauts.sign);
                    if (VariableData.ConnectGatt == null){
                        writeConfigState.write_fail(R.string.abnormal_of_ble,WriteConfigState.Abnormal_of_ble_error);
                        return;
                    }
                    // The BLE service gets the config name, id and bean so that it can report the
                    // write result to writeConfigState later.
                    MooJiangApplication.mooJiangApplication.getBleService().WriteConfig(VariableData.ConnectGatt,bleConfigData,writeConfigState,seachStauts.configName,seachStauts.usingConfigid, keyboradButtonBean);
                    return;
                }else {
                    iLoadKeybordUI.hideConfigloadbox();
                    writeConfigState.write_success(seachStauts.configName,keyboradButtonBean,seachStauts.usingConfigid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        iLoadKeybordUI.showFloatViewKeyborad();
    }
}
