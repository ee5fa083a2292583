/*
 * Shows the steps of one macro being edited in a ListView. Each row shows up to five key images, a
 * delay before the step (hidden on the first row), and the step's duration. A long click toggles a
 * hidden panel with cancel, delete and insert. Taps on the delay, the duration and the panel
 * buttons are reported through MacroItemAction with the row position and an ACTION_ code. getView
 * resets every view it changes on each bind, so recycled rows start from the unfocused, closed
 * state.
 */
package com.pelriren.moojiang.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelriren.moojiang.R;
import com.galbemex.common.util.LogUtils;
import com.galbemex.library.bean.MacroActionBean;

import java.util.ArrayList;
import java.util.HashMap;

public class MacroEditAdapter extends BaseAdapter {
    private final static String TAG = "MacroEditAdapter";

    /**
     * ACTION_EDIT_NAME and ACTION_KEY are both 2, and ACTION_CANCEL and ACTION_CYCLE_INTERVAL are
     * both 3, so a receiver sees only the number; this adapter sends PRE_TIME, DURATION, CANCEL,
     * DELETE and INSERT.
     */
    public final static int ACTION_PRE_TIME = 0;
    public final static int ACTION_DURATION = 1;
    public final static int ACTION_KEY = 2;
    public final static int ACTION_CYCLE_INTERVAL = 3;
    public final static int ACTION_EDIT_NAME = 2;
    public final static int ACTION_CANCEL = 3;
    public final static int ACTION_DELETE = 4;
    public final static int ACTION_INSERT = 5;

    private final LayoutInflater mInflater;
    private ArrayList<MacroActionBean> mList = null;
    /**
     * Maps a key code to a drawable resource id; a key code not in the map makes the unboxing in
     * getView throw.
     */
    private HashMap<Integer, Integer> mKeyImgMap = null;
    private MacroItemAction itemAction;
    private Context mContext = null;
    public MacroEditAdapter(Context context, ArrayList<MacroActionBean> list, HashMap<Integer, Integer> map){
        mInflater = LayoutInflater.from(context);
        mList = list;
        mContext = context;
        mKeyImgMap = map;
    }

    public void setActionCallback(MacroItemAction itemAction){
        this.itemAction = itemAction;
    }
    public void setList(ArrayList<MacroActionBean> arrayList){
        // Replaces the reference only; the caller must notify the adapter.
        mList = arrayList;
    }

    @Override
    public int getCount() {
        if(mList != null)
            return mList.size();
        else
            return 0;
    }

    @Override
    public MacroActionBean getItem(int position) {
        if(mList != null)
            return mList.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        MacroActionBean action = getItem(position);
        ViewHolder holder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_macro_edit, null);
            holder = new ViewHolder();
            holder.preTimeMs = convertView.findViewById(R.id.tv_pre_time_ms);
            holder.durationMs = convertView.findViewById(R.id.tv_duration_ms);
            holder.vectorImg = convertView.findViewById(R.id.iv_macro_edit_vector);
            // Exactly five key slots exist; a step with more than five key codes throws
            // IndexOutOfBoundsException in the loop below.
            holder.keyImgList = new ArrayList<>();
            holder.keyImgList.add(convertView.findViewById(R.id.iv_macro_key_0));
            holder.keyImgList.add(convertView.findViewById(R.id.iv_macro_key_1));
            holder.keyImgList.add(convertView.findViewById(R.id.iv_macro_key_2));
            holder.keyImgList.add(convertView.findViewById(R.id.iv_macro_key_3));
            holder.keyImgList.add(convertView.findViewById(R.id.iv_macro_key_4));

            holder.cancel = convertView.findViewById(R.id.tv_macro_cancel);
            holder.delete = convertView.findViewById(R.id.tv_macro_delete);
            holder.insert = convertView.findViewById(R.id.tv_macro_insert);

            holder.deleteView = convertView.findViewById(R.id.ll_macro_key_delete);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row may have been left focused by a long click, so the background and the
        // panel are reset before binding.
        convertView.setBackground(mContext.getDrawable(R.drawable.macro_edit_item_bg_unfocus));
        holder.deleteView.setVisibility(View.GONE);
        // Hides all five slots, then shows one per key code; with two keys, slots 0 and 1 are
        // visible and slots 2 to 4 stay gone.
        for(ImageView imageView : holder.keyImgList){
            imageView.setVisibility(View.GONE);
        }
        int cnt = 0;
        for(int key : action.key_code_arr){
            holder.keyImgList.get(cnt).setImageResource(mKeyImgMap.get(key));
            holder.keyImgList.get(cnt).setVisibility(View.VISIBLE);
            cnt++;
        }
        // The first step has no step before it, so its delay and the connecting image are hidden;
        // any listener left on the delay view cannot fire while it is gone.
        if(position == 0){
            holder.preTimeMs.setVisibility(View.GONE);
            holder.vectorImg.setVisibility(View.GONE);
        }else{
            holder.preTimeMs.setVisibility(View.VISIBLE);
            holder.vectorImg.setVisibility(View.VISIBLE);
            // Shows the delay in milliseconds, for example 150 becomes "150 ms".
            holder.preTimeMs.setText(action.pre_time + " ms");
            holder.preTimeMs.setOnClickListener(v->{
                LogUtils.LOGD(TAG, position + " pre time clicked.");
                if(itemAction != null){
                    itemAction.action(position , ACTION_PRE_TIME);
                }
            });
        }

        holder.durationMs.setText(action.duration_time + " ms");
        holder.durationMs.setOnClickListener(v->{
            LogUtils.LOGD(TAG, position + " duration clicked.");
            if(itemAction != null){
                itemAction.action(position , ACTION_DURATION);
            }
        });

        holder.cancel.setOnClickListener(v->{
            LogUtils.LOGD(TAG, position + " cancel clicked.");
            if(itemAction != null){
                itemAction.action(position , ACTION_CANCEL);
            }
        });
        holder.delete.setOnClickListener(v->{
            LogUtils.LOGD(TAG, position + " delete clicked.");
            if(itemAction != null){
                itemAction.action(position , ACTION_DELETE);
            }
        });
        holder.insert.setOnClickListener(v->{
            LogUtils.LOGD(TAG, position + " delete clicked.");
            if(itemAction != null){
                itemAction.action(position , ACTION_INSERT);
            }
        });
        // The lambdas need an effectively final reference, and holder is assigned in two branches.
        final ViewHolder finalHolder = holder;
        // Toggles the panel and the focused background; returning true consumes the long click so
        // the plain click listener does not also run.
        convertView.setOnLongClickListener(v -> {
            if(finalHolder.deleteView.isShown()){
                finalHolder.deleteView.setVisibility(View.GONE);
                v.setBackground(mContext.getDrawable(R.drawable.macro_edit_item_bg_unfocus));
            }else{
                finalHolder.deleteView.setVisibility(View.VISIBLE);
                v.setBackground(mContext.getDrawable(R.drawable.macro_edit_item_bg_focus));
            }
            return true;
        });

        // A plain tap only closes an open panel and never opens one.
        convertView.setOnClickListener(v -> {
            if(finalHolder.deleteView.isShown()){
                finalHolder.deleteView.setVisibility(View.GONE);
                v.setBackground(mContext.getDrawable(R.drawable.macro_edit_item_bg_unfocus));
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
        TextView preTimeMs;
        TextView durationMs;
        ArrayList<ImageView> keyImgList;
        ImageView vectorImg;
        TextView delete;
        TextView insert;
        TextView cancel;
        View deleteView;
    }
}
