/*
 * Manages a full-screen overlay for editing a key's properties, with a left column of mode items
 * (mll) and a right pane (rl_properties) that shows the page for the selected mode. The four
 * public show methods each load a name list into itemName and pick a name-to-page map built once
 * in initData. They rebuild the left column with updateItem, preselect an item by simulating a
 * click at an index derived from the bean's M field, then add root to the WindowManager.
 * onItemClick places the chosen page, gives it the callback and the current bean, and tracks
 * lastposition for highlighting. Back and Save act on the current page and close the window; Save
 * on the import page also calls importmacroclicksave().
 */
package com.pelriren.moojiang.FloatView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.moojiang.Interface.IMacroClick;
import com.pelriren.moojiang.Interface.IPropertiesPagerCB;
import com.pelriren.moojiang.R;
import com.pelriren.moojiang.application.MooJiangApplication;
import com.pelriren.moojiang.fragment.floatview.HandVisualAngle.HandVisualAngleFragment;
import com.pelriren.moojiang.fragment.floatview.RootView;
import com.pelriren.moojiang.fragment.floatview.handclick.ClickFragment;
import com.pelriren.moojiang.fragment.floatview.handfps.FPSFragment;
import com.pelriren.moojiang.fragment.floatview.hongdingyi.HongdingyiFragment;
import com.pelriren.moojiang.fragment.floatview.hongdingyi_click.HongdingyiNormalClickFragment;
import com.pelriren.moojiang.fragment.floatview.hongdingyi_slidingscreen.HongdingyiSlidingScreenFragment;
import com.pelriren.moojiang.fragment.floatview.import_hongdingyi.ImportHonddingyiFragment;
import com.pelriren.moojiang.fragment.floatview.leftrocker.LeftRockerFragment;
import com.pelriren.moojiang.fragment.floatview.singlehandhongdingyi_linkrocker.HongdingyiLinkRockerFragment;
import com.pelriren.moojiang.fragment.floatview.singlehandmoba.SingleHandMobaFragment;
import com.pelriren.moojiang.fragment.floatview.slidingscreen.SlidingScreenFragment;
import com.pelriren.moojiang.utils.MappingKeyIcon;
import com.galbemex.library.bean.KeyBeanProperties;
import com.galbemex.library.bean.KeyboradButtonBean;

import java.util.HashMap;
import java.util.TreeMap;
import java.util.Vector;

public class FloatViewKeyPropertiesManager {
    private View back;
    private TextView tv_floatbar;
    private final Context mContext;
    private RootView kBtnPropertiesInterface;
    private IPropertiesPagerCB mPropertiesPagerCB;
    private KeyBeanProperties mKbtn;
    /**
     * Maps each mode's display string to its page view. The pages are created once and reused on
     * every show.
     */
    private HashMap<String, View> normalkeypropertiesmapview = new HashMap<>();
    private HashMap<String, View> leftrockerpropertiesmapview = new HashMap<>();
    /**
     * Uses the same click and sliding-screen strings as the normal list, but maps them to the
     * macro-specific pages, so a name resolves to a different page depending on which map is
     * active.
     */
    private HashMap<String, View> definemapview = new HashMap<>();
    private HashMap<String, View> import_marco = new HashMap<>();
    private final WindowManager mWm;
    private WindowManager.LayoutParams rootlp;
    private   LinearLayout mll;
    private  RelativeLayout rl_properties;
    private View tv_save;
    private View root;


    /**
     * Names shown in the left column right now; index i matches mll child i and the positions
     * stored in lastposition.
     */
    private Vector<String> itemName = new Vector<>();
    private Vector<String> normalkeyname = new Vector<>();
    private Vector<String> leftrockername = new Vector<>();
    private Vector<String> definename = new Vector<>();
    private Vector<String> impro_marco_name = new Vector<>();
//    用于记录上次点击的item位置
    private int lastposition=-1;


    public FloatViewKeyPropertiesManager(Context context, IPropertiesPagerCB propertiesPagerCB) {
        mContext = context;
        mPropertiesPagerCB = propertiesPagerCB;
        mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initLayout(context);
        // In a new instance normalkeyname is always empty, so initData fills the lists and builds
        // every page exactly once.
        initData(context);
        initEvent();
    }

    private void initEvent() {
        back.setOnClickListener(v -> {
            // For the import page the window is not removed here; onBack() is called on every page
            // type.
            if (!(kBtnPropertiesInterface instanceof ImportHonddingyiFragment)) dismisspropertiesView();
            kBtnPropertiesInterface.onBack();
        });
        tv_save.setOnClickListener(v -> {
            // Order: the page writes its edits, the window is removed, the page's onBack() runs,
            // and only the import page then notifies the callback.
            kBtnPropertiesInterface.save();
            dismisspropertiesView();
            kBtnPropertiesInterface.onBack();

            if (kBtnPropertiesInterface instanceof ImportHonddingyiFragment)
                mPropertiesPagerCB.importmacroclicksave();

        });
    }

    private void onItemClick(HashMap<String, View> map, View itemview, int position) {
        // Clicking the already selected item does nothing. Each show method resets lastposition to
        // -1, so its preselect click always goes through.
        if (lastposition==position)
            return;
        // Restores the unselected colours of the previous item, but only if that index still
        // exists in the rebuilt column.
        if (lastposition>=0&&lastposition<mll.getChildCount()) {
            View childAt = mll.getChildAt(lastposition);
            TextView childAt_tv = childAt.findViewById(R.id.tv);
            childAt.setBackgroundColor(Color.parseColor("#262626"));
            childAt_tv.setTextColor(Color.parseColor("#999999"));
        }

        lastposition=position;
        String item = itemName.get(position);
        // Every map value is a RootView page. The same instance is reused, so setting the bean
        // here refreshes it with the key currently being edited.
        kBtnPropertiesInterface = (RootView) map.get(item);
        kBtnPropertiesInterface.setPropertiesPagerCB(mPropertiesPagerCB);
        kBtnPropertiesInterface.setKeyboradButtonBean(mKbtn);
        // A view can have only one parent, so the pane is cleared before the reused page is
        // attached again.
        rl_properties.removeAllViews();
        rl_properties.addView(kBtnPropertiesInterface);
        itemview.setBackgroundColor(Color.parseColor("#2E2E2E"));
        TextView tv = itemview.findViewById(R.id.tv);
        tv.setTextColor(Color.parseColor("#DDDDDD"));

    }
    /**
     * Adds a temporary message to the properties pane. Each delayed task captures its own
     * TextView, so it removes exactly that message after time ms.
     */
    private void showToast(String str,int time,int color,int size,int margin){
        TextView textView=new TextView(root.getContext());
        textView.setText(str);
        textView.setTextSize(size);
        textView.setTextColor(color);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin =margin;
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textView.setLayoutParams(layoutParams);
        rl_properties.addView(textView);
        new Handler(Looper.getMainLooper()).postDelayed(() -> rl_properties.removeView(textView),time);
    }

    private void initData(Context context) {
//一旦数据被添加后就成为固定数据 无需改变
        if (normalkeyname.size()>0) return;

        String clickName = context.getString(R.string.normalkey);
        normalkeyname.add(clickName);
        String fpsName = context.getString(R.string.FPS);
        normalkeyname.add(fpsName);
        String mobaName = context.getString(R.string.moba);
        normalkeyname.add(mobaName);
        String slidingScreenName = context.getString(R.string.slidingscreen);
        normalkeyname.add(slidingScreenName);
        String macroName = context.getString(R.string.hongdingyi);
        normalkeyname.add(macroName);

        String  leftRockerName=context.getString(R.string.left_rocker);
        String  visualAngleName=context.getString(R.string.visual_angle_mode);
        leftrockername.add(leftRockerName);
        leftrockername.add(visualAngleName);

        definename.add(clickName);//点击模式
        definename.add(slidingScreenName);//滑屏模式
        String linkRockerName=context.getString(R.string.link_rocker);
        definename.add(linkRockerName);//连动摇杆

        String recommendedMacroName=context.getString(R.string.recommended_macro);
        impro_marco_name.add(recommendedMacroName);

        // Each map holds one page instance per mode name.
        normalkeypropertiesmapview.put(clickName, new ClickFragment(context));
        normalkeypropertiesmapview.put(fpsName, new FPSFragment(context));
        normalkeypropertiesmapview.put(mobaName, new SingleHandMobaFragment(context));
        normalkeypropertiesmapview.put(slidingScreenName, new SlidingScreenFragment(context));
        normalkeypropertiesmapview.put(macroName, new HongdingyiFragment(context));

        leftrockerpropertiesmapview.put(leftRockerName,new LeftRockerFragment(context));
        leftrockerpropertiesmapview.put(visualAngleName,new HandVisualAngleFragment(context));

        definemapview.put(clickName,new HongdingyiNormalClickFragment(context));
        definemapview.put(slidingScreenName,new HongdingyiSlidingScreenFragment(context));
        definemapview.put(linkRockerName,new HongdingyiLinkRockerFragment(context));

        import_marco.put(recommendedMacroName,new ImportHonddingyiFragment(context));
    }

    private void initLayout(Context context) {
        root = View.inflate(context, R.layout.floatview_properties, null);
        back = root.findViewById(R.id.iv_back);
        tv_floatbar = root.findViewById(R.id.tv_floatbar);
        tv_save = root.findViewById(R.id.tv_save);

        mll = root.findViewById(R.id.ll);
        rl_properties = root.findViewById(R.id.rl_properties);

        rootlp = new WindowManager.LayoutParams();
        MooJiangApplication.setHUAWEIFullScreenWindowLayoutInDisplayCutout(rootlp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            rootlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            rootlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            rootlp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        rootlp.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE means this window never gets key input focus, unlike the name dialog.
        // FLAG_WATCH_OUTSIDE_TOUCH asks for outside-touch events.
        rootlp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                |WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR|
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        rootlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        rootlp.height = WindowManager.LayoutParams.MATCH_PARENT;

    }

    public void showLeftRockerproperties(KeyboradButtonBean.KeyarrayBean KBtn) {
        settitle(KBtn);
        lastposition=-1;
        mKbtn=KBtn;
        rl_properties.removeAllViews();
        itemName.clear();
        itemName.addAll(leftrockername);
        // Computed before the column is rebuilt; clickItem needs updateItem to have created the
        // children first.
        int findRockerpagerindex = findRockerpagerindex(KBtn);

        updateItem(leftrockerpropertiesmapview);
        clickItem(findRockerpagerindex);
        try {
            // Adding a view that is already attached throws; the exception is caught and only
            // printed.
            mWm.addView(root, rootlp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int findRockerpagerindex(KeyboradButtonBean.KeyarrayBean KBtn) {

        // M 51 selects index 0 and M 56 selects index 1, matching the order of leftrockername. Any
        // other value falls back to index 0.
        int M = KBtn.M;
        int indx=0;
        switch (M){
            case 51:
                break;
            case 56:
                indx=1;
                break;
        }
        return indx;
    }

    /**
     * @param kBtn 数据
     */
    public void showNormalproperties(KeyboradButtonBean.KeyarrayBean kBtn) {


        settitle(kBtn);
        lastposition=-1;
        System.out.println("mKbtn.M:" + kBtn.M + " "+kBtn);
        mKbtn = kBtn;
        rl_properties.removeAllViews();
        itemName.clear();
        itemName.addAll(normalkeyname);
        int indxe=findNormalpagerindex(kBtn);


        updateItem(normalkeypropertiesmapview);
        clickItem(indxe);
        try {
            mWm.addView(root, rootlp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * callOnClick runs the item's listener directly, which ends in onItemClick. getChildAt returns
     * null for an index outside the column.
     */
    private void clickItem(int position) {
        View childAt = mll.getChildAt(position);
        childAt.callOnClick();
    }

    /**
     * Indices follow the order of normalkeyname (click, FPS, moba, sliding screen, macro). M 10 or
     * 12 gives 2, 20 or 22 gives 1, 30 gives 3, 31 gives 4, and any other value gives 0.
     */
    private int findNormalpagerindex(KeyboradButtonBean.KeyarrayBean KBtn) {
        int M = KBtn.M;
        int indx=0;
        switch (M){
            case 10:
            case 12:
                indx=2;
                break;
            case 20:
            case 22:
                indx=1;
                break;
            case 30:
                indx=3;
                break;
            case 31:
                indx=4;
                break;
        }
        return indx;
    }
    private void updateItem(HashMap<String, View> map) {
        mll.removeAllViews();
        for (int i = 0; i < itemName.size(); i++) {
            String item = itemName.get(i);
            View itemview = View.inflate(mContext, R.layout.item_left_properties, null);
            TextView textView=itemview.findViewById(R.id.tv);
            textView.setText(item);
            mll.addView(itemview);
            // The loop index is copied into a local so each lambda captures its own position; the
            // active map is captured the same way.
            int position=i;
            itemview.setOnClickListener((vv)->onItemClick(map, vv, position));
        }
    }

    public void dismisspropertiesView() {
        try {
            // Only IllegalArgumentException is caught, which removeView throws when root is not
            // attached.
            mWm.removeView(root);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void showDefine(KeyboradButtonBean.KeyarrayBean.ChildItemBean kBtn) {
        settitle(kBtn);
        lastposition=-1;
        // The assignment compiles, so ChildItemBean is a KeyBeanProperties, the common type stored
        // in mKbtn.
        mKbtn = kBtn;
        rl_properties.removeAllViews();

       int indx=findmacropagerindex(kBtn);


        itemName.clear();
        itemName.addAll(definename);
        updateItem(definemapview);
        clickItem(indx);
        try {
            mWm.addView(root, rootlp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Indices follow definename (click, sliding screen, link rocker): M 30 gives 1, 12 gives 2,
     * and anything else gives 0. Note that 12 gives 2 in both this list and the normal list, but
     * the two lists lead to different pages.
     */
    private int findmacropagerindex(KeyBeanProperties kBtn) {
        int M = kBtn.M;
        int indx=0;
        switch (M){
            case 30:
                indx=1;
                break;
            case 12:
                indx=2;
                break;
        }
        return indx;
    }

    public void showimportmacro(KeyboradButtonBean.KeyarrayBean kBtn) {
        tv_floatbar.setText(R.string.import_macro);

        lastposition=-1;
        mKbtn = kBtn;
        rl_properties.removeAllViews();
        // The page is added directly and then re-added by the click below, which clears the pane
        // first; lastposition is -1, so that click is not skipped.
        rl_properties.addView(import_marco.get(impro_marco_name.get(0)));

        itemName.clear();
        itemName.addAll(impro_marco_name);

        updateItem(import_marco);
        // Guarded by the child count, unlike clickItem, so an empty list skips the preselect.
        if (mll.getChildCount()>0)
            mll.getChildAt(0).callOnClick();

        try {
            mWm.addView(root, rootlp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void settitle(KeyBeanProperties kBtn) {
        TreeMap<Integer, String> handleKeyNameMap = MappingKeyIcon.getHandleKeyNameMap();
        // The title is the key's name looked up by keycode, followed by the settings suffix. If
        // there is no entry, get returns null and TextView shows nothing before the suffix.
        tv_floatbar.setText(handleKeyNameMap.get(kBtn.keycode));
        tv_floatbar.append(mContext.getString(R.string.keypropertiessetting));
    }

    public void setMacroClick(IMacroClick imacroclick) {
        // The macro page is found as the last name in normalkeyname, so this depends on macroName
        // staying the last entry added in initData.
        HongdingyiFragment macroPage = (HongdingyiFragment) normalkeypropertiesmapview.get(normalkeyname.get(normalkeyname.size() - 1));
        macroPage.setIMacroClick(imacroclick);
    }

}
