/*
 * Feeds a list view with the configs held in one OfficalConfigBean, one row per entry of
 * config_list. When built for user configs, one extra trailing row inflates item_add_config
 * instead of a config row. Each config row compares its config_id with VariableUtils.usingConfigId
 * and with useselectindex to pick its background and whether tv_activeconfig shows. Tapping that
 * button hands the config to the IActiveConfig listener. setData must run before the list asks for
 * rows, and setActiveConfigListerner must run before a visible tv_activeconfig can be tapped.
 */
package com.pelriren.moojiang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelriren.moojiang.R;
import com.pelriren.moojiang.bean.OfficalConfigBean;
import com.pelriren.moojiang.utils.VariableUtils;

public class SelectConfigAdapter extends BaseAdapter {

    private OfficalConfigBean mData;
    private boolean isUserConfig = false;
    private Holder mHolder = null;
    private Context mContext = null;
    /**
     * Row index to mark, with -1 meaning none yet. getView only replaces -1, setting it to the
     * first rendered row whose config_id matches usingConfigId, so a value assigned from outside
     * stays until it is set back to -1.
     */
    public int useselectindex = -1;

    public void setData(OfficalConfigBean bean, Context context, boolean isUserConfig) {
        this.mData = bean;
        this.mContext = context;
        this.isUserConfig = isUserConfig;
    }

    private IActiveConfig mActiveConfig;

    public void setActiveConfigListerner(IActiveConfig ac) {
        this.mActiveConfig = ac;
    }

    @Override
    public int getCount() {
        // User mode counts one more row than config_list has, for the add row: 3 configs give 4
        // rows, and a null mData gives 1. Official mode gives 0 when mData is null.
        int count = 0;
        if (isUserConfig) {
            if (mData != null)
                count = mData.config_list.size() + 1;
            else
                count = 1;
        } else {
            if (mData == null) {
                count = 0;
            } else {
                count = mData.config_list.size();
            }
        }
        return count;
    }

    @Override
    public OfficalConfigBean.Config getItem(int position) {
        // Out-of-range positions return null rather than throwing, and that includes the add row
        // at config_list.size() in user mode.
        if (mData == null || position >= mData.config_list.size() || position < 0) return null;
        return mData.config_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int lightness = 1;
        // The last row in user mode is the add row. It is inflated fresh every time and never
        // reuses convertView or a holder.
        if (isUserConfig && position == getCount() - 1) {
            convertView = View.inflate(mContext, R.layout.item_add_config, null);

            return convertView;
        }
        if(!isUserConfig && mData.config_list.size() == 0)
        return null;
        final OfficalConfigBean.Config config = mData.config_list.get(position);
        // convertView is reused only when it carries a Holder tag. The add row has no tag, so it
        // is rebuilt through initHolder. mHolder is a single shared field that points at the
        // holder of the row being bound.
        if (null == convertView) {
            convertView = initHolder();
        } else {
            mHolder = (SelectConfigAdapter.Holder) convertView.getTag();
            if (mHolder == null) {
                convertView = initHolder();
            }
        }
        if (isUserConfig) {
            mHolder.tv_config_name.setText(config.config_name);
        } else {
            mHolder.tv_config_name.setText(config.config_name);
        }
        // config_id must parse as a decimal integer, or parseInt throws NumberFormatException.
        // Example: with usingConfigId 7 and useselectindex -1, row 2 with id "7" sets
        // useselectindex to 2.
        if (VariableUtils.usingConfigId == Integer.parseInt(config.config_id) && useselectindex == -1) {
            useselectindex = position;
        }

        lightness = Integer.parseInt(mData.config_list.get(position).config_id) == VariableUtils.usingConfigId ? 0 : 1;
        // There are three cases. A selected row whose id is not the in-use one shows
        // tv_activeconfig and gets 0xff2e2e2e. The in-use row hides the button and gets 0xff2e2e2e
        // only if it is also selected. Any other row hides it and gets 0xff212121.
        if (useselectindex == position && lightness != 0) {
            // 使用当前配置
            mHolder.tv_activeconfig.setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(0xff2e2e2e);
            // Each bind installs a new listener. A click is dropped if it comes less than
            // TIME_INTERVAL (100 ms) after the last accepted click. mActiveConfig is called
            // directly, so it must be set before the button can be tapped.
            mHolder.tv_activeconfig.setOnClickListener(new View.OnClickListener() {
                public static final long TIME_INTERVAL = 100L;
                private long mLastClickTime = 0;

                @Override
                public void onClick(View v) {
                    long time = System.currentTimeMillis();
                    if (time - mLastClickTime > TIME_INTERVAL) {
                        mActiveConfig.onClick(config);
                        mLastClickTime = time;
                    }
                }
            });
        } else if (lightness == 0) {
            mHolder.tv_activeconfig.setVisibility(View.GONE);
            if (useselectindex == position)
                convertView.setBackgroundColor(0xff2e2e2e);
            else
                convertView.setBackgroundColor(0xff212121);
        } else {
            mHolder.tv_activeconfig.setVisibility(View.GONE);
            convertView.setBackgroundColor(0xff212121);
        }

        return convertView;
    }

    /**
     * Inflates item_config_name, caches its three child views in a new Holder stored as the view's
     * tag, and leaves that holder in mHolder for getView to fill.
     */
    private View initHolder() {
        View convertView = View.inflate(mContext, R.layout.item_config_name, null);
        mHolder = new Holder();
        mHolder.tv_activeconfig = convertView.findViewById(R.id.tv_activeconfig);
        mHolder.iv_pic = convertView.findViewById(R.id.iv_pic);
        mHolder.tv_config_name = convertView.findViewById(R.id.tv_config_name);
        convertView.setTag(mHolder);
        return convertView;
    }

    class Holder {
        public ImageView iv_pic;
        public TextView tv_activeconfig;
        public TextView tv_config_name;
    }

    /**
     * Callbacks to the hosting screen; of these, the adapter itself calls only onClick.
     */
    public interface IActiveConfig {
        void back();
        void onClick(OfficalConfigBean.Config bean);
        void onClickGenerateConfig();
    }
}
