/*
 * Handles the result of a Bluetooth config write that FloatViewService starts, and brings the
 * floating UI and the stored config files into line with it. On failure it closes the activating
 * box and shows the given toast. On success it records the active config in VariableUtils and
 * replaces everything in the app's latest/ folder with this config. It also keeps a personal/ copy
 * for ids above 200000, then shows the menu and keyboard on the main looper. need_to_end_flushUI
 * is set by the caller before each write and decides whether the keyboard views are rebuilt from
 * the written layout.
 */
package com.pelriren.moojiang.services;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pelriren.moojiang.application.MooJiangApplication;
import com.pelriren.moojiang.utils.Const;
import com.pelriren.moojiang.utils.FileUtils;
import com.pelriren.moojiang.utils.VariableUtils;
import com.pelriren.moojiang.widget.MyToast;
import com.galbemex.library.CallBack.WriteConfigState;
import com.galbemex.library.bean.KeyboradButtonBean;

import java.io.File;
import java.util.zip.CRC32;

class ConfigWriteState implements WriteConfigState {
    final FloatViewService service;
    /**
     * One instance is shared by every write path in FloatViewService, so this flag holds whatever
     * the most recent setter chose.
     */
    boolean need_to_end_flushUI;

    ConfigWriteState(FloatViewService service){
        this.service = service;
        need_to_end_flushUI = false;
    }

    public void write_fail(int toastnum , int method) {
        // Posted to the main looper because failures are also reported from worker threads, such
        // as the config activation thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            service.floatViewActivingConfigManager.dismiss();
            MyToast.makeText(MooJiangApplication.mooJiangApplication,toastnum, Toast.LENGTH_SHORT).show();
        });
    }

    public void write_success(String configName, KeyboradButtonBean keyboardlist , int configId) {
        VariableUtils.usingConfigId = configId;
        VariableUtils.usingConfigName = configName;
        System.out.println("configName:"+configName);
        try {
            // Every file in latest/ is deleted first, so the folder ends up holding only this
            // config. If the folder is missing, listFiles returns null and the loop's exception is
            // caught, so the write below still runs.
            File[] files = new File(Const.getConfigPath()+VariableUtils.USE_PACKAGENAME + File.separator+"latest/").listFiles();
            for (File file : files){
                file.delete();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            FileUtils.writeObjectStreamIntoFile(Const.getConfigPath()+VariableUtils.USE_PACKAGENAME + File.separator+"latest/"+configName , keyboardlist);
            if(configId>200000){
                FileUtils.writeObjectStreamIntoFile(Const.getConfigPath()+VariableUtils.USE_PACKAGENAME + File.separator+"personal/"+configName , keyboardlist);
            }
            CRC32 crc32 = new CRC32();
            crc32.update(configName.getBytes());
            // CRC32 gives 0 to 2^32−1; the int cast keeps the low 32 bits, so values above
            // Integer.MAX_VALUE are stored as negative numbers.
            VariableUtils.usingConfigSign = (int) crc32.getValue();
        }catch (Exception e){
            e.printStackTrace();
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            service.floatViewMenuManager.showRootMenu();
            if(need_to_end_flushUI){
                service.floatViewKeyBoradManager.clearData();
                for (KeyboradButtonBean.KeyarrayBean keyarrayBean : keyboardlist.keyarray){
                    service.floatViewKeyBoradManager.addkeyboradView(keyarrayBean,false);
                }
            }
            // Ids from 0 to 200000 are marked as a new config, so a later save goes through the
            // name dialog instead of overwriting.
            if(VariableUtils.usingConfigId>=0 && VariableUtils.usingConfigId<=200000){
                service.floatViewKeyBoradManager.setNewConfig(true);
            }
            service.floatViewKeyBoradManager.showKeyboard(false,false);
            service.floatViewActivingConfigManager.dismiss();
            System.out.println("floatViewActivingConfigManager.dismiss");
        });
    }

    public void setNeed_to_end_flushUI(boolean need_to_end_flushUI) {
        this.need_to_end_flushUI = need_to_end_flushUI;
    }
}
