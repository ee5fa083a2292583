/*
 * Hosts the home screen, swapping one of four content views into a single root layout according to
 * whether a Bluetooth accessory is connected and which model it reports. onCreateView builds every
 * view once, wires adapters and click handlers, then loads the device catalogue; onResume
 * re-registers the connection callbacks and rebuilds the root. A connected light-configuration
 * model gets a config list backed by RainbowViewModel, a fan model gets a FanView, and other
 * models get the game list kept in the shared VariableUtils.resolveInfos. Static state in
 * VariableData and VariableUtils is read and written here, so other screens see the same device,
 * model name and game list.
 */
package com.pelriren.moojiang.fragment.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.kongzue.dialog.v2.DialogSettings;
import com.kongzue.dialog.v2.SelectDialog;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.pelriren.moojiang.Interface.NetWorkStatus;
import com.pelriren.moojiang.R;
import com.pelriren.moojiang.activity.ActivationActivity;
import com.pelriren.moojiang.activity.AddGameActivity;
import com.pelriren.moojiang.activity.HomeActivity;
import com.pelriren.moojiang.activity.RainbowCfgActivity;
import com.pelriren.moojiang.activity.ScanDevicesActivity;
import com.pelriren.moojiang.activity.SwitchModeActivity;
import com.pelriren.moojiang.activity.UpdateDeviceActivity;
import com.pelriren.moojiang.adapter.HomeListAdapter;
import com.pelriren.moojiang.adapter.RainbowConfigListAdapter;
import com.pelriren.moojiang.application.MooJiangApplication;
import com.pelriren.moojiang.bean.DeviceBean;
import com.pelriren.moojiang.bean.RainbowConfigData;
import com.pelriren.moojiang.bean.RainbowConfigListBean;
import com.pelriren.moojiang.utils.BaseTools;
import com.pelriren.moojiang.utils.Const;
import com.pelriren.moojiang.utils.GameListUtils;
import com.pelriren.moojiang.utils.LanguageEnvironment;
import com.pelriren.moojiang.utils.VariableUtils;
import com.pelriren.moojiang.viewmodel.GameListViewModel;
import com.pelriren.moojiang.viewmodel.RainbowViewModel;
import com.pelriren.moojiang.viewmodel.SelectDeviceViewModel;
import com.pelriren.moojiang.widget.FanView;
import com.pelriren.moojiang.widget.ListViewForScrollView;
import com.pelriren.moojiang.widget.MyPopWindow;
import com.pelriren.moojiang.widget.MyToast;
import com.pelriren.moojiang.widget.webview.WebViewActivity;
import com.galbemex.common.util.LogUtils;
import com.galbemex.library.CallBack.AOADeviceConnectState;
import com.galbemex.library.CallBack.BleDeviceConnectState;
import com.galbemex.library.services.AOAService;
import com.galbemex.library.services.BleService;
import com.galbemex.library.utils.VariableData;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.jetbrains.annotations.NotNull;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Fragment whose content depends on global connection state; it also receives permission results
 * through EasyPermissions.
 */
public class GameFragment extends Fragment implements EasyPermissions.PermissionCallbacks {
    private static final String TAG = "GameFragment";

    /**
     * Shared loading popup, shown before config or game-list loads and dismissed by their
     * completion callbacks or by failed rename validation.
     */
    public LoadingPopupView loadingStatus;

    //view
    private MyPopWindow mPopWindow;
    /**
     * List of light configurations, shown only when the connected model takes the config-list
     * branch of initRootView.
     */
    private ListView mLvRainbowCfglist;

    /**
     * The connect, game-list, config-list and fan views are held here and swapped into mRoot as
     * whole pages instead of being re-inflated.
     */
    public View mFragment_alkaid_connect;
    public View mFragment_game_list;
    public View mRainbowCfgListFragment;
    public View mFragment_fan;
    private RainbowConfigListAdapter rainbowConfigListAdapter;
    private ViewGroup.LayoutParams layoutParams;
    private View mBt_connect, mTv_tutorial;
    private View mRl_activation;
    private View mLlRainbowNewcfg;
    /**
     * Game list backed by VariableUtils.resolveInfos through homeListAdapter.
     */
    private ListViewForScrollView mLv_show_my_game;
    public LinearLayout mRoot;
    private View mll_open_gps;
    private HomeActivity mHomeAct;
    /**
     * Singleton that downloads the user's game list and moves a game to the top on the server.
     */
    private GameListUtils mGameListUtils;
    private View mGame_list_tutorial;
    /**
     * Adapter over the shared resolveInfos list; every change to that list here is followed by
     * notifyDataSetChanged on the UI thread.
     */
    HomeListAdapter homeListAdapter;
    private TextView mTv_mode;
    private View mIv_switch_mode;
    public ImageView mIvDeviceCover;

    /**
     * Created per view in onCreateView; used for the firmware-version check and for deleting games
     * from the user's list.
     */
    public GameListViewModel gameVectorViewModel;
    private MooJiangApplication mooJiangApplication;
    private AOAService aoaService;
    private BleService bleService;
    /**
     * Copy of the last touch on the game list, read by the long-click handler to place the popup
     * at the finger.
     */
    private MotionEvent motionEvent = null;
    /**
     * Position of the item last long-pressed, read later when a popup item is tapped.
     */
    private int longclickindex = 0;

    /**
     * Created only in loadUserGameConfig for the config-list model; the config adapter callbacks
     * and getConfigList use it, so they only work after that load.
     */
    public RainbowViewModel mRainbowViewModel;

    //是否首次打开界面
    public boolean requestFirstBoot = true;


    public GameFragment() {
        super();
    }

    /**
     * Builds the fragment UI in a fixed order: initView must come first because initData attaches
     * adapters to its list views, initData must precede initEvent because initEvent registers a
     * listener on homeListAdapter, and loadDeviceList comes last because selectDevice writes to
     * the cover image and root layout.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.LOGD(TAG, "onCreateView.");
        mHomeAct = (HomeActivity) getActivity();
        mooJiangApplication = MooJiangApplication.mooJiangApplication;
        // Built on the application context; the page views inflated in initView are added to and
        // removed from it.
        mRoot = new LinearLayout(mooJiangApplication);
        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRoot.setLayoutParams(layoutParams);
        // A fresh view model each time the view is created, bound to this fragment as lifecycle
        // owner.
        gameVectorViewModel = new GameListViewModel();
        gameVectorViewModel.setGameListLifecycleOwner(this);
        gameVectorViewModel.setLifecycleOwner(this);
        initView(inflater);
        initData();
        initEvent();
        loadDeviceList();
        return mRoot;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.LOGD(TAG, "onActivityCreated");
    }

    @Override
    public void onStart() {
        LogUtils.LOGD(TAG, "onStart");
        super.onStart();
    }

    /**
     * Runs on every resume, so the services always hold callbacks bound to this fragment instance
     * and the root page reflects any connection change made on other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.LOGD(TAG, "onResume");
        aoaService.setAOADeviceConnectState(new MyAOADeviceConnectState());
        bleService.setBleDeviceConnectState(new MyBleDeviceConnectState());
        // Rebuilds the visible page from the current connection; the first connected call also
        // starts the firmware check.
        initRootView();
    }

    /**
     * 定义View
     */
    private void initView(LayoutInflater inflater) {
        // Each page is inflated with a null parent so it can be attached to mRoot later with the
        // fragment's match-parent layout params.
        mFragment_alkaid_connect = inflater.inflate(R.layout.fragment_alkaid_connect, null);
        mll_open_gps = mFragment_alkaid_connect.findViewById(R.id.ll_open_gps);
        mIvDeviceCover = mFragment_alkaid_connect.findViewById(R.id.iv_home_device_cover);
        mBt_connect = mFragment_alkaid_connect.findViewById(R.id.bt_connect);
        mTv_tutorial = mFragment_alkaid_connect.findViewById(R.id.tv_tutorial);

        mFragment_game_list = inflater.inflate(R.layout.fragment_game_list, null);
        mRl_activation = mFragment_game_list.findViewById(R.id.rl_activation);
        mGame_list_tutorial = mFragment_game_list.findViewById(R.id.tv_tutorial);
        mTv_mode = mFragment_game_list.findViewById(R.id.tv_mode);
        mIv_switch_mode = mFragment_game_list.findViewById(R.id.iv_switch_mode);

        View popView = View.inflate(mHomeAct, R.layout.pop_view, null);
        int[] itemIds = {R.id.tv_first, R.id.tv_second};
        // The popup has two items, the first moving a game to the top and the second deleting it,
        // and is 400 pixels wide, a width used to center it horizontally over the touch point.
        mPopWindow = new MyPopWindow(popView, itemIds, 400,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mLv_show_my_game = mFragment_game_list.findViewById(R.id.lv_show_my_game);

        // Inflated ahead of time even if the connected model never shows it, so the config adapter
        // can be attached in initData.
        mRainbowCfgListFragment = inflater.inflate(R.layout.fragment_rainbow_configlist, null);
        mLvRainbowCfglist = mRainbowCfgListFragment.findViewById(R.id.lv_show_rainbow_configlist);
        mLlRainbowNewcfg = mRainbowCfgListFragment.findViewById(R.id.ll_rainbow_newconfig);
    }

    /**
     * 初始化数据
     **/
    private void initData() {
        // Empty initial list; getConfigList later replaces the adapter's data through refreshData.
        ArrayList<RainbowConfigData> list = new ArrayList<>();
        mGameListUtils = GameListUtils.getInstance();
        // Created before loadUserGameConfig at the end of this method, which shows it right away
        // when a device is already connected.
        loadingStatus = new XPopup.Builder(getActivity())
                .asLoading(mHomeAct.getString(R.string.loading_msg));

        //获取服务
        aoaService = mooJiangApplication.getAOAService();
        // Both services come from the application object and are reused for the fragment's whole
        // life.
        bleService = mooJiangApplication.getBleService();

        // The four callbacks set below let list rows trigger apply, delete, edit and rename
        // actions here.
        rainbowConfigListAdapter = new RainbowConfigListAdapter(mHomeAct, list);
        mLvRainbowCfglist.setAdapter(rainbowConfigListAdapter);
        /**
         * 应用配置回调
         */
        rainbowConfigListAdapter.setApplyBlock(data -> {
            LogUtils.LOGD(TAG, data.toString());
            // A light_select of 0 means the row refers to a preset, so the full preset model is
            // fetched from the view model before the data is built.
            if (data.getLight_setting().getLight_select() == 0) {
                data = mRainbowViewModel.getPreConfigModel(data);
            }
            // Sends both color channels, joystick lights, control data and the enabled macro list
            // in one call over the current GATT connection.
            MooJiangApplication.mooJiangApplication.getBleService().sendRainbowLightData(
                    VariableData.ConnectGatt,
                    mRainbowViewModel.getRainbowData(data, 1),
                    mRainbowViewModel.getRainbowData(data, 2),
                    mRainbowViewModel.getJoystickLightData(data),
                    mRainbowViewModel.generateControlData(data),
                    mRainbowViewModel.getEnabledMacroList(data, getContext()),
                    true
            );
            return null;
        });

        /**
         * 删除配置回调
         */
        rainbowConfigListAdapter.setDeleteBlock(configId -> {
            AlertDialog.Builder deleteAlert = new AlertDialog.Builder(getActivity());
            deleteAlert.setMessage(getString(R.string.rainbow_deleteAlert));
            deleteAlert.setPositiveButton(getString(R.string.sure), (dialog, which) -> {
                // Loader shown on confirm and dismissed in getConfigList once the list has been
                // reloaded after the delete.
                loadingStatus.show();
                // The list is refreshed from the server after deletion instead of removing the row
                // locally.
                mRainbowViewModel.deleteRainbowCfg(configId, configList -> {
                    getConfigList();
                    return null;
                });
            });
            // A null listener simply closes the dialog with no further action.
            deleteAlert.setNegativeButton(getString(R.string.cancle), null);
            deleteAlert.show();
            return null;
        });


        /**
         * 编辑配置回调
         */
        rainbowConfigListAdapter.setEditBlock(data -> {
            LogUtils.LOGD(TAG, "editAction");
            Intent intent = new Intent(mHomeAct, RainbowCfgActivity.class);
            // The row's config object is passed to the editor; its result comes back to
            // onActivityResult under RAINBOW_ADD_CONFIG.
            intent.putExtra("configBean", data);

            startActivityForResult(intent, Const.RAINBOW_ADD_CONFIG);
            return null;
        });

        /**
         * 重命名配置
         */
        rainbowConfigListAdapter.setRenameBlock(configId -> {
            LogUtils.LOGD(TAG, "Cfg rename clicked.");
            // The watcher only warns while typing; the length limit is enforced again on confirm.
            final EditText nameInput = new EditText(getActivity());
            nameInput.addTextChangedListener(mRenameTextWatcher);
            AlertDialog.Builder renameAlert = new AlertDialog.Builder(getActivity());
            renameAlert.setMessage(getString(R.string.rainbow_renameAlert));
            renameAlert.setView(nameInput);
            renameAlert.setPositiveButton(getString(R.string.sure), (dialog, which) -> {
                // Loader is shown before validation, so each early-return path below must dismiss
                // it.
                loadingStatus.show();
                LogUtils.LOGD(TAG, "alert");
                String newname = nameInput.getText().toString();
                // A count of zero is refused with a toast, and a count above CFG_NAME_LEN_MAX is
                // refused with a different toast; neither sends a request.
                int charLen = BaseTools.getCharCount(newname);
                if(charLen <= 0) {
                    Toast.makeText(getContext(), getString(R.string.rainbow_name_nonull), Toast.LENGTH_SHORT).show();
                    loadingStatus.dismiss();
                    return;
                }
                else if(charLen > Const.CFG_NAME_LEN_MAX) {
                    loadingStatus.dismiss();
                    Toast.makeText(getContext(), getString(R.string.rainbow_longname), Toast.LENGTH_SHORT).show();
                    return;
                }
                // On success the whole config list is reloaded, which also dismisses the loader.
                mRainbowViewModel.rainbowCfgRename(configId, newname, configList -> {
                    getConfigList();
                    return null;
                });
            });
            renameAlert.setNegativeButton(getString(R.string.cancle), null);
            // Not cancelable, so the dialog closes only through its two buttons.
            renameAlert.setCancelable(false);
            renameAlert.show();
            return null;
        });

        homeListAdapter = new HomeListAdapter();
        // The adapter is given the shared resolveInfos list, so clearing or reordering that list
        // and then notifying updates the rows.
        homeListAdapter.setApplicationInfos(VariableUtils.resolveInfos, mHomeAct);
        mLv_show_my_game.setAdapter(homeListAdapter);

        // Loads configs or games when a device is already connected at creation; with no
        // connection it does nothing.
        loadUserGameConfig();
    }

    //监听RainbowConfigName, 计算字节数最多为20
    private final TextWatcher mRenameTextWatcher = new TextWatcher() {
        // Only onTextChanged reacts; the other two callbacks are empty.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String input = s.toString();
            LogUtils.LOGD(TAG, "onTextChanged: input-> " + input + ", len = " + input.length());
            // Shows a toast on every change while the text is over the limit but does not trim the
            // input.
            if(BaseTools.getCharCount(input) > Const.CFG_NAME_LEN_MAX) {
                //过长
                Toast.makeText(getContext(), getString(R.string.rainbow_longname), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 定义事件
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initEvent() {
        // Both tutorial links open the same device-specific URL chosen by getTutorialUrl.
        mTv_tutorial.setOnClickListener(view -> {
            //跳转教程页面
            WebViewActivity.loadUrl(mHomeAct, getTutorialUrl(), getString(R.string.app_name));
        });

        mGame_list_tutorial.setOnClickListener(view -> {
            //跳转教程页面
            WebViewActivity.loadUrl(mHomeAct, getTutorialUrl(), getString(R.string.app_name));
        });

        mRainbowCfgListFragment.findViewById(R.id.tv_rainbow_hot_game_tutorial).setOnClickListener(view -> {
            WebViewActivity.loadUrl(mHomeAct, getTopGameTutorialUrl(), getString(R.string.app_name));
        });

        // Result code 1100 from the add-game screen makes onActivityResult reload the game list.
        mFragment_game_list.findViewById(R.id.addgame).setOnClickListener(view -> {
            Intent intent = new Intent(mHomeAct, AddGameActivity.class);
            startActivityForResult(intent, 1200);
        });

        mFragment_game_list.findViewById(R.id.ll_switch_mode).setOnClickListener(view -> {
            // Mode switching is blocked only when DEVICE_MODE is 0x11 with a nonzero DEVICE_TYPE,
            // the same case in which initRootView hides the switch icon.
            if (VariableData.ConnectBluetoothBean.DEVICE_MODE != 0x11 || VariableData.ConnectBluetoothBean.DEVICE_TYPE == 0) {
                Intent intent = new Intent(mHomeAct, SwitchModeActivity.class);
                mHomeAct.startActivity(intent);
            }
        });

        //连接设备
        mBt_connect.setOnClickListener(v -> {
            // The scan screen needs the device catalogue for its model name, so nothing happens
            // until loadDeviceList has filled it.
            if(VariableUtils.mDeviceList == null) {
                Toast.makeText(mHomeAct, R.string.no_device_list_msg, Toast.LENGTH_SHORT).show();
                return;
            }
            // When the GPS provider is off, the in-page prompt is shown instead of starting a
            // scan.
            LocationManager lm = (LocationManager) mHomeAct.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!gpsEnabled) {
                mll_open_gps.setVisibility(View.VISIBLE);
            } else {
                LogUtils.LOGD(TAG, "蓝牙状态：" + bleService.getBluetoothState());
                if (bleService.getBluetoothState()) {
                    // Marks the first scan step before launching the scan screen with the selected
                    // model name.
                    VariableData.mCurScanStep = 1;
                    LogUtils.LOGD("mCurScanStep", "start: " + VariableData.mCurScanStep);
                    LogUtils.LOGD(TAG, "Now to start scan Activity, target mModelName-> " + VariableData.mModelName);
                    Intent intent = new Intent(mHomeAct, ScanDevicesActivity.class);
                    // Started through the activity, so request 1500 returns to HomeActivity's
                    // onActivityResult, not this fragment's.
                    intent.putExtra("model", VariableData.mModelName);
                    //跳转连接页面
                    mHomeAct.startActivityForResult(intent, 1500);
                } else {
                    Toast.makeText(mHomeAct, R.string.open_bluetooth, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Refusing only hides the prompt; the connect button will show it again while GPS stays
        // off.
        mll_open_gps.findViewById(R.id.bt_refuse).setOnClickListener(v -> {
            //拒绝开启GPS
            mll_open_gps.setVisibility(View.GONE);
        });

        mll_open_gps.findViewById(R.id.bt_allow).setOnClickListener(v -> {
            //开启GPS
            mll_open_gps.setVisibility(View.GONE);
            // Opens the system location settings; request 1002 is delivered to the activity, not
            // to this fragment.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            mHomeAct.startActivityForResult(intent, 1002);
        });

        mFragment_game_list.findViewById(R.id.bt_activate).setOnClickListener(v -> {
            Intent intent = new Intent(mHomeAct, ActivationActivity.class);
            mHomeAct.startActivity(intent);
        });

        // Returns false in both paths, so the long press is not marked as consumed.
        mLv_show_my_game.setOnItemLongClickListener((parent, view, position, id) -> {

            // No touch has been recorded yet, so there is no position to place the popup at.
            if (motionEvent == null) {
                return false;
            }
            // Stored for the popup item handler, which runs after this listener returns.
            longclickindex = position;
            int width = mPopWindow.getWidth();
            int height = mPopWindow.getHeight();

            // Centers the popup horizontally on the finger and places it one popup height above
            // it; for a touch at x 500 with width 400 the left edge is 300.
            mPopWindow.showAtLocation(view, Gravity.NO_GRAVITY, (int) motionEvent.getX() - width / 2, (int) motionEvent
                    .getY() - height);
            return false;
        });
        // Returns false so the list still handles scrolling and clicks normally.
        mLv_show_my_game.setOnTouchListener((v, event) -> {
            // A copy: the framework recycles the event it dispatched.
            if (motionEvent != null) motionEvent.recycle();
            motionEvent = MotionEvent.obtain(event);
            return false;
        });
        // The first item moves the game to the top and the second deletes it; each path ends by
        // dismissing the popup.
        mPopWindow.addIPopWindowItemClickListener(view -> {
            switch (view.getId()) {
                case R.id.tv_first:
                    // Index 0 is already the top row, so only a toast is shown and no request is
                    // made.
                    if (longclickindex <= 0) {
                        MyToast.makeText(mHomeAct, R.string.Toped, Toast.LENGTH_SHORT).show();
                        mPopWindow.dismiss();
                        return;
                    } else {
                        toTop(longclickindex);

                    }

                    break;
                case R.id.tv_second:
                    // Deletes the game on the server and from the shared list at once, without a
                    // confirmation dialog.
                    deleteItem(longclickindex);
                    break;
            }
            mPopWindow.dismiss();
        });
        // Registered with an empty body, so item button clicks have no effect here.
        homeListAdapter.setIGameItemBtClick(i -> {
        });

        // Opens the editor with no config extra; a saved result reloads the list through
        // onActivityResult.
        mLlRainbowNewcfg.setOnClickListener(v -> {
            LogUtils.LOGD(TAG, "To create C1 new cfg.");
            Intent intent = new Intent(mHomeAct, RainbowCfgActivity.class);
            startActivityForResult(intent, Const.RAINBOW_ADD_CONFIG);
        });
    }

    /**
     * Device_list在没加载成功时，获取该数据然后更新
     */
    private void loadDeviceList() {
        // Fills the global device catalogue once per process; later fragments reuse it and only
        // reselect the device.
        LogUtils.LOGD(TAG, "loadDeviceList: Enter.");
        // With the catalogue loaded, the saved index is reused, and a negative index such as -1
        // falls back to the first device.
        if(VariableUtils.mDeviceList != null) {
            LogUtils.LOGE(TAG, "loadDeviceList: Device list is loaded, no need load.");
            //全局变量已经保存了数据
            if(VariableUtils.mCurDeviceIndex > -1) {
                selectDevice(VariableUtils.mCurDeviceIndex);
            }
            else {
                selectDevice(0);
            }
            return;
        }
        LogUtils.LOGD(TAG, "loadDeviceList: Now to load device list, appVersionCode = " + VariableUtils.AppVersionCode);
        LogUtils.LOGD(TAG, "loadDeviceList: APP_ID-> " + Const.APP_ID);
        // The app id is read from storage only when it has not been loaded yet, since the request
        // below needs it.
        if(Const.APP_ID == null) {
            //APP_ID未曾读取
            BaseTools.readAppID(mHomeAct.getApplicationContext());
        }
        // Created locally; its callbacks still run selectDevice on this fragment when the request
        // finishes.
        SelectDeviceViewModel selectDeviceViewModel = new SelectDeviceViewModel();
        selectDeviceViewModel.setSelectDeviceLifecycleOwner(this);
        // The app version code is sent as a string, for example 42 becomes "42".
        selectDeviceViewModel.requestDeviceList(Const.APP_ID, "" + VariableUtils.AppVersionCode, new SelectDeviceViewModel.SelectDeviceViewModelBlock() {

            @Override
            public void successAction(@NotNull ArrayList<DeviceBean.ShankTypeBean> deviceList) {
                // Stored globally so later fragments and the connect button can use the catalogue
                // without another request.
                VariableUtils.mDeviceList = deviceList;
                if(VariableUtils.mCurDeviceIndex > -1) {
                    selectDevice(VariableUtils.mCurDeviceIndex);
                }
                else {
                    selectDevice(0);
                }
            }

            @Override
            public void failAction(@NotNull String message) {
                // A server message is shown if present, otherwise a generic load-failed text.
                if(message != null) {
                    MyToast.makeText(mHomeAct, message, Toast.LENGTH_LONG).show();
                }
                else {
                    MyToast.makeText(mHomeAct, R.string.load_failed_msg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Copies every argument into a new list in the given order; at least one argument is needed
     * because args[0] is read.
     */
    public ArrayList<String> initColorList(String... args) {
        ArrayList<String> ret = new ArrayList<String>();
        String head = args[0];
        for(String color : args) {
            ret.add(color);
        }
        return ret;
    }

    /**
     * 建立首页UI
     */
    private void initRootView() {
        // Called from onResume, selectDevice and the BLE callbacks; the existing page is cleared
        // first so exactly one page is attached after each call.
        LogUtils.LOGD(TAG, "initRootView: Enter.");
        //先移除前一个
        mRoot.removeAllViews();
        // A non-null ConnectBluetoothBean is treated as a connected device throughout this
        // fragment.
        if(VariableData.ConnectBluetoothBean != null) {
            LogUtils.LOGD(TAG, "initRootView: Current connected deviceName-> " + VariableData.ConnectBluetoothBean.BluetoothName);
            // The float view service is notified on connect and told to stop on disconnect in the
            // else branch.
            mooJiangApplication.getFloatViewService().setNotify(true);
            // The firmware check and its observer are registered once per fragment instance, then
            // the flag is cleared.
            if(requestFirstBoot) {
                gameVectorViewModel.checkAssessoryFirmwareVersion(VariableData.ConnectBluetoothBean.ModelName,
                        VariableData.ConnectBluetoothBean.BleFirmwareVersion);
                // Observed with the view lifecycle, so the observer is removed when the view is
                // destroyed.
                gameVectorViewModel.getUpdateAssessoryLiveData().observe(getViewLifecycleOwner(), updateAssessoryBean -> {
                    if (updateAssessoryBean == null) {
                        return;
                    }
                    if(updateAssessoryBean.getFirmware_version_list() == null) {
                        return;
                    }
                    if (TextUtils.isEmpty(updateAssessoryBean.getFirmware_version_list().getFirmware_versions())) {
                        return;
                    }

                    LogUtils.LOGD(TAG, "固件版本: " + updateAssessoryBean.getFirmware_version_list().getFirmware_versions());
                    LogUtils.LOGD(TAG, "固件版本: " + VariableData.ConnectBluetoothBean.BleFirmwareVersion);
                    if (updateAssessoryBean.getFirmware_version_list() == null)
                        return;
                    // Both versions are compared as decimal integers; a server version of 12
                    // against device version 10 shows the upgrade dialog, while 10 against 10 does
                    // not.
                    int ver = Integer.parseInt(updateAssessoryBean.getFirmware_version_list().getFirmware_versions());
                    if (ver > Integer.parseInt(VariableData.ConnectBluetoothBean.BleFirmwareVersion)) {
                        DialogSettings.style = DialogSettings.STYLE_IOS;
                        SelectDialog.show(getActivity(), getString(R.string.upgrade_notice), getString(R.string.upgrade_content), getString(R.string.enter),
                                (dialog, which) -> requireActivity().startActivity(new Intent(getActivity(), UpdateDeviceActivity.class)), getString(R.string.cancle), (dialog, which) -> {
                                    return;
                                });
                    }
                });
                // Cleared right after registering, so later resumes skip both the request and a
                // second observer.
                requestFirstBoot = false;
            }
            //设备连接后, 对UI更新
            LogUtils.LOGD(TAG, "initRootView: connect bleModelName-> " + VariableData.ConnectBluetoothBean.ModelName);
            // Model names are matched exactly; this branch shows the light-config list, whose rows
            // are filled by getConfigList.
            if("ZJ-C1".compareTo(VariableData.ConnectBluetoothBean.ModelName) == 0) {
                mRoot.addView(mRainbowCfgListFragment, layoutParams);
                RainbowConfigListBean.ConfigUserBean bean = new RainbowConfigListBean.ConfigUserBean();
                bean.setConfig_id("0");
                bean.setConfig_name("");
                bean.setConfig_joystick("{\"joystick\": \"0\",\"deadarea\": \"0\",\"deadvalue\": \"0\",\"x\": \"0\",\"y\": \"0\"}");
                bean.setConfig_somatosensory("0");
                bean.setLight("0");
                bean.setEffect("0");
                //测试数据
                ArrayList<String> colorList = initColorList("#FF0000",
                        "#FFF700",
                        "#00FF33",
                        "#00E5FF",
                        "#FF7700",
                        "#0055FF",
                        "#E600FF");
                // ArrayList.toString produces bracketed comma-separated text, such as "[#FF0000,
                // #FFF700, ...]" here.
                bean.setColor_left(colorList.toString());
                bean.setColor_right(colorList.toString());

                bean.setLightness("0");
                bean.setSpeed("0");
            }
            else if("ZJ-MJID".compareTo(VariableData.ConnectBluetoothBean.ModelName) == 0) {
                // A new FanView is built on every call, and the early return skips the game-list
                // setup.
                mFragment_fan = new FanView(getContext());
                mRoot.addView(mFragment_fan, layoutParams);
                return;
            }
            else {
                LogUtils.LOGD(TAG, "ConnectBluetoothBean2 " + VariableData.ConnectBluetoothBean.ModelName);
                // Any other model shows the game list, with its mode label and controls set from
                // the connected bean.
                mRoot.addView(mFragment_game_list, layoutParams);

                if (VariableData.ConnectBluetoothBean != null) {
                    // Mode 0x11 with a nonzero type starts the shell listener, reveals the
                    // activation panel if not yet activated and hides the switch icon.
                    if (VariableData.ConnectBluetoothBean.DEVICE_MODE == 0x11 && VariableData.ConnectBluetoothBean.DEVICE_TYPE != 0) {
                        bleService.startLinuxAppListener(mHomeAct, HomeActivity.shellHandler, VariableData.ConnectBluetoothBean);
                        if (!HomeActivity.Activated) {
                            mRl_activation.setVisibility(View.VISIBLE);
                        }
                        mIv_switch_mode.setVisibility(View.GONE);
                    } else {
                        mIv_switch_mode.setVisibility(View.VISIBLE);
                    }
                    // The mode label is refreshed on each rebuild from the connected bean.
                    mTv_mode.setText(bleService.getModeName(VariableData.ConnectBluetoothBean));
                }
            }
        }
        else {
            // With no connection, the connect page is shown and the float view notification is
            // turned off.
            LogUtils.LOGD(TAG, "initRootView: No connect devices.");
            //未连接设备
            mRoot.addView(mFragment_alkaid_connect, layoutParams);
            mooJiangApplication.getFloatViewService().setNotify(false);
        }
    }

    /**
     * Network-failure callback shared by the top and download requests; it posts the toast to the
     * main looper so it can be called from any thread.
     */
    NetWorkStatus netWorkStatus = () -> new Handler(Looper.getMainLooper()).post(() -> MyToast.makeText(mHomeAct,R.string.update_error_network,Toast.LENGTH_LONG).show());

    //移动到最上面
    private void toTop(int index) {
        // The package name of the chosen row identifies the game on the server.
        ResolveInfo info = VariableUtils.resolveInfos.get(index);
        mGameListUtils.totop(info.activityInfo.packageName, netWorkStatus, new GameListUtils.TotopStatus() {
            @Override
            public void totopsuccess() {//置顶成功
                // On success the same object is moved to position 0 of the shared list, so the
                // order shown matches the server.
                VariableUtils.resolveInfos.remove(info);
                VariableUtils.resolveInfos.add(0, info);
                homeListAdapter.notifyDataSetChanged();
                MyToast.makeText(mHomeAct, R.string.top_successed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void totopfail() {//之前已经被置顶

                MyToast.makeText(mHomeAct, R.string.Toped, Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void deleteItem(int index) {
        LogUtils.LOGD(TAG, "longclickindex is " + index + "\n" +
                " resolveInfos size is " + VariableUtils.resolveInfos.size());
        // The package name is read before the row is removed, since removal shifts the indices.
        gameVectorViewModel.deleteUserGameListItem(VariableUtils.resolveInfos.get(index).activityInfo.packageName);
        // Removed locally at once, without waiting for the server result.
        VariableUtils.resolveInfos.remove(index);
        LogUtils.LOGD(TAG, "remove index is " + index + " and already notify");
        homeListAdapter.notifyDataSetChanged();
    }

    /**
     * 更改当前选择显示的设备
     */
    public void selectDevice(int index) {
        // Does nothing until the catalogue is loaded; index must lie within the catalogue size.
        if(VariableUtils.mDeviceList == null) {
            return;
        }
        DeviceBean.ShankTypeBean bean = VariableUtils.mDeviceList.get(index);
        LogUtils.LOGD(TAG, "selectDevice: bean-> " + bean.toString());
        // The chosen model name is stored globally, then the BLE service is told to connect with
        // it.
        VariableData.mModelName = bean.getAccessory_number();
        MooJiangApplication.mooJiangApplication.getBleService().ConnnectBleDevices(VariableData.mModelName);

        mHomeAct.setProductTip(BaseTools.getProductTipByLan(bean, LanguageEnvironment.getLanguage()));
        mHomeAct.setProductName(BaseTools.getProductNameByLan(bean, LanguageEnvironment.getLanguage()));
        String url = BaseTools.getCoverUrl(bean);
        // The cover image is loaded only when a URL exists; otherwise the previous image remains.
        if(!TextUtils.isEmpty(url)) {
            Glide.with(this).load(url).into(mIvDeviceCover);
        }
        else {
            LogUtils.LOGD(TAG, "selectDevice: cover url is null !!!");
        }
        if(VariableData.ConnectBluetoothBean == null) {
            //显示连接蓝牙页
            initRootView();
        }
        else {
            // Connected to a different model than the one selected, so the connect page replaces
            // the current page; with the same model the current page stays.
            if(!VariableData.ConnectBluetoothBean.ModelName.equals(VariableData.mModelName)) {
                LogUtils.LOGD(TAG, "selectDevice: No connect device.");
                //未连接设备
                mRoot.removeAllViews();
                mRoot.addView(mFragment_alkaid_connect, layoutParams);
            }
        }
    }

    /**
     * 控制购买弹窗的显示
     */
    public void wisegaActivated() {
        // Hides the activation panel; the null check covers calls made before initView has run.
        if (mRl_activation != null) {

            mRl_activation.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the activation panel again, but only for a connected device in mode 0x11 with a
     * nonzero type.
     */
    public void wisegaProcessNoRunning() {
        if (mRl_activation != null) {
            if (VariableData.ConnectBluetoothBean != null) {
                if (VariableData.ConnectBluetoothBean.DEVICE_MODE == 0x11 && VariableData.ConnectBluetoothBean.DEVICE_TYPE != 0) {
                    mRl_activation.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Registered on each resume; every callback is empty, so AOA connection events cause no UI
     * change.
     */
    private static class MyAOADeviceConnectState implements AOADeviceConnectState{

        @Override
        public void initRead() {

        }


        @Override
        public void endRead() {

        }


        @Override
        public void disconnect() {

        }
    }

    //低功耗蓝牙设备状态回调定义
    private class MyBleDeviceConnectState implements BleDeviceConnectState {

        /**
         * Only logs; no UI change happens until endRead.
         */
        @Override
        public void initRead() {
            LogUtils.LOGD(TAG, "initRead.");
        }

        @Override
        public void endRead() {
            LogUtils.LOGD(TAG, "endRead: BLE service is endRead and is load User game config");
            // Runs on the UI thread because the service may call back on another thread and both
            // steps touch views.
            mHomeAct.runOnUiThread(() -> {
                initRootView();
                loadUserGameConfig();
            });

        }

        @Override
        public void disconnect() {
            LogUtils.LOGD(TAG, "disconnect: BLE is disconnect");
            // A disconnect clears ConnectBluetoothBean elsewhere, so the rebuild is expected to
            // show the connect page.
            mHomeAct.runOnUiThread(() -> initRootView());
        }


    }

    /**
     * Entry point for reloading user data after connecting, after adding a game, and at creation.
     */
    public void loadUserGameConfig() {

        LogUtils.LOGD(TAG, "loadUserGameConfig: Enter.");
        if (VariableData.ConnectBluetoothBean != null) {
            LogUtils.LOGD(TAG, "loadUserGameConfig: cur bleModelName-> " + VariableData.ConnectBluetoothBean.ModelName);
            // Dismissed by getConfigList's callback in the config branch or by flushGameList in
            // the game branch.
            loadingStatus.show();
            // Creates a new view model on each load for the config-list model, replacing the
            // earlier one used by the row callbacks.
            if("ZJ-C1".compareTo(VariableData.ConnectBluetoothBean.ModelName) == 0) {
                mRainbowViewModel = new RainbowViewModel();
                mRainbowViewModel.setLifecycleOwner(this);
                getConfigList();
            }
            else {
                // The connected model name selects which game list is downloaded; results come
                // through downloadConfigStatus.
                mGameListUtils.downloadgame(VariableData.ConnectBluetoothBean.ModelName, downloadConfigStatus, netWorkStatus);
            }
        }
    }

    /**
     * Collects downloaded entries in a private cache and publishes them to the shared list only on
     * flush.
     */
    GameListUtils.DownloadConfigStatus downloadConfigStatus = new GameListUtils.DownloadConfigStatus() {
        // A Vector, so adds from the download thread are synchronized with the copy taken on the
        // main thread.
        Vector<ResolveInfo> cache = new Vector<>();

        @Override
        public void gamelistdownloadsuccess() {
            // Clears entries left from an earlier download before new ones arrive.
            cache.clear();
        }

        @Override
        public void loadgame(ResolveInfo resolveInfo) {
            // Only buffered here; the shown list does not change until flushGameList.
            cache.add(resolveInfo);
        }

        @Override
        public void flushGameList() {
            // The shown list is changed, the loader dismissed and the adapter notified on the main
            // looper, so they run on the UI thread whatever thread calls flushGameList.
            new Handler(Looper.getMainLooper()).post(() -> {
                VariableUtils.resolveInfos.clear();
                for (ResolveInfo info : cache) {
                    // Removing before adding keeps one entry per equal info, at the position of
                    // its last occurrence in the cache.
                    VariableUtils.resolveInfos.remove(info);
                    VariableUtils.resolveInfos.add(info);
                }
                loadingStatus.dismiss();
                homeListAdapter.notifyDataSetChanged();
            });
        }
    };

    /**
     * 重新获取配置列表
     */
    private void getConfigList() {
        LogUtils.LOGD(TAG, "getConfigList: APPID-> " + Const.APP_ID);
        LogUtils.LOGD(TAG, "getConfigList: modelName-> " + VariableData.ConnectBluetoothBean.ModelName);
        // Needs a connected bean and mRainbowViewModel; the callback replaces the adapter's rows
        // and dismisses the loader.
        mRainbowViewModel.loadRainbowCfgList(Const.APP_ID, VariableData.ConnectBluetoothBean.ModelName, list -> {
            LogUtils.LOGD(TAG, "getConfigList: Cfg size " + list.size());
            rainbowConfigListAdapter.refreshData(list);
            loadingStatus.dismiss();
            return null;
        });
    }

    /**
     * Uses the selected device's tutorial link for the current language when both the catalogue
     * and index are set.
     */
    private String getTutorialUrl() {
        String tutorial = null;
        if(VariableUtils.mDeviceList != null && VariableUtils.mCurDeviceIndex >= 0) {
            tutorial = BaseTools.getTutorialUrlByLan(VariableUtils.mDeviceList.get(VariableUtils.mCurDeviceIndex), LanguageEnvironment.getLanguage());
        }
        // A device with no tutorial link falls back to a fixed default address.
        if(tutorial == null) {
            tutorial = "https://www.vendor.example/Index/hotDetails.html?uuid=21&token=TOKEN_PLACEHOLDER";
        }
        // Any value not starting with "http", such as a bare path, is replaced by a second fixed
        // address.
        if(!tutorial.startsWith("http")) {
            tutorial = "http://www.maker.example";
        }
        LogUtils.LOGD(TAG, "getTutorialUrl: tutorial-> " + tutorial);
        return tutorial;
    }

    /**
     * Same selection and fallbacks as getTutorialUrl, but reads the device's top-game tutorial
     * link.
     */
    private String getTopGameTutorialUrl() {
        String tutorial = null;
        if(VariableUtils.mDeviceList != null && VariableUtils.mCurDeviceIndex >= 0) {
            tutorial = BaseTools.getTopGameTutorialUrlByLan(VariableUtils.mDeviceList.get(VariableUtils.mCurDeviceIndex), LanguageEnvironment.getLanguage());
        }
        if(tutorial == null) {
            tutorial = "https://www.vendor.example/Index/hotDetails.html?uuid=21&token=TOKEN_PLACEHOLDER";
        }
        if(!tutorial.startsWith("http")) {
            tutorial = "http://www.maker.example";
        }
        LogUtils.LOGD(TAG, "getTutorialUrl: tutorial-> " + tutorial);
        return tutorial;
    }

    /**
     * Forwards results to EasyPermissions with the activity as receiver of the callbacks.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, mHomeAct);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a storage denial opens the app-settings dialog, using request code 10001; other
        // denials are ignored.
        if (requestCode == Const.READ_WRITE_EXTERNAL_STORAGE_CODE) {
            new AppSettingsDialog.Builder(this).setTitle("存储权限已经被您拒绝")
                    .setRationale("App需要获取存储权限，否则无法在一些功能上正常运行").setRequestCode(10001)
                    .build().show();
        }
    }

    /**
     * Only requests started on this fragment arrive here; scan and GPS requests went through the
     * activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.LOGD(TAG, "onActivityResult: resultCode = " + resultCode + ", requestCode = " + requestCode);
        switch (requestCode) {
            case 1000:
                break;
            case 1200:
            {
                // Only result code 1100 from the add-game screen triggers a reload; other results
                // leave the list as is.
                if(resultCode == 1100) {
                    loadUserGameConfig();
                }
            }break;
            // The config list is reloaded only when the editor reports a saved config.
            case Const.RAINBOW_ADD_CONFIG: {
                if(resultCode == Const.RAINBOW_ADD_CONFIG_RESULT) {
                    getConfigList();
                }
            }break;
        }
    }
}
