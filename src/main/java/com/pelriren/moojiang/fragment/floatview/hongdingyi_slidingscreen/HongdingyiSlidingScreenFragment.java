/*
 * Offers eight direction entries and selects the one matching a bean's R field, read as two signed
 * bytes. The order in list_date and the keys in findchildfragment must match: indices 0 to 7 are
 * the up, down, left, right, left-up, left-down, right-up and right-down pages.
 * setKeyboradButtonBean clears any earlier highlight, clicks entry 0 when M is not 30, then clicks
 * the entry chosen from the signs of R's high byte x and low byte y.
 */
package com.pelriren.moojiang.fragment.floatview.hongdingyi_slidingscreen;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.pelriren.moojiang.R;
import com.pelriren.moojiang.fragment.floatview.RootView;
import com.pelriren.moojiang.fragment.floatview.hongdingyi_slidingscreen.child.DownSlidingScreen;
import com.pelriren.moojiang.fragment.floatview.hongdingyi_slidingscreen.child.LeftDownSlidingScreen;
import com.pelriren.moojiang.fragment.floatview.hongdingyi_slidingscreen.child.LeftSlidingScreen;
import com.pelriren.moojiang.fragment.floatview.hongdingyi_slidingscreen.child.LeftUpSlidingScreen;
import com.pelriren.moojiang.fragment.floatview.hongdingyi_slidingscreen.child.RightDownSlidingScreen;
import com.pelriren.moojiang.fragment.floatview.hongdingyi_slidingscreen.child.RightSlidingScreen;
import com.pelriren.moojiang.fragment.floatview.hongdingyi_slidingscreen.child.RightUpSlidingScreen;
import com.pelriren.moojiang.fragment.floatview.hongdingyi_slidingscreen.child.UpSlidingScreen;
import com.pelriren.moojiang.widget.PropertiesItem;
import com.galbemex.library.bean.KeyBeanProperties;

import java.util.HashMap;
import java.util.Vector;

/**
 * 方向滑动fragment
 */
public class HongdingyiSlidingScreenFragment extends RootView {


    public HongdingyiSlidingScreenFragment(Context context) {
        super(context);
    }

    @Override
    protected void addlistItemdata(Vector<String> list_date, Resources resources) {
        list_date.add(resources.getString(R.string.up_sliding_screen_mode));
        list_date.add(resources.getString(R.string.down_sliding_screen_mode));
        list_date.add(resources.getString(R.string.left_sliding_screen_mode));
        list_date.add(resources.getString(R.string.right_sliding_screen_mode));
        list_date.add(resources.getString(R.string.left_up_sliding_screen_mode));
        list_date.add(resources.getString(R.string.left_down_sliding_screen_mode));
        list_date.add(resources.getString(R.string.right_up_sliding_screen_mode));
        list_date.add(resources.getString(R.string.right_down_sliding_screen_mode));
    }

    @Override
    protected void findchildfragment(Vector<String> list_date, HashMap<String, View> nameView, Context context) {
        nameView.put(list_date.get(0), new UpSlidingScreen(context));
        nameView.put(list_date.get(1), new DownSlidingScreen(context));
        nameView.put(list_date.get(2), new LeftSlidingScreen(context));
        nameView.put(list_date.get(3), new RightSlidingScreen(context));
        nameView.put(list_date.get(4), new LeftUpSlidingScreen(context));
        nameView.put(list_date.get(5), new LeftDownSlidingScreen(context));
        nameView.put(list_date.get(6), new RightUpSlidingScreen(context));
        nameView.put(list_date.get(7), new RightDownSlidingScreen(context));
    }

    @Override
    public void setKeyboradButtonBean(KeyBeanProperties properties) {
        mKbtn = properties;
        // Un-highlight the item left selected by the previous button, so the click below reaches
        // its page even when it is the same item.
        if (last_click_index != -1) {
            ((PropertiesItem) mll_item.getChildAt(last_click_index)).normal();
            last_click_index = -1;
        }
        //先切换模式
        if(mKbtn.M != 30){
            last_click_index = -1;
            // This click runs for any M other than 30; R is still decoded below, so a second click
            // always follows.
            mll_item.getChildAt(0).callOnClick();
        }

        //再切换选项
        byte x = (byte) (mKbtn.R >> 8);
        byte y = (byte) mKbtn.R;
        // With x == 0, a y of zero or above selects entry 0, so an R of 0 lands on up.
        if(x==0){
            if(y>=0){
                //默认选择上滑
                last_click_index = -1;
                mll_item.getChildAt(0).callOnClick();
            }else {
                // A negative y with x == 0 selects entry 1.
                mll_item.getChildAt(1).callOnClick();
            }
        }else if(x<0){
            if(y==0){
                mll_item.getChildAt(2).callOnClick();
            }else if(y<0){
                mll_item.getChildAt(5).callOnClick();
            }else {
                mll_item.getChildAt(4).callOnClick();
            }
        }else {
            if(y==0){
                mll_item.getChildAt(3).callOnClick();
            }else if(y<0){
                mll_item.getChildAt(7).callOnClick();
            }else {
                mll_item.getChildAt(6).callOnClick();
            }
        }
    }

}
