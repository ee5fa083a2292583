/*
 * Shows a list of ResolveInfo entries in a RecyclerView, each row with the app's name and icon.
 * Tapping a row sends that entry's package name to the hosting activity's view model. Entries
 * build up in a Vector through emit, and onBindViewHolder passes each one to the holder's
 * loadData.
 */
package com.pelriren.moojiang.adapter

import android.content.Context
import android.content.pm.ResolveInfo
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelriren.moojiang.R
import com.pelriren.moojiang.activity.AddGameActivity
import com.pelriren.moojiang.utils.QuiryAppInfoUtils

import java.util.Vector

class AddGameAdapter(private val context: Context):RecyclerView.Adapter<AddGameAdapter.AddGameViewHolder>() {

    private val appInfos = Vector<ResolveInfo>()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): AddGameViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_addgame,viewGroup,false)
        return AddGameViewHolder(view)
    }

    override fun onBindViewHolder(addGameViewHolder: AddGameViewHolder, position: Int) {
        addGameViewHolder.loadData(appInfos[position],context)
    }

    override fun getItemCount(): Int = appInfos.size


    /**
     * Adds to the existing entries instead of replacing them, so emitting the same list twice
     * shows each app twice.
     */
    fun emit(appInfos:Vector<ResolveInfo>){
        this.appInfos.addAll(appInfos)
    }


    class AddGameViewHolder(private val itemview:View):RecyclerView.ViewHolder(itemview){

        private val appIcon = itemview.findViewById<ImageView>(R.id.app_icon)
        private val appName = itemview.findViewById<TextView>(R.id.app_name)

        fun loadData(appInfo:ResolveInfo,context: Context){
            appName.text = QuiryAppInfoUtils.getAppName(appInfo,itemview.context)
            // The icon drawable is fetched by the utility on this thread, and Glide only places it
            // into the ImageView.
            Glide.with(itemview.context).load(QuiryAppInfoUtils.getIconDrawable(appInfo,itemview.context)).into(appIcon)



            // This casts the adapter's context, not the view's context, so the adapter must be
            // built with an AddGameActivity or a tap throws ClassCastException.
            itemview.setOnClickListener{

                (context as AddGameActivity).addGameViewModel.addGameRequest(appInfo.activityInfo.packageName)
                Log.w("AddGameAdapter", "packageName ==" + appInfo.activityInfo.packageName)
            }
        }
    }



}
