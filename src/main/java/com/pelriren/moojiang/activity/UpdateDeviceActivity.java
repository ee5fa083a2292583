/*
 * Shows the connected accessory's firmware version next to the newest one the server offers, and
 * drives the download and hand-off to OTAActivity. onCreate wires the views, then registers an
 * observer on the view model's LiveData before requestLatestFirmwareVersionInfo asks for the
 * newest version, choosing the USB accessory over the Bluetooth one. That request also stores
 * mModelName and mCurVersion, which the observer compares against and initViewStatus uses to build
 * the local file path. The update button runs updateFirmwareAction, which either opens OTAActivity
 * for a file already stored or downloads it first and tries again.
 */
package com.pelriren.moojiang.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.pelriren.moojiang.R;
import com.pelriren.moojiang.utils.BaseTools;
import com.pelriren.moojiang.utils.Const;
import com.pelriren.moojiang.utils.LanguageEnvironment;
import com.pelriren.moojiang.utils.TitleBarUtils;
import com.pelriren.moojiang.utils.VariableUtils;
import com.pelriren.moojiang.viewmodel.UpdateDeviceViewModel;
import com.pelriren.moojiang.widget.MyToast;
import com.galbemex.common.util.LogUtils;
import com.galbemex.library.utils.VariableData;

import java.io.File;

public class UpdateDeviceActivity extends BaseActivity {
    private static final String TAG="UpdateDeviceAct";
    private UpdateDeviceViewModel mUpdateFirmwareVModel;
    /**
     * Holds the server's version string, which is used as the local file name stem, the value
     * saved in preferences and the version extra given to OTAActivity; it stays null until a newer
     * version is reported.
     */
    private String mFileName;   //firmware文件名
    /**
     * Download URLs picked by language from the server's version record; both go to
     * downloadOTAFile, and mFileUrl must be non-null for a download to start.
     */
    private String mFileUrl;
    private String mUfwUrl;
    // The device whose latest version was asked for (USB first, as requestLatestFirmwareVersionInfo picks it).
    private String mModelName, mCurVersion;

    public TextView mTvHistoryVer,mTvCurVersion, mTvLatestVer, mTvVerTime, mTvVerDescription;
    public Button mBtnVerUpdate;
    public TextView mTvCheckNetwork, mTvRetryNetwork;
    public RelativeLayout mRlContainer;

    @SuppressLint({"SetTextI18n", "ShowToast"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_device_frimware);

        mUpdateFirmwareVModel = new UpdateDeviceViewModel(getApplication());
        mUpdateFirmwareVModel.setLifecycleOwner(this);

        // initView must run before initListener and the observer, since both use the view fields
        // it assigns.
        initView();
        initListener();

        TitleBarUtils.init(this, getString(R.string.update_toolbar_title), true);

        //数据回调处理，当前版本号,当有最新版本时获取 最新版本信息和文件url等
        mUpdateFirmwareVModel.getUpdateDeviceLiveData().observe(this, bean -> {
            LogUtils.LOGD(TAG, "getUpdateDeviceLiveData.");

            // Missing or empty version data counts as a failed load: a short toast shows and the
            // screen closes, so nothing below runs and initViewStatus is skipped.
            if (bean == null ||bean.getFirmware_version_list() == null || TextUtils.isEmpty(bean.getFirmware_version_list().getFirmware_versions())) {
                //未获取到最新版本信息
                LogUtils.LOGE(TAG, "getUpdateDeviceLiveData:bean is null !!!");
                Toast.makeText(UpdateDeviceActivity.this,R.string.load_latest_fw_failed,Toast.LENGTH_SHORT).show();
                this.finish();
                return;
            } else if( bean != null && (bean.getFirmware_version_list() == null ||  //服务器版本比当前版本新
                    Integer.parseInt(bean.getFirmware_version_list().getFirmware_versions())>Integer.parseInt(mCurVersion)) ){
                // Reached when the server version, read as a whole number, is greater than the
                // version of the device it was asked for. For example, "105" against "104" lands
                // here. Both strings must be plain integers or Integer.parseInt throws.
                LogUtils.LOGD(TAG, "bean isn't null");

                // Current version text follows the same USB-then-Bluetooth order as
                // requestLatestFirmwareVersionInfo, and a device whose model or version string is
                // empty is passed over.
                if (VariableData.aoaBean != null && !VariableData.aoaBean.UsbModelName.equals("") && !VariableData.aoaBean.UsbFirmwareVersion.equals(""))
                this.mTvCurVersion.setText(VariableData.aoaBean.UsbFirmwareVersion);
                else if (VariableData.ConnectBluetoothBean != null && !VariableData.ConnectBluetoothBean.ModelName.equals("") && !VariableData.ConnectBluetoothBean.BleFirmwareVersion.equals(""))
                mTvCurVersion.setText(VariableData.ConnectBluetoothBean.BleFirmwareVersion);
                else
                    mTvCurVersion.setText(getString(R.string.unknown_version));
                mTvLatestVer.setText(bean.getFirmware_version_list().getFirmware_versions());
                mTvVerTime.setText(bean.getFirmware_version_list().getFirmware_createtime());
                mTvVerDescription.setText(BaseTools.getFirewareRlsNoteByLan(bean.getFirmware_version_list(), LanguageEnvironment.getLanguage()));
                // Release note and both URLs are picked by BaseTools for the language
                // LanguageEnvironment reports.
                mFileUrl = BaseTools.getFirmwareUrlByLan(bean.getFirmware_version_list(), LanguageEnvironment.getLanguage());
                mUfwUrl = BaseTools.getFirmwareUfwUrlByLan(bean.getFirmware_version_list(), LanguageEnvironment.getLanguage());
                // The version string becomes the file name, so the existence check, the download
                // and OTAActivity all refer to the same version.
                mFileName = bean.getFirmware_version_list().getFirmware_versions();

                LogUtils.LOGD(TAG, "response has latest");
            } else {
                // Server version is not newer: both labels show the device's own version, again
                // USB first, then Bluetooth; with neither device, placeholder texts and a snackbar
                // appear.
                if (VariableData.aoaBean != null && !VariableData.aoaBean.UsbModelName.equals("") && !VariableData.aoaBean.UsbFirmwareVersion.equals("")) {
                    this.mTvCurVersion.setText(VariableData.aoaBean.UsbFirmwareVersion);
                    this.mTvLatestVer.setText(VariableData.aoaBean.UsbFirmwareVersion);
                    this.mTvVerDescription.setText(getString(R.string.latest_version));
                } else if (VariableData.ConnectBluetoothBean != null && !VariableData.ConnectBluetoothBean.ModelName.equals("") && !VariableData.ConnectBluetoothBean.BleFirmwareVersion.equals("")) {
                    mTvCurVersion.setText(VariableData.ConnectBluetoothBean.BleFirmwareVersion);
                    mTvLatestVer.setText(VariableData.ConnectBluetoothBean.BleFirmwareVersion);
                    this.mTvVerDescription.setText(getString(R.string.latest_version));
                } else {
                    mTvCurVersion.setText(getString(R.string.unrecognized_device));
                    mTvLatestVer.setText(getString(R.string.unknown_version));
                    mTvVerDescription.setText(getString(R.string.unrecognized_device));
                    Snackbar.make(mRlContainer, "设备未连接", Snackbar.LENGTH_LONG).show();
                }
                mTvVerTime.setText("");
                // Button is grayed and relabeled, but its click listener is not removed.
                mBtnVerUpdate.setBackgroundColor(ContextCompat.getColor(this, R.color.hasnot_latest_firmware_version));//设置按钮置灰
                mBtnVerUpdate.setText(getString(R.string.latest_version));
            }
            // Runs after either branch so that a firmware file already on disk switches the button
            // to its execute label.
            initViewStatus();
        });

        // Requested only after the observer is registered, so the reply reaches it.
        requestLatestFirmwareVersionInfo();

    }

    public void initView() {
        // 设备信息
        mTvCurVersion = findViewById(R.id.tv_cur_firmware_version);
        mTvLatestVer = findViewById(R.id.firmware_version);
        mTvVerTime = findViewById(R.id.firmware_time);
        mTvVerDescription = findViewById(R.id.firmware_description);
        mBtnVerUpdate = findViewById(R.id.firmware_update);
        mTvHistoryVer = findViewById(R.id.firmware_hostori_version);
        mRlContainer = findViewById(R.id.update_device_content_container);
        mTvCheckNetwork = findViewById(R.id.update_device_check_network);
        mTvRetryNetwork = findViewById(R.id.update_device_retry_network);

        // Cover image is loaded only when a device list exists and the current index is not
        // negative.
        if (VariableUtils.mDeviceList != null && VariableUtils.mCurDeviceIndex >= 0){
            String url = BaseTools.getCoverUrl(VariableUtils.mDeviceList.get(VariableUtils.mCurDeviceIndex));
            Glide.with(this).load(url).into((ImageView)findViewById(R.id.iv_device_cover));
        }
    }

    /**
     * Switches the button label when the firmware file for the asked model and version is already
     * stored locally; otherwise the label set by the observer is left as it is.
     */
    public void initViewStatus() {
        // Path is app dir + the asked device's model name + separator + version + ".bin". For
        // example, model "M1" and version "105" give <app dir>M1/105.bin.
        File file = new File(Const.getAppFilePath() + mModelName + File.separator + mFileName + ".bin");
        if (file.exists()) {
            mBtnVerUpdate.setText(R.string.update_firmware_button_excute);
            LogUtils.LOGD(TAG, "text is already become update");
            LogUtils.LOGD(TAG, Const.getAppFilePath() + mModelName + File.separator + mFileName + ".bin");
        }
    }

    public void initListener() {
        // 重试网络
        mTvRetryNetwork.setOnClickListener(v -> {
            // Swaps the retry link for the checking text before asking again;
            // requestLatestFirmwareVersionInfo then hides both when a device is found, or shows
            // the not-found text.
            mTvRetryNetwork.setVisibility(View.GONE);
            mTvCheckNetwork.setVisibility(View.VISIBLE);
            requestLatestFirmwareVersionInfo();
        });

        mTvHistoryVer.setOnClickListener(v -> {
            Intent intent = new Intent(UpdateDeviceActivity.this, HistoryVerActivity.class);
            startActivity(intent);
        });

        // 开始更新按钮
        mBtnVerUpdate.setOnClickListener(v -> {

            // Only a Bluetooth connection lets the update start; a device known only over USB gets
            // the not-connected snackbar here even though its version was shown.
            if(VariableData.ConnectBluetoothBean != null)
                updateFirmwareAction();
            else
                Snackbar.make(mRlContainer, "设备未连接", Snackbar.LENGTH_LONG).show();
        });
    }

    /**
     * 升级逻辑
     */
    private void updateFirmwareAction() {
        // 保存当前更新的版本到本地
        if (null != mFileName) {
            // Preferences file "version" maps the Bluetooth model name to the version being
            // installed, for example model M1 to "105"; it is written on every call, including the
            // repeat after a download.
            SharedPreferences sharedPreferences = getSharedPreferences("version", MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            //以设备名为key，新版本为value
            edit.putString(VariableData.ConnectBluetoothBean.ModelName, mFileName);
            edit.apply();
        }

        // A file already present skips the download, and OTAActivity receives only the version
        // string, not a path.
        if (mUpdateFirmwareVModel.checkOTAFileExit(mFileName)) {
            LogUtils.LOGD(TAG, "updateFirmwareAction: mFileName-> " + mFileName);
            Intent intent = new Intent(UpdateDeviceActivity.this, OTAActivity.class);
            intent.putExtra("firmwareVersion", mFileName); // 固件版本
            this.startActivity(intent);

        } else if (mFileUrl != null && mFileName != null) {
            LogUtils.LOGD(TAG, "fileUrl-> " + mFileUrl);
            LogUtils.LOGD(TAG, "fileName-> " + mFileName);
            // Download uses both URLs; the callback gets 0 on success and any other value on
            // failure, which only shows a toast.
            mUpdateFirmwareVModel.downloadOTAFile(mFileUrl, mUfwUrl, mFileName, new UpdateDeviceViewModel.ResultBlock() {
                @Override
                public void action(int result) {
                    LogUtils.LOGD(TAG, "downloadOTAFile: mFileUrl-> " + UpdateDeviceActivity.this.mFileUrl + ", mUfwUrl-> " + UpdateDeviceActivity.this.mUfwUrl + ", mFileName-> " + UpdateDeviceActivity.this.mFileName);
                    if (result == 0) {
                        UpdateDeviceActivity.this.mBtnVerUpdate.setText(R.string.update_firmware_button_excute);
                        // Calls itself again so the file check is repeated; once the downloaded
                        // file is found, OTAActivity opens.
                        updateFirmwareAction();
                    } else {
                        Toast.makeText(UpdateDeviceActivity.this,R.string.download_failed,Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else if (VariableData.ConnectBluetoothBean.ModelName == null && VariableData.aoaBean.UsbModelName == null ) {
            // Reached when there is nothing to download and neither device reports a model name.
            MyToast.makeText(this, getString(R.string.retry_connect_accessory), Toast.LENGTH_LONG).show();
        } else {
            // Remaining case: no stored file and no URL or version to download, treated as already
            // up to date.
            mBtnVerUpdate.setBackgroundColor(ContextCompat.getColor(this, R.color.hasnot_latest_firmware_version));//设置按钮置灰
            mBtnVerUpdate.setText(getString(R.string.latest_version));
            MyToast.makeText(this, getString(R.string.latest_version), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Picks the USB accessory first and the Bluetooth one second, each needing non-empty model and
     * version strings, records them in mModelName and mCurVersion and asks the view model for the
     * newest version; the observer in onCreate compares the reply against mCurVersion.
     */
    public void requestLatestFirmwareVersionInfo() {
        if (VariableData.aoaBean != null && !VariableData.aoaBean.UsbModelName.equals("") && !VariableData.aoaBean.UsbFirmwareVersion.equals("")) {
            mRlContainer.setVisibility(View.VISIBLE);
            mTvCheckNetwork.setVisibility(View.GONE);
            mTvRetryNetwork.setVisibility(View.GONE);
            // Stored before the request because the observer parses mCurVersion as an integer to
            // compare with the server's version, and initViewStatus builds the file path from
            // mModelName.
            mModelName = VariableData.aoaBean.UsbModelName;
            mCurVersion = VariableData.aoaBean.UsbFirmwareVersion;
            mUpdateFirmwareVModel.getLatestFirmwareVer(Const.APP_ID, VariableData.aoaBean.UsbModelName, VariableData.aoaBean.UsbFirmwareVersion);
        } else if (VariableData.ConnectBluetoothBean != null && !VariableData.ConnectBluetoothBean.ModelName.equals("") && !VariableData.ConnectBluetoothBean.BleFirmwareVersion.equals("")) {
            mRlContainer.setVisibility(View.VISIBLE);
            mTvCheckNetwork.setVisibility(View.GONE);
            mTvRetryNetwork.setVisibility(View.GONE);
            mModelName = VariableData.ConnectBluetoothBean.ModelName;
            mCurVersion = VariableData.ConnectBluetoothBean.BleFirmwareVersion;
            mUpdateFirmwareVModel.getLatestFirmwareVer(Const.APP_ID, VariableData.ConnectBluetoothBean.ModelName, VariableData.ConnectBluetoothBean.BleFirmwareVersion);
        } else {
            // With no usable device the content area is hidden and only the not-found message
            // shows; no request is sent from this call.
            mRlContainer.setVisibility(View.GONE);
            mTvCheckNetwork.setText(R.string.update_not_found_accessory);
            mTvCheckNetwork.setVisibility(View.VISIBLE);
            mTvRetryNetwork.setVisibility(View.GONE);
            LogUtils.LOGD(TAG, "requestLatestFirmwareVersionInfo: device is not exsit");
        }
    }


}
