/*
 * Shows and hides a full-screen overlay window for a Service, holding a MultiPointView and a close
 * control. The constructor inflates the layout and builds its window params. show resets the
 * MultiPointView and attaches the window, dismiss detaches it, and the caller supplies the close
 * action through setonClickCloseListener.
 */
package com.pelriren.moojiang.FloatView;

import android.app.Service;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.pelriren.moojiang.R;
import com.pelriren.moojiang.application.MooJiangApplication;
import com.pelriren.moojiang.widget.MultiPointView;

public class FloatViewTestViewManager {
	private View root,mRl_close;
	private WindowManager mWm;
	private MultiPointView multiPointView;
	private WindowManager.LayoutParams rootlp;
    public FloatViewTestViewManager(Service service){
    	mWm=(WindowManager)service.getSystemService(Context.WINDOW_SERVICE);
        root= LayoutInflater.from(service).inflate(R.layout.floatview_testview,null);
        multiPointView=root.findViewById(R.id.multipointview);
        mRl_close= root.findViewById(R.id.rl_close);
        initLayout();
    }

	private void initLayout() {
		rootlp =new WindowManager.LayoutParams ();
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			MooJiangApplication.setHUAWEIFullScreenWindowLayoutInDisplayCutout(rootlp);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			rootlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}

		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
			rootlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;//全局属性，所有界面都可显示
		}else {
			rootlp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		}

		rootlp.format = PixelFormat.RGBA_8888;
		// FLAG_NOT_FOCUSABLE stops the window from taking key focus. Because the window is
		// MATCH_PARENT, it receives touches across the whole screen.
		rootlp.flags =WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				|WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
				|WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
				;
		rootlp.gravity = Gravity.CENTER;
        rootlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        rootlp.height = WindowManager.LayoutParams.MATCH_PARENT;
	}

	public void show() {
		multiPointView.reset();
		try {
			// Adding a window that is already attached throws and is only logged, so repeated show
			// calls leave one window. The view is still reset on each call.
			mWm.addView(root,rootlp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismiss() {
		try {
			// Removing a window that is not attached throws and is only logged.
			mWm.removeView(root);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setonClickCloseListener(View.OnClickListener listener){
		// A null listener leaves any earlier listener in place.
		if(listener==null)
			return;
		mRl_close.setOnClickListener(listener);
	}
}
