/*
 * Asks the server for a device's latest firmware and downloads OTA image files into a per-model
 * folder in app storage. getLatestFirmwareVer posts the reply into updateDeviceLiveData, or
 * switches views on the UpdateDeviceActivity held as lifecycleOwner, so setLifecycleOwner must
 * come first. downloadOTAFile and downloadForceOTAFile choose the file type and folder from the
 * Bluetooth or USB device in VariableData, then call downloadFile. downloadFile runs an okdownload
 * task and reports 0 on completion or 1 otherwise. checkOTAFileExit applies the same folder and
 * name rules to tell whether the files are already on disk.
 */
package com.pelriren.moojiang.viewmodel;

import static com.galbemex.common.util.LogUtils.LOGD;

import android.app.Application;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.pelriren.moojiang.R;
import com.pelriren.moojiang.activity.UpdateDeviceActivity;
import com.pelriren.moojiang.bean.FirmwareLatestBean;
import com.pelriren.moojiang.network.ApiService;
import com.pelriren.moojiang.network.NetworkUtils;
import com.pelriren.moojiang.utils.Const;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.galbemex.library.utils.VariableData;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Map;

public class UpdateDeviceViewModel extends AndroidViewModel {
    private final static String TAG = "UpdateDeviceViewModel";
    public LifecycleOwner lifecycleOwner;

    /**
     * Carries the whole server reply, not only its version list, and is posted even when that list
     * is null.
     */
    public MutableLiveData<FirmwareLatestBean> updateDeviceLiveData = new MutableLiveData<>();

    public UpdateDeviceViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<FirmwareLatestBean> getUpdateDeviceLiveData() {
        return updateDeviceLiveData;
    }

    /**
     * 获取最新的版本
     */
    public void getLatestFirmwareVer(String deviceGuid,String shank,String firmware_version) {

        // Runs on the IO scheduler and delivers on the main thread, which the view changes in
        // onNext and onError depend on. The subscription is disposed with lifecycleOwner's
        // lifecycle.
        NetworkUtils.getInstance().getBuilder(Const.BASE_URL).build()
                .create(ApiService.class)
                .getDeviceLatestFirmwareVersion(deviceGuid, shank,firmware_version,"1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner)))
                .subscribe(new Observer<FirmwareLatestBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LOGD(TAG, "getLatestFirmwareVer: onSubscribe");
                    }

                    @Override
                    public void onNext(FirmwareLatestBean latestVersionBean) {
                        LOGD(TAG, "getLatestFirmwareVer onNext: status = " + latestVersionBean.isStatus() +
                                ", message-> " + latestVersionBean.getMessage());

                        // A true status posts the reply even when its version list is null; that
                        // case is only logged. A false status means the device was not recognized:
                        // the container is hidden and the check-network text shows the
                        // unrecognized_device string.
                        if (latestVersionBean.isStatus()) {

                            if (latestVersionBean.getFirmware_version_list() == null) {
                                LOGD(TAG, "getLatestFirmwareVer onNext: LatestVersionBean is null !!!");
                            } else {
                                LOGD(TAG, "getLatestFirmwareVer onNext: " + latestVersionBean.getFirmware_version_list().toString());
                            }

                            updateDeviceLiveData.postValue(latestVersionBean);
                        } else {
                            ((UpdateDeviceActivity)lifecycleOwner).mRlContainer.setVisibility(View.GONE);
                            ((UpdateDeviceActivity)lifecycleOwner).mTvCheckNetwork.setText(((UpdateDeviceActivity)lifecycleOwner).getString(R.string.unrecognized_device));
                            ((UpdateDeviceActivity)lifecycleOwner).mTvCheckNetwork.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network failure hides both the container and the message and leaves
                        // only the retry view, so the screen offers a retry instead of a device
                        // error.
                        LOGD(TAG, "getLatestFirmwareVer: onError !!! msg0-> " + e.getMessage() +
                                ", msg1-> " + e.getLocalizedMessage());
                        ((UpdateDeviceActivity)lifecycleOwner).mRlContainer.setVisibility(View.GONE);
                        ((UpdateDeviceActivity)lifecycleOwner).mTvCheckNetwork.setVisibility(View.GONE);
                        ((UpdateDeviceActivity)lifecycleOwner).mTvRetryNetwork.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onComplete() {
                        LOGD(TAG, "getLatestFirmwareVer: onComplete");
                    }
                });
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    /**
     * Call this before getLatestFirmwareVer or any download, because those paths cast the owner to
     * UpdateDeviceActivity to reach its views.
     */
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    /**
     * 强制升级
     */
    public void downloadForceOTAFile(String modelName, String url, String fileName, ResultBlock resultBlock) {
        // Always fetches a .ufw file. Its folder is named after the modelName argument, not after
        // the connected device as in downloadOTAFile. resultBlock hears only if a download
        // actually runs.
        LOGD(TAG, "downloadForceOTAFile: modelName-> " + modelName + ", ufwUrl-> " +
                url + ", fileName-> " + fileName);
        // For example, with app path P and modelName "ZJ-X1", the file is written to P + "ZJ-X1" +
        // separator + fileName + ".ufw".
        String filePath = Const.getAppFilePath() + modelName + File.separator;
        downloadFile(url, filePath, fileName, ".ufw", new DownloadBlock() {
            @Override
            public void action(int result) {
                resultBlock.action(result);
            }
        });
    }

    /**
     * Downloads at most one file per call, and a Bluetooth model name takes priority over a USB
     * one. For a ZJ- model the .bin is fetched first and the .ufw only once the .bin is on disk,
     * so getting both takes two calls. When both files exist nothing is downloaded and resultBlock
     * is not called.
     */
    public void downloadOTAFile(String binUrl, String ufwUrl, String fileName, ResultBlock resultBlock) {
        if (VariableData.ConnectBluetoothBean != null && VariableData.ConnectBluetoothBean.ModelName != null) {

            // Model names starting with "ZJ-" need both a .bin and a .ufw file; every other
            // Bluetooth model needs only the .bin.
            if (VariableData.ConnectBluetoothBean.ModelName.substring(0, 3).equals("ZJ-")) {
                if (!checkJLBinFileExit(fileName)) {
                    String filePath = Const.getAppFilePath() + VariableData.ConnectBluetoothBean.ModelName + File.separator;
                    LOGD(TAG, "downloadOTAFile: bin文件不存在");
                    downloadFile(binUrl, filePath, fileName, ".bin", new DownloadBlock() {
                        @Override
                        public void action(int result) {
                            resultBlock.action(result);
                        }
                    });
                } else {

                    if (!checkJLUfwFileExit(fileName)) {
                        LOGD(TAG, "downloadOTAFile: ufw文件不存在");
                        String filePath = Const.getAppFilePath() + VariableData.ConnectBluetoothBean.ModelName + File.separator;
                        downloadFile(ufwUrl, filePath, fileName, ".ufw", new DownloadBlock() {
                            @Override
                            public void action(int result) {
                                resultBlock.action(result);
                            }
                        });
                    }
                }
            } else { //其他品牌.bin文件OTA
                String filePath = Const.getAppFilePath() + VariableData.ConnectBluetoothBean.ModelName + File.separator;
                downloadFile(binUrl, filePath, fileName, ".bin", new DownloadBlock() {
                    @Override
                    public void action(int result) {
                        resultBlock.action(result);
                    }
                });
            }
        } else if (VariableData.aoaBean.UsbModelName != null) {//安卓OTA升级
            String filePath = Const.getAppFilePath() + VariableData.aoaBean.UsbModelName + File.separator;
            downloadFile(binUrl, filePath, fileName, ".bin", new DownloadBlock() {
                @Override
                public void action(int result) {
                    resultBlock.action(result);
                }
            });
        }
    }

    /**
     * Receives 0 when the download completed and 1 for any other end cause. It is called only when
     * a download task actually ran.
     */
    public static interface ResultBlock {
        void action(int result);
    }

    /**
     * Carries the result from downloadFile back to the public download methods, which forward the
     * value to ResultBlock unchanged.
     */
    private static interface DownloadBlock {
        void action(int result);
    }

    /**
     * Follows the same rules as downloadOTAFile. A non-ZJ Bluetooth model needs fileName.bin in
     * its model folder. A ZJ- model counts as ready only when both fileName.bin and fileName.ufw
     * are there.
     */
    public Boolean checkOTAFileExit(String fileName) {
        if (VariableData.ConnectBluetoothBean == null || VariableData.ConnectBluetoothBean.ModelName == null) {
            // A USB accessory: the .bin that downloadOTAFile keeps under its USB model name.
            return new File(Const.getAppFilePath() + VariableData.aoaBean.UsbModelName + File.separator + fileName + ".bin").exists();
        }
        if (VariableData.ConnectBluetoothBean.ModelName.substring(0, 3).equals("ZJ-")) {
            if (checkJLBinFileExit(fileName) && checkJLUfwFileExit(fileName)) {
                return true;
            } else {
                return false;
            }
        } else {
            return checkOtaFileExit(fileName);
        }
    }

    /**
     * This and the two checks below read ConnectBluetoothBean.ModelName directly, so each caller
     * reaches them only after confirming a Bluetooth model name is set.
     */
    private Boolean checkJLBinFileExit(String fileName) {
        LOGD(TAG, Const.getAppFilePath() + VariableData.ConnectBluetoothBean.ModelName + File.separator
                + fileName + ".bin");
        if (new File(Const.getAppFilePath() + VariableData.ConnectBluetoothBean.ModelName + File.separator
                + fileName + ".bin").exists()) {
            return true;
        } else {
            return false;
        }
    }

    private Boolean checkJLUfwFileExit(String fileName) {
        LOGD(TAG, Const.getAppFilePath());
        LOGD(TAG, VariableData.ConnectBluetoothBean.ModelName);
        LOGD(TAG, File.separator);
        LOGD(TAG, fileName);
        if (new File(Const.getAppFilePath() + VariableData.ConnectBluetoothBean.ModelName + File.separator
                + fileName + ".ufw").exists()) {
            return true;
        } else {
            return false;
        }
    }

    private Boolean checkOtaFileExit(String fileName) {
        if (new File(Const.getAppFilePath() + VariableData.ConnectBluetoothBean.ModelName + File.separator
                + fileName + ".bin").exists()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Builds the path by plain concatenation, so callers pass a folder that already ends in
     * File.separator. If the target file exists, the update button is relabeled as upgrade and the
     * method returns; a null url also returns early. In both cases downloadBlock is never called.
     */
    public void downloadFile(String url, String folder, String fileName, String fileSuffix, DownloadBlock downloadBlock) {
        LOGD(TAG, "downloadFile: 缓存路径 " + folder + fileName + fileSuffix);
        if (new File(folder + fileName + fileSuffix).exists()) {
            //文件已存在，按钮显示为升级
            ((UpdateDeviceActivity)lifecycleOwner).mBtnVerUpdate.setText(((UpdateDeviceActivity)lifecycleOwner).getString(R.string.upgrade));
            return;
        }
        if (url == null) {
            return;
        }
        String urlNew = url;

        // A url without an "http" prefix is treated as relative to the API host: "/ota/a.bin"
        // becomes Const.BASE_URL + "/ota/a.bin". Urls starting with "https" also match the prefix
        // and are kept as they are.
        if (!urlNew.startsWith("http")) {
            urlNew = Const.BASE_URL + urlNew;
        }

        // Progress callbacks are throttled to at most one per 30 ms.
        // setPassIfAlreadyCompleted(false) makes okdownload fetch the file again instead of
        // reporting an earlier completed task as done.
        DownloadTask task = new DownloadTask.Builder(urlNew, folder, fileName + fileSuffix)
                .setMinIntervalMillisCallbackProcess(30)
                .setPassIfAlreadyCompleted(false)
                .build();

        // Only taskEnd reacts; every other listener callback is left empty, so no progress reaches
        // the screen.
        task.enqueue(new DownloadListener() {
            @Override
            public void taskStart(@NonNull DownloadTask task) {
            }

            @Override
            public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {

            }

            @Override
            public void connectTrialEnd(@NonNull DownloadTask task, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void downloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause cause) {
            }

            @Override
            public void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {

            }

            @Override
            public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {

            }

            @Override
            public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void fetchStart(@NonNull DownloadTask task, int blockIndex, long contentLength) {

            }

            @Override
            public void fetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {

            }

            @Override
            public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long contentLength) {

            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
                // Every end cause other than COMPLETED, such as an error or a cancel, maps to 1.
                if (cause == EndCause.COMPLETED) {
                    downloadBlock.action(0);
                } else {
                    downloadBlock.action(1);
                }
            }
        });

    }

    /**
     * Only defers to the base class. Running subscriptions are bound to lifecycleOwner, not to
     * this ViewModel, so nothing else needs releasing here.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
    }
}
