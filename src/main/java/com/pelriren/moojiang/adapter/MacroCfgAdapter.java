/*
 * Shows the saved macros in a ListView. Each row has the macro name, its trigger key image, an
 * enable switch, and edit and delete buttons. Each user action on a row is reported through
 * MacroItemAction as the row position plus one of the ACTION_ codes. setList swaps the backing
 * list without notifying, so the caller must refresh the view.
 */
package com.pelriren.moojiang.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelriren.moojiang.R;
import com.galbemex.common.util.LogUtils;
import com.galbemex.library.bean.MacroBean;

import java.util.ArrayList;
import java.util.HashMap;

public class MacroCfgAdapter extends BaseAdapter {
    private final static String TAG = "MacroCfgAdapter";

    /**
     * Codes passed as the second argument of MacroItemAction.action.
     */
    public final static int ACTION_EDIT = 0;
    public final static int ACTION_DEL = 1;
    public final static int ACTION_OPEN = 2;
    public final static int ACTION_CLOSE = 3;

    private final LayoutInflater mInflater;
    private ArrayList<MacroBean> mList = null;
    /**
     * Maps a trigger key code to a drawable resource id; a key missing from the map yields null,
     * and unboxing it in getView throws.
     */
    private HashMap<Integer, Integer> mKeyImgMap = null;
    private MacroItemAction itemAction;

    public MacroCfgAdapter(Context context, ArrayList<MacroBean> arrayList, HashMap<Integer, Integer> map){
        mInflater = LayoutInflater.from(context);
        mList = arrayList;
        mKeyImgMap = map;
    }

    public void setActionCallback(MacroItemAction itemAction){
        this.itemAction = itemAction;
    }
    public void setList(ArrayList<MacroBean> arrayList){
        // Replaces the reference only; the list is not copied and the adapter is not notified.
        mList = arrayList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView never asks getView for a row.
        if(mList != null)
            return mList.size();
        else
            return 0;
    }

    @Override
    public MacroBean getItem(int position) {
        if(mList != null)
            return mList.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        MacroBean macroBean = getItem(position);
        ViewHolder holder;
        if(convertView == null){
            // Inflates without a parent, so the row's layout parameters come from the ListView
            // when it is attached.
            convertView = mInflater.inflate(R.layout.item_macro_cfg, null);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.tv_macro_cfg_item_name);
            holder.edit = convertView.findViewById(R.id.tv_macro_cfg_item_edit);
            holder.delete = convertView.findViewById(R.id.tv_macro_cfg_item_del);
            holder.cfgSwitch = convertView.findViewById(R.id.sw_macro_cfg_item);
            holder.trigger = convertView.findViewById(R.id.iv_macro_cfg_item_key);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        holder.name.setText(macroBean.name);
        // The map value is unboxed to an int resource id here.
        holder.trigger.setImageResource(mKeyImgMap.get(macroBean.trigger_key));
        // Detach the listener of a recycled row so setChecked does not report for its previous position
        holder.cfgSwitch.setOnCheckedChangeListener(null);
        // Any enable value above zero shows as on; 0 or a negative value shows as off.
        if(macroBean.enable > 0){
            holder.cfgSwitch.setChecked(true);
        }else{
            holder.cfgSwitch.setChecked(false);
        }

        // Listeners are set again on every bind so they report this row's position, not the one a
        // recycled view last held.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.LOGD(TAG, position + " edit clicked.");
                if(itemAction != null){
                    itemAction.action(position, ACTION_EDIT);
                }
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.LOGD(TAG, position + " delete clicked.");
                if(itemAction != null){
                    itemAction.action(position, ACTION_DEL);
                }
            }
        });

        // Attached only after setChecked, so the callback fires for user toggles and not for
        // binding.
        holder.cfgSwitch.setOnCheckedChangeListener((buttonView, isChecked)->{
            LogUtils.LOGD(TAG, position + " isChecked = " + isChecked);
            if(itemAction != null){
                if(isChecked){
                    itemAction.action(position, ACTION_OPEN);
                }else{
                    itemAction.action(position, ACTION_CLOSE);
                }
            }
        });

        // Stores the holder so a recycled view can be rebound without new findViewById calls.
        convertView.setTag(holder);
        return convertView;
    }

    public interface MacroItemAction{
        void action(int position, int action);
    }

    class ViewHolder{
        TextView name;
        TextView edit;
        TextView delete;
        ImageView trigger;
        @SuppressLint("UseSwitchCompatOrMaterialCode")
        Switch cfgSwitch;
    }
}
