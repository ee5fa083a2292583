/*
 * Main screen: a ViewPager holds four tab fragments, and the bottom buttons' click handlers switch
 * between them by index. onCreate posts the device info unless a preferences flag says it was
 * already sent. It then builds the views and pages, asks for location permissions, and compares
 * the app version with the server's, showing the update dialog when the server's is newer. The
 * game fragment is kept in a field because resume, the WISEGA state hooks and results from child
 * screens all forward to it. Callers set the header's product name and tip, and the header's
 * buttons open device selection or the device menu.
 */
package com.pelriren.moojiang.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelriren.moojiang.R;
import com.pelriren.moojiang.application.MooJiangApplication;
import com.pelriren.moojiang.fragment.activity.CommunityFragment;
import com.pelriren.moojiang.fragment.activity.GameFragment;
import com.pelriren.moojiang.fragment.activity.HelpFragment;
import com.pelriren.moojiang.fragment.activity.UserFragment;
import com.pelriren.moojiang.utils.AppApplicationMgr;
import com.pelriren.moojiang.utils.Const;
import com.pelriren.moojiang.utils.VariableUtils;
import com.pelriren.moojiang.viewmodel.HomeViewModel;
import com.ycbjie.ycupdatelib.UpdateFragment;
import com.galbemex.common.util.LogUtils;
import com.galbemex.library.utils.SPUtils;
import com.galbemex.library.utils.VariableData;

import java.util.ArrayList;

public class HomeActivity extends BaseActivity {

    private static final String TAG = "HomeActivity";
    protected HomeViewModel homeViewModel;
    /**
     * Prefix of the name handed to the update dialog, with the remote version appended; for
     * example remote "1.6.3" gives "moojiang1.6.3".
     */
    public static final String apkName = "moojiang";
    /**
     * Event time in milliseconds of the last back press that only showed the toast; 0 until the
     * first press.
     */
    private long eventTime = 0L;
    private ViewPager mViewPager;
    /**
     * Read by changeBottomUI as the tab whose highlight is to be removed.
     */
    private int pagerPosition = 0;
    private ArrayList<Fragment> mFragmentList = new ArrayList<>();
    private TextView mTv_Community;
    private TextView mTv_game;
    private TextView mTv_help;
    private TextView mTv_user;
    private ImageView mIv_community;
    private ImageView mIv_game;
    private ImageView mIv_help;
    private ImageView mIv_user;

    /**
     * Grey for idle tab labels and dark for the selected one, used by changeBottomUI.
     */
    private int nor_color = Color.parseColor("#AAAAAA");
    private int pressed_color = Color.parseColor("#2E2E2E");

    private GameFragment gameFragment;
    private TextView mTvProductName;
    private TextView mTvProductTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model gets its lifecycle owner before postDeviceInfo and checkAppVersion use
        // it.
        homeViewModel = new HomeViewModel();
        homeViewModel.setLifecycleOwner(this);
        LogUtils.LOGD(TAG, "postDeviceInfo");
        // The flag defaults to false, so the info is posted whenever it has never been stored as
        // true.
        boolean post_device_info = SPUtils.getInstance(this).getBoolean(Const.IS_POST_DEVICE_INFO, false);
        if(!post_device_info) {
            LogUtils.LOGD(TAG, "postDeviceInfo");
            postDeviceInfo();
        }

        // initView sets the content view and finds the ViewPager, which initData needs, so this
        // order must stay.
        initView();
        initData();
        // The request starts before the observer is attached; LiveData still hands its latest
        // value to an observer that registers later.
        homeViewModel.checkAppVersion();
        // Versions are compared part by part between the dots, each read as a number from its
        // digits, a missing part as 0. Example: remote "1.6.3.9" is newer than local "1.6.2.10"
        // (3 > 2), and that shows the update dialog.
        homeViewModel.getUpdateAppLiveData().observe(this, update->{
            String versionName = AppApplicationMgr.getVersionName(getApplicationContext());
            String remoteVerName = update.getApp_latest_info().getApp_version();
            LogUtils.LOGD(TAG, "onCreate: versionName-> " +versionName + ", remoteVerName-> " +remoteVerName);
            LogUtils.LOGD(TAG, "package name is "+ AppApplicationMgr.getPackageName(HomeActivity.this));
            // Non-digit characters are stripped from each part, and the leading "0" makes a part
            // with no digits parse as 0; for example "beta" compares as 0. The loop stops at the
            // first part that differs. Local "2.0" against remote "2.0.1" compares 1 with a
            // missing 0 in the third part, so the remote is newer. A part too long for a long
            // makes parseLong throw.
            String[] local = versionName.split("\\."), remote = remoteVerName.split("\\.");
            int newer = 0;
            for (int i = 0; newer == 0 && i < Math.max(local.length, remote.length); i++) {
                newer = Long.compare(i < remote.length ? Long.parseLong("0" + remote[i].replaceAll("\\D", "")) : 0,
                        i < local.length ? Long.parseLong("0" + local[i].replaceAll("\\D", "")) : 0);
            }
            if(newer > 0) {
                // The download address is the server's path for the app appended to
                // Const.BASE_URL.
                UpdateFragment.showFragment(HomeActivity.this,
                        true,
                        Const.BASE_URL + update.getApp_latest_info().getApp_download_url(),
                        apkName+update.getApp_latest_info().getApp_version(),
                        update.getApp_latest_info().getApp_intro(),
                        AppApplicationMgr.getPackageName(HomeActivity.this));
            }
        });
    }

    @Override
    protected void onStart() {
        LogUtils.LOGD(TAG, "onStart.");
        super.onStart();
    }

    /**
     * True from onResume until onStop; wisegaActiving shows the floating view only while it is
     * set.
     */
    private boolean isResume = false;

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        LogUtils.LOGD(TAG, "onResume: Activated = " + Activated);
        // Each resume brings the game page in line with the current Activated state, so the page
        // is right even if the state changed while this screen was in the background.
        if(Activated) {
            gameFragment.wisegaActivated();
        } else {
            gameFragment.wisegaProcessNoRunning();
        }
    }

    @Override
    protected void onStop() {
        LogUtils.LOGD(TAG, "onStart.");
        super.onStop();
        isResume = false;
    }

    private void postDeviceInfo() {
        LogUtils.LOGD(TAG, "onResume: postDeviceInfo.");
        // Sends the phone model, system version and app version from VariableUtils along with two
        // fixed values.
        homeViewModel.postDeviceInfo(
                "",
                VariableUtils.Phone_model,
                "1", VariableUtils.System_version, VariableUtils.AppVersionName);
    }

    private void initView() {
        setContentView(R.layout.activity_home);
        mViewPager = findViewById(R.id.viewpager);
        mIv_community = findViewById(R.id.iv_Community);
        mIv_game = findViewById(R.id.iv_game);
        mIv_help = findViewById(R.id.iv_help);
        mIv_user = findViewById(R.id.iv_user);
        mTv_Community = findViewById(R.id.tv_community);
        mTv_game = findViewById(R.id.tv_game);
        mTv_help = findViewById(R.id.tv_help);
        mTv_user = findViewById(R.id.tv_user);

        mTvProductName = findViewById(R.id.tv_product_name);
        mTvProductTip = findViewById(R.id.tv_product_tip);
    }

    private void initData() {
        // Restores the device index that onActivityResult saved last time, or 0 when none was
        // saved.
        VariableUtils.mCurDeviceIndex = SPUtils.getInstance(this).getInt("selectDeviceIndex", 0);
        gameFragment = new GameFragment();
        //开启各个Page
        mFragmentList.add(gameFragment);
        mFragmentList.add(new CommunityFragment());
        mFragmentList.add(new HelpFragment());
        mFragmentList.add(new UserFragment());

        // The adapter hands out the instances built above, so gameFragment stays the same object
        // the pager shows.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }
        });
        // Runtime permissions exist only from Android M, and the answer arrives in
        // onRequestPermissionsResult with request code 1.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION }, 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared resolveInfos list when this screen goes away.
        VariableUtils.resolveInfos.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.LOGD(TAG, "onActivityResult: requestCode = " +requestCode+", resultCode = "+resultCode);
        // Dispatch is on the result code the child screen sets, not on the request code. For 1401,
        // the "selIndex" extra (default 0) becomes the current device, is passed to the game page
        // and is saved for the next launch.
        switch (resultCode) {
            case 1401: {
                int selIndex = data.getIntExtra("selIndex", 0);
                VariableUtils.mCurDeviceIndex = selIndex;
                gameFragment.selectDevice(selIndex);
                SPUtils.getInstance(this).put("selectDeviceIndex", selIndex);
                break;
            }
            // 1501 makes the game page reload the user's game config.
            case 1501: {
                gameFragment.loadUserGameConfig();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Asks again each time the first permission is denied, unless the user refused it for good
        // ("don't ask again": the system would answer at once, again and again). An empty result,
        // as on a cancelled request, is ignored.
        if(requestCode == 1) {
            if(grantResults.length > 0) {
                if(grantResults[0] != PackageManager.PERMISSION_GRANTED && shouldShowRequestPermissionRationale(permissions[0])) {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press only shows the toast and stores its time, and a second press within
        // 2000 ms goes to the default handler. For example, presses at 5000 and 6500 are 1500
        // apart and pass through. Presses at 5000 and 7500 show the toast again and restart the
        // window. Every other key is reported as consumed.
        long eventTime = event.getEventTime();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (eventTime - this.eventTime < 2000) {
                return super.onKeyDown(keyCode, event);
            }
            Toast.makeText(this, R.string.please_click_again, Toast.LENGTH_LONG).show();
            this.eventTime = eventTime;
        }
        return true;
    }

    /**
     * Resets the icon and label of the tab at pagerPosition, then highlights the tab at position.
     * Only indices 0 and 1 are handled, so other indices change nothing.
     */
    private void changeBottomUI(int position){
        switch (pagerPosition) {
            case 0:{
                mIv_game.setImageResource(R.mipmap.bottom_icon_game_nor);
                mTv_game.setTextColor(nor_color);
            } break;
            case 1:{
                mIv_help.setImageResource(R.mipmap.bottom_icon_help_nor);
                mTv_help.setTextColor(nor_color);
            } break;
        }
        switch (position) {
            case 0:{
                mIv_game.setImageResource(R.mipmap.bottom_icon_game_pressed);
                mTv_game.setTextColor(pressed_color);
            } break;
            case 1:{
                mIv_help.setImageResource(R.mipmap.bottom_icon_help_pressed);
                mTv_help.setTextColor(pressed_color);
            } break;

        }
    }

    /**
     * 底部【帮助】按钮
     * @param view
     */
    public void onClickHelp(View view) {
        LogUtils.LOGD(TAG, "onClickHelp.");
        mViewPager.setCurrentItem(2, false);
    }

    /**
     * 底部【社区】按钮
     * @param view
     */
    public void onClickCommunity(View view) {
        LogUtils.LOGD(TAG, "onClickCommunity.");
        mViewPager.setCurrentItem(1, false);
    }

    /**
     * 底部【游戏】按钮
     * @param view
     */
    public void onClickGame(View view) {
        LogUtils.LOGD(TAG, "onClickGame.");
        mViewPager.setCurrentItem(0, false);
    }

    /**
     * 底部【个人】按钮
     * @param view
     */
    public void onClickUser(View view) {
        LogUtils.LOGD(TAG, "onClickUser.");
        mViewPager.setCurrentItem(3, false);
    }

    //region WISEGA

    @Override
    protected void wisegaActivated() {
        // Once activation has finished, the "activating" floating view is dismissed, as it also is
        // when the process is not running.
        gameFragment.wisegaActivated();
        MooJiangApplication.mooJiangApplication.getFloatViewService().getFloatViewActivingManager().dismiss();
    }

    @Override
    protected void wisegaProcessNoRunning() {
        gameFragment.wisegaProcessNoRunning();
        MooJiangApplication.mooJiangApplication.getFloatViewService().getFloatViewActivingManager().dismiss();
    }

    @Override
    protected void wisegaActiving() {
        // The floating view is shown only while this screen is in the foreground.
        if (isResume) {
            MooJiangApplication.mooJiangApplication.getFloatViewService().getFloatViewActivingManager().show();
        }
    }

    //endregion

    public void setProductName(String productName) {
        // A null or empty name keeps the text already shown and is only logged.
        if(!TextUtils.isEmpty(productName)) {
            mTvProductName.setText(productName);
        } else {
            LogUtils.LOGD(TAG, "setProductName: null !!!");
        }
    }

    /**
     * Same rule as setProductName: empty input leaves the tip unchanged.
     */
    public void setProductTip(String productTip) {
        if(!TextUtils.isEmpty(productTip)) {
            mTvProductTip.setText(productTip);
        } else {
            LogUtils.LOGD(TAG, "setProductTip: null !!!");
        }
    }

    public void jumpProductSelect(View view) {
        // Choosing another product is refused while a Bluetooth device is connected. The chosen
        // index comes back through onActivityResult as result code 1401.
        if(VariableData.ConnectBluetoothBean != null) {
            Toast.makeText(this, R.string.devices_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(HomeActivity.this, SelectDevicesActivity.class);
        startActivityForResult(intent, 1400);
    }

    public void jumpSettingMenu(View view) {
        // The device menu needs the device list; it receives the current model name as
        // "forceUpdateModelName".
        if(VariableUtils.mDeviceList == null) {
            Toast.makeText(HomeActivity.this, R.string.no_device_list_msg, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(HomeActivity.this, DeviceMenuActivity.class);
        intent.putExtra("forceUpdateModelName", VariableData.mModelName);
        startActivity(intent);
    }
}
