/*
 * Shows a small help dialog whose title, text and picture visibility are chosen by the integer
 * "tips_type" extra, which onCreate reads before it fills the views.
 */
package com.pelriren.moojiang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelriren.moojiang.R;

public class MsgDispDlgActivity extends Activity {
    /**
     * Stays 0 when the extra is missing; 0, or any value outside 1 to 4, matches no case and
     * leaves the layout's own title, text and picture unchanged.
     */
    private int mMsgType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_disp_dlg);

        initData(getIntent());
        initView();
    }

    private void initData(Intent intent) {
        mMsgType = intent.getIntExtra("tips_type", 0);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void initView() {
        TextView titleView = findViewById(R.id.tv_disp_title);
        TextView contentView = findViewById(R.id.tv_disp_content);
        ImageView contentPic = findViewById(R.id.iv_disp_pic);

        switch (mMsgType) {
            case 1:
                titleView.setText(R.string.g_sensor_sensitivity);
                contentView.setText(R.string.g_sensor_sensitivity_tips);
                contentPic.setVisibility(View.GONE);
                break;
            case 2:
                titleView.setText(R.string.sensitivity_h_v_ratio);
                contentView.setText(R.string.sensitivity_h_v_ratio_tips);
                contentPic.setVisibility(View.GONE);
                break;
            case 3:
                titleView.setText(R.string.g_sensor_curve);
                contentView.setText(R.string.g_sensor_curve_tips);
                // Type 3 is the only tip that shows the picture; types 1, 2 and 4 hide it.
                contentPic.setVisibility(View.VISIBLE);
                break;
            case 4:
                titleView.setText(R.string.g_sensor_compensation);
                contentView.setText(R.string.g_sensor_compensation_tips);
                contentPic.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
