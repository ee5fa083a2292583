/*
 * Runs a floating overlay button and its pop-up menu for a Service through the WindowManager,
 * using three windows: the button image, a full-screen background layer and the menu panel. The
 * button rests half above the top edge; a tap pulls it fully down (MENU_SHOW), a second tap may
 * open the panel over the background (MENU_OPEN), and a drag moves it (MENU_MOVE). Each of these
 * schedules MSG_MENU_MOVE_TO_TOP_HIDE on a main-looper Handler, which animates the button back to
 * its tucked spot and sets the state to MENU_HIDE. Panel clicks are forwarded to the
 * IFloatViewMenuEvent listener given to setMenuEvent.
 */
package com.pelriren.moojiang.FloatView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelriren.moojiang.Interface.IFloatViewMenuEvent;
import com.pelriren.moojiang.R;
import com.pelriren.moojiang.activity.BaseActivity;
import com.pelriren.moojiang.application.MooJiangApplication;
import com.pelriren.moojiang.utils.VariableUtils;
import com.pelriren.moojiang.widget.MyToast;
import com.galbemex.library.utils.VariableData;

import java.util.Vector;

public class FloatViewMenuManager {
	/**
	 * When true, showRootMenu does nothing; it is set through setExit.
	 */
	public boolean mExit;
	private ImageView mIv_float_menu,mIv_show_config;
	private TextView mTv_show_config;
	private View mFloatview_menu_background;
	private LinearLayout mll_float_view_menu;
	private WindowManager mWm;
	private WindowManager.LayoutParams MenuParams, float_menuParams,
			backgroundParams;
	/**
	 * Message codes handled by mHandler.
	 */
	private final int MSG_MENU_MOVE_TO_TOP_HIDE = 0,BLUETOOTH_STATE_CHANGE=1;
	/**
	 * Button states: HIDE is tucked at the top, SHOW is pulled fully on screen, OPEN is set when
	 * the panel is shown, and MOVE is set during a drag.
	 */
	private final int  MENU_HIDE = 0, MENU_SHOW = 1, MENU_OPEN = 2, MENU_MOVE = 3;
	private int float_view_menu_state = MENU_HIDE;
	private IFloatViewMenuEvent iMenuEvent = null;
	/**
	 * Height in pixels of the button bitmap. It is used to tuck the button half off the top and,
	 * in Menu_move_to_top_hide, as its width when clamping x.
	 */
	private int mFloat_menu_height;
	private boolean gameing = false;
	/**
	 * True while the config is shown; the rl_show_config click calls the matching listener method
	 * and then flips it.
	 */
	public boolean show_or_hide = true;
	/**
	 * When false, a BLUETOOTH_STATE_CHANGE message closes the panel and the background.
	 */
	public boolean mNotify= false;
	private MooJiangApplication mooJiangApplication;
	/**
	 * Bound to the main looper, so setNotify may be called from any thread while the window
	 * changes still run on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_MENU_MOVE_TO_TOP_HIDE:
				Menu_move_to_top_hide();
				break;
			case BLUETOOTH_STATE_CHANGE:
				System.out.println("BLUETOOTH_STATE_CHANGE:"+mNotify);

				if(mNotify){
				}else {
                    hideMenu(true);
                    hideBackground();
                }
				break;
			}
		}
	};

	/**
	 * The Service's getApplication() must be a MooJiangApplication, or the cast throws
	 * ClassCastException. Views and params are built before the listeners are attached because
	 * initEvent reads those views.
	 */
	public FloatViewMenuManager(Service context) {
		mooJiangApplication =(MooJiangApplication)context.getApplication();
		mWm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		initMenu(context);
		initEvent();
	}

	/**
	 * hide records whether the button is hidden and makes repeated showRootMenu or hideRootMenu
	 * calls return early. float_menu_not_added records that the button window has been attached.
	 */
	private boolean hide = true;
	private boolean float_menu_not_added = true;

	/****
	 * 显示浮窗菜单（小悬浮框）
	 ****/
	public void showRootMenu() {
		if(mExit)
			return;
		if (!hide)
			return;
		hide = false;
		try {
			// The button window is attached only on the first show; later hides just set it GONE,
			// so it stays attached.
			if (float_menu_not_added) {
				mWm.addView(mIv_float_menu, float_menuParams);
				float_menu_not_added = false;
			}
			mIv_float_menu.setVisibility(View.VISIBLE);
		}catch (Exception e){
			e.printStackTrace();
		}

	}
	/****
	 * 隐藏浮窗菜单
	 ****/
	public void hideRootMenu(boolean resetState) {
		if (hide)
			return;
		hide = true;
		try{
			mIv_float_menu.setVisibility(View.GONE);
		}catch(Exception e){
			e.printStackTrace();
		}
		// The background and panel windows are removed as well; removing one that is not attached
		// throws, and each helper catches that.
		hideBackground();
		hideMenu(resetState);
	}

	/****
	 * 菜单事件监听
	 *
	 * @param ImenuEvent
	 ****/
	public void setMenuEvent(IFloatViewMenuEvent ImenuEvent) {
		this.iMenuEvent = ImenuEvent;
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initEvent() {
		mIv_float_menu.setOnTouchListener(new View.OnTouchListener() {
			float touch_margin_x = 0, touch_margin_y = 0;
			private Vector<MotionEvent> MotionEvents = new Vector<MotionEvent>();

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The pointer's offset inside the window is stored so the window keeps that offset
				// while dragged. Returning false lets the click listener still receive the
				// gesture.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touch_margin_x = event.getRawX() - float_menuParams.x;
					touch_margin_y = event.getRawY() - float_menuParams.y;
					mHandler.removeMessages(MSG_MENU_MOVE_TO_TOP_HIDE);
					return false;
				}
				// Events are kept until at least 10 have arrived, so a short tap stays a click
				// instead of becoming a drag. The event is recycled after its dispatch, so a copy
				// is kept.
				MotionEvents.add(MotionEvent.obtain(event));
				return processMenuTouch(touch_margin_x, touch_margin_y,
						MotionEvents);
			}
		});
		mll_float_view_menu.findViewById(R.id.rl_test_view)
				.setOnClickListener(v -> {
					if (null != iMenuEvent)
						iMenuEvent.onClickTestViewButton();
				});
		mIv_float_menu.setOnClickListener(v -> {
			if (float_view_menu_state == MENU_HIDE) {
				popMenu();
			} else if (float_view_menu_state == MENU_SHOW) {
				// The panel opens only if VariableUtils.USE_PACKAGENAME is among
				// VariableUtils.resolveInfos. Otherwise the button is tucked at once and a toast
				// asks the user to add a game.
				boolean is_exist = false;
				for (ResolveInfo resolveInfo : VariableUtils.resolveInfos) {
					if (resolveInfo.activityInfo.packageName
							.equals(VariableUtils.USE_PACKAGENAME)) {
						is_exist = true;
						break;
					}
				}
				if (!is_exist) {
					resetMenuMoveToTopHideDelay(0);
					MyToast.makeText(mooJiangApplication, R.string.please_add_game,
							Toast.LENGTH_SHORT).show();
					return;
				}
				showMenu();
				// A zero delay tucks the button at once. It is GONE while the panel shows, and the
				// animation ends with the state at MENU_HIDE.
				resetMenuMoveToTopHideDelay(0);
			} else if (float_view_menu_state == MENU_MOVE) {
				// A click that arrives after a drag only postpones the tuck by one second.
				resetMenuMoveToTopHideDelay(1000);
			}
		});
		mll_float_view_menu.findViewById(R.id.rl_exit_app).setOnClickListener(
				v -> {
					if (null != iMenuEvent)
						iMenuEvent.onClickExitAppclication();
				});
		mll_float_view_menu.findViewById(R.id.rl_change_config)
				.setOnClickListener(v -> {
					if (null != iMenuEvent)
						iMenuEvent.onClickChangeConfigButton();
				});
		mll_float_view_menu.findViewById(R.id.rl_select_config)
				.setOnClickListener(v -> {
					if (null != iMenuEvent)
						iMenuEvent.onClickSelectConfigButton();
				});
		mll_float_view_menu.findViewById(R.id.rl_show_config).setOnClickListener(
				v -> {
					if(show_or_hide){
						mIv_show_config.setImageResource(R.mipmap.confedit_icon_notlook);
						mTv_show_config.setText(R.string.show_config);
						if (null != iMenuEvent)
							iMenuEvent.onClickHideKeyboardButton();
                    }else {
						mIv_show_config.setImageResource(R.mipmap.confedit_icon_look);
						mTv_show_config.setText(R.string.hide_config);
						if (null != iMenuEvent)
							iMenuEvent.onClickShowKeyboardButton();
                    }
					show_or_hide=!show_or_hide;
				});
		// Tapping outside the panel closes it, brings the button back and tucks the button after
		// 300 ms.
		mFloatview_menu_background.setOnClickListener(v -> {
			hideBackground();
			hideMenu(true);
			mIv_float_menu.setVisibility(View.VISIBLE);
			resetMenuMoveToTopHideDelay(300);
		});
	}

	private void popMenu() {
		// Clearing FLAG_LAYOUT_NO_LIMITS keeps the window inside the screen while y goes to 0,
		// which brings the whole button into view. The button is tucked again after 1000 ms unless
		// another touch cancels that.
		float_menuParams.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		float_menuParams.y = 0;
		mWm.updateViewLayout(mIv_float_menu, float_menuParams);
		float_view_menu_state = MENU_SHOW;
		mHandler.removeMessages(MSG_MENU_MOVE_TO_TOP_HIDE);
		mHandler.sendEmptyMessageDelayed(MSG_MENU_MOVE_TO_TOP_HIDE, 1000);
	}

	private void showBackground() {
		try {
			// The panel is removed first so that it is added again after the background and sits
			// above it. Each step has its own try, so a view that is already attached or absent
			// does not stop the other steps.
			mWm.removeView(mll_float_view_menu);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			mWm.addView(mFloatview_menu_background, backgroundParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			mWm.addView(mll_float_view_menu, MenuParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean processMenuTouch(float touch_margin_x,
			float touch_margin_y, Vector<MotionEvent> MotionEvents) {
		// With fewer than 10 events nothing moves, and returning false lets a tap still click. An
		// ACTION_UP then empties the buffer for the next gesture.
		if (MotionEvents.size() < 10) {
			if (MotionEvents.get(MotionEvents.size() - 1).getAction() == MotionEvent.ACTION_UP) {
				MotionEvents.clear();
			}
			return false;
		}
		// Each call moves the window to the oldest buffered ACTION_MOVE and drops it; once
		// ACTION_UP is buffered, every move left is applied. Returning true keeps the drag from
		// firing a click.
		for (MotionEvent event : MotionEvents.toArray(new MotionEvent[0])) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				mHandler.removeMessages(MSG_MENU_MOVE_TO_TOP_HIDE);
				// Every state except MENU_OPEN becomes MENU_MOVE; in MENU_OPEN no move is applied.
				if (float_view_menu_state == MENU_HIDE
						|| float_view_menu_state == MENU_SHOW
						|| float_view_menu_state == MENU_MOVE) {
					float_view_menu_state = MENU_MOVE;
					float_menuParams.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
					moveWindowView(event.getRawX() - touch_margin_x,
							event.getRawY() - touch_margin_y, float_menuParams,
							mIv_float_menu);
					MotionEvents.remove(event);
					if (MotionEvents.lastElement().getAction() != MotionEvent.ACTION_UP)
						return true;
				}
			}
		}
		MotionEvents.clear();
		// The tuck delay grows with y. For example, with y at 600 the wait is 300 + 600/6 = 900
		// ms.
		resetMenuMoveToTopHideDelay(300 + float_menuParams.y / 6);
		MotionEvents.clear();
		return true;
	}

	/*** 隐藏浮窗菜单 ***/
	public void hideMenu(boolean resetState) {
		// When resetState is false the state is kept. Removing a panel that is not attached throws
		// and is ignored.
		if (resetState)
			float_view_menu_state = MENU_HIDE;
		try {
			mWm.removeView(mll_float_view_menu);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*** 显示浮窗菜单 ***/
	public void showMenu() {
		// Nothing opens when no device is connected, or when DEVICE_MODE is 17 and
		// BaseActivity.Activated is false; the second case shows a toast.
		if (VariableData.ConnectBluetoothBean == null) {
			return;
		}
		if(VariableData.ConnectBluetoothBean.DEVICE_MODE==17&&!BaseActivity.Activated){
			MyToast.makeText(mooJiangApplication,
					R.string.please_reactivate, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		mIv_float_menu.setVisibility(View.GONE);
		// The state stays MENU_HIDE if the button was hidden; any other state becomes MENU_OPEN.
		if (float_view_menu_state != MENU_HIDE)
			float_view_menu_state = MENU_OPEN;
		showBackground();
	}

	private void moveWindowView(float x, float y, WindowManager.LayoutParams lp,
			View v) {
		// The int cast truncates toward zero, so the fractional part of the raw coordinates is
		// dropped.
		lp.x = (int) x;
		lp.y = (int) y;
		mWm.updateViewLayout(v, lp);
	}

	private void initMenu(final Context mContext) {
		mFloatview_menu_background = LayoutInflater.from(mContext).inflate(
				R.layout.floatview_menu_background, null);// 悬浮窗背景层
		mll_float_view_menu = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.float_view_menu, null);// 悬浮窗菜单层（菜单页内容）
		mIv_show_config = mll_float_view_menu.findViewById(R.id.iv_show_config);
		mTv_show_config = mll_float_view_menu.findViewById(R.id.tv_show_config);
		mIv_float_menu = new ImageView(mContext);
		/* 悬浮窗按钮样式 */
		Bitmap bitmap = BitmapFactory.decodeResource(
				mooJiangApplication.getResources(),
				R.mipmap.window_icon_logo_all);
		mFloat_menu_height = bitmap.getHeight();
		mIv_float_menu.setImageBitmap(bitmap);
		mIv_float_menu.setVisibility(View.GONE);

		MenuParams = new WindowManager.LayoutParams();
		MooJiangApplication.setHUAWEIFullScreenWindowLayoutInDisplayCutout(MenuParams);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			MenuParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			MenuParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			MenuParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		}

		MenuParams.format = PixelFormat.RGBA_8888;
		MenuParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
				| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
				| WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
		// The panel is centred at the top of the screen and sized to its content.
		MenuParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		MenuParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		MenuParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		float_menuParams = new WindowManager.LayoutParams();
		MooJiangApplication.setHUAWEIFullScreenWindowLayoutInDisplayCutout(float_menuParams);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			float_menuParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			float_menuParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			float_menuParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		}

		float_menuParams.format = PixelFormat.RGBA_8888;
		float_menuParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
				| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
				| WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		// FLAG_LAYOUT_NO_LIMITS above lets the button start partly off-screen, which the negative
		// y below needs.
		float_menuParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		float_menuParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		float_menuParams.gravity = Gravity.LEFT | Gravity.TOP;
		// The start x is 65% of VariableData.screenHeight, and y is minus half the icon height, so
		// the upper half lies above the top edge. For example, a 120 px icon gives y = -60.
		float_menuParams.x = (int) (VariableData.screenHeight * 0.65);
		float_menuParams.y = -mFloat_menu_height / 2;

		backgroundParams = new WindowManager.LayoutParams();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// FULL SCREEN IN ANDROID 4.4
			MooJiangApplication
					.setHUAWEIFullScreenWindowLayoutInDisplayCutout(backgroundParams);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			backgroundParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			backgroundParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			backgroundParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		}

		backgroundParams.format = PixelFormat.RGBA_8888;
		backgroundParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
				| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
				| WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
		backgroundParams.gravity = Gravity.LEFT | Gravity.TOP;
		// The background covers the whole screen, so taps outside the panel reach its click
		// listener.
		backgroundParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		backgroundParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		hideRootMenu(true);

	}

	/**
	 * gameing is only stored here and read back through isGameing.
	 */
	public void setGameing(boolean gameing) {
		this.gameing = gameing;
	}

	public boolean isGameing() {
		return gameing;
	}

	/**
	 * Cancelling first leaves a single pending tuck, so the most recent delay wins.
	 */
	private void resetMenuMoveToTopHideDelay(long delay) {
		mHandler.removeMessages(MSG_MENU_MOVE_TO_TOP_HIDE);
		mHandler.sendEmptyMessageDelayed(MSG_MENU_MOVE_TO_TOP_HIDE, delay);
	}

	private void Menu_move_to_top_hide() {
		// NO_LIMITS is set again so the button may sit partly above the top edge. x is clamped to
		// 0..screenHeight - mFloat_menu_height, with screenHeight used as the horizontal bound.
		float_menuParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		if (float_menuParams.x < 0) {
			float_menuParams.x = 0;
		}
		if (float_menuParams.x + mFloat_menu_height > VariableData.screenHeight) {
			float_menuParams.x = VariableData.screenHeight - mFloat_menu_height;
		}
		// y is animated over 500 ms to -mFloat_menu_height / 2, and the window is updated on each
		// frame, so the clamped x also takes effect on the first update. The state becomes
		// MENU_HIDE only when the animation ends.
		ValueAnimator anim = ValueAnimator.ofInt(float_menuParams.y,
				-mFloat_menu_height / 2);
		anim.setDuration(500);
		anim.addUpdateListener(animation -> {
			float_menuParams.y = (Integer) animation.getAnimatedValue();
			mWm.updateViewLayout(mIv_float_menu, float_menuParams);
		});
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				float_view_menu_state = MENU_HIDE;
			}
		});
		anim.start();
	}

	private void hideBackground() {
		try {
			mWm.removeView(mFloatview_menu_background);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The message is handled on the main thread; when b is false, it closes the panel and the
	 * background.
	 */
	public void setNotify(boolean b) {
		mNotify = b;
		mHandler.obtainMessage(BLUETOOTH_STATE_CHANGE).sendToTarget();
	}

	/**
	 * This only blocks later showRootMenu calls; windows already on screen stay.
	 */
	public void setExit(boolean exit) {
		mExit=exit;

	}
}
