/*
 * Drives a firmware upgrade of the connected device and shows its progress and outcome. onCreate
 * picks the target version. A target of "0000" means a forced upgrade: it takes the version saved
 * for the model, or asks the view model for the latest one, and runs JLBootOTA on a .ufw file. Any
 * other target goes to execute on a worker thread. There a .bin file is flashed through McuUpdater
 * or CHOTAUpdataManager and a .ufw file through CheckOTAandMCU, chosen by whether the model name
 * starts with "ZJ-". The updaters report back through the OTAState callbacks, which share the step
 * in VariableData.mCurOtaStep and mTotalProgress to scale the bar, and end in OTASuccess or
 * OTAFailed.
 */
package com.pelriren.moojiang.activity;

import static com.galbemex.common.util.LogUtils.LOGD;
import static com.galbemex.common.util.LogUtils.LOGE;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.pelriren.moojiang.R;
import com.pelriren.moojiang.application.MooJiangApplication;
import com.pelriren.moojiang.utils.Const;
import com.pelriren.moojiang.utils.FileUtils;
import com.pelriren.moojiang.utils.TitleBarUtils;
import com.pelriren.moojiang.viewmodel.UpdateDeviceViewModel;
import com.pelriren.moojiang.widget.CircleProgressBar;
import com.pelriren.moojiang.widget.MyToast;
import com.galbemex.library.CallBack.OTAState;
import com.galbemex.library.services.BleService;
import com.galbemex.library.utils.CHOTAUpdataManager;
import com.galbemex.library.utils.CheckOTAandMCU;
import com.galbemex.library.utils.McuUpdater;
import com.galbemex.library.utils.VariableData;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class OTAActivity extends BaseActivity implements OTAState {
    private static final String TAG = "OTAActivity";
    /**
     * Filled in by initView from the application, so initView must run before any CheckOTAandMCU
     * is built with it.
     */
    public BleService mBleService;

    public LinearLayout mLlProgressView;
    public CircleProgressBar otaProgress;
    public LinearLayout mLlStatusView;
    public ImageView mIvOtaStatus;
    public TextView otaStatus;
    public TextView alreadyOTAVersion;
    public TextView otaStatusReboot;

    UpdateDeviceViewModel mUpdateDeviceViewModel;
    public String deviceModelName;

    /**
     * Last raw progress value received, kept only so that a repeated value is not logged again.
     */
    private int mCurProgress;
    /**
     * Versions are four-digit strings: the first two digits are the Bluetooth part and the rest
     * the MCU part, e.g. "1203" gives 12 and 3. The targets stay 0 unless the "ZJ-" branch parses
     * them, which OTASuccess relies on.
     */
    private int mCurMcuVer;
    private int mCurBtVer;
    public String mTargetVersion;
    private int mTargetMcuVer = 0;
    private int mTargetBtVer = 0;

    /**
     * Sum of the parts to flash, 100 for the MCU and 200 for Bluetooth, so 300 means both;
     * otaProgress divides by it to get a percentage.
     */
    public int mTotalProgress;

    private boolean mOtaSuccess = false;

    /**
     * Kept as a field so onDestroy can stop an upgrade that is still running.
     */
    private CHOTAUpdataManager chotaUpdataManager;

    CheckOTAandMCU checkOTAandMCU;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota);

        if (getIntent().getStringExtra("firmwareVersion") != null) {
            mTargetVersion = getIntent().getStringExtra("firmwareVersion");
            LOGD(TAG, "onCreate: mTargetVersion-> " + mTargetVersion);
        }

        if (getIntent().getStringExtra("forceUpdateModelName") != null) {
            deviceModelName = getIntent().getStringExtra("forceUpdateModelName");
            LOGD(TAG, "onCreate: deviceModelName-> " + deviceModelName);
        }

        TitleBarUtils.init(OTAActivity.this, getString(R.string.ota_toolbar_title), false);
        initView();

        LOGD(TAG, "onCreate: VariableData.ConnectGatt-> " + VariableData.ConnectGatt);
        // A target of "0000" marks a forced upgrade; that branch skips the connected-device checks
        // below and returns once the upgrade is started.
        if (mTargetVersion.compareTo("0000") == 0) {
            //固件升级强制更新
            LOGD(TAG, "onCreate: 强制升级");
            // The forced target comes from the "version" preferences keyed by model name; "0000"
            // there means no version was saved for this model.
            SharedPreferences sharedPreferences = getSharedPreferences("version", Context.MODE_PRIVATE);
            mTargetVersion = sharedPreferences.getString(deviceModelName, "0000");

            LOGD(TAG, "onCreate: 强制升级，mTargetVersion-> " + mTargetVersion);
            if (mTargetVersion.compareTo("0000") == 0) {
                mUpdateDeviceViewModel = new UpdateDeviceViewModel(getApplication());
                mUpdateDeviceViewModel.setLifecycleOwner(this);
                // Each answer from getLatestFirmwareVer hands the server's version and .ufw URL to
                // JLBootOTA, posted to the main looper.
                mUpdateDeviceViewModel.getUpdateDeviceLiveData().observe(OTAActivity.this, updateDevice -> {
                    String version = updateDevice.getFirmware_version_list().getFirmware_versions();
                    String ufwUrl = updateDevice.getFirmware_version_list().getFirmware_ufw_url();
                    LOGD(TAG, "onCreate: 强制升级，ota不存在，准备下载");
                    new Handler(Looper.getMainLooper()).post(() -> JLBootOTA(version, ufwUrl));
                });
                mUpdateDeviceViewModel.getLatestFirmwareVer(Const.APP_ID, deviceModelName, "");
            } else {
                LOGD(TAG, "onCreate: 强制升级，ota存在，准备升级");
                // An empty URL means JLBootOTA only flashes a file already on disk and never
                // downloads one.
                JLBootOTA(mTargetVersion, "");
            }

            return;
        }

        // Only a pad on Bluetooth is flashed: one on USB alone (history's download) fails here.
        if (VariableData.ConnectBluetoothBean == null) {
            OTAFailed();
            return;
        }
        LOGD(TAG, "onCreate: curVersion-> " + VariableData.ConnectBluetoothBean.BleFirmwareVersion);
        if (VariableData.ConnectBluetoothBean.ModelName.startsWith("ZJ-")) {
            checkOTAandMCU = new CheckOTAandMCU(OTAActivity.this, mBleService);

            // For example, a current "1203" and a target "1305" give Bluetooth 12→13 and MCU 3→5,
            // so total is 100 + 200 = 300.
            mCurMcuVer = Integer.parseInt(VariableData.ConnectBluetoothBean.BleFirmwareVersion.substring(2));
            mCurBtVer = Integer.parseInt(VariableData.ConnectBluetoothBean.BleFirmwareVersion.substring(0, 2));
            mTargetMcuVer = Integer.parseInt(mTargetVersion.substring(2));
            mTargetBtVer = Integer.parseInt(mTargetVersion.substring(0, 2));
            int total = 0;
            if (mCurMcuVer != mTargetMcuVer) total += 100;
            if (mCurBtVer != mTargetBtVer) total += 200;
            // OTAStart is called here directly so that mTotalProgress is set before any progress
            // arrives; with both parts unchanged it is 0.
            OTAStart(total);
        } else {
            // Other models record only the current Bluetooth part; their targets stay 0.
            mCurBtVer = Integer.parseInt(VariableData.ConnectBluetoothBean.BleFirmwareVersion.substring(0, 2));
        }

        // execute reads files and runs blocking updates, so it runs off the main thread; the
        // callbacks move their view work onto the UI thread.
        new Thread() {
            @Override
            public void run() {
                execute();
            }
        }.start();

        mOtaSuccess = false;
    }

    /**
     * Flashes the .ufw file of the given version for deviceModelName through forceUpdateAction,
     * and downloads that file first when it is absent. After a successful download it calls itself
     * again on the main looper with an empty URL, so the second pass only flashes. With an empty
     * URL and no file it does nothing. Only the first two digits of version, the Bluetooth part,
     * are passed on.
     */
    void JLBootOTA(String version, String ufwUrl) {
        LOGD(TAG, "getForceOTA: version-> " + version + ", ufwUrl-> " + ufwUrl);
        checkOTAandMCU = new CheckOTAandMCU(OTAActivity.this, mBleService);

        LOGD(TAG, "getForceOTA: 强制升级，new CheckOTAandMCU");
        String ufwFilePath = Const.getAppFilePath() + deviceModelName + File.separator + version + ".ufw";

        new Thread() {
            @Override
            public void run() {
                LOGD(TAG, "getForceOTA Thread: ufw_filePath-> "+ufwFilePath);
                File ufwFile = new File(ufwFilePath);

                if (ufwFile.exists()) {
                    LOGD(TAG, "Ufw file exist.");
                    int curBtVer = Integer.parseInt(version.substring(0, 2));

                    byte data[] = FileUtils.readFiletoByteArray(ufwFile);
                    LOGD(TAG, "Now to forceUpdateAction, data len "+data.length);
                    checkOTAandMCU.forceUpdateAction(data, curBtVer, OTAActivity.this);
                } else {
                    LOGD(TAG, "Ufw file not exist.");
                    if (ufwUrl.compareTo("") != 0) {
                        LOGD(TAG, "ufwUrl-> " + ufwUrl);
                        // A non-empty URL comes only from the server lookup branch of onCreate,
                        // which is also where mUpdateDeviceViewModel is created.
                        mUpdateDeviceViewModel.downloadForceOTAFile(deviceModelName, ufwUrl, version, result -> {
                            if (result == 0) {
                                LOGD(TAG, "Download ota file success.");
                                new Handler(Looper.getMainLooper()).post(() -> JLBootOTA(version, ""));
                            } else {
                                Toast.makeText(OTAActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * Must run before execute or JLBootOTA, which use mBleService, and before any callback touches
     * these views.
     */
    protected void initView() {
        mBleService = MooJiangApplication.mooJiangApplication.getBleService();

        mLlProgressView = findViewById(R.id.ota_progress_container);
        otaProgress = findViewById(R.id.ota_progress);

        mLlStatusView = findViewById(R.id.ota_status_container);
        otaStatus = findViewById(R.id.ota_status);
        alreadyOTAVersion = findViewById(R.id.ota_already_sucess_version);
        mIvOtaStatus = findViewById(R.id.ota_status_image);
        otaStatusReboot = findViewById(R.id.ota_status_reboot_hint);

        // The confirm button on the result screen goes back to home.
        findViewById(R.id.ota_button_confirm).setOnClickListener(view -> {
            jumpHomeAct();
        });
    }

    /**
     * Chooses the update path by model name and by which files exist under the app file path as
     * <model>/<target>.bin and .ufw. The paths are built before the null checks, so
     * ConnectBluetoothBean must already be set, which onCreate ensures before starting this
     * thread.
     */
    protected void execute() {

        String bin_filePath = Const.getAppFilePath() + VariableData.ConnectBluetoothBean.ModelName + File.separator + mTargetVersion + ".bin";
        String ufw_filePath = Const.getAppFilePath() + VariableData.ConnectBluetoothBean.ModelName + File.separator + mTargetVersion + ".ufw";
        byte[] data;
        File bin_file = new File(bin_filePath);
        File ufw_file = new File(ufw_filePath);

        LOGD(TAG, "execute: bin-> " + bin_filePath);
        LOGD(TAG, "execute: ufw-> " + ufw_filePath);

        if (bin_file.exists()) {
            LOGD(TAG, "execute: bin file len " + bin_file.length());
        }

        if (ufw_file.exists()) {
            LOGD(TAG, "execute: ufw file len " + ufw_file.length());
        }

        String deviceModel = VariableData.ConnectBluetoothBean.ModelName;
        // Returns without calling OTAFailed, so the screen stays on the progress view.
        if (deviceModel == null || VariableData.ConnectGatt == null || MooJiangApplication.mooJiangApplication.getBleService() == null) {
            LOGE(TAG, "execute: Para(s) null !!!");
            return;
        }

        LOGD(TAG, "execute: deviceModel-> " + deviceModel);

        // For "ZJ-" models the MCU goes first, through the .bin file and the blocking McuUpdater,
        // and the Bluetooth part follows through the .ufw file.
        if (deviceModel.startsWith("ZJ-")) {
            if (bin_file.exists()) {
                LOGD(TAG, "execute: mcu exist.");
                // A .bin file that is present is flashed only when the MCU part differs; otherwise
                // control moves straight on to the Bluetooth check.
                if (mCurMcuVer != mTargetMcuVer) {
                    LOGD(TAG, "execute: mcu version changed.");
                    data = FileUtils.readFiletoByteArray(bin_file);
                    if (VariableData.ConnectGatt == null) {
                        LOGE(TAG, "execute: VariableData.ConnectGatt is null !!!");
                        OTAFailed();
                        return;
                    }

                    int ver = Integer.parseInt(mTargetVersion.substring(2));
                    McuUpdater updater = new McuUpdater(mBleService, this);
                    updater.setMcuData(data);
                    LOGD(TAG, "execute: To start muc update business.");
                    // McuUpdateBusiness returns only when the MCU update has ended, and its result
                    // decides whether the Bluetooth part is attempted at all.
                    if (!updater.McuUpdateBusiness(VariableData.ConnectGatt.getDevice(), mBleService, data, ver)) {
                        LOGD(TAG, "execute: mcu upgrade failed !!!");
                        OTAFailed();
                        return;
                    }
                    LOGD(TAG, "execute: mcu upgrade success.");
                    // Recording the new MCU version keeps the current values in step with what the
                    // device now runs.
                    mCurMcuVer = mTargetMcuVer;
                } else {
                    LOGD(TAG, "execute: mcu version no changed, now to check BT version.");
                }
            } else if (mCurMcuVer != mTargetMcuVer) {
                // A part to upgrade without its file fails, as the other models' path does.
                LOGD(TAG, "execute: Update file not exist !!!");
                OTAFailed();
                return;
            }

            if (ufw_file.exists() && (mCurBtVer != mTargetBtVer)) {
                LOGD(TAG, "execute: now to start BT OTA.");
                byte[] JLData = FileUtils.readFiletoByteArray(ufw_file);
                // JLOtaCheck is given this activity as its callback, so success or failure arrives
                // in OTASuccess or OTAFailed and not here.
                checkOTAandMCU.JLOtaCheck(JLData, this);
                LOGD(TAG, "execute: After JLOta.");
            } else if (mCurBtVer != mTargetBtVer) {
                LOGD(TAG, "execute: Update file not exist !!!");
                OTAFailed();
            } else {
                LOGD(TAG, "execute: No need upgrade BT.");
                // Nothing left to flash on the Bluetooth side counts as success, also when only
                // the MCU was updated.
                OTASuccess();
            }
        } else {
            // Other models flash only the .bin file, through CHOTAUpdataManager, which is given
            // this activity as its callback.
            if (bin_file.exists()) {
                data = FileUtils.readFiletoByteArray(bin_file);
                LOGD(TAG, "execute: CHOTAUpdataManager.");
                chotaUpdataManager = new CHOTAUpdataManager(mBleService, this);
                chotaUpdataManager.CHOtaStart(VariableData.ConnectGatt, data);
            } else {
                LOGD(TAG, "execute: Update file not exist !!!");
                MyToast.makeText(OTAActivity.this, R.string.file_not_exist, Toast.LENGTH_LONG).show();
                OTAFailed();
                return;
            }
        }
    }

    @Override
    public void OTAStep(int step) {
        // Only a change of step is logged and stored; otaProgress reads the stored step to choose
        // the offset for the bar.
        if (VariableData.mCurOtaStep != step) {
            LOGD(TAG, "OTAStep: step = " + step);
            VariableData.mCurOtaStep = step;
        }
    }

    @Override
    public void OTAStart(int package_sum) {
        LOGD(TAG, "OTAStart: package_sum = " + package_sum);
        // Sets the divisor used by every later progress update.
        mTotalProgress = package_sum;
    }

    @Override
    public void otaProgress(int progress) {
        // Progress may arrive on any thread; the Observable moves each value to the main thread
        // before the bar is touched.
        Observable.just(progress)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Integer value) {
                        // Logs only every tenth value and the last few, and never a value equal to
                        // the one before.
                        if (value % 10 == 0 || value > 96) {
                            if (mCurProgress != value) {
                                LOGD(TAG, "onNext: JL_step = " + VariableData.mCurOtaStep + ", mTotalProgress = " + mTotalProgress + ", progress = " + value);
                            }
                        }
                        mCurProgress = value;

                        // Raw progress counts within one part; the step and mTotalProgress add an
                        // offset so the bar spans all parts. At step 2 with a total of 300, a
                        // value of 50 shows (50 + 100) * 100 / 300 = 50. At step 3 with 300 it
                        // shows (50 + 200) * 100 / 300 = 83.
                        if (VariableData.mCurOtaStep == 0) {
                            otaProgress.setProgress(value * 100 / mTotalProgress);
                        } else if (VariableData.mCurOtaStep == 1) {
                            otaProgress.setProgress(value * 100 / mTotalProgress);
                        } else if (VariableData.mCurOtaStep == 2) {
                            // Totals other than the ones listed, and steps outside 0 to 3, leave
                            // the bar unchanged.
                            if (mTotalProgress == 200) {
                                otaProgress.setProgress(value * 100 / mTotalProgress);
                            } else if (mTotalProgress == 300) {
                                otaProgress.setProgress((value + 100) * 100 / mTotalProgress);
                            }
                        } else if (VariableData.mCurOtaStep == 3) {
                            if (mTotalProgress == 100) {
                                otaProgress.setProgress(value * 100 / mTotalProgress);
                            } else if (mTotalProgress == 200) {
                                otaProgress.setProgress((value + 100) * 100 / mTotalProgress);
                            } else if (mTotalProgress == 300) {
                                otaProgress.setProgress((value + 200) * 100 / mTotalProgress);
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        LOGE(TAG, "onError");
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    @Override
    @SuppressLint("SetTextI18n")
    public void OTASuccess() {
        mOtaSuccess = true;
        // Callbacks can come from update threads, so the views are switched through runOnUiThread.
        runOnUiThread(() -> {
            mLlProgressView.setVisibility(View.GONE);
            mLlStatusView.setVisibility(View.VISIBLE);
            alreadyOTAVersion.setText(getString(R.string.ota_already_update_version) + mTargetVersion);
        });

        // Resetting the shared step lets a later upgrade start again from step 0.
        VariableData.mCurOtaStep = 0;

        // Writes the new version back only when both targets were parsed, which only the "ZJ-"
        // path does; targets 13 and 5 give "1305".
        if (VariableData.ConnectBluetoothBean != null && mTargetBtVer != 0 && mTargetMcuVer != 0) {
            VariableData.ConnectBluetoothBean.BleFirmwareVersion = String.format("%02d%02d", mTargetBtVer, mTargetMcuVer);
        }

        LOGD(TAG, "OTA is success");
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void OTAFailed() {
        LOGE(TAG, "OTAFailed !!!");

        // Can be reached from onCreate, the worker thread or an updater, so the views are switched
        // on the UI thread; the failure text still names the target version.
        runOnUiThread(() -> {
            mLlProgressView.setVisibility(View.GONE);
            mLlStatusView.setVisibility(View.VISIBLE);
            otaStatus.setText(R.string.ota_failure_update);
            mIvOtaStatus.setImageDrawable(ContextCompat.getDrawable(OTAActivity.this, R.mipmap.hardware_img_failure));
            alreadyOTAVersion.setText(getString(R.string.ota_already_update_version) + mTargetVersion + getString(R.string.failure));
            otaStatusReboot.setText(R.string.ota_update_failure_hint);
        });

        VariableData.mCurOtaStep = 0;
    }

    @Override
    public void startVersionA() {

    }

    @Override
    public void startVersionB() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the CHOTAUpdataManager path is stopped here, and that manager exists only once
        // execute has reached its branch.
        if (chotaUpdataManager != null) {
            chotaUpdataManager.stopOta();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the progress view shows, back only warns and keeps the user here; once a
            // result shows, it goes home.
            if (mLlProgressView.isShown()) {
                Toast.makeText(OTAActivity.this, R.string.ota_back_warning, Toast.LENGTH_LONG).show();
            } else {
                jumpHomeAct();
            }
            // Back is consumed in both cases, so it never simply finishes this activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void jumpHomeAct() {
        // Clearing the step leaves no stale value in the shared VariableData. CLEAR_TOP brings
        // back a HomeActivity already in the task and closes the activities above it, this one
        // included.
        VariableData.mCurOtaStep = 0;
        Intent intent = new Intent(OTAActivity.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

}
