/*
 * Manages a full-screen overlay window that shows a layout of on-screen key buttons and, in edit
 * mode, lets the user add, drag, tap and delete them. Key beans are held in two maps from bean to
 * view: one for keys already in the layout and one for keys added in the current edit session,
 * which synchData merges into the first. Each show call first tears the window down through
 * cantchangehideKeyboard, then re-adds the chrome and key views to the root and adds the root to
 * the WindowManager with touch flags chosen by mode. Touches on a key run a per-key listener that
 * drags it, rewrites the bean's centre, and on release deletes it, reports a tap through
 * IFloatViewKeyBoardEvent, or keeps the new place.
 */
package com.pelriren.moojiang.FloatView;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelriren.moojiang.Interface.IFloatViewKeyBoardEvent;
import com.pelriren.moojiang.R;
import com.pelriren.moojiang.application.MooJiangApplication;
import com.pelriren.moojiang.utils.MappingKeyIcon;
import com.pelriren.moojiang.utils.VariableUtils;
import com.pelriren.moojiang.widget.MenuKeyButton;
import com.pelriren.moojiang.widget.MyCanvasView;
import com.pelriren.moojiang.widget.MyKeyBoradView;
import com.pelriren.moojiang.widget.MyToast;
import com.galbemex.library.bean.KeyBeanProperties;
import com.galbemex.library.bean.KeyboradButtonBean;
import com.galbemex.library.utils.VariableData;

import java.util.HashMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class FloatViewKeyBoradManager {
    /**
     * Confirm button inside the close-confirmation tip; its click handler comes from outside
     * through setCloseSureOnclickListener.
     */
    private final View close_sure;
    /**
     * Set when a key is added to the cache, moved, tapped or removed; cleared only by hideKeyboard
     * or setChange(false). The close button reads it to decide whether to ask for confirmation.
     */
    private boolean isChange = false;
    private final View mRl_save_config;
    private final View mRl_save_as_config;
    private WindowManager mWm;
    /**
     * Root of the overlay: key views, the delete icon, the config toggle and both menus are its
     * children, and the whole tree is added to and removed from mWm as one window.
     */
    private MyCanvasView root;
    private View root_menu;
    private WindowManager.LayoutParams rootlp;
    /**
     * Decoded only to read the delete icon's pixel size for the delete hit rectangle.
     */
    private Bitmap mBitmap_del_pre;
    private boolean mExit;
    /**
     * Blocks showKeyboard in display mode only; edit mode ignores it.
     */
    private boolean mDismiss;
    private ImageView mIv_delete;
    //删除矩形数据
    private int del_location_x, del_location_y;
    /**
     * ProcessMotionEvents widens this rectangle by 20 pixels on each side; for a 100 by 80 icon,
     * touch offsets from -20 to 120 horizontally and -20 to 100 vertically count as over it.
     */
    private int del_width, del_height;
    private MyToast toast;
    private IFloatViewKeyBoardEvent mIFloatViewKeyBoardEvent;
    /**
     * Armed by a touch-down on a menu button and consumed by the root's touch-down, which creates
     * a key with createkey's keycode and then clears both fields.
     */
    private boolean addKeybutton;
    private MenuKeyButton createkey;
    /**
     * Set by a touch-down on the menus so key listeners ignore that event; cleared by the root's
     * touch listener and by both show methods.
     */
    private boolean frontTouch;
    private final RelativeLayout mChRoot;
    /**
     * Maps a keycode to the drawable shown for that key.
     */
    private TreeMap<Integer, Integer> handleKeyIconMap = MappingKeyIcon.getHandleKeyIconMap();
    /**
     * Keys of the loaded layout. A value may be null for beans that have no view (M 25 beans and
     * the GUNPA bean), and addAllView skips those.
     */
    private HashMap<KeyboradButtonBean.KeyarrayBean, View> keyviewMap = new HashMap<>();
    /**
     * Keys added in the current edit session; synchData moves them into keyviewMap and
     * clearcacheData drops them.
     */
    private HashMap<KeyboradButtonBean.KeyarrayBean, View> cachenewviewMap = new HashMap<>();
    private String mConfigPath = "";
    /**
     * True until setConfigPath is called, so a layout with no path asks for confirmation on close
     * even without edits.
     */
    private boolean isNewConfig = true;
    private boolean isClickHideKeyboardButton = false;
    /**
     * Inflates the overlay and the close tip, sets up the window params, wires the listeners and
     * computes the delete rectangle. initDelRectData runs last because it reads mIv_delete's
     * layout params, so the views must be looked up first.
     */
    public FloatViewKeyBoradManager(Service service) {
        mWm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        root = (MyCanvasView) LayoutInflater.from(service).inflate(R.layout.floatview_changeconfig, null);
        close_config_tip = LayoutInflater.from(service).inflate(R.layout.close_config_tip, null);

        close_sure = close_config_tip.findViewById(R.id.tv_sure);

        mRl_save_config = root.findViewById(R.id.rl_save);
        mRl_save_as_config = root.findViewById(R.id.rl_save_as);
        root_menu = root.findViewById(R.id.root_menu);
        mIv_delete = root.findViewById(R.id.iv_del);
        mIv_show_config = root.findViewById(R.id.iv_show_config);
        mChRoot = root.findViewById(R.id.edit_frame);
        initLayout();
        initEvent();
        initDelRectData(service);
    }

    public boolean isChange() {
        return isChange;
    }


    /**
     * Builds the one LayoutParams shared by the root window and the close tip: full screen,
     * centred, translucent, and at first neither focusable nor touchable so touches fall through
     * to whatever lies below.
     */
    private void initLayout() {
        rootlp = new WindowManager.LayoutParams();

        // The application's cutout helper applies from KitKat on; from P the standard cutout mode
        // also lets the window extend into the short-edge cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MooJiangApplication.setHUAWEIFullScreenWindowLayoutInDisplayCutout(rootlp);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            rootlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // Overlay windows need TYPE_APPLICATION_OVERLAY from O onward; earlier releases use the
        // older system window type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            rootlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            rootlp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        rootlp.format = PixelFormat.RGBA_8888;
        rootlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        rootlp.gravity = Gravity.CENTER;
        rootlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        rootlp.height = ViewGroup.LayoutParams.MATCH_PARENT;


    }

    // 判断是否在编辑
    private boolean editing = false;
    // 编辑菜单展开状态
    private boolean isshowedit = true;
    private final ImageView mIv_show_config;
    private final View close_config_tip;

    /**
     * Shows every key, rocker keys included, enabled on a touchable window but without the delete
     * icon, config toggle or menus: cantchangehideKeyboard detaches all children and only key
     * views are re-added here.
     */
    public void showtestKeyboard() {
        cantchangehideKeyboard();
        frontTouch = false;
        if (mExit) return;
        if (editing) return;
        editing = true;
        // Dropping FLAG_NOT_TOUCHABLE lets the full-screen overlay receive touches;
        // FLAG_NOT_TOUCH_MODAL and FLAG_WATCH_OUTSIDE_TOUCH cover touches outside it.
        rootlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        if (!isshowedit) {
            isshowedit = true;
            mIv_show_config.setImageResource(R.mipmap.confedit_icon_open);
        }

        // Any step can throw, for example addView on a view that already has a parent or on a root
        // already in the window manager; all share one catch, so a failure skips the rest,
        // including adding the window.
        try {
            //添加触摸view
            addAllView(keyviewMap, true, true);
            addAllView(cachenewviewMap, true, true);
            //显示config按键按钮
            ChButtonCount buttonCount = getConfigButoonCount();
            // VISIBLE followed by hide brings the add-key menu buttons in line with the current
            // key counts.
            buttonCount.VISIBLE();
            buttonCount.hide();
            mWm.addView(root, rootlp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * editMode chooses between a touchable overlay with the edit chrome and a pass-through overlay
     * that only displays keys; withRocker false leaves out keycode 253 keys. Returns early on
     * exit, on dismiss in display mode, or when the hide-keyboard flag is set.
     */
    public void showKeyboard(boolean editMode, boolean withRocker) {
        cantchangehideKeyboard();
        frontTouch = false;
        if (editMode == false) {
            if (mDismiss) return;
        }
        if (mExit) return;
        if (editing) return;
        if (editMode == true) {
            editing = true;
            rootlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        } else {
            if (isClickHideKeyboardButton) {
                return;
            }
            // Display mode restores FLAG_NOT_TOUCHABLE so touches go to the app beneath while the
            // keys stay visible.
            rootlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        }

        if (editMode) {
            try {
                // Chrome is attached before the key views, so in the RelativeLayout's drawing
                // order the keys sit above it; the delete icon is raised later with bringToFront.
                root.addView(mIv_delete);
                root.addView(mIv_show_config);
                root.addView(root_menu);
                root.addView(mChRoot);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!isshowedit) {
                isshowedit = true;
                mIv_show_config.setImageResource(R.mipmap.confedit_icon_open);
            }
        } else {
            // removeAllViews in cantchangehideKeyboard has already detached these; removing a view
            // that is not a child leaves the root unchanged.
            try {
                root.removeView(mIv_show_config);
                root.removeView(root_menu);
                root.removeView(mChRoot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            //添加触摸view
            addAllView(keyviewMap, editMode, withRocker);
            addAllView(cachenewviewMap, editMode, withRocker);
            //展开config按键按钮
            if (editMode) {
                ChButtonCount buttonCount = getConfigButoonCount();
                buttonCount.VISIBLE();
                buttonCount.hide();
            }

            // The window is added last, after its children are in place; addView throws if root is
            // still attached, which the earlier cantchangehideKeyboard call avoids by removing it.
            mWm.addView(root, rootlp);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * show:true,false
     * testflag:false时跳过摇杆按键
     */
    private void addAllView(HashMap<KeyboradButtonBean.KeyarrayBean, View> map, boolean show, boolean testflag) {
        //添加配置view
        root.setBackgroundColor(show ? 0x66000000 : 0x00000000);
        // A translucent black background (alpha 0x66) marks edit mode and a transparent one
        // display mode. With testflag false, keycode 253 beans are skipped, and beans mapped to a
        // null view are skipped in either case.
        for (KeyBeanProperties key : map.keySet()) {
            if (!testflag) {
                if (key.keycode == 253) {
                    continue;
                }
            }
            View view = map.get(key);
            if (view == null) continue;

            MyKeyBoradView mView = (MyKeyBoradView) view;

            System.out.println("addAllView:"+key.M);
            // Tint by M: 31 green, 20 to 24 red, any other M a fully transparent filter that
            // leaves the icon as drawn.
            switch (key.M){
                case 31:
                    mView.setColorFilter(Color.parseColor("#67e667"));
                    break;
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                    mView.setColorFilter(Color.parseColor("#ff4040"));
                    break;
                default:
                    mView.setColorFilter(Color.parseColor("#00000000"));
                    break;
            }

            // Key views are enabled only in edit mode. addView needs each view detached, which the
            // removeAllViews in cantchangehideKeyboard ensures before every show.
            view.setEnabled(show);
            root.addView(view);
        }
    }

    /**
     * Tears the overlay down without touching isChange, unlike hideKeyboard; both show methods
     * call it first so each show starts from an empty root that is not in the window manager.
     */
    public void cantchangehideKeyboard() {
        editing = false;
        // 移除所有按钮
        try {
            // Emptying the root lets each key view be re-added later; if removeAllViews throws,
            // the window removal in the same try is skipped.
            root.removeAllViews();
            mWm.removeView(root);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //移除配置弹窗
        try {
            // Kept in its own try because removeView throws when the tip is not attached.
            mWm.removeView(close_config_tip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full teardown that also clears isChange, so pending edits no longer count as unsaved; each
     * removal has its own try so one failure does not skip the next.
     */
    public void hideKeyboard() {
        editing = false;
        isChange = false;
        // 移除所有按钮
        try {
            root.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 移除根窗口
        try {
            mWm.removeView(root);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //移除配置弹窗
        try {
            mWm.removeView(close_config_tip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setChange(boolean isChange) {
        this.isChange = isChange;
    }

    /**
     * Creates the view for a bean, places it so its centre is at (X, Y) clamped to the screen, and
     * registers it: with iscache true in cachenewviewMap and on the root at once, marking a
     * change; otherwise in keyviewMap, to be attached by the next show.
     */
    public MyKeyBoradView addkeyboradView(KeyboradButtonBean.KeyarrayBean kbtn, boolean iscache) {
        //瞬狙特殊处理
        if (kbtn.M == 25) {
            // M 25 beans get a map entry with no view and the method returns null; addAllView and
            // getKeyboradButtonBeans both handle such null values.
            keyviewMap.put(kbtn, null);
            return null;
        }
        //创建view
        MyKeyBoradView view = new MyKeyBoradView(MooJiangApplication.mooJiangApplication);
        view.setImageResource(handleKeyIconMap.get(kbtn.keycode));
        // measure(0, 0) passes UNSPECIFIED specs, so the measured size is the icon's natural size,
        // used below to turn the centre into a top-left margin.
        view.measure(0, 0);
        //计算edge
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //根据中心点计算view左上角
        layoutParams.leftMargin = (kbtn.X - view.getMeasuredWidth() / 2);
        layoutParams.topMargin = (kbtn.Y - view.getMeasuredHeight() / 2);
        //显示的xy边界
        int maxX = VariableData.screenHeight - view.getKBVWidth();
        int maxY = VariableData.screenWidth - view.getKBVHeight();
        //左上角小于0
        if (layoutParams.leftMargin < 0) {
            // Each clamp also rewrites the bean's centre so the stored coordinate matches where
            // the view is drawn; X 50 with measured width 120 gives margin -10, clamped to 0, and
            // X becomes half the KBV width.
            layoutParams.leftMargin = 0;
            kbtn.X = view.getKBVWidth() / 2;
        }
        //左上角超过最大宽度
        if (layoutParams.leftMargin > maxX) {
            layoutParams.leftMargin = maxX;
            // With maxX 1800 as above, a margin of 1850 becomes 1800 and X becomes 1920 - 60 =
            // 1860.
            kbtn.X = (VariableData.screenHeight - view.getKBVWidth() / 2);
        }
        //左上角小于0
        if (layoutParams.topMargin < 0) {
            layoutParams.topMargin = 0;
            kbtn.Y = view.getKBVHeight() / 2;
        }
        //左上角超过最大高度
        if (layoutParams.topMargin > maxY) {
            layoutParams.topMargin = maxY;
            kbtn.Y = (VariableData.screenWidth - view.getKBVHeight() / 2);
        }
        //设置位置
        view.setLayoutParams(layoutParams);
        //添加缓存
        if (iscache) {
            // Cached keys appear on the root at once; keys placed in keyviewMap are attached later
            // by addAllView.
            isChange = true;
            cachenewviewMap.put(kbtn, view);
            root.addView(view);
        } else {
            keyviewMap.put(kbtn, view);
        }
        //view设置事件
        initkeyboradViewEvent(kbtn, view);
        return view;
    }

    //创建动画
    private void IVScaleAnimation(View view) {
        // Plays a 500 ms entrance: the view shrinks from three times its size to normal around its
        // centre while fading from half to full opacity, with one interpolator shared by both
        // parts.
        AnimationSet set = new AnimationSet(true);
        ScaleAnimation sa = new ScaleAnimation(3f, 1f, 3f, 1f,//动画的x、y轴的起始与结束缩放倍数
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(500);
        AlphaAnimation aa = new AlphaAnimation(0.5f, 1);
        aa.setDuration(500);
        set.addAnimation(sa);
        set.addAnimation(aa);
        view.startAnimation(set);
    }

    /**
     * Listener of the key most recently created by initkeyboradViewEvent; the root's touch
     * listener forwards events to it while it is non-null, and ProcessMotionEvents nulls it on
     * each release.
     */
    private View.OnTouchListener mkeyTouchListener;

    @SuppressLint("ClickableViewAccessibility")
    private void initkeyboradViewEvent(KeyboradButtonBean.KeyarrayBean kbtn, MyKeyBoradView view) {
        view.measure(0, 0);
        // Each key gets its own listener instance, so the grab offset, layout params and move
        // count belong to that key and reset on each touch-down.
        mkeyTouchListener = new View.OnTouchListener() {
            private RelativeLayout.LayoutParams lp;
            private float touch_margin_x = 0;
            private float touch_margin_y = 0;
            private int move_count = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (null == v) return false;
                // Events are ignored while a menu touch-down has set frontTouch.
                if (frontTouch) return false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    move_count = 0;
                    // On touch-down the delete target is raised above the keys at normal scale and
                    // shown, and the config toggle and any expanded menus are detached so they
                    // cannot be hit while dragging; ProcessMotionEvents re-adds them on release.
                    mIv_delete.bringToFront();
                    mIv_delete.setScaleX(1);
                    mIv_delete.setScaleY(1);
                    root.removeView(mIv_show_config);


                    if (isshowedit) {
                        root.removeView(root_menu);
                        root.removeView(mChRoot);

                    }
                    mIv_delete.setVisibility(View.VISIBLE);
                    lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    // Offset between finger and the view's top-left, subtracted during moves so
                    // the key stays under the grab point. Example: raw X 500 on a key with left
                    // margin 460 gives 40, so a move to raw X 600 puts the margin at 560.
                    touch_margin_x = (event.getRawX() - lp.leftMargin);
                    touch_margin_y = (event.getRawY() - lp.topMargin);
                    // Returning true on touch-down claims the rest of the gesture for this view.
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Counts move events; fewer than 10 by release is treated as a tap.
                    move_count++;
                }
                return ProcessMotionEvents(v, lp,
                        touch_margin_x,
                        touch_margin_y, event, move_count, kbtn);
            }

        };
        view.setOnTouchListener(mkeyTouchListener);
    }

    /**
     * 删除键盘按钮
     */
    private void precise_removekeyboard(KeyBeanProperties keyBean) {
        // Removes the bean's view, matched by equals, from each map and from the root, at most one
        // per map, and marks a change only when a match is found.
        if (null == keyBean) return;
        for (KeyBeanProperties key : keyviewMap.keySet()) {
            if (keyBean.equals(key)) {
                View view = keyviewMap.get(key);
                // The break right after the removal is required: continuing to iterate a HashMap
                // key set after removing from the map throws ConcurrentModificationException.
                keyviewMap.remove(key);
                root.removeView(view);
                this.isChange = true;
                break;
            }
        }
        //最新缓存
        for (KeyBeanProperties key : cachenewviewMap.keySet()) {
            if (keyBean.equals(key)) {
                View view = cachenewviewMap.get(key);
                cachenewviewMap.remove(key);
                root.removeView(view);
                this.isChange = true;
                break;
            }
        }
    }

    /**
     * 移动view中心
     */
    private boolean ProcessMotionEvents(View view, RelativeLayout.LayoutParams lp, float touch_margin_x, float touch_margin_y, MotionEvent event, int move_count, KeyboradButtonBean.KeyarrayBean kbtn) {
        //抬起：删除或点击
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // On release the delete icon is hidden and the finger's raw position is tested against
            // the delete rectangle plus 20 pixels of slack: inside deletes, outside with fewer
            // than 10 moves is a tap, anything else keeps the new position.
            mIv_delete.setVisibility(View.GONE);
            float return_value_current_x = event.getRawX() - del_location_x;
            float return_value_current_y = event.getRawY() - del_location_y;
            if (return_value_current_x >= -20 && return_value_current_x <= del_width + 20 && return_value_current_y >= -20 && return_value_current_y <= del_height + 20) {
                precise_removekeyboard(kbtn);
            } else {
                //防止轻微移动计算误差
                if (move_count < 10) {
                    isChange = true;
                    // mIFloatViewKeyBoardEvent must have been set through
                    // setIFloatViewKeyBoardEvent before any tap arrives.
                    mIFloatViewKeyBoardEvent.ClickKBtn(kbtn);
                }
            }
            // Caught because addView throws when the toggle already has a parent.
            try {
                root.addView(mIv_show_config);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Menus come back only if they were expanded, matching what touch-down removed.
            if (isshowedit) {
                try {
                    root.addView(root_menu);
                    root.addView(mChRoot);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            editing = false;

            root.up();

            // Clearing the field stops the root from forwarding more events to this key's
            // listener; the view's own listener stays attached.
            mkeyTouchListener = null;

            //显示config按键按钮
            ChButtonCount buttonCount = getConfigButoonCount();
            // Recounting after a delete lets a menu button reappear once its key count drops below
            // the limit.
            buttonCount.VISIBLE();
            buttonCount.hide();

            // Release returns false; move and every other event return true below.
            return false;
        }

        float return_value_current_x = event.getRawX() - del_location_x;
        float return_value_current_y = event.getRawY() - del_location_y;
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // While moving, the delete icon doubles in size whenever the finger is over the
            // widened delete rectangle, as feedback that release will delete.
            if (return_value_current_x >= -20 && return_value_current_x <= del_width + 20 && return_value_current_y >= -20 && return_value_current_y <= del_height + 20) {
                mIv_delete.setScaleX(2);
                mIv_delete.setScaleY(2);
            } else {
                mIv_delete.setScaleX(1);
                mIv_delete.setScaleY(1);
            }

            //移动view
            moveWindowView((event.getRawX() - touch_margin_x), (event.getRawY() - touch_margin_y), lp, view);
            // The bean's centre is recomputed from the new margins and the measured size from
            // creation; the short cast wraps any value outside -32768 to 32767.
            kbtn.X = ((short) (lp.leftMargin + view.getMeasuredWidth() / 2));
            kbtn.Y = ((short) (lp.topMargin + view.getMeasuredHeight() / 2));
            root.drawtenline((short) kbtn.X, (short) kbtn.Y);
            // Any move counts as a change, even when moveWindowView left the position as it was.
            this.isChange = true;
        }
        return true;
    }

    /**
     * Each axis is updated on its own and only when the new top-left lies in [0, max); otherwise
     * that axis keeps its last position, so a key stops short of the edge rather than being
     * clamped. Example: with maxX 1800, 1805 leaves leftMargin unchanged while the vertical
     * position still updates.
     */
    private void moveWindowView(float current_move_x, float current_move_y, RelativeLayout.LayoutParams lp, View view) {
        //获得键位view尺寸
        MyKeyBoradView kbv = (MyKeyBoradView) view;
        int kbvWidth = kbv.getKBVWidth();
        int kbvHeight = kbv.getKBVHeight();

        // Same axis convention as addkeyboradView, but bounded with the KBV size rather than the
        // measured size.
        int maxX = VariableData.screenHeight - kbvWidth;
        int maxY = VariableData.screenWidth - kbvHeight;
        if (current_move_x < maxX && current_move_x >= 0) {
            lp.leftMargin = ((int) current_move_x);
        }

        if (current_move_y < maxY && current_move_y >= 0) {
            lp.topMargin = ((int) current_move_y);
        }
        // Setting the params again requests a new layout with the changed margins.
        view.setLayoutParams(lp);
    }

    /**
     * Normalises keyviewMap before returning its keys: the GUNPA bean is removed, one M 25 bean is
     * removed, and GUNPA is put back with a null view only if an M 22 bean is present. The
     * returned set is a live view of keyviewMap, not a copy.
     */
    public Set<KeyboradButtonBean.KeyarrayBean> getKeyboradButtonBeans() {
        if (VariableUtils.GUNPA != null) {
            keyviewMap.remove(VariableUtils.GUNPA);
            boolean find_zhunji = false;
            KeyBeanProperties kbp = null;
            // The whole map is scanned, since HashMap iteration order is not defined: an M 25
            // entry (one loaded with the config) is dropped, and any M 22 entry sets find_zhunji.
            for (KeyBeanProperties key : keyviewMap.keySet()) {
                if (key.M == 25) {
                    kbp = key;
                }

                if (key.M == 22) {
                    find_zhunji = true;
                }
            }

            // Only the last M 25 bean seen in iteration is removed; with several, the rest stay.
            if (kbp != null) {
                keyviewMap.remove(kbp);
            }

            if (find_zhunji) {
                keyviewMap.put((KeyboradButtonBean.KeyarrayBean) VariableUtils.GUNPA, null);
            }
        }

        return keyviewMap.keySet();
    }

    /**
     * Live key-set view of the cache map; later changes to the map show through it.
     */
    public Set<KeyboradButtonBean.KeyarrayBean> getcacheKeyboradButtonBeans() {
        return cachenewviewMap.keySet();
    }

    /**
     * Wires the menus and the root. A menu button's touch-down arms key creation and returns false
     * so the event reaches the root's listener, which creates the key at the touch point and
     * forwards the same events to the new key's listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initEvent() {
        //解析手柄键位，设置监听
        for (int i = 0; i < mChRoot.getChildCount(); i++) {
            // Every child of the edit frame is cast to MenuKeyButton, so that frame must hold only
            // that type.
            MenuKeyButton childAt = (MenuKeyButton) mChRoot.getChildAt(i);
            childAt.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    addKeybutton = true;
                    createkey = childAt;
                }
                return false;
            });
        }
        // frontTouch is true only for a touch-down on the menus; any later event on them sets it
        // back to false.
        root_menu.setOnTouchListener((v, event) -> {
            frontTouch = event.getAction() == MotionEvent.ACTION_DOWN;
            return false;
        });

        mChRoot.setOnTouchListener((v, event) -> {
            frontTouch = event.getAction() == MotionEvent.ACTION_DOWN;
            return false;
        });

        //展开和合上编辑按钮
        mIv_show_config.setOnClickListener(v -> {
            // Collapsing swaps the icon and detaches both menus; expanding re-adds them.
            // isshowedit records the state that touch-down and release consult.
            if (isshowedit) {
                mIv_show_config.setImageResource(R.mipmap.confedit_icon_folding);
                root.removeView(root_menu);
                root.removeView(mChRoot);
            } else {
                mIv_show_config.setImageResource(R.mipmap.confedit_icon_open);
                root.addView(root_menu);
                root.addView(mChRoot);

            }
            isshowedit = !isshowedit;

        });

        root.findViewById(R.id.rl_close).setOnClickListener(v -> {
            // With unsaved changes or a layout never given a path, the confirmation tip is shown;
            // otherwise the overlay returns to display mode without rocker keys and the
            // application's root menu is shown.
            if (isChange || isNewConfig) {
                try {
                    // The tip is its own window using the root's params, which still carry the
                    // touchable flags of the showing overlay, so it covers the full screen and
                    // takes touches.
                    mWm.addView(close_config_tip, rootlp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showKeyboard(false, false);
                MooJiangApplication.mooJiangApplication.getFloatViewService().getFloatViewMenuManager().showRootMenu();
            }
        });

        // Cancel removes only the tip; the overlay and its edits stay.
        close_config_tip.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 移除配置弹窗
                try {
                    mWm.removeView(close_config_tip);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        root.setOnTouchListener(new View.OnTouchListener() {
            private KeyboradButtonBean.KeyarrayBean kbtn;
            private MyKeyBoradView mKeyBoradView;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A pending menu touch-down turns this touch-down into a new key: the bean
                        // takes the menu button's keycode, keycode 253 also gets M 55 and R 10,
                        // and the centre is the touch point in root coordinates.
                        if (addKeybutton) {
                            kbtn = new KeyboradButtonBean.KeyarrayBean();
                            kbtn.keycode = (createkey.keycode);
                            if (kbtn.keycode == 253) {
                                kbtn.M = (55);
                                kbtn.R = (10);
                            }
                            kbtn.X = ((int) event.getX());
                            kbtn.Y = ((int) event.getY());
                            createkey = null;
                            addKeybutton = false;
                            // The new view goes into the cache map and onto the root, and its
                            // listener becomes mkeyTouchListener.
                            mKeyBoradView = addkeyboradView(kbtn, true);
                        }
                        break;
                    default:
                        break;
                }
                // frontTouch was just set by the menu's touch-down; clearing it before forwarding
                // lets the new key's listener accept this touch-down and start dragging at once.
                frontTouch = false;
                // Forwards each event to the latest key listener with the latest created view, so
                // a new key follows the finger from the menu.
                if (mkeyTouchListener != null) {
                    mkeyTouchListener.onTouch(mKeyBoradView, event);
                }

                return false;
            }
        });
    }

    public void setCloseSureOnclickListener(View.OnClickListener onClickListener) {
        close_sure.setOnClickListener(onClickListener);
    }

    public void setSaveOnclickListener(View.OnClickListener onClickListener) {
        mRl_save_config.setOnClickListener(onClickListener);
    }

    public void setSaveAsOnclickListener(View.OnClickListener onClickListener) {
        mRl_save_as_config.setOnClickListener(onClickListener);
    }

    /**
     * The delete rectangle's size comes from the pressed delete bitmap, its left edge sits at half
     * of screenHeight (the horizontal extent) and its top at the icon's layout top margin; the
     * icon starts hidden until a key is touched.
     */
    private void initDelRectData(Context context) {
        mBitmap_del_pre = BitmapFactory.decodeResource(context.getResources(), R.mipmap.floatingadj_icon_del_pre);
        del_width = mBitmap_del_pre.getWidth();
        del_height = mBitmap_del_pre.getHeight();
        RelativeLayout.LayoutParams delparam = (RelativeLayout.LayoutParams) mIv_delete.getLayoutParams();
        del_location_x = VariableData.screenHeight / 2;
        del_location_y = delparam.topMargin;
        mIv_delete.setVisibility(View.GONE);
    }

    public void setIFloatViewKeyBoardEvent(IFloatViewKeyBoardEvent mIFloatViewKeyBoardEvent) {
        this.mIFloatViewKeyBoardEvent = mIFloatViewKeyBoardEvent;
    }

    /**
     * 清除缓存数据
     */
    public void clearcacheData() {
        // Only the map is cleared; views already on the root stay attached until the next
        // teardown.
        this.cachenewviewMap.clear();
    }

    /**
     * 清除所有数据
     */
    public void clearData() {
        this.keyviewMap.clear();
    }

    /**
     * 同步缓存数据
     */
    public void synchData() {
        // Cached beans and their views join the loaded map and the cache is emptied, so later
        // shows attach them through keyviewMap; a bean already present takes the cached view.
        this.keyviewMap.putAll(cachenewviewMap);
        this.cachenewviewMap.clear();
    }

    /**
     * Giving a path marks the layout as not new, so closing without edits no longer asks for
     * confirmation.
     */
    public void setConfigPath(String configPath) {
        this.setNewConfig(false);
        this.mConfigPath = configPath;
    }

    public void setNewConfig(boolean newConfig) {
        isNewConfig = newConfig;
    }

    public String getConfigPath() {
        return mConfigPath;
    }

    public boolean isNewConfig() {
        return isNewConfig;
    }

    public void setExit(boolean exit) {
        this.mExit = exit;
    }


    /**
     * Per-keycode counts of keys in both maps, used to show or hide the add-key menu buttons: each
     * button allows two keys and the left rocker one.
     */
    class ChButtonCount {
        int a_count = 0, b_count = 0, lrockercount = 0, m1_count = 0, l3_count = 0, lt_count = 0, lb1_count = 0, lb2_count = 0;

        /**
         * Shows a button while its count is below its limit. Run before hide: with an A count of 1
         * the A button becomes visible, with 2 it is skipped here and hide removes it.
         */
        public void VISIBLE() {
            if (a_count < 2) {
                mChRoot.findViewById(R.id.iv_a).setVisibility(View.VISIBLE);
            }
            if (b_count < 2) {
                mChRoot.findViewById(R.id.iv_b).setVisibility(View.VISIBLE);
            }
            if (m1_count < 2) {
                mChRoot.findViewById(R.id.iv_m1).setVisibility(View.VISIBLE);
            }
            if (l3_count < 2) {
                mChRoot.findViewById(R.id.iv_l3).setVisibility(View.VISIBLE);
            }
            if (lt_count < 2) {
                mChRoot.findViewById(R.id.iv_lt).setVisibility(View.VISIBLE);
            }
            if (lb1_count < 2) {
                mChRoot.findViewById(R.id.iv_lb1).setVisibility(View.VISIBLE);
            }
            if (lb2_count < 2) {
                mChRoot.findViewById(R.id.iv_lb2).setVisibility(View.VISIBLE);
            }
            if (lrockercount < 1) {
                mChRoot.findViewById(R.id.iv_rocker_left).setVisibility(View.VISIBLE);
            }
        }

        /**
         * Hides a button exactly at its limit; a count past it, such as 3, matches neither method,
         * so that button keeps the visibility it already had. The rocker uses INVISIBLE, keeping
         * its space in the layout, while the others use GONE.
         */
        public void hide() {
            if (a_count == 2) {
                mChRoot.findViewById(R.id.iv_a).setVisibility(View.GONE);
            }
            if (b_count == 2) {
                mChRoot.findViewById(R.id.iv_b).setVisibility(View.GONE);
            }
            if (m1_count == 2) {
                mChRoot.findViewById(R.id.iv_m1).setVisibility(View.GONE);
            }
            if (l3_count == 2) {
                mChRoot.findViewById(R.id.iv_l3).setVisibility(View.GONE);
            }
            if (lt_count == 2) {
                mChRoot.findViewById(R.id.iv_lt).setVisibility(View.GONE);
            }
            if (lb1_count == 2) {
                mChRoot.findViewById(R.id.iv_lb1).setVisibility(View.GONE);
            }
            if (lb2_count == 2) {
                mChRoot.findViewById(R.id.iv_lb2).setVisibility(View.GONE);
            }
            if (lrockercount == 1) {
                mChRoot.findViewById(R.id.iv_rocker_left).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Builds fresh counts from both maps' keys: keycode 23 counts as M1, 14 as L3, 7 as LB1, 8 as
     * LB2, 9 as LT, 1 as A, 2 as B and 253 as the left rocker; other keycodes are not counted. A
     * bean present in both maps is counted twice.
     */
    public ChButtonCount getConfigButoonCount() {
        ChButtonCount buttonCount = new ChButtonCount();
        Vector<KeyBeanProperties> keys = new Vector<>();
        keys.addAll(keyviewMap.keySet());
        keys.addAll(cachenewviewMap.keySet());

        for (KeyBeanProperties keyBeanProperties : keys) {
            switch (keyBeanProperties.keycode) {
                case 23:
                    buttonCount.m1_count++;
                    break;
                case 14:
                    buttonCount.l3_count++;
                    break;
                case 7:
                    buttonCount.lb1_count++;
                    break;
                case 8:
                    buttonCount.lb2_count++;
                    break;
                case 9:
                    buttonCount.lt_count++;
                    break;
                case 1:
                    buttonCount.a_count++;
                    break;
                case 2:
                    buttonCount.b_count++;
                    break;
                case 253:
                    buttonCount.lrockercount++;
                    break;
                default:
                    break;
            }
        }

        return buttonCount;
    }

    /**
     * True keeps showKeyboard from showing the display-mode overlay; edit mode still shows.
     */
    public void setdismiss(boolean dismiss) {
        this.mDismiss = dismiss;
    }
}
