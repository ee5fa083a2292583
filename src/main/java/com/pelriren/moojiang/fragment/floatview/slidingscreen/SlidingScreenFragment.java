/*
 * Builds the sliding-screen settings panel on RootView with eight direction entries, each backed
 * by its own child view keyed by its label. The shown children save mode 30 and encode the
 * direction in R: the high byte, read as a signed byte, is the horizontal part (negative for left)
 * and the low byte is the vertical part (positive for up, negative for down). When a bean arrives,
 * the panel decodes those signs and clicks the matching entry, or the first entry for any other
 * mode.
 */
package com.pelriren.moojiang.fragment.floatview.slidingscreen;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.pelriren.moojiang.R;
import com.pelriren.moojiang.fragment.floatview.RootView;
import com.pelriren.moojiang.fragment.floatview.slidingscreen.child.DownSlidingScreen;
import com.pelriren.moojiang.fragment.floatview.slidingscreen.child.LeftDownSlidingScreen;
import com.pelriren.moojiang.fragment.floatview.slidingscreen.child.LeftSlidingScreen;
import com.pelriren.moojiang.fragment.floatview.slidingscreen.child.LeftUpSlidingScreen;
import com.pelriren.moojiang.fragment.floatview.slidingscreen.child.RightDownSlidingScreen;
import com.pelriren.moojiang.fragment.floatview.slidingscreen.child.RightSlidingScreen;
import com.pelriren.moojiang.fragment.floatview.slidingscreen.child.RightUpSlidingScreen;
import com.pelriren.moojiang.fragment.floatview.slidingscreen.child.UpSlidingScreen;
import com.pelriren.moojiang.widget.PropertiesItem;
import com.galbemex.library.bean.KeyBeanProperties;

import java.util.HashMap;
import java.util.Vector;

public class SlidingScreenFragment extends RootView {

    public SlidingScreenFragment(Context context) {
        super(context);
    }


    @Override
    protected void addlistItemdata(Vector<String> listItemdata, Resources resources) {
        listItemdata.add(resources.getString(R.string.up_sliding_screen_mode));
        listItemdata.add(resources.getString(R.string.down_sliding_screen_mode));
        listItemdata.add(resources.getString(R.string.left_sliding_screen_mode));
        listItemdata.add(resources.getString(R.string.right_sliding_screen_mode));
        listItemdata.add(resources.getString(R.string.left_up_sliding_screen_mode));
        listItemdata.add(resources.getString(R.string.left_down_sliding_screen_mode));
        listItemdata.add(resources.getString(R.string.right_up_sliding_screen_mode));
        listItemdata.add(resources.getString(R.string.right_down_sliding_screen_mode));
    }

    @Override
    protected void findchildfragment(Vector<String> listItemdata, HashMap<String, View> mapFragment, Context context) {
        // connectRoundCompass clicks by these positions: 0 up, 1 down, 2 left, 3 right, 4 left-up,
        // 5 left-down, 6 right-up, 7 right-down.
        mapFragment.put(listItemdata.get(0), new UpSlidingScreen(context));
        mapFragment.put(listItemdata.get(1), new DownSlidingScreen(context));
        mapFragment.put(listItemdata.get(2), new LeftSlidingScreen(context));
        mapFragment.put(listItemdata.get(3), new RightSlidingScreen(context));
        mapFragment.put(listItemdata.get(4), new LeftUpSlidingScreen(context));
        mapFragment.put(listItemdata.get(5), new LeftDownSlidingScreen(context));
        mapFragment.put(listItemdata.get(6), new RightUpSlidingScreen(context));
        mapFragment.put(listItemdata.get(7), new RightDownSlidingScreen(context));
    }

    @Override
    public void setKeyboradButtonBean(KeyBeanProperties mKbtn) {
        this.mKbtn = mKbtn;
        if (last_click_index != -1) {
            ((PropertiesItem) mll_item.getChildAt(last_click_index)).normal();
            last_click_index = -1;
        }
        if (this.mKbtn.M != 30) {
            last_click_index = -1;
            mll_item.getChildAt(0).callOnClick();
        } else {
            // The casts keep bits 8 to 15 and bits 0 to 7 as signed bytes, so a left-down slide of
            // distance 25, saved as R 0xE7E7, gives r_h -25 and r_l -25.
            byte r_h = (byte) (mKbtn.R >> 8);
            byte r_l = (byte) (mKbtn.R);
            connectRoundCompass(r_h, r_l);
        }

    }


    /**
     * Picks the direction from the signs alone; the magnitudes are read by the child that gets
     * clicked. A zero high byte with a zero or positive low byte counts as up, so R 0 selects the
     * up entry.
     */
    private void connectRoundCompass(byte r_h, byte r_l) {
        if (r_h == 0) {
            if (r_l >= 0) {
                //上滑屏
                mll_item.getChildAt(0).callOnClick();
            } else {
                //下滑屏
                mll_item.getChildAt(1).callOnClick();
            }
        } else if (r_h < 0) {
            // Left family: for example, R 0xE700 gives r_h -25 and r_l 0, which selects the plain
            // left entry.
            if (r_l == 0) {
                //左滑屏
                mll_item.getChildAt(2).callOnClick();
            } else if (r_l < 0) {
                //左下滑屏
                mll_item.getChildAt(5).callOnClick();
            } else {
                //左上滑屏
                mll_item.getChildAt(4).callOnClick();
            }
        } else {
            // Right family, reached when r_h is positive, with the same low-byte rule as the left
            // branch.
            if (r_l == 0) {
                //右滑屏
                mll_item.getChildAt(3).callOnClick();
            } else if (r_l < 0) {
                //右下滑屏
                mll_item.getChildAt(7).callOnClick();
            } else {
                //右上滑屏
                mll_item.getChildAt(6).callOnClick();
            }
        }
    }


}
