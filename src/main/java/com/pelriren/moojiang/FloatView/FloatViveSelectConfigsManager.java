package com.pelriren.moojiang.FloatView;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.moojiang.Interface.IConfigDeleteConfirm;
import com.pelriren.moojiang.Interface.IConfigReName;
import com.pelriren.moojiang.R;
import com.pelriren.moojiang.adapter.SelectConfigAdapter;
import com.pelriren.moojiang.application.MooJiangApplication;
import com.pelriren.moojiang.bean.OfficalConfigBean;
import com.pelriren.moojiang.utils.Const;
import com.pelriren.moojiang.utils.VariableUtils;
import com.pelriren.moojiang.widget.MyPopWindow;

/**
 * Manages the config-selection overlay: a full-screen window with official and personal tabs, a
 * long-press popup offering rename or delete, and a separate delete-confirm window.
 */
public class FloatViveSelectConfigsManager {
    private final IConfigDeleteConfirm mDeleteConfirm;
    private Service mContext;
    private WindowManager.LayoutParams rootlp;
    private RelativeLayout root;
    private WindowManager mWm;
    private ListView mLv;
    private TextView mTv_official_config;
    private TextView mTv_my_config;

    private View mDelete_dialog;
    private IConfigReName configReName;

    /**
     * Current tab: 1 for official configs, 2 for personal configs. Only the tab click listeners
     * set it.
     */
    private int currentTab = 1;

    /**
     * The row that was last long-pressed, or -1 when there is none. The popup actions and
     * getonlongclickconfigname read it.
     */
    private int longclickindex = -1;

    private MyPopWindow mPopWindow;
    private TextView mTv_title;
    private WindowManager.LayoutParams enterlp;
    private TextView toast_tv;
    /**
     * The latest touch on the list. It positions the popup, so a long press is ignored until at
     * least one touch has been seen.
     */
    private MotionEvent motionEvent = null;

    /**
     * initView must run before initAdapter because it creates mLv. Listeners are attached later,
     * in show.
     */
    public FloatViveSelectConfigsManager(Service service, IConfigDeleteConfirm deleteConfirm, IConfigReName configReName) {
        mDeleteConfirm = deleteConfirm;
        this.configReName = configReName;
        mContext = service;
        mWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        initLayout();
        initView();
        initAdapter();
    }


    private void initAdapter() {
        mLv.setAdapter(selectConfigAdapter);
    }

    private void initLayout() {
        rootlp = new WindowManager.LayoutParams();
        MooJiangApplication.setHUAWEIFullScreenWindowLayoutInDisplayCutout(rootlp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            rootlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // From Android O, overlay windows must use TYPE_APPLICATION_OVERLAY. Older releases fall
        // back to a system window type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            rootlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            rootlp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        rootlp.format = PixelFormat.RGBA_8888;
        rootlp.flags = WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE;
        rootlp.gravity = Gravity.CENTER;
        rootlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        rootlp.height = WindowManager.LayoutParams.MATCH_PARENT;


        enterlp = new WindowManager.LayoutParams();
        MooJiangApplication.setHUAWEIFullScreenWindowLayoutInDisplayCutout(enterlp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            enterlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            enterlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            enterlp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        enterlp.format = PixelFormat.RGBA_8888;
        // The confirm window never takes focus, and touches outside it pass through to the windows
        // behind.
        enterlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                //FLAG_WATCH_OUTSIDE_TOUCH 监听外接触的事件
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        enterlp.gravity = Gravity.CENTER;

        enterlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        enterlp.height = WindowManager.LayoutParams.MATCH_PARENT;

    }

    //选中的configs子布局
    private SelectConfigAdapter selectConfigAdapter = new SelectConfigAdapter();

    @SuppressLint("ClickableViewAccessibility")
    private void initEvent() {

        mTv_official_config.setOnClickListener(v -> {
            currentTab = 1;

            mTv_official_config.setTextColor(0xffdddddd);
            mTv_my_config.setTextColor(0xff999999);
            mTv_my_config.setBackgroundColor(0);
            v.setBackgroundColor(0xff2e2e2e);

            selectConfigAdapter.setData(Const.staticOfficalConfigBean, mContext,false);
            selectConfigAdapter.notifyDataSetChanged();

        });

        mTv_my_config.setOnClickListener(v -> {
            currentTab = 2;

            mTv_official_config.setTextColor(0xff999999);
            mTv_my_config.setTextColor(0xffdddddd);
            mTv_official_config.setBackgroundColor(0);
            v.setBackgroundColor(0xff2e2e2e);

            selectConfigAdapter.setData(Const.staticPersonalConfigBean, mContext,true);
            selectConfigAdapter.notifyDataSetChanged();

        });

        mLv.setOnItemClickListener((parent, view, position, id) -> {
            // In the personal tab, the last row is the generate-config entry. The overlay is
            // dismissed before the callback, and mConfigCb is set in show.
            if (currentTab == 2 && position == mLv.getCount() - 1) {
                //生成宏配置.
                dismiss();
                mConfigCb.onClickGenerateConfig();
                return;
            }
            selectConfigAdapter.useselectindex = position;
            selectConfigAdapter.notifyDataSetChanged();
        });
        mLv.setOnItemLongClickListener((parent, view, position, id) -> {
            // The last row never opens the popup, and neither does any row in the official tab.
            if (position == mLv.getCount() - 1) {
                return false;
            }
            if (currentTab == 1) {
                longclickindex=-1;
                return false;
            }
            if (motionEvent == null)
                return false;

            // Remembers the bean now, because the delete confirmation arrives later in another
            // window.
            delete_config_bean = selectConfigAdapter.getItem(position);
            longclickindex = position;


            int width = mPopWindow.getWidth();
            int height = mPopWindow.getHeight();


            // Centres the popup horizontally on the touch and places it just above the touch. For
            // example, width 400, height 120 and a touch at (600, 300) give a position of (400,
            // 180).
            mPopWindow.showAtLocation(view, Gravity.NO_GRAVITY, (int) motionEvent.getX() - width / 2, (int) motionEvent.getY() - height);

            return true;
        });
        mLv.setOnTouchListener((v, event) -> {
            motionEvent = event;
            // Returns false so the list still handles scrolling, clicks and long presses.
            return false;
        });
        mPopWindow.addIPopWindowItemClickListener(v -> {
            mPopWindow.dismiss();
            switch (v.getId()) {
                case R.id.tv_first:
                    configReName.renameconfigid(selectConfigAdapter.getItem(longclickindex).config_id);
                    break;
                case R.id.tv_second:
                    // The delete dialog is added as its own overlay window using enterlp, not
                    // inside root.
                    mWm.addView(mDelete_dialog, enterlp);
                    break;
            }

        });


        mDelete_dialog.findViewById(R.id.tv_dialog_positive).setOnClickListener(v -> {
            // Passes the bean captured at long-press time, then closes the dialog window.
            mDeleteConfirm.Confirm(delete_config_bean);
            mWm.removeView(mDelete_dialog);
        });
        mDelete_dialog.findViewById(R.id.tv_dialog_negative).setOnClickListener(v -> {
            mWm.removeView(mDelete_dialog);
        });
        root.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }
    public void setTitle(String title) {
        mTv_title.setText(title);
    }

    private SelectConfigAdapter.IActiveConfig mConfigCb;
    private OfficalConfigBean.Config delete_config_bean;


    private void initView() {
        root = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.floatview_select_config, null);

        mDelete_dialog = View.inflate(mContext, R.layout.floatview_dialog_layout, null);
        ((TextView) mDelete_dialog.findViewById(R.id.tv_dialog_title)).setText(R.string.delete_or_not);
        ((TextView) mDelete_dialog.findViewById(R.id.tv_dialog_hint)).setText(R.string.unrecoverable_after_deletion);

        mTv_title = root.findViewById(com.joyscon.moojiang.play.R.id.tv_title);
        mLv = root.findViewById(R.id.lv_configs);

        // Only this package name gets a list that is 1000 px wide.
        if (mContext.getPackageName().equals("com.pelriren.moojiang.commitconfig")) {
            ViewGroup.LayoutParams layoutParams = mLv.getLayoutParams();
            layoutParams.width = 1000;
            mLv.setLayoutParams(layoutParams);
        }

        if (mContext.getPackageName().equals("com.pelriren.moojiang.commitconfig")) {

        }
        mTv_official_config = root.findViewById(R.id.tv_official_config);
        mTv_my_config = root.findViewById(R.id.tv_my_config);

        View view = View.inflate(mContext, R.layout.pop_view, null);
        ((TextView) view.findViewById(R.id.tv_first)).setText(R.string.reset_config_name);
        int[] ids = {R.id.tv_first, R.id.tv_second};
        mPopWindow = new MyPopWindow(view, ids, 400, WindowManager.LayoutParams.WRAP_CONTENT, true);

    }

    private void initData(SelectConfigAdapter.IActiveConfig activeConfig) {
        selectConfigAdapter.setActiveConfigListerner(activeConfig);

        // Ids up to 200000 are looked up in the official list, and larger ids in the personal
        // list. If nothing matches, useselectindex keeps its previous value. A config_id that is
        // not numeric makes parseInt throw NumberFormatException.
        if (VariableUtils.usingConfigId <= 200000) {

            if (Const.staticOfficalConfigBean != null) {
                for (int i = 0; i < Const.staticOfficalConfigBean.config_list.size(); i++) {
                    if (Integer.parseInt(Const.staticOfficalConfigBean.config_list.get(i).config_id) == VariableUtils.usingConfigId) {
                        selectConfigAdapter.useselectindex = i;
                    }
                }
            }

            // Simulates a tab click so that currentTab, the tab colours and the adapter data all
            // load together.
            mTv_official_config.callOnClick();

        } else {
            if (Const.staticPersonalConfigBean != null) {
                for (int i = 0; i < Const.staticPersonalConfigBean.config_list.size(); i++) {
                    if (Integer.parseInt(Const.staticPersonalConfigBean.config_list.get(i).config_id) == VariableUtils.usingConfigId) {
                        selectConfigAdapter.useselectindex = i;
                    }
                }

            }
            mTv_my_config.callOnClick();

        }


    }

    private void back() {
        dismiss();
        mConfigCb.back();
    }

    /**
     * Runs Commit on a new background thread each time it is called.
     */
    public void CommitOfficialConfig() {
        new Thread() {
            @Override
            public void run() {
                Commit("config");
            }
        }.start();
    }


    public void CommitMarcoConfig() {
        new Thread() {
            @Override
            public void run() {

                Commit("define_config");

            }
        }.start();
    }

    private void Commit(String confignames) {
    }


    /**
     * The callback is stored before listeners and data are set up, and the window is added only
     * once the list is populated.
     */
    public void show(SelectConfigAdapter.IActiveConfig activeConfig) {
        mConfigCb = activeConfig;

        initEvent();
        initData(activeConfig);
        mWm.addView(root, rootlp);

    }

    public void dismiss() {
        try {
            // Exceptions are caught, so calling this when the overlay is not attached only logs a
            // stack trace.
            mWm.removeView(root);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    private void ToastStr(String message, final int delaym) {

        try {
            // Removes the previous message first, so at most one message from this method is shown
            // at a time.
            root.removeView(toast_tv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toast_tv = new TextView(mContext);
        toast_tv.setTextSize(16);
        toast_tv.setTextColor(Color.WHITE);
        toast_tv.setText(message);
        RelativeLayout.LayoutParams toastlayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        toastlayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        toastlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        toastlayoutParams.bottomMargin = 20;

        toast_tv.setLayoutParams(toastlayoutParams);
        root.addView(toast_tv);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    root.removeView(toast_tv);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, delaym);
    }

    private void ToastID(int stringID, final int delaym) {

        ToastStr(mContext.getString(stringID), delaym);
    }


    public void flush() {
        // This always loads the personal list, whichever tab is active.
        selectConfigAdapter.setData(Const.staticPersonalConfigBean, mContext,true);
        selectConfigAdapter.notifyDataSetChanged();
    }

    /**
     * longclickindex must be a valid row. It is -1 after a long press in the official tab.
     */
    public String getonlongclickconfigname() {
        return selectConfigAdapter.getItem(longclickindex).config_name;
    }

    public void inituseselectindex() {
        // Clears the selection when the long-pressed row was also the selected one.
        if (longclickindex == selectConfigAdapter.useselectindex)
            selectConfigAdapter.useselectindex = -1;
    }
}
