/*
 * Syncs a controller's lighting and control configurations with a backend and turns a
 * RainbowConfigData into byte packets for the connected device. The network methods (list, update,
 * delete, rename) build an ApiService for each call, run it on the IO scheduler, and deliver the
 * result on the main thread through a callback lambda; all four need lifecycleOwner to be set
 * first. The packet builders write into arrays shared through BLEDataPackage (set_rainbow_config,
 * set_joysticklight_config, c1_ctr_cfg_data) and change them in place, so whatever an earlier call
 * left in bytes a later call skips is carried over. The remaining helpers turn a preset effect
 * into a custom setting, rescale color brightness and compute joystick dead-zone points.
 */
package com.pelriren.moojiang.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.widget.Toast

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.pelriren.moojiang.R
import com.pelriren.moojiang.bean.Coustom_setting
import com.pelriren.moojiang.bean.Light_joystick
import com.pelriren.moojiang.bean.Pre_setting
import com.pelriren.moojiang.bean.RainbowConfigData
import com.pelriren.moojiang.bean.RainbowConfigResult
import com.pelriren.moojiang.bean.RainbowResultBean
import com.pelriren.moojiang.network.ApiService
import com.pelriren.moojiang.network.NetworkUtils
import com.pelriren.moojiang.utils.Const
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.galbemex.common.util.LogUtils
import com.galbemex.library.bean.MacroBean
import com.galbemex.library.utils.BLEDataPackage.addElement
import com.galbemex.library.utils.BLEDataPackage.c1_ctr_cfg_data
import com.galbemex.library.utils.BLEDataPackage.c1_sensor_mode
import com.galbemex.library.utils.BLEDataPackage.generateMultPkg
import com.galbemex.library.utils.BLEDataPackage.keyMapArr
import com.galbemex.library.utils.BLEDataPackage.sensor_r_key
import com.galbemex.library.utils.BLEDataPackage.set_joysticklight_config
import com.galbemex.library.utils.BLEDataPackage.set_rainbow_config
import com.galbemex.library.utils.CRC
import com.galbemex.library.utils.HexTools
import com.galbemex.library.utils.VariableData

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import org.json.JSONObject

class RainbowViewModel : ViewModel() {

    /**
     * Must be assigned before any network method runs: each one binds its stream to this owner
     * with AutoDispose, and reading an unassigned lateinit property throws
     * UninitializedPropertyAccessException.
     */
    lateinit var lifecycleOwner: LifecycleOwner
    private var TAG = "RainbowViewModel"

    /**
     * 从后台获取用户配置列表
     */
    fun loadRainbowCfgList(device_id: String, shank: String, configListBlock: (ArrayList<RainbowConfigData>) -> Unit) {
        // The backend receives form fields, with system fixed to "2" for every call in this class;
        // updateRainbowConfig also sends system 2, but as a JSON number.
        val requestBody = FormBody.Builder().add("device_id", device_id).add("shank", shank).add("system", "2").build()
        LogUtils.LOGD(TAG, "getRainbowConfigList: deviceId-> $device_id, shank-> $shank")
        NetworkUtils.getInstance().getBuilder(Const.BASE_URL).build().create(ApiService::class.java)
            .rainbowConfigList(requestBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner))).subscribe(object :
                Observer<RainbowConfigResult> {
                override fun onSubscribe(d: Disposable) {
                    LogUtils.LOGD(TAG, "getRainbowConfigList: onSubscribe")
                }

                override fun onNext(t: RainbowConfigResult) {
                    LogUtils.LOGD(
                        TAG,
                        "getRainbowConfigList: onNext, status = ${t.status}, statusCode = ${t.statusCode}"
                    )
                    // Only a true status or an error calls configListBlock; a response whose
                    // status is false leaves the callback uncalled.
                    if (t.status) {
                        // A missing list becomes an empty list, so the callback always gets a
                        // non-null ArrayList.
                        if (t.configlist == null) {
                            configListBlock(ArrayList())
                        } else {
                            LogUtils.LOGD(TAG, "getRainbowConfigList: onNext-> ${t.configlist.toString()}")
                            configListBlock(t.configlist)
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    LogUtils.LOGD(TAG, "getRainbowConfigList: onError !!! ${e.message}")
                    // A failed request also yields an empty list, so the caller sees the same
                    // result as for an account with no configs.
                    configListBlock(ArrayList())
                }

                override fun onComplete() {
                    LogUtils.LOGD(TAG, "getRainbowConfigList: onComplete")
                }

            })
    }

    /**
     * 更新用户配置
     */
    fun updateRainbowConfig(configModel: RainbowConfigData, resultBlock: (String) -> Unit) {
        // The model is serialized with Gson and parsed back into a JSONObject so extra keys can be
        // added; put replaces any field of the same name that the model already serialized.
        val configJson = Gson().toJson(configModel)
        LogUtils.LOGD(TAG, "updateRainbowConfig.")

        val requestJson = JSONObject(configJson).apply {
            // Unlike loadRainbowCfgList, which takes device_id as a parameter, this always sends
            // Const.APP_ID, and shank comes from the currently connected device's model name.
            put("device_id", Const.APP_ID)
            put("shank", VariableData.ConnectBluetoothBean.ModelName)
            put("system", 2)
        }
        val requestBody = RequestBody.create("application/json".toMediaTypeOrNull(), requestJson.toString())
        LogUtils.LOGD(TAG, "updateRainbowConfig: requestBody-> ${requestJson.toString()}")
        NetworkUtils.getInstance().getBuilder(Const.BASE_URL).build()
            .create(ApiService::class.java)
            .rainbowUpdateConfig(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner)))
            .subscribe(object : Observer<RainbowResultBean> {
                override fun onSubscribe(d: Disposable) {
                    LogUtils.LOGD(TAG, "updateRainbowConfig: onSubscribe.")
                }

                override fun onNext(t: RainbowResultBean) {
                    LogUtils.LOGD(
                        TAG,
                        "updateRainbowConfig: onNext, status = ${t.status}, statusCode = ${t.statusCode}, message-> ${t.message}"
                    )
                    if (t.status) {
                        // Callers tell success from failure by comparing against the literal
                        // "success"; any other string is an error message.
                        resultBlock("success")
                    }
                }

                override fun onError(e: Throwable) {
                    LogUtils.LOGD(TAG, "updateRainbowConfig: onError !!! ${e.message}")
                    // The exception message is passed back, or the exception's toString when there
                    // is no message.
                    resultBlock(e.message ?: e.toString())
                }

                override fun onComplete() {
                    LogUtils.LOGD(TAG, "updateRainbowConfig: onComplete.")
                }

            })
    }

    /**
     * 删除用户配置
     */
    fun deleteRainbowCfg(config_id: Int, resultBlock: (String) -> Unit) {
        NetworkUtils.getInstance().getBuilder(Const.BASE_URL).build()
            .create(ApiService::class.java)
            .rainbowDeleteConfig(config_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner)))
            .subscribe(object : Observer<RainbowResultBean> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: RainbowResultBean) {
                    // As in updateRainbowConfig, a response with a false status never calls
                    // resultBlock.
                    if (t.status) {
                        resultBlock("success")
                    }
                }

                // An error reaches resultBlock too, as its message (anything but "success").
                override fun onError(e: Throwable) {
                    resultBlock(e.message ?: e.toString())
                }

                override fun onComplete() {

                }

            })
    }

    /**
     * 用户配置重命名
     */
    fun rainbowCfgRename(config_id: Int, config_name: String, resultBlock: (String) -> Unit) {
        LogUtils.LOGD("rainbowRename", "config_id：${config_id}")
        LogUtils.LOGD("rainbowRename", "config_name：${config_name}")
        NetworkUtils.getInstance().getBuilder(Const.BASE_URL).build().create(ApiService::class.java)
            .rainbowRenameConfig(config_id, config_name, config_name).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner)))
            .subscribe(object : Observer<RainbowResultBean> {
                override fun onSubscribe(d: Disposable) {
                    LogUtils.LOGD(TAG, "rainbowCfgRename: onSubscribe")
                }

                override fun onNext(t: RainbowResultBean) {
                    LogUtils.LOGD(TAG, "rainbowCfgRename: onNext, " + t.status)
                    if (t.status) {
                        resultBlock("success")
                    }
                }

                // A failure reaches resultBlock too, as its message (anything but "success").
                override fun onError(e: Throwable) {
                    LogUtils.LOGD(TAG, "rainbowCfgRename: onError, msg-> ${e.message}")
                    resultBlock(e.message ?: e.toString())
                }

                override fun onComplete() {
                    LogUtils.LOGD(TAG, "rainbowCfgRename: onComplete")
                }

            })
    }

    /*************************** 前台工具方法 start *******************************/
    /**
     * 彩虹灯效果数据(左手柄或者右手柄)
     */
    fun getRainbowData(configModel: RainbowConfigData, index: Int): ByteArray {
        // Builds one light packet for one side: index 1 picks the left color list and marks byte 6
        // as 1, and any other index picks the right list and marks it 2. The packet is the shared
        // set_rainbow_config header followed by 3 bytes for each color.
        LogUtils.LOGD(TAG, "getRainbowData: index = ${index}, ${configModel.light_setting}")
        // 彩虹灯效果数据(左手柄或者右手柄)
        var colorList: ArrayList<String>? = null
        if (index == 1) {
            colorList = configModel.light_setting?.coustom_setting?.color_left
            set_rainbow_config[6] = 1
        } else {
            colorList = configModel.light_setting?.coustom_setting?.color_right
            set_rainbow_config[6] = 2
        }
        LogUtils.LOGD(TAG, "getRainbowData: colorList-> $colorList")
        if (colorList == null) {
            colorList = arrayListOf()
        }
        // Byte 1 counts 11 plus 3 bytes per color; for example, 6 left colors give 11 + 18 = 29.
        set_rainbow_config[1] = (11 + colorList.size * 3).toByte()
        // 后台控制状态（开关）
        if (configModel.light_setting?.coustom_setting?.coustom_status == 0) {
            // With custom lighting switched off, byte 6 becomes 3 in place of the side marker. The
            // left call still builds a full packet carrying that 3, while the right call returns
            // an empty array, so callers must handle a zero-length result.
            set_rainbow_config[6] = 3
            LogUtils.LOGD(
                TAG,
                "getRainbowData: finalData_status-> ${configModel.light_setting!!.coustom_setting?.coustom_status.toString()}"
            )
            if (index == 2) {
                return byteArrayOf()
            }
        }
        //彩虹灯效果
        set_rainbow_config[7] = configModel.light_setting?.coustom_setting?.coustom_effect!!.toByte()
        // 彩虹灯速度
        set_rainbow_config[8] = configModel.light_setting?.coustom_setting?.light_speed!!.toByte()
        // 彩虹灯亮度
        set_rainbow_config[9] = configModel.light_setting?.coustom_setting?.light_brightness!!.toByte()
        // 彩虹灯自定义颜色列表
        var color_data = byteArrayOf()
        colorList.forEach {
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse;
            // "#FF4500" becomes the three bytes FF 45 00.
            val color = Color.parseColor(it)
            val r = Color.red(color)
            val g = Color.green(color)
            val b = Color.blue(color)
            val netData = byteArrayOf(r.toByte(), g.toByte(), b.toByte())
            color_data += netData
        }
        // The header array is shared, so the side marker, length, effect, speed and brightness
        // bytes written above stay in set_rainbow_config after this returns.
        val finalData = addElement(set_rainbow_config, color_data)
        LogUtils.LOGD(TAG, "getRainbowData: finalData-> ${HexTools.Hex2String(finalData)}")
        return finalData
    }

    /**
     * 摇杆灯效
     */
    fun getJoystickLightData(configModel: RainbowConfigData): ByteArray {
        // 默认全关
        set_joysticklight_config[3] = 0
        // Both joystick bytes are cleared first, so a joystick that is not open never keeps a
        // value from the previous call.
        set_joysticklight_config[8] = 0
        // The !! throws NullPointerException if the joystick entry or any parent setting is null.
        if (configModel.light_setting?.coustom_setting?.light_left_joystick!!.open) {
            set_joysticklight_config[3] =
                configModel.light_setting?.coustom_setting?.light_left_joystick!!.joystick_propert.toByte()
        }
        if (configModel.light_setting?.coustom_setting?.light_right_joystick!!.open) {
            set_joysticklight_config[8] =
                configModel.light_setting?.coustom_setting?.light_right_joystick!!.joystick_propert.toByte()
        }
        LogUtils.LOGD(TAG, "finalData:${HexTools.Hex2String(set_joysticklight_config)}")
        // The shared array itself is returned, not a copy, so a later call changes the contents of
        // an array returned earlier.
        return set_joysticklight_config
    }

    /**
     * 操控数据
     */
    fun generateControlData(configModel: RainbowConfigData): Array<ByteArray> {
        // 摇杆左右的前后左右
        val momKeyXL = configModel.control_setting.config_joystick.joystick_control_left.x_reverse
        val momKeyYL = configModel.control_setting.config_joystick.joystick_control_left.y_reverse
        val momSwapL = configModel.control_setting.config_joystick.joystick_control_left.is_vertical

        val momKeyXR = configModel.control_setting.config_joystick.joystick_control_right.x_reverse
        val momKeyYR = configModel.control_setting.config_joystick.joystick_control_right.y_reverse
        val momSwapR = configModel.control_setting.config_joystick.joystick_control_right.is_vertical
        // Flag byte for stick direction: bits 0 to 2 are left X-reverse, Y-reverse and vertical,
        // and bits 4 to 6 are the same for the right stick. Starting from 0, bits 3 and 7 stay
        // clear; for example, left X reversed with the right stick vertical gives 0x01 | 0x40 =
        // 0x41.
        var reverseSet = 0
        reverseSet = if (momKeyXL) {
            reverseSet or 0x01
        } else {
            reverseSet and 0x01.inv()
        }
        reverseSet = if (momKeyYL) {
            reverseSet or 0x02
        } else {
            reverseSet and 0x02.inv()
        }
        reverseSet = if (momSwapL) {
            reverseSet or 0x04
        } else {
            reverseSet and 0x04.inv()
        }
        reverseSet = if (momKeyXR) {
            reverseSet or 0x10
        } else {
            reverseSet and 0x10.inv()
        }
        reverseSet = if (momKeyYR) {
            reverseSet or 0x20
        } else {
            reverseSet and 0x20.inv()
        }
        reverseSet = if (momSwapR) {
            reverseSet or 0x40
        } else {
            reverseSet and 0x40.inv()
        }


        val deadArea = configModel.control_setting.config_joystick.joystick_control_left.deadarea
        val deadAreaRight = configModel.control_setting.config_joystick.joystick_control_right.deadarea

        val deadareaValueLeft = configModel.control_setting.config_joystick.joystick_control_left.deadarea_value
        val deadareaValueRight = configModel.control_setting.config_joystick.joystick_control_right.deadarea_value
        // Each side becomes four bytes from getJoystick_point, chosen by the dead-zone mode and
        // scaled by its 0 to 100 value.
        val deadL = getJoystick_point(deadArea, deadareaValueLeft)
        val deadR = getJoystick_point(deadAreaRight, deadareaValueRight)


        // Every payload index is offset by 2 because bytes 0 and 1 are overwritten with the CRC at
        // the end.
        c1_ctr_cfg_data[0 + 2] = 0x00.toByte()
        c1_ctr_cfg_data[1 + 2] = 88.toByte()
        // The !! here and below throws NullPointerException if the somatosensory, trigger or
        // joystick settings are absent.
        c1_ctr_cfg_data[6 + 2] = (configModel.control_setting.config_somatosensory_control?.axial)!!.toByte()
        c1_ctr_cfg_data[7 + 2] = Const.SENSOR_SMOOTH
        c1_ctr_cfg_data[8 + 2] =
            (configModel.control_setting.config_somatosensory_control.somatosensory_gyro).toByte()
        c1_ctr_cfg_data[9 + 2] =
            ((0.7f * (100 - configModel.control_setting.config_somatosensory_control.sensor_curve)).toInt() + 30).toByte()
        c1_ctr_cfg_data[10 + 2] =
            (configModel.control_setting.config_somatosensory_control!!.somatosensory_ratio).toByte()
        c1_ctr_cfg_data[11 + 2] = c1_sensor_mode
        c1_ctr_cfg_data[12 + 2] =
            (configModel.control_setting?.config_somatosensory_control!!.sensor_compensation).toByte()

        c1_ctr_cfg_data[18 + 2] = sensor_r_key[0]
        c1_ctr_cfg_data[19 + 2] = sensor_r_key[1]
        c1_ctr_cfg_data[20 + 2] = sensor_r_key[2]
        c1_ctr_cfg_data[21 + 2] = sensor_r_key[3]

        c1_ctr_cfg_data[22 + 2] = reverseSet.toByte()

        c1_ctr_cfg_data[24 + 2] = Const.JOYSTICK_L_SMOOTH
        c1_ctr_cfg_data[25 + 2] = Const.JOYSTICK_L_CURVE
        c1_ctr_cfg_data[26 + 2] = Const.JOYSTICK_R_SMOOTH
        c1_ctr_cfg_data[27 + 2] = Const.JOYSTICK_R_CURVE
        // The right stick's dead_value is written before the left stick's, the reverse of the
        // order used for the dead-zone points below.
        c1_ctr_cfg_data[28 + 2] =
            (configModel.control_setting?.config_joystick?.joystick_control_right!!.dead_value).toByte()
        c1_ctr_cfg_data[29 + 2] =
            (configModel.control_setting?.config_joystick?.joystick_control_left!!.dead_value).toByte()
        c1_ctr_cfg_data[30 + 2] = (configModel.control_setting?.config_ltrt!!.lt_sensitivity_max).toByte()
        c1_ctr_cfg_data[31 + 2] = (configModel.control_setting?.config_ltrt!!.lt_sensitivity_min).toByte()
        c1_ctr_cfg_data[32 + 2] = (configModel.control_setting?.config_ltrt!!.rt_sensitivity_max).toByte()
        c1_ctr_cfg_data[33 + 2] = (configModel.control_setting?.config_ltrt!!.rt_sensitivity_min).toByte()

        // The left points fill payload bytes 34 to 37 and the right points fill 38 to 41, in the
        // order that getJoystick_point returns them.
        c1_ctr_cfg_data[34 + 2] = deadL[0]
        c1_ctr_cfg_data[35 + 2] = deadL[1]
        c1_ctr_cfg_data[36 + 2] = deadL[2]
        c1_ctr_cfg_data[37 + 2] = deadL[3]
        c1_ctr_cfg_data[38 + 2] = deadR[0]
        c1_ctr_cfg_data[39 + 2] = deadR[1]
        c1_ctr_cfg_data[40 + 2] = deadR[2]
        c1_ctr_cfg_data[41 + 2] = deadR[3]

        c1_ctr_cfg_data[53 + 2] = 4.toByte()

        /* 按键映射 */
        generateKeyMapData(configModel.control_setting?.config_change_key)

        // 更新发数据校验
        val crc =
            CRC.calc_crc16(c1_ctr_cfg_data, 2, c1_ctr_cfg_data.size)
        // The 16-bit CRC is stored high byte first; for example, 0x1234 gives byte 0 = 0x12 and
        // byte 1 = 0x34.
        c1_ctr_cfg_data[0] = ((crc ushr 8).toByte())
        c1_ctr_cfg_data[1] = ((crc and 0xFF).toByte())
        // generateMultPkg splits the whole buffer, CRC included, into the packets that are
        // returned, and each one is logged as hex.
        val finalData = generateMultPkg(c1_ctr_cfg_data, 215.toByte())
        finalData.forEach {
            LogUtils.LOGD(TAG, "generateControlData: item-> ${HexTools.Hex2String(it)}")
        }
        return finalData
    }

    /**
     * 获取可用的宏配置
     */
    @SuppressLint("ResourceType")
    fun getEnabledMacroList(configModel: RainbowConfigData, context: Context): ArrayList<MacroBean> {
        // Keeps enabled macros in list order. When two share a trigger_key, the first one wins and
        // a single toast reports the conflict; for example, triggers A, B, A, C yield A, B, C plus
        // the toast.
        val macroList = arrayListOf<MacroBean>()
        if (configModel.macro_setting != null && configModel.macro_setting.size > 0) {
            var isTriggerKeyConflick = false
            for (macro in configModel.macro_setting) {
                LogUtils.LOGD(TAG, "getEnabledMacroList: macro.enable = ${macro.enable}")
                if (macro.enable > 0) {
                    var isTriggerKeyInList = false
                    for (dstMacro in macroList) {
                        if (macro.trigger_key == dstMacro.trigger_key) {
                            isTriggerKeyInList = true
                            isTriggerKeyConflick = true
                            break
                        }
                    }
                    if (!isTriggerKeyInList) {
                        macroList.add(macro)
                        // Once the cap is reached the loop stops, so a conflict among later macros
                        // is neither checked nor reported.
                        if (macroList.size >= Const.SUPPORT_MACRO_MAX) {
                            // 最多4个宏
                            break
                        }
                    }
                }
            }
            if (isTriggerKeyConflick) {
                // Toast.show needs a Looper thread, so this method is expected to run on the main
                // thread.
                Toast.makeText(context, R.string.macro_trigger_key_conflick, Toast.LENGTH_SHORT).show()
            }
        }
        return macroList
    }
    /*************************** 前台工具方法 end *******************************/


    /*************************** cloud转换 start *******************************/
    /**
     * 用预设灯效生成自定义灯效设置
     */
    fun getPreConfigModel(model: RainbowConfigData): RainbowConfigData {
        // Changes the given model in place and returns that same instance; pre_setting!! throws if
        // light_setting or pre_setting is null.
        model.light_setting?.coustom_setting = getPre_CustonSetting(model.light_setting?.pre_setting!!)
        return model
    }

    /**
     * 预设灯效的colorlist转换为自定义灯效的colorlist
     */
    fun getPre_CustonSetting(preSetting: Pre_setting): Coustom_setting {
        var left_colorlist: ArrayList<String>? = null
        var right_colorlist: ArrayList<String>? = null
        // Only light_effect values 0 to 6 set the lists; any other value leaves them null, and the
        // !! below then throws NullPointerException.
        when (preSetting.light_effect) {
            0 -> {
                left_colorlist =
                    arrayListOf("#FF4500", "#FF0600", "#FF2100", "#FF2100", "#FF0500", "#FF0B00")
                right_colorlist =
                    arrayListOf("#FF0000", "#FF6700", "#FF1000", "#FF0200")
            }
            1 -> {
                left_colorlist =
                    arrayListOf("#FF5100", "#FF4E00", "#FF6E00", "#FF7800", "#FF7D00", "#FFAC00")
                right_colorlist =
                    arrayListOf("#FF1E00", "#FF8900", "#FF4500", "#FF6400", "#FF8C00", "#FFB300", "#FFCC00")
            }
            2 -> {
                left_colorlist =
                    arrayListOf("#0BFF8A", "#10FF5F", "#97FF00", "#CFFF00")
                right_colorlist =
                    arrayListOf("#FFF900", "#BDFF00", "#5DFF19", "#14FF00")
            }
            3 -> {
                left_colorlist =
                    arrayListOf("#03FFF4", "#004AFF", "#0EFFFC", "#00FFA2")
                right_colorlist =
                    arrayListOf("#01FFEA", "#0027FF", "#00FFC0", "#00D2FF")
            }
            4 -> {
                left_colorlist =
                    arrayListOf("#6C00FF", "#0A00FF", "#0A2BFF", "#0088FF", "#00E0FF", "#00FFE1", "#00FF8F")
                right_colorlist =
                    arrayListOf("#00FF83", "#11FFF6", "#008DFF", "#083FFF", "#1800FF", "#5600FF", "#7600FF")
            }
            5 -> {
                left_colorlist =
                    arrayListOf("#F100FF", "#5900FF", "#7B00FF", "#3000FF")
                right_colorlist =
                    arrayListOf("#3600FF", "#8F00FF", "#4E00FF", "#BD00FF")
            }
            6 -> {
                left_colorlist =
                    arrayListOf("#C900FF", "#FF00C2", "#FF0300")
                right_colorlist =
                    arrayListOf("#C200FF", "#FF00BE", "#FF003C")
            }
        }
        // Both joystick lights start closed, so getJoystickLightData sends 0 for both sides when
        // given a model built from a preset.
        val leftJoystickLight = Light_joystick(false, 255, 1)
        val rightJoystickLight = Light_joystick(false, 255, 2)

        return Coustom_setting(
            3,
            1,
            0,
            left_colorlist!!,
            right_colorlist!!,
            255,
            255,
            0,
            0,
            leftJoystickLight,
            rightJoystickLight
        )
    }
    /************************ cloud转换 end ********************************/


    /**
     * ColorList亮度转换
     */
    fun transformColorWithBrightness(lightbrightness: Int, oldColorList: ArrayList<String>): ArrayList<String> {
        // Returns a new list of the same size and order, and an empty input gives an empty list.
        val newColorList = arrayListOf<String>()
        for (colorItem in oldColorList) {
            val newColor = getNewColorWithBrightness(lightbrightness, colorItem)
            newColorList.add(newColor)
        }
        return newColorList
    }

    /**
     * Keeps the hue and saturation and sets the HSV value to brightness/255; for example,
     * "#800000" at brightness 255 becomes "#FF0000".
     */
    fun getNewColorWithBrightness(brightness: Int, color: String): String {
        val hsv = FloatArray(3)
        Color.colorToHSV(Color.parseColor(color), hsv)
        hsv[2] = brightness / 255f
        val newColor = Color.HSVToColor(hsv)
        // Masking with 0xFFFFFF drops the alpha channel, so the result is always six uppercase hex
        // digits after "#".
        return String.format("#%06X", 0xFFFFFF and newColor)
    }

    /**
     * 获取摇杆范围参数
     */
    fun getJoystick_point(dead: Int, deadValue: Int): ByteArray {
        // Modes 0 to 4 set four dead-zone bytes, and any other mode leaves all four at 0. toInt
        // truncates: mode 1 at value 50 gives 76 - 23 = 53, mode 2 at 50 gives 68 + 16 = 84, and
        // mode 3 at 50 gives 49.5, stored as 49.
        var point = byteArrayOf(0, 0, 0, 0)
        when (dead) {
            0 -> {
                point = byteArrayOf(0x2D, 0x2D, 0x5A, 0x5A)
            }
            1 -> {
                point = byteArrayOf(0x1E, 0x1E, 0x4E, (76 - (deadValue.toFloat()/100)*46).toInt().toByte())
            }
            2 -> {
                point = byteArrayOf(0x1E, 0x1E, 0x42, (68 + 32 * (deadValue.toFloat()/100)).toInt().toByte())
            }
            3 -> {
                point = byteArrayOf(0x1E, 0x1E, 0x1E, (0x21 + 0x21 * (deadValue.toFloat()/100)).toInt().toByte())
            }
            4 -> {
                // At value 50, max = 77 - 21 = 56, and the first branch gives [44, 44, 0x4E, 56];
                // at value 100, max = 35 and the result is [35, 35, 0x4E, 35].
                val max =  (77 - 42*(deadValue.toFloat()/100)).toInt()
                if (deadValue <= 50) {
                    point = byteArrayOf((100-max).toByte(), (100-max).toByte(),0x4E,max.toByte())
                } else {
                    point = byteArrayOf(max.toByte(), max.toByte(),0x4E,max.toByte())
                }
            }
            else -> {
            }
        }
        return point
    }

    /**
     * Uses the same formulas as getJoystick_point without truncating to whole numbers, so mode 3
     * at value 50 yields 49.5 here but 49 in the byte version.
     */
    fun getJoystick_pointFloat(dead: Int, deadValue: Int): FloatArray {
        var point = floatArrayOf(0f, 0f, 0f, 0f)
        when (dead) {
            0 -> {
                point = floatArrayOf(0x2D.toFloat(), 0x2D.toFloat(), 0x5A.toFloat(), 0x5A.toFloat())
            }
            1 -> {
                point = floatArrayOf(0x1E.toFloat(), 0x1E.toFloat(), 0x4E.toFloat(), 76 - deadValue / 100f * 46)
            }
            2 -> {
                point = floatArrayOf(0x1E.toFloat(), 0x1E.toFloat(), 0x42.toFloat(), 68 + 32 * (deadValue / 100f))
            }
            3 -> {
                point = floatArrayOf(0x1E.toFloat(), 0x1E.toFloat(), 0x1E.toFloat(), 33f + deadValue / 100f * 33f)
            }
            4 -> {
                val max = 77 - 42 * (deadValue / 100f)
                if (deadValue <= 50) {
                    point = floatArrayOf((100f-max), (100f-max), 78f, max)
                } else {
                    point = floatArrayOf(max, max, 78f, max)
                }
            }
            else -> {
            }
        }
        return point
    }

    /**
     * 按键映射表
     */
    private fun generateKeyMapData(keyList: ArrayList<String>?) {
        // A custom map is used only if it has more than 30 entries; a list of 30 or fewer, or
        // null, falls back to the default keyMapArr in full.
        if (keyList != null && keyList.size > 30) {
            var i = 0
            for (key in keyList) {
                // Each entry is parsed with toInt, which throws NumberFormatException on
                // non-numeric text. toByte keeps the low 8 bits, so "300" is written as 44, and an
                // entry past the end of c1_ctr_cfg_data throws ArrayIndexOutOfBoundsException.
                c1_ctr_cfg_data[i + 54 + 2] = key.toInt().toByte()
                i++
            }
        } else {
            // 默认按键映射
            var i = 0
            for (key in keyMapArr) {
                c1_ctr_cfg_data[i + 54 + 2] = key.toByte()
                i++
            }
        }
    }


}
