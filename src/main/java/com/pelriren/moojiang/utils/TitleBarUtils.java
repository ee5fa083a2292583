/*
 * Fills the title bar already inflated in an activity's layout: sets the tv_title text, and either
 * hides the back icon or makes a tap on it finish the activity. The views are found with
 * findViewById, so this must run after the activity's content view is set.
 */
package com.pelriren.moojiang.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.joyscon.moojiang.play.R;

/**
 * @describe 标题栏
 */
public class TitleBarUtils {
    /**
     * 初始化
     * @param activity
     * @param title
     * @param canBack
     */
    public static void init(Activity activity, String title,boolean canBack) {
        TextView tv_title=activity.findViewById(R.id.tv_title);
        tv_title.setText(title);
        ImageView iv_back=activity.findViewById(com.pelriren.moojiang.R.id.iv_back);
        if(!canBack){
            iv_back.setVisibility(View.GONE);
        } else {
            iv_back.setOnClickListener(view -> activity.finish());
        }
    }
}
