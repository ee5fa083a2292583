package com.pelriren.moojiang.FloatView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.moojiang.Interface.IFloatViewDefineEvent;
import com.pelriren.moojiang.R;
import com.pelriren.moojiang.application.MooJiangApplication;
import com.pelriren.moojiang.utils.MappingKeyIcon;
import com.pelriren.moojiang.utils.VariableUtils;
import com.pelriren.moojiang.widget.MyCanvasView;
import com.pelriren.moojiang.widget.MyKeyBoradView;
import com.galbemex.library.bean.KeyBeanProperties;
import com.galbemex.library.bean.KeyboradButtonBean;
import com.galbemex.library.utils.VariableData;

import java.util.TreeMap;
import java.util.Vector;

/**
 * Full-screen editor for a key's child items, at most 16. Each item is a draggable icon on root
 * paired with an entry in cacheDefinekey.child_item, and views and child_item share indices.
 */
public  class FloatViewDefineManager {
	private IFloatViewDefineEvent mIFloatViewDefineEvent;
	private WindowManager.LayoutParams rootlp;
	private WindowManager mWm;
	private MyCanvasView root;
	private final ImageView mIv_show_config;
	private final View mll_head;

	private KeyboradButtonBean.KeyarrayBean definekey;
	private TreeMap<Integer, Integer> keyiconMap = MappingKeyIcon.getHandleKeyIconMap();
	private Vector<View> views = new Vector<>();
	private boolean isshowedit = true;
	private KeyboradButtonBean.KeyarrayBean cacheDefinekey;
	private TextView mTv_define_item_num;

	public FloatViewDefineManager(Context context) {

		mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		root = (MyCanvasView) View.inflate(context, R.layout.floatview_edit_define, null);

		mIv_show_config = root.findViewById(R.id.iv_show_config);
		mll_head = root.findViewById(R.id.ll_head);
		root.setBackgroundColor(0x66000000);
		mTv_define_item_num = root.findViewById(R.id.tv_define_item_num);
		initdata();
		initLayout();
		initEvent();
	}

	private void initdata() {
		cacheDefinekey = (KeyboradButtonBean.KeyarrayBean) VariableUtils.cacheDefinekey;
	}

	private void initEvent() {
		root.findViewById(R.id.iv_jian).setOnClickListener(view -> {
			// Drops the last item, removing the same index from child_item and views so the two
			// stay aligned.
			if (cacheDefinekey.child_item.size() > 0) {
				int len = cacheDefinekey.child_item.size() - 1;
				cacheDefinekey.child_item.remove(len);

				root.removeView(views.get(len));
				views.remove(len);

				mTv_define_item_num.setText(views.size() + "/" + 16);
			}
		});
		root.findViewById(R.id.iv_plus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// Limit of 16 items, matching the "n/16" counter.
			if (cacheDefinekey.child_item.size() < 16) {
			KeyboradButtonBean.KeyarrayBean.ChildItemBean chiditem = new KeyboradButtonBean.KeyarrayBean.ChildItemBean();
				chiditem.D = 2;
				chiditem.M = 0;
				chiditem.P = 128;
				chiditem.keycode = definekey.keycode;
				// New items fill a 6-column grid, 200 apart across and 150 apart down. The 8th
				// item (size 7) lands at X = 500 + 1*200 = 700, Y = 400 + 1*150 = 550.
				chiditem.X = 500 + ((cacheDefinekey.child_item.size()) % 6) * 200;
				chiditem.Y = 400 + ((cacheDefinekey.child_item.size()) / 6) * 150 ;
			cacheDefinekey.child_item.add(addView(chiditem));

				mTv_define_item_num.setText(views.size() + "/" + 16);
			}
			}
		});

		root.findViewById(R.id.bt_edit_define_over).setOnClickListener(view -> mIFloatViewDefineEvent.OnClickOver(definekey));

		root.findViewById(R.id.bt_edit_define_cancel).setOnClickListener(view -> mIFloatViewDefineEvent.OnClickCancle());

		// Folds the header by detaching it and unfolds it by reattaching it. bringToFront keeps it
		// above icons added later.
		mIv_show_config.setOnClickListener(view -> {
			if (isshowedit) {
				mIv_show_config.setImageResource(R.mipmap.confedit_icon_folding);
				root.removeView(mll_head);
			} else {
				mIv_show_config.setImageResource(R.mipmap.confedit_icon_open);
				root.addView(mll_head);
				mll_head.bringToFront();
			}
			isshowedit = !isshowedit;
		});
		// An empty listener makes the header clickable, so taps on it are consumed there.
		mll_head.setOnClickListener(view -> {

		});
	}

	/**
	 * Adds an icon centred on (X, Y) and returns a copy of kbtn. The copy is bound to the touch
	 * handler, so drags update the copy, not kbtn.
	 */
	private KeyboradButtonBean.KeyarrayBean.ChildItemBean addView(KeyboradButtonBean.KeyarrayBean.ChildItemBean kbtn) {
		Context context = root.getContext();
		MyKeyBoradView myview = new MyKeyBoradView(context);
		root.addView(myview);
		views.add(myview);

			// kbtn.keycode needs an entry in keyiconMap, since the looked-up Integer is unboxed to
			// an int.
			myview.setImageResource(keyiconMap.get(kbtn.keycode));

		// Measuring with UNSPECIFIED gives the natural size before layout. A 100 px wide icon at X
		// = 700 gets leftMargin 650.
		myview.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) myview.getLayoutParams();
		p.leftMargin = kbtn.X - (myview.getMeasuredWidth() / 2);
		p.topMargin = kbtn.Y - (myview.getMeasuredHeight() / 2);
		myview.setLayoutParams(p);

		// Numbers each icon by its 1-based position in views.
		myview.setNum(views.size());

		KeyboradButtonBean.KeyarrayBean.ChildItemBean chiditem = new KeyboradButtonBean.KeyarrayBean.ChildItemBean();
		chiditem.keycode = kbtn.keycode;
		chiditem.D = kbtn.D;
		chiditem.M = kbtn.M;
		chiditem.X = kbtn.X;
		chiditem.Y = kbtn.Y;
		chiditem.P = kbtn.P;
		chiditem.R = kbtn.R;

		setChildEvent(chiditem, myview);
		return chiditem;
	}

	private void initLayout() {
		rootlp = new WindowManager.LayoutParams();
		MooJiangApplication.setHUAWEIFullScreenWindowLayoutInDisplayCutout(rootlp);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			rootlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			rootlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		else
			rootlp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		rootlp.format = PixelFormat.RGBA_8888;
		// The editor never takes input focus, so key events go to the window beneath.
		rootlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							   | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
							   | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
							   | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
							   | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		rootlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		rootlp.height = WindowManager.LayoutParams.MATCH_PARENT;
	}

	/**
	 * Builds an icon for each child item of p, appending each returned copy to
	 * cacheDefinekey.child_item.
	 */
	public void setDefinekey(KeyBeanProperties p) {
		views.clear();
		definekey = (KeyboradButtonBean.KeyarrayBean) p;
		for (KeyboradButtonBean.KeyarrayBean.ChildItemBean kbtn : definekey.child_item) {
			cacheDefinekey.child_item.add(addView(kbtn));
		}
		mTv_define_item_num.setText(views.size() + "/" + 16);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void setChildEvent(KeyboradButtonBean.KeyarrayBean.ChildItemBean kbtn_child, MyKeyBoradView view) {
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// DOWN records the grip offset and hides the header, MOVE drags the icon, and UP with
		// fewer than 10 moves counts as a click.
		view.setOnTouchListener(new View.OnTouchListener() {

			private RelativeLayout.LayoutParams lp;
			private float touch_margin_x = 0;
			private float touch_margin_y = 0;
			private int move_count = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					move_count = 0;
					lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
					// The finger's offset from the icon's margins, so the icon keeps its grip
					// point while dragged.
					touch_margin_x = event.getRawX() - lp.leftMargin;
					touch_margin_y = event.getRawY() - lp.topMargin;
					if (isshowedit)
						root.removeView(mll_head);
					// DOWN must be consumed for the following MOVE and UP events to arrive.
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					move_count++;
				}
				return ProcessMotionEvents(v, lp, touch_margin_x, touch_margin_y, event, move_count, kbtn_child);
			}
		});
		view.setOnClickListener(view1 -> mIFloatViewDefineEvent.OnClickDefineKbtn(kbtn_child));

	}

	private boolean ProcessMotionEvents(View v, RelativeLayout.LayoutParams lp, float touch_margin_x, float touch_margin_y,
										MotionEvent event, int move_count, KeyboradButtonBean.KeyarrayBean.ChildItemBean kbtn) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// few move events count as a click
			if (move_count < 10) {
				// The touch listener consumes the events, so the normal click never fires and the
				// click is triggered here.
				v.callOnClick();
			}
			if (isshowedit) {
				root.addView(mll_head);
				mll_head.bringToFront();
			}
			root.up();

			return false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			moveWindowView(event.getRawX() - touch_margin_x, event.getRawY() - touch_margin_y, lp, v);
			// The stored position is the icon centre, narrowed to short.
			kbtn.X = (short) (lp.leftMargin + v.getMeasuredWidth() / 2);
			kbtn.Y = (short) (lp.topMargin + v.getMeasuredHeight() / 2);
			root.drawtenline((short) kbtn.X, (short) kbtn.Y);
		}
		return true;
	}

	private void moveWindowView(float rawX, float rawY, RelativeLayout.LayoutParams lp, View view) {
		MyKeyBoradView myKeyBoradView = (MyKeyBoradView) view;
		int mEditVWidth = myKeyBoradView.getKBVWidth();
		int mEditVHeight = myKeyBoradView.getKBVHeight();
		int screenHeight = VariableData.screenHeight;
		int screenWidth = VariableData.screenWidth;
		// Each axis moves only while the new value is non-negative and below its bound. Otherwise
		// that axis keeps its last margin.
		if ((rawX < screenHeight - mEditVWidth) && rawX >= 0)
			lp.leftMargin = (int) rawX;
		if ((rawY < screenWidth - mEditVHeight) && rawY >= 0)
			lp.topMargin = (int) rawY;
		view.setLayoutParams(lp);
	}

	public void showDefineView() {
		try {
			mWm.addView(root, rootlp);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * With delviews the icons are detached and forgotten. Without it they stay on root for the
	 * next show.
	 */
	public void dismissDefineView(boolean delviews) {
		try {
			mWm.removeView(root);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (delviews) {
			for (View view : views) {
				root.removeView(view);
			}
			views.clear();
		}
	}

	public void setIFloatViewDefineEvent(IFloatViewDefineEvent iFloatViewDefineEvent) {
		this.mIFloatViewDefineEvent = iFloatViewDefineEvent;
	}
}
