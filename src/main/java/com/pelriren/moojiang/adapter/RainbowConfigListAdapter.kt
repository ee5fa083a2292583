/*
 * Fills a BaseAdapter with RainbowConfigData rows. Official configs show only an apply button, and
 * user configs show apply, delete, edit and rename. The screen sets behaviour by assigning the
 * four block properties, which do nothing by default, and the rows only call them. refreshData
 * swaps the whole list and redraws it. Row views are reused through convertView, with a
 * RainbowViewHolder kept in the view tag to hold the two name TextViews.
 */
package com.pelriren.moojiang.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView

import com.kproduce.roundcorners.RoundTextView
import com.pelriren.moojiang.R
import com.pelriren.moojiang.bean.RainbowConfigData
import com.pelriren.moojiang.utils.LanguageEnvironment

class RainbowConfigListAdapter(private val activity: Activity, private val items: List<RainbowConfigData>) :
    BaseAdapter() {

    /**
     * Starts as the constructor list, and refreshData replaces it. getCount, getView and the click
     * handlers read this field, not items.
     */
    var configList: List<RainbowConfigData> = items

    public var applyBlock: (RainbowConfigData) -> Unit = {
    }

    public var deleteBlock: (config_id: Int) -> Unit = {
    }

    public var editBlock: (RainbowConfigData) -> Unit = {
    }

    public var renameBlock: (config_id: Int) -> Unit = {
    }


    override fun getCount(): Int {
        return configList.size
    }

    override fun getItem(position: Int): Any {
        return configList[position]
    }

    /**
     * The id is just the position, so the same config can get a different id after refreshData.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var holder: RainbowViewHolder
        val rowView: View
        // The first time a row is used, its holder is stored in the tag. Later reuse reads it back
        // with a cast, so the tag must always hold a RainbowViewHolder.
        if (convertView == null) {
            val inflater =
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            rowView = inflater.inflate(R.layout.item_rainbow_config, null)
            holder = RainbowViewHolder(rowView)
            rowView.setTag(holder)
        } else {
            rowView = convertView
            holder = rowView.getTag() as RainbowViewHolder
        }

        // Get data view
        val data = configList.get(position)
        // Both panels are in every row, and rows are recycled. Each branch therefore sets both
        // visibilities, or a reused row could keep the other kind's panel visible.
        if(data.official_config){
            rowView.findViewById<LinearLayout>(R.id.ll_user_config).visibility = View.GONE
            rowView.findViewById<LinearLayout>(R.id.ll_official_config).visibility = View.VISIBLE
            // The Chinese name is used only when the country is CN and the language is zh. For
            // example, zh with country TW shows config_name_en.
            if(LanguageEnvironment.getCountry() == "CN" && LanguageEnvironment.getLanguage() == "zh"){
                holder.configOfficialCfgName?.setText(data.config_name)
            }else{
                holder.configOfficialCfgName?.setText(data.config_name_en)
            }
            // Listeners are set again on each bind and replace those from the row's previous
            // position. The lambda reads configList when it is clicked, so after refreshData the
            // position is looked up in the new list.
            rowView.findViewById<RoundTextView>(R.id.tv_official_apply)
                .setOnClickListener {
                    applyBlock(configList.get(position))
                }
        }else {
            rowView.findViewById<LinearLayout>(R.id.ll_user_config).visibility = View.VISIBLE
            rowView.findViewById<LinearLayout>(R.id.ll_official_config).visibility = View.GONE
            holder.configName?.setText(data.config_name)

            rowView.findViewById<RoundTextView>(R.id.tv_rainbow_apply)
                .setOnClickListener {
                    applyBlock(configList.get(position))
                }

            // Delete and rename pass only config_id, while apply and edit pass the whole config
            // object.
            rowView.findViewById<TextView>(R.id.tv_rainbow_delete).setOnClickListener {
                deleteBlock(configList.get(position).config_id)
            }

            rowView.findViewById<TextView>(R.id.tv_rainbow_edit).setOnClickListener {
                editBlock(configList.get(position))
            }

            rowView.findViewById<TextView>(R.id.tv_rainbow_rename).setOnClickListener {
                renameBlock(configList.get(position).config_id)
            }
        }
        return rowView
    }


    fun refreshData(items: List<RainbowConfigData>) {
        this.configList = items
        notifyDataSetChanged()
    }

    /**
     * Holds the two name TextViews. They are nullable because findViewById returns null when the
     * layout lacks the id, and the binding code uses safe calls.
     */
    private class RainbowViewHolder(view: View) {
        public var configName: TextView? = null
        public var configOfficialCfgName : TextView? = null

        init {
            configName = view.findViewById(R.id.tv_rainbow_configname)
            configOfficialCfgName = view.findViewById(R.id.tv_official_configname)
        }
    }
}
