package com.pelriren.moojiang.fragment.floatview;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelriren.moojiang.Interface.IImportMacro;
import com.pelriren.moojiang.Interface.IPropertiesPagerCB;
import com.pelriren.moojiang.Interface.KBtnPropertiesInterface;
import com.pelriren.moojiang.R;
import com.pelriren.moojiang.bean.MacroConfigBean;
import com.pelriren.moojiang.fragment.floatview.hongdingyi_click.HongdingyiNormalClickFragment;
import com.pelriren.moojiang.fragment.floatview.hongdingyi_slidingscreen.HongdingyiSlidingScreenFragment;
import com.pelriren.moojiang.fragment.floatview.import_hongdingyi.ImportHonddingyiFragment;
import com.pelriren.moojiang.fragment.floatview.import_hongdingyi.child.ImportMacroIntroduction;
import com.pelriren.moojiang.fragment.floatview.singlehandhongdingyi_linkrocker.HongdingyiLinkRockerFragment;
import com.pelriren.moojiang.utils.Const;
import com.pelriren.moojiang.utils.FileUtils;
import com.pelriren.moojiang.utils.VariableUtils;
import com.pelriren.moojiang.widget.PropertiesItem;
import com.galbemex.library.bean.KeyBeanProperties;
import com.galbemex.library.bean.KeyboradButtonBean;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

/**
 * 用于存放嵌套的fragment，该类主要有两个功能：
 * 1、显示公共的子fragment的名字等。
 * 2、提供公共方法处理在返回fragment之前的转换：按钮设置。
 *
 */

public abstract class RootView extends RelativeLayout implements KBtnPropertiesInterface {
    private final RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    //传递数据
    protected KeyBeanProperties mKbtn;                 //按钮的属性。
    protected final Context mContext;
    protected MacroConfigBean macroBean;       // 宏按钮需要的数据。

    private IImportMacro macroInterface;          //宏界面的保存调用接口
    protected KBtnPropertiesInterface childItemInterface;                            //当前显示子fragment的回调。

    private IPropertiesPagerCB mPropertiesPagerCB;                                    //RootView返回到上一级界面的回调。

    protected final Vector<String> itemNames = new Vector<>();                    //所有子界面的标题。
    protected final HashMap<String, View> itemNameMapView = new HashMap<>();    //所有子界面对象。

    protected LinearLayout mll_item;
    public RelativeLayout mRl_properties;

    /**
     * -1 means nothing is selected. The index matches both itemNames and the child order of
     * mll_item, because items are added in that order.
     */
    protected int last_click_index = -1;                                    //上次点击的item在集合中的位置。


    //===============抽象方法===============

    /**
     * 给子界面的标题添加实际的数据。
     *
     * @param itemNames 子fragment的标题的集合。
     * @param resources 获取数据的上下文
     */
    protected abstract void addlistItemdata(Vector<String> itemNames, Resources resources);

    /**
     * 初始化子界面。为子界面的初始化赋值。
     *
     * @param itemNames      子fragment的标题。
     * @param itemname2Views 子fragment的标题映射视图对象。
     * @param context        上下文。
     */
    protected abstract void findchildfragment(Vector<String> itemNames, HashMap<String, View> itemname2Views, Context context);

    //完成各个类型的界面添加后的item
    protected void addlistItem() {
        for (int i = 0; i < itemNames.size(); i++) {
            final String name = itemNames.get(i);
            final PropertiesItem item = new PropertiesItem(mContext);
            item.setText(name);
            mll_item.addView(item);

            final int position = i;

            item.setOnClickListener((View v)->{
                //点击的是当前已选中的item则不处理。
                if (last_click_index == position) {
                    return;
                }
                if (last_click_index != -1) {
                    // getChildAt works only while mll_item holds just these PropertiesItem views,
                    // in itemNames order.
                    PropertiesItem last_item = (PropertiesItem) mll_item.getChildAt(last_click_index);
                    last_item.normal();
                }
                item.selected();
                last_click_index = position;   //点击了
                // Views are looked up by title. With duplicate titles the later map entry wins, so
                // both items show the same view.
                View childNewItem = itemNameMapView.get(name);     //获取子fragment的对象

                // macroInterface is set only when the chosen view is ImportMacroIntroduction; save
                // and onBack call it on the import page.
                if (childNewItem instanceof ImportMacroIntroduction) {
                    macroInterface = (IImportMacro) childNewItem;
                }
                childItemInterface = (KBtnPropertiesInterface) childNewItem;

                if (mKbtn != null && childItemInterface != null) {
                    childItemInterface.setKeyboradButtonBean(mKbtn);
                }

                // Only one child view is shown at a time.
                mRl_properties.removeAllViews();
                mRl_properties.addView(childNewItem);
            });
        }
    }


    /**
     * Order matters: initView creates mll_item before addlistItem fills it, and titles are added
     * before findchildfragment maps them. The abstract methods run here, before subclass field
     * initializers.
     */
    public RootView(Context context) {
        super(context);

        mContext = context;
        //加载预定义的布局文件。并设置属性。
        initView();

        //给每个子界面初始化。
        addlistItemdata(itemNames, mContext.getResources());    //初始化要显示的界面。
        findchildfragment(itemNames, itemNameMapView, mContext);
        addlistItem();
    }


    private void initView() {
        //将通用的布局加到界面上。那个不需要子界面填充。
        final View root_view = View.inflate(mContext, R.layout.fragment_properties_child, null);
        root_view.setLayoutParams(rl);

        mll_item = root_view.findViewById(R.id.ll_item);
        mRl_properties = root_view.findViewById(R.id.rl_properties);
        addView(root_view);
    }


    @Override
    public void save() {
        //做按钮的保存
        if (childItemInterface != null) {
            // A page's own save writes into a cleared mKbtn; on the import page saveMacro clears
            // it, so a macro that cannot be read leaves the button as it was.
            if (this instanceof ImportHonddingyiFragment) {
                //1 . 获取宏的id。
                if (last_click_index != -1) {
                    if (macroBean.getMacro_config_list().size() != 0) {
                        // last_click_index indexes the macro config list, so the item order must
                        // match that list.
                        String macro_id = macroBean.macro_config_list.get(last_click_index).macro_id;
                        try {
                            KeyboradButtonBean macro_mode_buttons = (KeyboradButtonBean) FileUtils
                                    .readObjectStreamFromFile(Const.getConfigPath() + VariableUtils.USE_PACKAGENAME + File.separator + "macro/" + macro_id + ".bean");
                            macroInterface.saveMacro(macro_mode_buttons);
                        } catch (Exception e) {
                            // A read failure is only printed, and mKbtn stays unchanged.
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                mKbtn.clear();
                childItemInterface.save();      //自定义界面的保存。
            }
        }
    }

    @Override
    public void onBack() {
        //弹出最初的界面
        boolean hassave = true;
        if (this instanceof ImportHonddingyiFragment) {

            // When mKbtn.M is 31, nothing is saved and false is passed back.
            if (mKbtn.M == 31) {
                hassave = false;
            }
            if (hassave) {       //要保存，开始保存
                if (childItemInterface != null) {
                    if (macroBean != null) {
                        macroInterface.saveMacro(null);    //做宏的保存
                    }
                }
            }
            // On the import page mKbtn is cast to KeyarrayBean.
            mPropertiesPagerCB.importmacroclickback((KeyboradButtonBean.KeyarrayBean) mKbtn, hassave);
        } else if (this instanceof HongdingyiNormalClickFragment) {
            // All three Hongdingyi pages return through the same callback; any other page returns
            // to the first pager.
            mPropertiesPagerCB.hongdingyichildItemclickback();
        } else if (this instanceof HongdingyiLinkRockerFragment) {
            mPropertiesPagerCB.hongdingyichildItemclickback();
        } else if (this instanceof HongdingyiSlidingScreenFragment) {
            mPropertiesPagerCB.hongdingyichildItemclickback();
        } else {
            mPropertiesPagerCB.firstpagerclickback();
        }
    }

    /**
     * Must be set before onBack, which calls it without a null check.
     */
    public void setPropertiesPagerCB(IPropertiesPagerCB mPropertiesPagerCB) {
        this.mPropertiesPagerCB = mPropertiesPagerCB;
    }
}
