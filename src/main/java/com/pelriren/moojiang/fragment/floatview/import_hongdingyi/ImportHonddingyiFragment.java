/*
 * Lists the macros saved in a per-package info.bean file and shows each one's introduction as a
 * selectable item. Each call to setKeyboradButtonBean rereads the file, rebuilds the item list and
 * its views in file order, and stores the button bean. It then clicks the row of the macro
 * currently in use, or the first row if no macro id is recorded. macroBean, the item lists, the
 * row container and the click index are shared fields that getmacrolist and setKeyboradButtonBean
 * fill in turn.
 */
package com.pelriren.moojiang.fragment.floatview.import_hongdingyi;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.pelriren.moojiang.bean.MacroConfigBean;
import com.pelriren.moojiang.fragment.floatview.RootView;
import com.pelriren.moojiang.fragment.floatview.import_hongdingyi.child.ImportMacroIntroduction;
import com.pelriren.moojiang.utils.Const;
import com.pelriren.moojiang.utils.FileUtils;
import com.pelriren.moojiang.utils.VariableUtils;
import com.galbemex.library.bean.KeyBeanProperties;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

public class ImportHonddingyiFragment extends RootView {
  public ImportHonddingyiFragment(Context context) {
    super(context);
  }

  /**
   * On any exception this returns no names and drops macroBean, so no earlier list is used. Names
   * are added in list order, so index i matches macro_config_list index i.
   */
  private Vector<String> getmacrolist() {
    Vector<String> data = new Vector<>();
    try {
      // The path is the config root, then the package name in use, then macro/info.bean.
      String configFile = Const.getConfigPath() + VariableUtils.USE_PACKAGENAME + File.separator + "macro" + "/info.bean";
      macroBean = (MacroConfigBean) FileUtils.readObjectStreamFromFile(configFile);
      for (MacroConfigBean.MacroConfig bean : macroBean.macro_config_list) {
        data.add(bean.macro_name);
      }
    } catch (Exception e) {
      e.printStackTrace();
      macroBean = null;
      data.clear();
    }
    return data;
  }

  /**
   * Left empty, because the items are built on each setKeyboradButtonBean call instead.
   */
  @Override
  protected void findchildfragment(Vector<String> itemNames, HashMap<String, View> itemNameMapView, Context context) {

  }

  @Override
  protected void addlistItemdata(Vector<String> itemNames, Resources resources) {

  }

  @Override
  public void setKeyboradButtonBean(KeyBeanProperties mKbtn) {
    System.out.println("setKeyboradButtonBean:");
    mll_item.removeAllViews();
    itemNameMapView.clear();
    itemNames.clear();
    // If reading fails the list is empty, so the loop below never touches the nulled macroBean.
    itemNames.addAll(getmacrolist());
    for (int i = 0; i < itemNames.size(); i++) {
      String name = itemNames.get(i);
      MacroConfigBean.MacroConfig bean = macroBean.macro_config_list.get(i);
      // Two macros with the same name share one map key, so the later view replaces the earlier
      // one.
      itemNameMapView.put(name, new ImportMacroIntroduction(mContext, bean));
    }

    addlistItem();
    this.mKbtn = mKbtn;
    last_click_index = -1;
    if (VariableUtils.usingMarcoconfigId.equals("")) {
      if (mll_item.getChildCount() > 0)
        mll_item.getChildAt(0).callOnClick();
    } else {
      // Row i is matched through entry i of macro_config_list, so the rows must be in list order;
      // if no macro id matches, no row is clicked.
      for (int i = 0; i < itemNames.size(); i++) {
        if (macroBean.macro_config_list.get(i).macro_id.equals(VariableUtils.usingMarcoconfigId)) {
          mll_item.getChildAt(i).callOnClick();
        }
      }
    }
  }
}
