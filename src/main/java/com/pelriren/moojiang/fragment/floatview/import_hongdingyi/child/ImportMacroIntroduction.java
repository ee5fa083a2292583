/*
 * Shows one saved macro's introduction text and, through saveMacro, applies that macro to the
 * button bean it was given. setKeyboradButtonBean only stores the bean and saveMacro then rewrites
 * it, so the setter must run first. The macro's steps come from the keyarray entry with mode 31.
 * The chosen macro's id is recorded in VariableUtils as the one in use.
 */
package com.pelriren.moojiang.fragment.floatview.import_hongdingyi.child;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.moojiang.Interface.IImportMacro;
import com.pelriren.moojiang.Interface.KBtnPropertiesInterface;
import com.pelriren.moojiang.R;
import com.pelriren.moojiang.bean.MacroConfigBean;
import com.pelriren.moojiang.utils.VariableUtils;
import com.galbemex.library.bean.KeyBeanProperties;
import com.galbemex.library.bean.KeyboradButtonBean;

public class ImportMacroIntroduction extends RelativeLayout implements KBtnPropertiesInterface, IImportMacro {
    private KeyBeanProperties mKbtn;
    private final Context mContext;
    private final RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT); // 布局
    /**
     * Kept so that saveMacro can record this macro's id as the one in use.
     */
    private final MacroConfigBean.MacroConfig mConfig;

    public ImportMacroIntroduction(Context context, MacroConfigBean.MacroConfig config) {
        super(context);
        this.mContext = context;
        // initView reads the text from the parameter, so it works before mConfig is assigned.
        initView(config);
        mConfig = config;
    }

    private void initView(MacroConfigBean.MacroConfig config) {
        View view = View.inflate(mContext, R.layout.fragment_function_introduction, null);
        view.setLayoutParams(rl);
        TextView introduction = view.findViewById(R.id.tv_introduction);
        introduction.setText(config.macro_introduction);
        this.addView(view);
    }

    @Override
    public void setKeyboradButtonBean(KeyBeanProperties mKbtn) {
        this.mKbtn = mKbtn;
    }

    @Override
    public void save() {

    }

    @Override
    public void onBack() {

    }

    @Override
    public void saveMacro(KeyboradButtonBean macroButtons) {
        // After clear, M, P and R come from the cached key in VariableUtils rather than from this
        // button.
        this.mKbtn.clear();
        this.mKbtn.M = VariableUtils.cacheDefinekey.M;
        this.mKbtn.P = VariableUtils.cacheDefinekey.P;
        this.mKbtn.R = VariableUtils.cacheDefinekey.R;
        // This is the id that ImportHonddingyiFragment compares against to reselect this macro.
        VariableUtils.usingMarcoconfigId = mConfig.macro_id;
        // With a null macroButtons, only M, P and R are replaced.
        if (macroButtons != null) {
            KeyboradButtonBean.KeyarrayBean keyarrayBean = null;
            KeyboradButtonBean.KeyarrayBean macroKey = null;
            // The stored bean must be a KeyarrayBean, or this cast throws ClassCastException.
            keyarrayBean = (KeyboradButtonBean.KeyarrayBean) mKbtn;
            keyarrayBean.child_item.clear();
            // If several entries have mode 31 the last one wins, and if none has it the child list
            // stays empty.
            for (KeyboradButtonBean.KeyarrayBean bean : macroButtons.keyarray)
                if (bean.M == 31) {
                    macroKey = bean;
                }
            if (macroKey != null)
                for (KeyboradButtonBean.KeyarrayBean.ChildItemBean child : macroKey.child_item) {
                    // Each child object from macroButtons is given this button's keycode and added
                    // itself rather than a copy, so the entries in macroButtons change too.
                    child.keycode = this.mKbtn.keycode;
                    keyarrayBean.child_item.add(child);
                }
        }
    }
}
