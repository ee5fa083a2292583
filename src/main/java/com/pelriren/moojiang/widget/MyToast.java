/*
 * Shows a short text message in an overlay window near the bottom of the screen, separate from any
 * activity window. makeText creates a new instance holding the text and the length. show posts to
 * the main thread, adds the view to the WindowManager, and starts a Timer that removes the view
 * after one or two seconds by calling cancel. The window neither takes focus nor receives touches,
 * so input passes to whatever lies beneath it. If adding the view throws, for example because
 * overlay windows are not allowed, the error is printed and the timer still runs.
 */
package com.pelriren.moojiang.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelriren.moojiang.R;
import com.pelriren.moojiang.application.MooJiangApplication;

import java.util.Timer;
import java.util.TimerTask;

public class MyToast {

    /**
     * LENGTH_LONG gives 2000 ms. Any other value, including LENGTH_SHORT, gives 1000 ms.
     */
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;
    private View mToast;
    private WindowManager mWm;
    private WindowManager.LayoutParams rootlp;
    private TextView mToast_txt;
    private int timetype=LENGTH_SHORT;
    private String txt="";

    public MyToast(Context context) {
        mWm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE);
        mToast = View.inflate(context,R.layout.mytoast,null);
        mToast_txt = mToast.findViewById(R.id.mytoast_tv);
        initLayout();
    }

    /**
     * Every call creates a fresh instance, so no toasts share a view or a window.
     */
    private static MyToast getInstance(Context context){
        return new MyToast(context);
    }
    private void initLayout() {
        rootlp = new WindowManager.LayoutParams();
        //这一步用来刘海屏幕的系统适配
        MooJiangApplication.setHUAWEIFullScreenWindowLayoutInDisplayCutout(rootlp);
        // From Android P on, the window may extend into a display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            rootlp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // TYPE_APPLICATION_OVERLAY is used from Android O on. Older versions use a system window
        // type instead.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O)
            rootlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else
            rootlp.type =  WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

        rootlp.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                ;
        rootlp.format = PixelFormat.RGBA_8888;
        // With bottom gravity, y is the distance from the bottom edge, so the message sits 200 px
        // above it.
        rootlp.gravity = Gravity.BOTTOM| Gravity.CENTER;
        rootlp.y=200;

        rootlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        rootlp.height= WindowManager.LayoutParams.WRAP_CONTENT;
    }
    public void show(){
        // Posting to the main looper lets show be called from any thread.
        new Handler(Looper.getMainLooper()).post(()->{
            {

                try {
                    mToast_txt.setText(txt);
                    mWm.addView(mToast,rootlp);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            int time;
            if(timetype==LENGTH_LONG)time=2000;
            else time=1000;
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread; cancel() posts the removal back to the main
                    // thread, and the timer's thread ends with its one task.
                    MyToast.this.cancel();
                    timer.cancel();
                }
            },time);
        });
    }


    public static MyToast makeText(Context context,int resid,int timetype){
        return makeText(context,context.getString(resid),timetype);
    }
    public static MyToast makeText(Context context,String txt,int timetype){
        MyToast toast = getInstance(context);
        toast.timetype = timetype;
        toast.txt=txt;
        return toast;
    }

    
    /**
     * Also removes the view on the main thread. If cancel has already run, the timer's later call
     * makes removeView throw, and that exception is caught and printed.
     */
    public void cancel(){
        new Handler(Looper.getMainLooper()).post(()->{
            {

                try {
                    mWm.removeView(mToast);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
    
}
