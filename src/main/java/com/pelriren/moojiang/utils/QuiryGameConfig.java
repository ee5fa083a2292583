/*
 * Chooses which stored config file to use for an app package. It reads two serialized
 * OfficalConfigBean lists, official/info.bean and personal/info.bean, from the package's folder
 * under Const.getConfigPath() and publishes them through Const's static fields. Candidates are
 * named by config_id and identified by the CRC32 of their file name, which is compared with
 * VariableData.ConnectBluetoothBean.Device_sign. Every failure is caught and printed, so the
 * returned SeachStauts is the only outcome a caller sees.
 */
package com.pelriren.moojiang.utils;

import com.pelriren.moojiang.bean.OfficalConfigBean;
import com.galbemex.library.utils.VariableData;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.zip.CRC32;

public class QuiryGameConfig {

    /**
     * Result of loadGameConfig. Its defaults describe a failed search: isSeachSuccess false,
     * configName empty, sign and usingConfigid 0, and configPath null. As a non-static inner class
     * it can only be created through a QuiryGameConfig instance.
     */
    public class SeachStauts{
        public boolean isSeachSuccess=false;
        public String configPath;
        /**
         * Set false only when the chosen config's CRC32 matched Device_sign; the latest/ file and
         * both first-entry fallbacks set it true.
         */
        public boolean needWrite=false;
        /**
         * CRC32 of the config file name cast to int, so checksums above 2147483647 become
         * negative; for example 4294967295 is stored as -1.
         */
        public int sign;

        public String configName="";

        /**
         * Number parsed from the config file name without its .bean suffix; stays 0 if that parse
         * fails.
         */
        public int usingConfigid;
        @Override
        public String toString(){
            return "SeachStauts{isSeachSuccess="+ isSeachSuccess+
                    ", configPath='"+ configPath+"'"+
                    ", needWrite="+ needWrite+
                    ", sign="+ sign+
                    ", configName='"+ configName+"'"+
                    ", usingConfigid="+ usingConfigid+"}";
        }
    }

    /**
     * Picks the config for the connected device in a fixed order: an official entry whose CRC32 of
     * "<config_id>.bean" equals Device_sign, then a matching personal entry, then the first file
     * in latest/. The first official or first personal entry is used when latest/ is missing or
     * holds no readable config. An empty package name returns a status with isSeachSuccess false.
     */
    public SeachStauts loadGameConfig(String packageName){//根据包名,查找游戏对应的config值
        // Both statics are cleared first. After a failed read of official/info.bean both stay
        // null, and after a failed read of personal/info.bean only the official one is set.
        Const.staticPersonalConfigBean=null;
        Const.staticOfficalConfigBean=null;//重置

        SeachStauts seachStauts = new SeachStauts();
        // One CRC32 serves every candidate; it is reset right after each getValue so the next
        // name's checksum does not include the previous name's bytes.
        CRC32 crc32 = new CRC32();
        OfficalConfigBean officalConfigBean,personalConfigBean;
        if(!packageName.equals("")) {
            try {
                officalConfigBean = (OfficalConfigBean) FileUtils.readObjectStreamFromFile(Const.getConfigPath() + packageName + File.separator + "official/info.bean");
                Const.staticOfficalConfigBean = officalConfigBean;
            } catch (Exception e) {
                e.printStackTrace();
                return seachStauts;
            }
            try {
                personalConfigBean = (OfficalConfigBean) FileUtils.readObjectStreamFromFile(Const.getConfigPath() + packageName + File.separator + "personal/info.bean");
                Const.staticPersonalConfigBean = personalConfigBean;
            } catch (Exception e) {
                e.printStackTrace();
                return seachStauts;
            }

            for (OfficalConfigBean.Config config : officalConfigBean.config_list) {//官方config中部分
                String configName = config.config_id + ".bean";
                crc32.update(configName.getBytes());
                long sign = crc32.getValue();
                crc32.reset();
                if (sign == VariableData.ConnectBluetoothBean.Device_sign) {
                    seachStauts.sign = (int) sign;
                    seachStauts.isSeachSuccess = true;
                    seachStauts.needWrite = false;
                    try {
                        seachStauts.configPath = Const.getConfigPath() + packageName + File.separator + "official/" + configName;
                        // Path and name are assigned before parseInt, so a non-numeric config_id
                        // still returns success with those set and usingConfigid left at 0.
                        seachStauts.configName = configName;
                        seachStauts.usingConfigid = Integer.parseInt(config.config_id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return seachStauts;
                }
            }
            for (OfficalConfigBean.Config config : personalConfigBean.config_list) {//个人config中
                String configName = config.config_id + ".bean";
                crc32.update(configName.getBytes());
                long sign = crc32.getValue();
                crc32.reset();
                if (sign == VariableData.ConnectBluetoothBean.Device_sign) {
                    seachStauts.sign = (int) sign;
                    seachStauts.isSeachSuccess = true;
                    seachStauts.needWrite = false;
                    try {
                        seachStauts.configPath = Const.getConfigPath() + packageName + File.separator + "personal/" + configName;
                        seachStauts.configName = configName;
                        seachStauts.usingConfigid = Integer.parseInt(config.config_id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return seachStauts;
                }
            }
            // A missing, empty or unreadable latest/ throws below and drops into the first-entry
            // fallbacks.
            try {//自动配置中
                File configFile = new File(Const.getConfigPath() + packageName + File.separator + "latest/");
                if (configFile.exists()) {
                    File[] files = configFile.listFiles();
                    // File.listFiles gives no guaranteed order, so which file counts as first
                    // depends on the file system.
                    File latestFile = files[0];
                    String configPath = latestFile.getAbsolutePath();
                    seachStauts.configPath = configPath;
                    seachStauts.isSeachSuccess = true;
                    String configName = latestFile.getName();
                    crc32.update(configName.getBytes());
                    long sign = crc32.getValue();
                    seachStauts.sign = (int) sign;
                    crc32.reset();
                    seachStauts.needWrite = true;
                    seachStauts.configName = configName;
                    // For example 12.bean yields 12. A non-numeric name throws here into the
                    // catch, and the fields set above stay in place unless a fallback overwrites
                    // them.
                    seachStauts.usingConfigid = Integer.parseInt(configName.replace(".bean", ""));
                } else {
                    throw new FileNotFoundException(configFile.getPath());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Each fallback catches its own errors, so a failure in the official entry moves
                // on to the personal one, which rewrites every field it sets.
                if (officalConfigBean.config_list.size() > 0) {//通用config中第一个
                    try {
                        OfficalConfigBean.Config config = officalConfigBean.config_list.get(0);
                        String configId = config.config_id;
                        String configName = configId + ".bean";
                        seachStauts.configPath = Const.getConfigPath() + packageName + File.separator + "official/" + configName;
                        seachStauts.isSeachSuccess = true;
                        seachStauts.needWrite = true;
                        crc32.update(configName.getBytes());
                        long sign = crc32.getValue();
                        seachStauts.sign = (int) sign;
                        crc32.reset();
                        seachStauts.configName = configName;
                        seachStauts.usingConfigid = Integer.parseInt(configId);
                        return seachStauts;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                if (personalConfigBean.config_list.size() > 0) {//个人config中第一个
                    try {
                        OfficalConfigBean.Config config = personalConfigBean.config_list.get(0);
                        String configId = config.config_id;
                        String configName = configId + ".bean";
                        seachStauts.configPath = Const.getConfigPath() + packageName + File.separator + "personal/" + configName;
                        seachStauts.isSeachSuccess = true;
                        seachStauts.needWrite = true;
                        crc32.update(configName.getBytes());
                        long sign = crc32.getValue();
                        seachStauts.sign = (int) sign;
                        crc32.reset();
                        seachStauts.configName = configName;
                        seachStauts.usingConfigid = Integer.parseInt(configId);
                        return seachStauts;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        // Reached after a successful latest/ pick, since that branch does not return. Also reached
        // for an empty package name, or when neither list has a usable first entry.
        return seachStauts;
    }
}
