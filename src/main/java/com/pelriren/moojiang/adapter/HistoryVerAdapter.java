/*
 * Fills a RecyclerView with firmware versions for the connected device. Each row shows the
 * version, its creation time and a release note picked by the current language. Its button says
 * upgrade when a matching .bin is already stored for the device model, download when it is not,
 * and current version when the row matches the device. Clicking a row that is not the current
 * version passes the version and its language-chosen URLs to historyOTADownloadBlock. The list is
 * filled through emitList and emptied through clearList, and neither method notifies the adapter.
 */
package com.pelriren.moojiang.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriren.moojiang.R;
import com.pelriren.moojiang.bean.FirmwareVersion;
import com.pelriren.moojiang.utils.BaseTools;
import com.pelriren.moojiang.utils.Const;
import com.pelriren.moojiang.utils.LanguageEnvironment;
import com.galbemex.library.utils.VariableData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HistoryVerAdapter extends RecyclerView.Adapter<HistoryVerAdapter.HistoricVersionViewHolder> {
    private static final String TAG = "HistoryAdapter";
    public Context context;
    /**
     * Backing list for the rows; starts empty and only grows through emitList.
     */
    public List<FirmwareVersion> historicVersionList;
    /**
     * Receives download or upgrade clicks; it is called without a null check, so it must be set
     * before any row is clicked.
     */
    public HistoryOTADownloadBlock historyOTADownloadBlock;

    public HistoryVerAdapter(Context context) {
        this.context = context;
        this.historicVersionList = new ArrayList<>();
    }

    @NonNull
    @Override
    public HistoricVersionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HistoricVersionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_historic_version, parent, false), context);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onBindViewHolder(@NonNull HistoricVersionViewHolder holder, int position) {
        holder.loadingItemInfo(historicVersionList.get(position));
    }

    @Override
    public int getItemCount() {
        return historicVersionList.size();
    }

    /**
     * Appends without clearing or deduplicating, so calling it twice with the same list shows each
     * version twice; call clearList first to replace the rows, then notify the adapter.
     */
    public void emitList(List<FirmwareVersion> firmwareVersion) {
        historicVersionList.addAll(firmwareVersion);
    }

    public void clearList() {
        historicVersionList.clear();
    }

    public class HistoricVersionViewHolder extends RecyclerView.ViewHolder {

        Context context;
        TextView itemVersion;
        TextView itemTime;
        TextView itemDescription;
        TextView itemClick;

        /**
         * Looks the row views up once so each bind only sets their contents.
         */
        HistoricVersionViewHolder(@NonNull View itemView, Context context) {
            super(itemView);
            this.context = context;
            this.itemVersion = itemView.findViewById(R.id.item_firmware_version);
            this.itemTime = itemView.findViewById(R.id.item_firmware_time);
            this.itemDescription = itemView.findViewById(R.id.item_update_firmware_description);
            this.itemClick = itemView.findViewById(R.id.item_update_click);
        }

        @SuppressLint("ResourceAsColor")
        @RequiresApi(api = Build.VERSION_CODES.M)
        void loadingItemInfo(FirmwareVersion firmwareVersionItem) {
            // The device whose versions are listed: the USB one first, as HistoryVerActivity asks.
            boolean usb = VariableData.aoaBean != null && !VariableData.aoaBean.UsbModelName.equals("");
            // The model name and current version come from the same source, so they always
            // describe one device.
            String modelName = usb ? VariableData.aoaBean.UsbModelName : VariableData.ConnectBluetoothBean.ModelName;
            String curVersion = usb ? VariableData.aoaBean.UsbFirmwareVersion : VariableData.ConnectBluetoothBean.BleFirmwareVersion;
            if (modelName == null) {
                // Returns before any view is set, so a recycled row keeps the text and click
                // listener of the row it last showed.
                return;
            }
            itemVersion.setText(firmwareVersionItem.getFirmware_versions());
            itemTime.setText(firmwareVersionItem.getFirmware_createtime());
            String description = BaseTools.getFirewareRlsNoteByLan(firmwareVersionItem, LanguageEnvironment.getLanguage());
            itemDescription.setText(description);
            // Concatenates the app file path directly with the model name, then the version plus
            // ".bin"; for model "M1" and version "2.0" this is the app path + "M1/2.0.bin".
            File file = new File(Const.getAppFilePath() + modelName + File.separator + firmwareVersionItem.getFirmware_versions() + ".bin");
            if (file.exists()) {
                itemClick.setText(R.string.upgrade);
            } else {
                itemClick.setText(R.string.update_firmware_button_download);
            }
            // Resets the colour on every bind, because a recycled holder that last showed the
            // current version would otherwise stay grey.
            itemClick.setTextColor(context.getColor(R.color.black_color));
            // The current version must be non-null here, as equals is called on it.
            if (curVersion.equals(firmwareVersionItem.getFirmware_versions())) {
                itemClick.setTextColor(context.getColor(R.color.dividing_line));
                itemClick.setText(R.string.cur_version);
            }
            // Replaces any listener from an earlier bind, so the click always uses this row's
            // version.
            itemClick.setOnClickListener(v -> {
                if (curVersion.equals(firmwareVersionItem.getFirmware_versions())) {
                    // 版本无更新
                    return;
                }

                // Both URLs are chosen by the current language at click time, not at bind time.
                String url = BaseTools.getFirmwareUrlByLan(firmwareVersionItem, LanguageEnvironment.getLanguage());
                String ufw_url = BaseTools.getFirmwareUfwUrlByLan(firmwareVersionItem, LanguageEnvironment.getLanguage());
                historyOTADownloadBlock.action(firmwareVersionItem.getFirmware_versions(), url, ufw_url);
            });

        }

    }

    public interface HistoryOTADownloadBlock {
        void action(String versions, String url, String ufw_url);
    }
}
