/*
 * A popup window with a fixed animation style that forwards clicks on chosen content items to one
 * callback. The constructor receives the item ids. addIPopWindowItemClickListener looks up each id
 * in the content view and attaches a listener that calls the callback with the clicked view.
 */
package com.pelriren.moojiang.widget;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.pelriren.moojiang.R;

public class MyPopWindow extends PopupWindow {
    private int[] vItemId;
    public MyPopWindow(View contentView,int[] itemID,int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        setAnimationStyle(R.style.pop_add);
        setBackgroundDrawable(new BitmapDrawable());
        vItemId = itemID;
    }




    public interface IPopWindowItemClick {
        void onPopWindowItemClick(View view);
    }

    /**
     *
     * @param listener IPopWindowItemClick接口 记得设置PopupWindow的contentView的item的id，才能重写点击item的方法
     */
    public void addIPopWindowItemClickListener(IPopWindowItemClick listener){
        // Without an id array, no item gets a listener.
        if(vItemId==null)return;
        View view=getContentView();
        for (int i = 0; i < vItemId.length; i++) {
            // Every id must exist in the content view, or findViewById returns null here. Calling
            // this method again replaces the listeners set earlier.
            view.findViewById(vItemId[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPopWindowItemClick(v);
                }
            });
        }
    }
}
