/*
 * Lists the firmware versions available for the connected device's model and lets the user install
 * any of them. onCreate feeds the history view model's LiveData into the list adapter and routes
 * the adapter's download callback to updateFirmwareAction. requestHistoricFirmwareVersion then
 * picks the model from the USB or Bluetooth connection state and asks the view model for that
 * model's versions. Choosing an entry records the version under the model name. It then opens
 * OTAActivity when checkOTAFileExit reports the file present, or downloads the file first and runs
 * the same steps again.
 */
package com.pelriren.moojiang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriren.moojiang.R;
import com.pelriren.moojiang.adapter.HistoryVerAdapter;
import com.pelriren.moojiang.utils.TitleBarUtils;
import com.pelriren.moojiang.viewmodel.HistoryVerViewModel;
import com.pelriren.moojiang.viewmodel.UpdateDeviceViewModel;
import com.galbemex.common.util.LogUtils;
import com.galbemex.library.utils.VariableData;

public class HistoryVerActivity extends BaseActivity {

    private final static String TAG = "HistoryVerActivity";


    public RecyclerView historicVersionRV;

    public TextView historicVersionCheckNetwork;
    public TextView historicVersionRetryNetwork;

    public HistoryVerViewModel mHistoryVerViewModel;
    public HistoryVerAdapter mHistoryVerAdapter;

    /**
     * Used in this file only for the OTA file check and the download; the version list itself
     * comes from mHistoryVerViewModel.
     */
    private UpdateDeviceViewModel mUpdateFirmwareViewModel;
    // The model whose versions are listed (USB first, as requestHistoricFirmwareVersion picks it).
    private String mModelName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historic_version);
        mHistoryVerViewModel = new HistoryVerViewModel(getApplication());
        mHistoryVerViewModel.setLifecycleOwner(this);


        mUpdateFirmwareViewModel = new UpdateDeviceViewModel(getApplication());
        mUpdateFirmwareViewModel.setLifecycleOwner(this);

        // initView must run before initListener and before the RecyclerView set-up below, since
        // both use the views it looks up and would otherwise meet null fields.
        initView();
        initListener();
        TitleBarUtils.init(HistoryVerActivity.this, getString(R.string.history_toolbar_title), true);
        mHistoryVerAdapter = new HistoryVerAdapter(this);
        historicVersionRV.setLayoutManager(new LinearLayoutManager(this));
        historicVersionRV.setAdapter(mHistoryVerAdapter);

        // The adapter calls this block with an entry's version and its two URLs, so every choice
        // from the list goes through updateFirmwareAction.
        mHistoryVerAdapter.historyOTADownloadBlock = (version, fileUrl, ufwUrl) -> {
            LogUtils.LOGD(TAG, "version-> " + version + ", fileUrl-> " +fileUrl+ ", ufwUrl-> " +ufwUrl);
            updateFirmwareAction(version, fileUrl, ufwUrl);
        };

        // Each delivered list replaces the adapter's data, and notifyDataSetChanged redraws every
        // row rather than only the rows that changed.
        mHistoryVerViewModel.getLiveData().observe(this, historicVersions -> {
            mHistoryVerAdapter.emitList(historicVersions);
            mHistoryVerAdapter.notifyDataSetChanged();
            LogUtils.LOGD(TAG, "is emit");
        });

        requestHistoricFirmwareVersion();

        // The current Bluetooth firmware version is only logged here; nothing in this screen reads
        // it.
        if(VariableData.ConnectBluetoothBean != null) {
            LogUtils.LOGD(TAG, "onCreate: Current version " + VariableData.ConnectBluetoothBean.BleFirmwareVersion);
        }

    }

    protected void initView() {
        historicVersionRV = findViewById(R.id.historic_version_rv);
        historicVersionCheckNetwork = findViewById(R.id.historic_version_check_network);
        historicVersionRetryNetwork = findViewById(R.id.historic_version_retry_network);
    }

    protected void initListener() {

        // Retry hides the link and shows the hint before asking again.
        // requestHistoricFirmwareVersion then hides the hint when it finds a model, or rewrites
        // the hint when it finds none.
        historicVersionRetryNetwork.setOnClickListener(v -> {
            historicVersionRetryNetwork.setVisibility(View.GONE);
            historicVersionCheckNetwork.setVisibility(View.VISIBLE);
            requestHistoricFirmwareVersion();
        });


    }

    /**
     * A non-empty USB model name wins over the Bluetooth one, and an empty name counts as no
     * device. With neither, the list is hidden and the hint asks the user to plug in the matching
     * device. mModelName is set only on the first two paths, so otherwise it keeps its earlier
     * value, which is null at first.
     */
    public void requestHistoricFirmwareVersion() {
        if(VariableData.aoaBean != null && !VariableData.aoaBean.UsbModelName.equals("")) {
            historicVersionRV.setVisibility(View.VISIBLE);
            historicVersionCheckNetwork.setVisibility(View.GONE);
            mModelName = VariableData.aoaBean.UsbModelName;
            mHistoryVerViewModel.getDeviceHistroicFirmwareVersion(VariableData.aoaBean.UsbModelName);
        } else if(VariableData.ConnectBluetoothBean != null && !VariableData.ConnectBluetoothBean.ModelName.equals("")) {
            historicVersionRV.setVisibility(View.VISIBLE);
            historicVersionCheckNetwork.setVisibility(View.GONE);
            mModelName = VariableData.ConnectBluetoothBean.ModelName;
            mHistoryVerViewModel.getDeviceHistroicFirmwareVersion(VariableData.ConnectBluetoothBean.ModelName);
        } else {
            historicVersionRV.setVisibility(View.GONE);
            historicVersionCheckNetwork.setText("未识别设备，请插入对应的设备再重新尝试");
            historicVersionCheckNetwork.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A non-null version is stored in the "version" preferences under the listed model's name
     * before any download or flash starts.
     */
    public void updateFirmwareAction(String version, String fileUrl, String ufwUrl) {
        LogUtils.LOGD(TAG, "updateFirmwareAction: version-> " +version+", fileUrl-> " +fileUrl+", ufwUrl-> " +ufwUrl);
        // With a null version nothing is saved, but the check and download below still run with
        // it.
        if(version != null) {
            SharedPreferences.Editor editor = getSharedPreferences("version", Context.MODE_PRIVATE).edit();
            editor.putString(mModelName, version);
            editor.apply();
        }

        // When the file for this version is found, the flash screen opens at once with the version
        // as its "firmwareVersion" extra.
        if(mUpdateFirmwareViewModel.checkOTAFileExit(version)) {
            LogUtils.LOGD(TAG, "checkOTAFileExit: fileName-> " + version);
            Intent intent = new Intent(HistoryVerActivity.this, OTAActivity.class);
            intent.putExtra("firmwareVersion", version);
            startActivity(intent);
        } else {
            // Otherwise both URLs are fetched. On success the method calls itself again, which
            // saves the version once more and repeats the existence check. The adapter is redrawn
            // so its rows can show the new state. Any other result shows a toast and leaves the
            // list as it was.
            mUpdateFirmwareViewModel.downloadOTAFile(fileUrl, ufwUrl, version,
                    new UpdateDeviceViewModel.ResultBlock() {
                        @Override
                        public void action(int result) {
                            LogUtils.LOGD(TAG, "downloadOTAFile: fileUrl-> " +fileUrl+", ufwUrl-> " +ufwUrl+", version-> "+version);
                            // 0 means the download succeeded
                            if (result == 0) {
                                updateFirmwareAction(version, fileUrl, ufwUrl);
                                mHistoryVerAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(HistoryVerActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }


}
