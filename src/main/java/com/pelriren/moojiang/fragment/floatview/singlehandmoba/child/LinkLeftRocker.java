/*
 * Edits the link-left-rocker mode of a key bean: a seekbar value from 1 to 127 stored in R, and
 * two toggles, reverse mode and exclusive mode, kept as bits 32 and 64 of a mask stored in P.
 * setKeyboradButtonBean loads the view from the bean, clicks on the two rows flip bits through
 * changeP, and save writes mode 12, the mask and the seekbar value back.
 */
package com.pelriren.moojiang.fragment.floatview.singlehandmoba.child;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.moojiang.Interface.KBtnPropertiesInterface;
import com.pelriren.moojiang.R;
import com.pelriren.moojiang.widget.MySeekbar;
import com.galbemex.library.bean.KeyBeanProperties;

public class LinkLeftRocker extends RelativeLayout implements KBtnPropertiesInterface {

    private final Context mContext;
    private KeyBeanProperties mKbtn;
    private final RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private MySeekbar mLink_rocker_seekbar;
    private ImageView mIv_reverse_mode;
    private ImageView mIv_exclusive_mode;
    private View fragment;
    /**
     * Bit mask of the toggles: 1 << 5 (32) for reverse mode and 1 << 6 (64) for exclusive mode.
     */
    private int mProperty = 0;


    public LinkLeftRocker(Context context) {
        super(context);
        this.mContext = context;
        // initView must run first because initData and initEvent use the seekbar and the inflated
        // layout it stores.
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        fragment.findViewById(R.id.rl_1).setOnClickListener(v -> changeP(1 << 5));
        fragment.findViewById(R.id.rl_2).setOnClickListener(v -> changeP(1 << 6));
    }

    /**
     * Flips the bits in index: if all of them are already set they are subtracted and their icons
     * cleared, otherwise index is added and its icons selected. For example, mProperty 32 with
     * index 64 gives 96 with both icons selected; index 32 then gives 64.
     */
    private void changeP(int index) {
        int old = mProperty;
        if ((old & index) == index) {
            mProperty -= index;
            uncheckPropertie(index);
        } else {
            mProperty += index;
            selectedPropertie(index);
        }
    }

    private void selectedPropertie(int index) {
        switch (index) {
            case 1 << 5:
                mIv_reverse_mode.setImageResource(R.mipmap.butpro_icon_radio_selected);
                break;
            case 1 << 6:
                mIv_exclusive_mode.setImageResource(R.mipmap.butpro_icon_radio_selected);
                break;
            // Reached when setKeyboradButtonBean passes a saved mask of 96, with both bits set.
            case (1 << 5) + (1 << 6):
                mIv_reverse_mode.setImageResource(R.mipmap.butpro_icon_radio_selected);
                mIv_exclusive_mode.setImageResource(R.mipmap.butpro_icon_radio_selected);
                break;
        }
    }

    private void uncheckPropertie(int index) {
        switch (index) {
            case 1 << 5:
                mIv_reverse_mode.setImageResource(R.mipmap.butpro_icon_radio_nor);
                break;
            case 1 << 6:
                mIv_exclusive_mode.setImageResource(R.mipmap.butpro_icon_radio_nor);
                break;
        }
    }

    private void initData() {
        mLink_rocker_seekbar.setSeekbarSection(1, 127);
    }

    private void initView() {
        fragment = View.inflate(mContext, R.layout.fragment_link_rocker, null);
        fragment.setLayoutParams(rl);
        TextView introduction = fragment.findViewById(R.id.tv_introduction);
        introduction.setText(R.string.moba_link_left_rocker_function_introduce);
        introduction.append("\n\n" + mContext.getString(R.string.reverse_mode_function_introduce));
        introduction.append("\n\n" + mContext.getString(R.string.exclusive_mode_function_introduce));
        mLink_rocker_seekbar = fragment.findViewById(R.id.link_rocker_seekbar);
        mIv_reverse_mode = fragment.findViewById(R.id.iv_1);
        mIv_exclusive_mode = fragment.findViewById(R.id.iv_2);
        addView(fragment);
    }

    @Override
    public void setKeyboradButtonBean(KeyBeanProperties mKbtn) {
        mLink_rocker_seekbar.setprocess(0x0a);
        // Resetting the mask to 0 makes changeP below take its add branch, so mProperty becomes
        // exactly the saved P, or stays 0 when P is 0.
        mProperty = 0;
        this.mKbtn = mKbtn;
        // For any other mode the defaults remain: seekbar at 10 and both toggles off.
        if (mKbtn.M != 12) {
            mIv_reverse_mode.setImageResource(R.mipmap.butpro_icon_radio_nor);
            mIv_exclusive_mode.setImageResource(R.mipmap.butpro_icon_radio_nor);
        } else {
            mLink_rocker_seekbar.setprocess(mKbtn.R);
            // Both icons are cleared first because changeP only redraws icons for the bits it
            // sets.
            mIv_reverse_mode.setImageResource(R.mipmap.butpro_icon_radio_nor);
            mIv_exclusive_mode.setImageResource(R.mipmap.butpro_icon_radio_nor);
            changeP(mKbtn.P);
        }
    }

    @Override
    public void save() {
        // Like the other children, save needs setKeyboradButtonBean to have bound mKbtn first.
        mKbtn.M = 12;
        mKbtn.P = mProperty;
        mKbtn.R = mLink_rocker_seekbar.getProgress();
    }

    @Override
    public void onBack() {

    }
}
