/*
 * Lets the user edit a controller configuration, made of light settings (preset or custom),
 * control/key settings and a macro list, and then uploads it. onCreate builds a RainbowViewModel
 * and three managers, fills them from an optional RainbowConfigData in the intent, registers a
 * broadcast receiver and then broadcasts a request for the basic configuration. Applying asks for
 * a name if none is set. It then builds a RainbowConfigData from the managers' current state in
 * getConfigModel and hands it to the view model's updateRainbowConfig, with a 3-second timeout on
 * mHandler. When the callback arrives, sendData pushes packets built from the same state to the
 * BLE service.
 */
package com.pelriren.moojiang.activity

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity

import com.pelriren.moojiang.FloatView.FloatViewActivingConfigManager
import com.pelriren.moojiang.R
import com.pelriren.moojiang.application.MooJiangApplication
import com.pelriren.moojiang.bean.Light_setting
import com.pelriren.moojiang.bean.RainbowConfigData
import com.pelriren.moojiang.managerUtils.C1ControlManager
import com.pelriren.moojiang.managerUtils.C1CustomLightManager
import com.pelriren.moojiang.managerUtils.C1PreLightManager
import com.pelriren.moojiang.utils.BaseTools
import com.pelriren.moojiang.utils.Const
import com.pelriren.moojiang.utils.TitleBarUtils
import com.pelriren.moojiang.viewmodel.RainbowViewModel
import com.galbemex.common.util.LogUtils
import com.galbemex.library.bean.MacroBean
import com.galbemex.library.utils.BLEDataPackage
import com.galbemex.library.utils.HexTools
import com.galbemex.library.utils.VariableData

import java.util.ArrayList

class RainbowCfgActivity : AppCompatActivity() {

    val TAG = "RbCfgActivity"

    private var configId = 0
    private var configName = ""
    private var configNameEn = ""
    private var configNameJp = ""//日文版

    /**
     * Only 0 selects the preset branch; initContentStatus, getConfigModel and initConfigData treat
     * any other value as custom.
     */
    private var light_select = 0//灯光是预设还是自定义

    private var c1_preLightManager: C1PreLightManager? = null//预设灯光
    private var c1_customLightManager: C1CustomLightManager? = null//双控灯光自定义

    /**
     * Stays 0 for a new configuration and is set to 1 by initConfigModel when the intent carries a
     * configBean; onCreate picks the title from it.
     */
    private var mCfgType = 0

    private var rainbowViewModel: RainbowViewModel? = null

    private var c1_controlManager: C1ControlManager? = null

    private var floatViewActivityDialog: FloatViewActivingConfigManager? =  null

    /**
     * updateConfig posts this with a 3000 ms delay. It is removed when the update callback arrives
     * or in onDestroy, so it only runs if no answer came within that time.
     */
    private var updateCfgTimeoutRunnable = object: Runnable {
        override fun run() {
            floatViewActivityDialog!!.dismiss()
            Toast.makeText(this@RainbowCfgActivity, R.string.update_cfg_failed_msg, Toast.LENGTH_SHORT).show()
        }
    }

    private var mHandler: Handler? = null

    /**
     * Null until a list comes from the intent's config, from MacroSettingActivity's result, or
     * from getConfigModel, which replaces null with an empty list.
     */
    private var mMacroList: ArrayList<MacroBean>? = null

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rainbow_config_list)
        floatViewActivityDialog = FloatViewActivingConfigManager(this)

        rainbowViewModel = RainbowViewModel()
        rainbowViewModel!!.lifecycleOwner=this

        c1_controlManager = C1ControlManager(this)
        c1_controlManager!!.initData(this.findViewById(R.id.ll_control),rainbowViewModel!!)

        //预设灯光Manager
        c1_preLightManager= C1PreLightManager()
        c1_preLightManager!!.initData(this,this.findViewById(R.id.ll_prelightsetting))
        //自定义灯光Manager
        c1_customLightManager=C1CustomLightManager()
        c1_customLightManager!!.initData(this,this.findViewById(R.id.ll_customlightsetting))

        // Must run after the three managers exist, because initConfigData calls initView on them
        // and initContentStatus refreshes them.
        initConfigModel()
        initEvent()

        if (mCfgType== 0) {
            TitleBarUtils.init(this, getString(R.string.rainbow_newconfig), true)
        } else {
            TitleBarUtils.init(this, getString(R.string.rainbow_editconfig), true)
        }

        // Created here, before any click can reach updateConfig, which posts the timeout on it.
        mHandler = Handler()
        broadcastRegister()
        // Sent after broadcastRegister so that the basicCfgResp reply reaches mKeyEditRcv.
        requestBasicCfg()

    }

    override fun onDestroy() {
        if (c1_controlManager != null) {
            c1_controlManager!!.terminate()
        }
        // Drops a pending timeout so it cannot dismiss the dialog or show a toast after the
        // activity is gone.
        mHandler?.removeCallbacks(updateCfgTimeoutRunnable)
        broadcastUnregister()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.LOGD(TAG, "onActivityResult: requestCode = $requestCode, resultCode = $resultCode")
        // Only resultCode is checked, for 1600; the same number is the request code that
        // macroSettingClick passes. A result without a "macroList" extra sets mMacroList to null.
        if (resultCode == 1600 && data != null) {
            mMacroList =  data.getSerializableExtra("macroList") as ArrayList<MacroBean>?
            if (mMacroList != null) {
                LogUtils.LOGD(TAG, "onActivityResult: Macro size ${mMacroList!!.size}, ${mMacroList.toString()}")
            }
        }
    }

    fun getConfigId(): Int {
        return configId
    }

    fun setConfigId(configId: Int) {
        this.configId = configId
    }

    fun getConfigName(): String {
        return configName
    }

    fun setConfigName(configName: String) {
        this.configName = configName
    }

    fun getConfigNameEn(): String {
        return configNameEn
    }

    fun setConfigNameEn(configNameEn: String) {
        this.configNameEn = configNameEn
    }

    fun getConfigNameJp(): String {
        return configNameJp
    }

    fun setConfigNameJp(configNameJp: String) {
        this.configNameJp = configNameJp
    }

    fun getLight_select(): Int {
        return light_select
    }

    fun setLight_select(light_select: Int) {
        this.light_select = light_select
    }


    @RequiresApi(Build.VERSION_CODES.O)
    private fun initConfigModel(){
        LogUtils.LOGD(TAG, "initConfigModel: Enter.")
        // A configBean extra means an existing configuration is being edited; without it the
        // screen starts from the managers' defaults.
        val configData = intent.getSerializableExtra("configBean")
        LogUtils.LOGD(TAG, "initConfigModel: $configData")
        if (configData != null) {
            initConfigData(configData as RainbowConfigData)
            mCfgType = 1
        }

        // Runs for both new and edited configurations, after light_select may have been restored
        // by initConfigData.
        initContentStatus()
        LogUtils.LOGD(TAG, "initConfigModel: Exit.")
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun initContentStatus() {
        // Reuses the tab click handlers to highlight the right tab and show its panel. Both
        // managers are refreshed afterwards, whichever tab is active.
        if (light_select == 0) {
            tv_light_presettingClick(findViewById<TextView>(R.id.tv_light_presetting))
        } else {
            tv_light_coustomClick(findViewById<TextView>(R.id.tv_light_coustom))
        }
        c1_preLightManager!!.refreshPreSetting()
        c1_customLightManager!!.refreshCustomerSetting()
    }


    /**
     * 更新配置
     */
    fun initEvent() {
        findViewById<TextView>(R.id.tv_cfg_apply).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // With no name yet, a dialog asks for one first; an existing name goes straight to
                // updateConfig. Only configName is set here; the En and Jp names stay as they
                // were.
                if (configName == "") {
                    val nameInput = EditText(this@RainbowCfgActivity)
                    val dialog = AlertDialog.Builder(this@RainbowCfgActivity)
                    dialog.setMessage(getString(R.string.please_input_configuration_name))
                    dialog.setView(nameInput)
                    dialog.setPositiveButton(getString(R.string.sure),object:DialogInterface.OnClickListener
                    {
                        override fun onClick(dialogInterface:DialogInterface?,which:Int)
                        {
                            LogUtils.LOGD(TAG, "alert")
                            // The limit is checked against BaseTools.getCharCount, not
                            // String.length. An empty entry or one over Const.CFG_NAME_LEN_MAX
                            // only shows a toast; the positive button still closes the dialog, so
                            // the user must tap apply again.
                            var len=BaseTools.getCharCount(nameInput.getText().toString())
                            if(nameInput.text.toString()=="")
                            {
                                Toast.makeText(this@RainbowCfgActivity, getString(R.string.configname_isempty),
                                    Toast.LENGTH_SHORT).show()

                            }
                            else if(len>Const.CFG_NAME_LEN_MAX)
                            {
                                Toast.makeText(this@RainbowCfgActivity.baseContext, getString(R.string.rainbow_longname),
                                    Toast.LENGTH_SHORT).show()
                            }
                            else
                            {
                                this@RainbowCfgActivity.configName=nameInput.text.toString()
                                updateConfig()
                            }
                        }
                    })
                    dialog.setNegativeButton(getString(R.string.cancle),null)
                    dialog.show()
                } else {
                    updateConfig()
                }

            }

        } )

    }

    /**
     * 灯光设置界面
     */
    fun lightModeClick(view:View){
        // View.isShown is also false when an ancestor is hidden, so in that case this click shows
        // the panel and sets the up arrow.
        val lightView = findViewById<LinearLayout>(R.id.ll_cfg_light_setting_view)

        if (lightView.isShown) {
            findViewById<ImageView>(R.id.iv_lightsetting).setImageResource(R.mipmap.rainbow_down)
            findViewById<LinearLayout>(R.id.ll_cfg_light_setting_view).visibility = View.GONE
        }else{
            findViewById<ImageView>(R.id.iv_lightsetting).setImageResource(R.mipmap.rainbow_up)
            findViewById<LinearLayout>(R.id.ll_cfg_light_setting_view).visibility = View.VISIBLE
        }
    }

    /**
     * Same toggle as lightModeClick, for the control panel that C1ControlManager was given in
     * onCreate.
     */
    fun ctrSettingClick(view:View){
        val ctrSettingView = findViewById<View>(R.id.ll_control)

        if (ctrSettingView.isShown) {
            findViewById<ImageView>(R.id.iv_controlsetting).setImageResource(R.mipmap.rainbow_down)
            findViewById<View>(R.id.ll_control).visibility = View.GONE
        }else{
            findViewById<ImageView>(R.id.iv_controlsetting).setImageResource(R.mipmap.rainbow_up)
            findViewById<View>(R.id.ll_control).visibility = View.VISIBLE
        }
    }


    fun macroSettingClick(view: View){
        // Passes the current macro list when there is one. The edited list comes back through
        // onActivityResult with request code 1600.
        val intent = Intent(this, MacroSettingActivity::class.java)
        if (mMacroList != null) {
            LogUtils.LOGD(TAG, "To jump Macro Edit, size = ${mMacroList!!.size}")
            intent.putExtra("macroList", mMacroList)
        } else {
            LogUtils.LOGD(TAG, "To jump Macro Edit, list null.")
        }

        this.startActivityForResult(intent, 1600)
    }

    //灯光预设显示
    fun tv_light_presettingClick(view:View){
        // Set before the panel swap so that a later getConfigModel takes the preset branch.
        light_select = 0
        view.setBackgroundResource(R.drawable.cfg_btn_focus)
        (view as TextView).setTextColor(Color.WHITE)
        showPreSettingView()
    }

    //灯光自定义显示
    @RequiresApi(Build.VERSION_CODES.O)
    fun tv_light_coustomClick(view:View){
        light_select = 1
        view.setBackgroundResource(R.drawable.cfg_btn_focus)
        (view as TextView).setTextColor(Color.WHITE)
        showDoubleControlView()
    }



    /**
     * 显示预设灯光
     */
    private fun showPreSettingView() {
        // Only the other tab is reset to the unfocused style here; the calling click handler
        // styles the tapped tab.
        findViewById<View>(R.id.ll_prelightsetting).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_customlightsetting).visibility = View.GONE

        findViewById<TextView>(R.id.tv_light_coustom).setBackgroundResource(R.drawable.cfg_btn_unfocus)
        findViewById<TextView>(R.id.tv_light_coustom).setTextColor(Color.parseColor("#2E2E2E"))
    }

    /**
     * 显示自定义灯光
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun showDoubleControlView() {
        findViewById<View>(R.id.ll_prelightsetting).visibility = View.GONE
        findViewById<View>(R.id.ll_customlightsetting).visibility = View.VISIBLE

        findViewById<TextView>(R.id.tv_light_presetting).setBackgroundResource(R.drawable.cfg_btn_unfocus)
        findViewById<TextView>(R.id.tv_light_presetting).setTextColor(Color.parseColor("#2E2E2E"))
        // Refreshed on every switch to the custom tab, in addition to the refresh in
        // initContentStatus.
        c1_customLightManager!!.refreshCustomerSetting()
    }



    /**
     * Does nothing but log when getConfigModel returns null. Otherwise it shows the dialog, arms
     * the 3 s timeout and uploads through the view model.
     */
    fun updateConfig() {
        val model = getConfigModel()

        if (model != null) {
            floatViewActivityDialog!!.show()
            mHandler?.postDelayed(updateCfgTimeoutRunnable, 3000)
            rainbowViewModel!!.updateRainbowConfig(model) {
                LogUtils.LOGD(TAG, "getRainbowData.")
                // When the callback comes, the timeout is cancelled and sendData(true) runs before
                // the result string is checked. Only the exact string "success" sets
                // RAINBOW_ADD_CONFIG_RESULT and finishes; any other value shows a failure toast
                // and keeps the screen open.
                getMHandler()?.removeCallbacks(updateCfgTimeoutRunnable)
                sendData(true)
                floatViewActivityDialog!!.dismiss()
                LogUtils.LOGD(TAG, "updateRainbowConfig: result-> $it")
                if ("success" == it) {
                    val intent = Intent()
                    intent.putExtra("rainbowReturn", "")
                    setResult(Const.RAINBOW_ADD_CONFIG_RESULT, intent)
                    Toast.makeText(this, R.string.apply_cfg_success, Toast.LENGTH_SHORT).show()
                    finish()
                }else {
                    Toast.makeText(this, R.string.upload_cfg_failed, Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            LogUtils.LOGD(TAG, "updateConfig: model is null !!!")
        }
    }

    /**
     * Rebuilds the model from the current UI rather than reusing the one uploaded, so edits made
     * while the upload was pending are included.
     */
    fun sendData(saveFlash: Boolean) {
        val model = getConfigModel()

        if (model != null) {
            val bleService = MooJiangApplication.mooJiangApplication.bleService
            val bluetoothGatt = VariableData.ConnectGatt
            // Two light packets are built from the same model with index 1 and 2. They are passed
            // to bleService together with the joystick light data, the control data, the enabled
            // macros, the connected GATT from VariableData and saveFlash.
            val pack1 = rainbowViewModel!!.getRainbowData(model,1)
            val pack2 = rainbowViewModel!!.getRainbowData(model, 2)
            val joyStickLightData = rainbowViewModel!!.getJoystickLightData(model)
            val controlData = rainbowViewModel!!.generateControlData(model)
            val macroCfg = rainbowViewModel!!.getEnabledMacroList(model, this@RainbowCfgActivity)
            bleService.sendRainbowLightData(bluetoothGatt, pack1, pack2, joyStickLightData, controlData, macroCfg, saveFlash)
        }
    }

    /**
     * Returns null before the preset manager exists, or when the control manager gives no control
     * model. Callers then skip the upload or the send.
     */
    private fun getConfigModel(): RainbowConfigData? {
        if (c1_preLightManager == null) {
            return null
        }
        val preSettingModel = c1_preLightManager!!.getPreConfigModel()
        // With light_select 0 the custom slot is derived from the preset model by the view model;
        // otherwise it comes from the custom manager. The preset model is always included.
        var customSettingModel = if (light_select==0) rainbowViewModel!!.getPre_CustonSetting(preSettingModel)else c1_customLightManager!!.getCustomConfigModel()
        var lightSettingModel = Light_setting(light_select, preSettingModel, customSettingModel);
        val controlSettingModel = c1_controlManager!!.getControlModel()

        if(controlSettingModel != null){
            if (mMacroList == null) {
                // Replaced by an empty list so the constructor always gets a non-null macro list.
                // The field keeps that list afterwards.
                mMacroList = ArrayList<MacroBean>()
            }
            // The fifth argument is always false here.
            val cfgData = RainbowConfigData(configId, configName, configNameEn, configNameJp, false, lightSettingModel, controlSettingModel, mMacroList!!)
            LogUtils.LOGD(TAG, "getConfigModel: $cfgData")
            return cfgData
        }
        return null
    }

    /**
     * 按指定亮度重新计算颜色列表
     */
    fun transformColorWithBrightness(lightbrightness:Int,oldColorList:ArrayList<String>):ArrayList<String>
    {
        // Keeps the input order and returns a new list; an empty input gives an empty list.
        var newList=ArrayList<String>()
        for(color in oldColorList)
        {
            newList.add(getNewColorWithBrightness(lightbrightness,color))
        }
        return newList
    }

    /**
     *修改获取亮度值的颜色色值
     */
    private fun getNewColorWithBrightness(brightness: Int,color:String): String {
        // Parses the color and replaces only its HSV value with brightness/255, keeping hue and
        // saturation. Example: brightness 128 and "#FF0000" give HSV (0, 1, 1), then V ≈ 0.502,
        // which gives about "#800000". Brightness 0 gives "#000000".
        val newRgb = Color.parseColor(color)

        val hsv = FloatArray(3)
        Color.colorToHSV(newRgb, hsv)
        val value = (brightness / 255.toFloat())
        //亮度的值最大为1
        hsv[2] = value
        // The mask drops alpha, and "%06X" pads the RGB to six upper-case hex digits.
        var num = Color.HSVToColor(hsv) and 0x00ffffff
        return String.format("#%06X", num)
    }

    /**
     * 控制ScrollView是否拦截触摸事件
     */
    fun allowTouchEvent(){
        // Passing false lets the ScrollView intercept moves again and scroll; passing true, in
        // disAllowTouchEvent, leaves the gesture to the child that is being touched.
        findViewById<ScrollView>(R.id.sv_rainbowScrollView).requestDisallowInterceptTouchEvent(false)
    }
    fun disAllowTouchEvent(){
        findViewById<ScrollView>(R.id.sv_rainbowScrollView).requestDisallowInterceptTouchEvent(true)
    }

    fun getFloatViewActivityDialog(): FloatViewActivingConfigManager? {
        return floatViewActivityDialog
    }

    fun setFloatViewActivityDialog(floatViewActivityDialog: FloatViewActivingConfigManager?) {
        this.floatViewActivityDialog = floatViewActivityDialog
    }

    fun getMHandler(): Handler? {
        return mHandler
    }

    fun setMHandler(mHandler: Handler?) {
        this.mHandler = mHandler
    }

    fun getMMacroList(): ArrayList<MacroBean>? {
        return mMacroList
    }

    fun setMMacroList(mMacroList: ArrayList<MacroBean>?) {
        this.mMacroList = mMacroList
    }

    fun getMCfgType(): Int {
        return mCfgType
    }

    fun setMCfgType(mCfgType: Int) {
        this.mCfgType = mCfgType
    }

    fun getRainbowViewModel(): RainbowViewModel? {
        return rainbowViewModel
    }

    fun setRainbowViewModel(rainbowViewModel: RainbowViewModel?) {
        this.rainbowViewModel = rainbowViewModel
    }

    fun getC1_preLightManager(): C1PreLightManager? {
        return c1_preLightManager
    }

    fun setC1_preLightManager(c1_preLightManager: C1PreLightManager?) {
        this.c1_preLightManager = c1_preLightManager
    }

    fun getC1_customLightManager(): C1CustomLightManager? {
        return c1_customLightManager
    }

    fun setC1_customLightManager(c1_customLightManager: C1CustomLightManager?) {
        this.c1_customLightManager = c1_customLightManager
    }

    fun getC1_controlManager(): C1ControlManager? {
        return c1_controlManager
    }

    fun setC1_controlManager(c1_controlManager: C1ControlManager?) {
        this.c1_controlManager = c1_controlManager
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun initConfigData(configData: RainbowConfigData) {
        configId = configData.config_id
        configName = configData.config_name
        configNameEn = configData.config_name_en
        configNameJp = configData.config_name_jp
        light_select = configData.light_setting.light_select
        //灯光
        if (light_select == 0) {
            c1_preLightManager!!.initView(configData.light_setting.pre_setting)
        } else {
            c1_customLightManager!!.initView(configData.light_setting.coustom_setting)
        }
        //按键设置
        c1_controlManager!!.initView(configData.control_setting)
        //宏设置
        mMacroList =  configData.macro_setting
    }

    /**
     * The answer arrives as the basicCfgResp action handled in mKeyEditRcv.
     */
    private fun requestBasicCfg() {
        val intent = Intent("com.galbemex.basicCfgReq")
        sendBroadcast(intent)
    }

    private fun broadcastRegister() {
        val intentFilter = IntentFilter().apply {
            addAction("com.galbemex.editKeyCode")
            addAction("com.galbemex.macroCfgResp")
            addAction("com.galbemex.basicCfgResp")
        }
        // The app's own BLE service sends these: from API 33 no other app may (RECEIVER_NOT_EXPORTED).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mKeyEditRcv, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(mKeyEditRcv, intentFilter)
        }
    }

    private fun broadcastUnregister() {
        // Pairs with broadcastRegister in onCreate; onDestroy calls it once.
        unregisterReceiver(mKeyEditRcv)
    }

    /**
     * Handles three actions. editKeyCode forwards the key code, which is -1 when the extra is
     * missing, to the control manager. macroCfgResp is only logged. basicCfgResp may update shared
     * fields in BLEDataPackage.
     */
    private val mKeyEditRcv = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            when(intent.action) {
                "com.galbemex.editKeyCode" -> {
                    val keyCode = intent.getIntExtra("keyCode", -1)
                    LogUtils.LOGD(TAG, "onReceive: keyCode = $keyCode")
                    if (c1_controlManager != null) {
                        c1_controlManager!!.onKeyEvent(keyCode)
                    }
                }
                "com.galbemex.macroCfgResp" -> {
                    val macroCfg = intent.getByteArrayExtra("macroCfg")
                    LogUtils.LOGD(TAG, "Macro cfg resp ${HexTools.Hex2String(macroCfg)}")
                }
                "com.galbemex.basicCfgResp" -> {
                    // A response without the extra ends handling here.
                    val basicCfg = intent.getByteArrayExtra("basicCfg") ?: return
                    LogUtils.LOGD(TAG, "Basic cfg resp ${HexTools.Hex2String(basicCfg)}")
                    // The byte at index 3 chooses the branch, and each branch checks the length it
                    // needs. Example: a 13-byte response with byte 3 equal to 2 passes, since the
                    // highest index read is 12. An 18-byte response is needed for the branch with
                    // byte 3 equal to 1, which reads index 17.
                    if (basicCfg != null && basicCfg.size > 3) {
                        if (basicCfg[3].toInt() == 1 && basicCfg.size > 17) {
                            BLEDataPackage.c1_sensor_mode = basicCfg[17]
                        }
                        if (basicCfg[3].toInt() == 2 && basicCfg.size > 12) {
                            // Bytes 9 to 12 are copied into the shared sensor_r_key array before
                            // the control panel is refreshed from it.
                            BLEDataPackage.sensor_r_key[0] = basicCfg[9]
                            BLEDataPackage.sensor_r_key[1] = basicCfg[10]
                            BLEDataPackage.sensor_r_key[2] = basicCfg[11]
                            BLEDataPackage.sensor_r_key[3] = basicCfg[12]
                            if (c1_controlManager != null) {
                                c1_controlManager!!.refreshGSensorResponseButton();
                            }
                        }
                    }
                }
            }
        }
    }
}
