/*
 * Lists launchable apps from a vector of ResolveInfo in a ListView. Each row shows the app icon,
 * loaded through Glide, the app name, and a button. The button clears the exit flag of both float
 * view managers, reports the position to iBtClick, and then starts that app's activity in a new
 * task. The shared gameItemHolder field is set by initHolder or from the recycled view's tag, and
 * getView then binds through it. setApplicationInfos must supply the list and context before rows
 * are built, and release drops them again.
 */
package com.pelriren.moojiang.adapter;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.pelriren.moojiang.Interface.IGameItemBtClick;
import com.pelriren.moojiang.R;
import com.pelriren.moojiang.application.MooJiangApplication;
import com.pelriren.moojiang.utils.QuiryAppInfoUtils;

import java.util.Vector;

public class HomeListAdapter extends BaseAdapter {

    private Context mContext;
    public Vector<ResolveInfo> mApplicationInfos;
    /**
     * Holder of the row being bound right now; getView overwrites it on every call.
     */
    private GameItemHolder gameItemHolder;
    private IGameItemBtClick iBtClick;

    public void setIGameItemBtClick(IGameItemBtClick iBtClick){
        this.iBtClick = iBtClick;
    }

    /**
     * Keeps the caller's vector itself rather than a copy, so release later clears the caller's
     * list.
     */
    public void setApplicationInfos(Vector<ResolveInfo> list, Context context){
        this.mApplicationInfos = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mApplicationInfos == null? 0 : mApplicationInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mApplicationInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if(convertView==null){
            convertView=initHolder();
        }else{
            gameItemHolder = (GameItemHolder) convertView.getTag();
            // A recycled view without a GameItemHolder tag cannot be bound, so a fresh row is
            // inflated instead.
            if(gameItemHolder==null){
                convertView=initHolder();
            }
        }

        ResolveInfo applicationInfo = mApplicationInfos.get(position);
        Drawable d_icon = QuiryAppInfoUtils.getIconDrawable(applicationInfo, mContext);
        Glide.with(mContext).load(d_icon).into(gameItemHolder.iv);

        gameItemHolder.tv_name.setText(QuiryAppInfoUtils.getAppName(applicationInfo, mContext));

        // The button is looked up on each bind, because it is not cached in the holder.
        Button button = convertView.findViewById(R.id.bt_game_item);
        button.setText(mContext.getText(R.string.loading_game));
        button.setOnClickListener((View v)->{

            MooJiangApplication.mooJiangApplication.getFloatViewService().getFloatViewMenuManager().setExit(false);
            MooJiangApplication.mooJiangApplication.getFloatViewService().getFloatViewKeyBoradManager().setExit(false);

            // iBtClick is not null-checked, so it must be set before a button is pressed.
            iBtClick.onGameItemBtClick(position);
            Intent intent = new Intent();
            // Builds an explicit intent from the package and activity names of this row's
            // ResolveInfo.
            intent.setComponent(new ComponentName(applicationInfo.activityInfo.packageName, applicationInfo.activityInfo.name));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        });
        button.setEnabled(true);

        button.setOnTouchListener((v,event)->{
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    button.setBackgroundResource(R.drawable.bt_click);
                    break;
                case MotionEvent.ACTION_UP:
                // Both actions restore the normal background and fall through to default, which
                // only breaks.
                case MotionEvent.ACTION_CANCEL:
                    button.setBackgroundResource(R.drawable.cfg_btn_focus);
                default:
                    break;
            }
            // Returning false lets the button still handle the touch, so the click listener fires.
            return false;
        });
        return convertView;
    }

    private View initHolder(){
        gameItemHolder = new GameItemHolder();
        View v = View.inflate(mContext, R.layout.item_game, null);
        gameItemHolder.iv = v.findViewById(R.id.game_icon);
        gameItemHolder.tv_name = v.findViewById(R.id.tv_gamename);
        v.setTag(gameItemHolder);
        return v;
    }

    public void release(){
        // Throws NullPointerException if called twice or before setApplicationInfos; afterwards
        // getCount returns 0.
        this.mApplicationInfos.clear();
        this.mApplicationInfos = null;
        this.gameItemHolder = null;
        this.mContext = null;
        this.iBtClick = null;
    }
}
