/*
 * Shows the first activation step: whether developer options and USB debugging are switched on,
 * read from system settings each time the fragment resumes. onCreateView inflates the layout,
 * binds four views, picks a Chinese GIF for zh-CN locales and wires the click handlers. The
 * developer row opens the system developer settings when they are on, or a tutorial web page in a
 * browser when they are off. The USB debugging row reacts only once developer options are on. The
 * activity field is set in initData, so onResume and both click handlers depend on onCreateView
 * having run first.
 */
package com.pelriren.moojiang.fragment.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelriren.moojiang.R;
import com.pelriren.moojiang.utils.LanguageEnvironment;
import com.pelriren.moojiang.widget.GIFView;

/**
 * 激活
 */
public class ActivationsteponeFragment extends Fragment {

    /**
     * Host activity captured in initData; its ContentResolver is used by onResume and by both
     * click handlers.
     */
    private FragmentActivity activity;

    private View mRoot;
    private TextView mTv_open_developer_option_pager;
    private TextView mTv_developer;
    private TextView mTv_usb_debuging_status;
    private GIFView mIv_developer_gif;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_activation_step_one, null);
        mTv_open_developer_option_pager = mRoot.findViewById(R.id.tv_open_developer_option_pager);
        mTv_developer = mRoot.findViewById(R.id.tv_developer);
        mTv_usb_debuging_status = mRoot.findViewById(R.id.tv_usb_debuging_status);
        mIv_developer_gif = mRoot.findViewById(R.id.iv_developer_gif);
        // initData must run before initEvent and onResume because it sets activity, which they
        // both read.
        initData();
        initEvent();
        return mRoot;
    }

    private void initData() {
        activity = getActivity();
        String country = LanguageEnvironment.getCountry();
        String language = LanguageEnvironment.getLanguage();
        // Only a zh-CN locale swaps in the Chinese GIF; every other locale keeps the view's
        // existing source.
        if (country.equals("CN") && language.equals("zh")) {
            mIv_developer_gif.setSource(R.mipmap.developer_zh);
        }
    }

    private void initEvent() {
        mTv_developer.setOnClickListener(v -> {
            // The setting is read with a default of 0, so a missing value counts as off; any value
            // above 0 counts as on.
            int developmentSettings = Settings.Secure.getInt(activity.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
            boolean developmentSettingsOn = (developmentSettings > 0);
            if (developmentSettingsOn) {
                startDevelopmentActivity();
            } else {
                String tutorialUrl = "https://www.vendor.example/Index/primaryDetails.html?uuid=15";
                Intent intent = new Intent();
                // NEW_TASK starts the browser in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(tutorialUrl));
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
            }
        });

        // Unlike the developer row, this row does nothing while developer options are off, so no
        // tutorial is offered from here.
        mTv_usb_debuging_status.setOnClickListener(v -> {
            int developmentSettings = Settings.Secure.getInt(activity.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
            boolean developmentSettingsOn = (developmentSettings > 0);
            if (developmentSettingsOn) {
                startDevelopmentActivity();
            }
        });
    }

    /**
     * Tries three ways to open the developer settings screen, each only if the previous
     * startActivity threw: the standard settings action, then an explicit component in the
     * settings app, then a settings-specific action string. If all three throw, the errors are
     * only printed and no screen opens.
     */
    private void startDevelopmentActivity() {
        //开发者选项页面地址
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ComponentName componentName = new ComponentName("com.android.settings", "com.android.settings.DevelopmentSettings");
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(componentName);
                intent.setAction("android.intent.action.View");
                startActivity(intent);
            } catch (Exception e2) {
                e2.printStackTrace();
                try {
                    Intent intent = new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        }
    }

    /**
     * Rechecked on every resume, so the labels reflect changes the user made in a settings screen
     * opened from this fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 是否打开开发者选项
        int developmentSettings = Settings.Secure.getInt(activity.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
        if (developmentSettings > 0) {
            mTv_open_developer_option_pager.setText(R.string.developer_option);
            mTv_developer.setText(R.string.opened);
        } else {
            mTv_open_developer_option_pager.setText(R.string.developer_pager_doesnt_open);
            mTv_developer.setText(R.string.open_tutorial);
        }

        // 是否打开usb调试
        int adbEnabled = Settings.Secure.getInt(activity.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        if (adbEnabled > 0) {
            mTv_usb_debuging_status.setText(R.string.opened);
        } else {
            mTv_usb_debuging_status.setText(R.string.unopened);
        }
    }
}
