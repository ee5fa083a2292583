/*
 * Shows device entries in a RecyclerView, one card per entry, and lets the user pick one. Entries
 * are added through emit. onBindViewHolder passes the shared list and the position to the holder,
 * which fills in the name, description and image. The Chinese fields are used only when the locale
 * country is CN and the language is zh. Tapping a card returns the position to the host activity
 * as extra selIndex with result code 1401, then finishes that activity.
 */
package com.pelriren.moojiang.adapter

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelriren.moojiang.R
import com.pelriren.moojiang.bean.DeviceBean
import com.pelriren.moojiang.drawable.ShadowDrawable
import com.pelriren.moojiang.utils.BaseTools
import com.pelriren.moojiang.utils.LanguageEnvironment

class SelectDeviceAdapter(private val context: Activity) :
    RecyclerView.Adapter<SelectDeviceAdapter.SecectDeviceViewHolder>() {
    /**
     * Backing store read by getItemCount and by binding; it only grows, since emit appends and
     * nothing here removes entries.
     */
    private val deviceList: ArrayList<DeviceBean.ShankTypeBean> = ArrayList()
    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): SecectDeviceViewHolder {
        // Inflated against the parent for layout params but not attached, because RecyclerView
        // attaches item views itself.
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_device, viewGroup, false)
        return SecectDeviceViewHolder(view)
    }

    override fun onBindViewHolder(
        viewHolder: SecectDeviceViewHolder,
        position: Int
    ) {
        viewHolder.loadInfo(deviceList, position, context)
    }

    override fun getItemCount(): Int {
        return deviceList.size
    }

    /**
     * Appends after the existing entries, so passing the same list twice shows every device twice.
     */
    internal fun emit(list: ArrayList<DeviceBean.ShankTypeBean>) {
        deviceList.addAll(list)
    }

    class SecectDeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var deviceName: TextView
        private var devideDescription: TextView
        private var deviceRoot: RelativeLayout
        private var deviceImage: ImageView

        init {
            deviceRoot = itemView.findViewById(R.id.item_device_root)
            deviceName = itemView.findViewById(R.id.item_device_name)
            devideDescription = itemView.findViewById(R.id.item_device_description)
            deviceImage = itemView.findViewById(R.id.item_device_image)
        }

        fun loadInfo(
            deviceList: ArrayList<DeviceBean.ShankTypeBean>,
            position: Int,
            activity: Activity
        ) {
            // The position comes from onBindViewHolder and stays below deviceList.size because
            // getItemCount reports that size.
            val bean: DeviceBean.ShankTypeBean = deviceList[position]
            ShadowDrawable.setShadowDrawable(
                deviceRoot,
                Color.parseColor("#FFFFFF"),
                ShadowDrawable.dpToPx(8),
                0x11060D13, ShadowDrawable.dpToPx(6),
                0,
                ShadowDrawable.dpToPx(8)
            )
            // Both checks must match, so a zh locale with country TW, for example, takes the
            // English branch.
            if (LanguageEnvironment.getCountry() == "CN" && LanguageEnvironment.getLanguage() == "zh") {
                deviceName.text = bean.accessory_name ?: "未知设备"
                devideDescription.text =
                    bean.accessory_intro ?: "未知设备,暂无法描述"
            } else {
                deviceName.text = bean.accessory_name_en ?: "unknow device"
                devideDescription.text =
                    bean.accessory_intro_en ?: "unknow device, cannot introduct"
            }
            val coverUrl: String = BaseTools.getCoverUrl(bean)
            Glide.with(itemView.context)
                .load(coverUrl)
                .placeholder(R.mipmap.ch_devices)
                .error(R.mipmap.ch_devices)
                .centerCrop()
                .fitCenter()
                .into(deviceImage)
            // Hand the chosen index back to the calling activity and close it
            deviceRoot.setOnClickListener { view: View? ->
                val intent: Intent = Intent()
                // selIndex is the adapter position, which matches deviceList order because emit
                // only appends.
                intent.putExtra("selIndex", position)
                if (activity != null) {
                    activity.setResult(1401, intent)
                }
                // setResult runs before finish so the result reaches the calling activity.
                activity.finish()
            }
        }
    }
}
