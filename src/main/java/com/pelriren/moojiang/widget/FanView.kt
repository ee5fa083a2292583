/*
 * Shows a connected fan's power mode and light effect over BLE and lets the user change them. The
 * shared state is the 16-byte colorByteArray. fanLightData fills it from the device, and
 * refreshView decodes bytes 7 to 15 into the light switch, mode list, seek bars and color list.
 * Each control writes its own byte back and sends the whole buffer through setFanLight. initView
 * inflates the layout, wires listeners through initEvent, then asks for power and light data,
 * whose replies arrive in FunDataCallBacks and are posted to the UI thread.
 */
package com.pelriren.moojiang.widget

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.pelriren.moojiang.R
import com.pelriren.moojiang.activity.DeviceMenuActivity
import com.pelriren.moojiang.application.MooJiangApplication
import com.galbemex.common.util.LogUtils.LOGD
import com.galbemex.library.CallBack.FunDataCallBack
import com.galbemex.library.utils.BLEDataPackage
import com.galbemex.library.utils.HexTools
import com.galbemex.library.utils.VariableData
import kotlinx.android.synthetic.main.fragment_fan.view.*

class FanView : LinearLayout {
    // Light mode byte. 0 means the light is off, 1 to 5 match list entries 0 to 4, and 16 and up
    // match entries 5 and up.
    var mode = 0
    // Always sent in full. Byte 7 is mode, 8 is speed, 9 is brightness, 10 to 12 hold the first
    // RGB color and 13 to 15 the second.
    var colorByteArray = ByteArray(16)
    var normal_colorList = arrayListOf<String>("#FF0000")
    var breath_colorList = arrayListOf<String>("#FF0000")
    var flow_color="#FF0000"
    var flash_color="#FF0000"
    var spin_color="#FF0000"

    // Property initializers run before this body, so fanModeList and funDataCallBack already exist
    // when initView uses them.
    constructor(context: Context?) : super(context) {

        initView(context)
    }


    // Rebuilds the controls from colorByteArray. Each byte is masked with 0xff so values above 127
    // read as 128 to 255 rather than negative.
    fun refreshView() {
        //模式
        mode = colorByteArray[7].toInt() and 0xff
        //速度
        val speed = colorByteArray[8].toInt() and 0xff
        //亮度
        val bright = colorByteArray[9].toInt() and 0xff

        //两个颜色, [RGB][RGB]
        val colorList = arrayListOf<String>()
        // Reads two RGB triples, starting at index 10 and then 13, and stops when index reaches
        // 16. For example, bytes 255, 0, 128 give "#ff0080" in lowercase hex.
        var index = 10
        while (index <= 15) {
            val r = colorByteArray[index].toInt() and 0xff
            val g = colorByteArray[index + 1].toInt() and 0xff
            val b = colorByteArray[index + 2].toInt() and 0xff
            val color = String.format("#%02x%02x%02x", r, g, b)
            colorList.add(color)
            index += 3
        }
        LOGD("FunDataCallBacks", "mode：" + mode)
        LOGD("FunDataCallBacks", "speed：" + speed)
        LOGD("FunDataCallBacks", "bright：" + bright)
        LOGD("FunDataCallBacks", "colorList：" + colorList)

        // Changing isChecked here runs the st_fanlight listener from initEvent whenever the state
        // actually changes.
        if (mode == 0) {
            st_fanlight.isChecked = false
            ll_fanlight.visibility = View.GONE
        } else {
            st_fanlight.isChecked = true
            ll_fanlight.visibility = View.VISIBLE
            refreshLightMode(mode)
            sb_fanbright.progress = bright
            sb_fanlightspeed.progress = speed

            when (mode) {
                1 -> {
                    // Mode 1 shows a single color, so the second triple is always dropped.
                    if (colorList.size > 1) {
                        colorList.removeAt(1)

                    }
                    normal_colorList = colorList

                    rc_fancolorview.refreshView(0, colorList,mode, 0)

                    rc_fancolorview.hideAddAndDisBtn()
                }
                2 -> {
                    if (colorList.size > 1) {
                        // Breath mode keeps the second color unless it is black. For example,
                        // ["#ff0000", "#000000"] becomes ["#ff0000"].
                        if (colorList[1].compareTo("#000000") == 0) {
                            colorList.removeAt(1)
                        }
                    }
                    breath_colorList = colorList
                    rc_fancolorview.refreshView(0, colorList,mode, 0)
                    rc_fancolorview.showAddAndDisBtn()
                }
            }
        }
    }

    // Inverts the mapping in fgl_fanlightcolor.block. For example, mode 3 gives entry 2 and mode
    // 16 gives entry 5.
    fun refreshLightMode(mode: Int) {
        var value = 0
        if(mode>5){
            value = mode-11
        }else{
            value = mode-1
        }

        fgl_fanlightcolor.refreshView("",value,fanModeList)


    }

    // The order is the entry index used by refreshLightMode and by the block in initEvent, so
    // reordering these entries changes which mode byte is sent.
    val fanModeList = arrayListOf<String>(context.getString(R.string.light_normal),context.getString(R.string.light_breath),context.getString(R.string.rainbow_flow), context.getString(
        R.string.flashing),context.getString(R.string.fan_spin),context.getString(R.string.light_colors),context.getString(R.string.fan_left_gradient),context.getString(R.string.fan_right_gradient),context.getString(
        R.string.fan_flowcolor))
    private fun initView(context: Context?) {

        // Inflating must come first, because the synthetic view references below resolve against
        // this inflated layout.
        LayoutInflater.from(context).inflate(R.layout.fragment_fan, this)

        tv_device_name.text = VariableData.ConnectBluetoothBean.BluetoothName
        fgl_fanlightcolor.refreshView("",0,fanModeList)
        rc_fancolorview.findViewById<TextView>(R.id.tv_title).visibility=View.GONE
        rc_fancolorview.findViewById<TextView>(R.id.tv_titledes).visibility=View.GONE

        // Parses the chosen "#RRGGBB" string into bytes 10 to 12, which is only the first color
        // slot, and sends the buffer. For example, "#FF8000" gives red 0xFF, green 0x80 and blue
        // 0x00. A string without the leading "#" and six hex digits makes toInt(16) throw.
        rc_fancolorview.selColorBlock = {
            LOGD("selColorBlock","block:$it")

            val color = it.substring(1).toInt(16)
            val red = (color and 0xff0000 shr 16).toByte()
            val green = (color and 0xff00 shr 8).toByte()
            val blue = (color and 0xff).toByte()
            LOGD("selColorBlock","r:$red")
            LOGD("selColorBlock","g:$green")
            LOGD("selColorBlock","b:$blue")
            colorByteArray[10] = red
            colorByteArray[11] = green
            colorByteArray[12] = blue
            MooJiangApplication.mooJiangApplication.bleService.setFanLight(VariableData.ConnectGatt,colorByteArray,funDataCallBack)
        }

        initEvent()

        // Asks for both power and light data. The replies reach fanPowerData and fanLightData.
        MooJiangApplication.mooJiangApplication.bleService.getFanData(VariableData.ConnectGatt,BLEDataPackage.get_fan_power,BLEDataPackage.get_fan_light,funDataCallBack)

    }

    // Packs the first color of the list into bytes 10 to 12 and the last into bytes 13 to 15. A
    // list with one color writes black into the second slot. An empty list throws on last().
    fun testData(colorList:ArrayList<String>) {
        val end_color = colorList.last().substring(1)
        var end_color_int = end_color.toInt(16)
        if (colorList.size == 1) {
            end_color_int = "#000000".substring(1).toInt(16)
        }

        val start_color = colorList.first().substring(1)
        val start_color_int = start_color.toInt(16)

        colorByteArray[10] = (((start_color_int and 0xff0000) shr 16).toByte())
        colorByteArray[11] = (((start_color_int and 0xff00) shr 8).toByte())
        colorByteArray[12] = ((start_color_int and 0xff).toByte())

        colorByteArray[13] = (((end_color_int and 0xff0000) shr 16).toByte())
        colorByteArray[14] = (((end_color_int and 0xff00) shr 8).toByte())
        colorByteArray[15] = ((end_color_int and 0xff).toByte())
    }

    fun initEvent() {
        iv_setting.setOnClickListener {
            val intent = Intent(context, DeviceMenuActivity::class.java)
            intent.putExtra("forceUpdateModelName", VariableData.ConnectBluetoothBean.ModelName)
            context.startActivity(intent)
        }

        //颜色模式 和 启用风扇灯效  功率设定
        fgl_fanlightcolor.block = {
            rc_fancolorview.hideAddAndDisBtn()
            fgl_fanlightcolor.refreshView("",it,fanModeList)

            if (it>=5) {
                // Entries 5 and up become mode 16 and up, and the color panel is hidden for them.
                // For example, entry 6 sends 17, while entry 1 sends 2.
                mode = it + 10+1
                rc_fancolorview.visibility = View.GONE
            }else{
                mode = it+1
                rc_fancolorview.visibility = View.VISIBLE

                // Only breath mode, mode 2, offers the add and delete buttons.
                if(mode==2){
                    rc_fancolorview.showAddAndDisBtn()
                }
            }

            colorByteArray[7] = mode.toByte()
            MooJiangApplication.mooJiangApplication.bleService.setFanLight(VariableData.ConnectGatt,colorByteArray,funDataCallBack)
        }

        // Each power box unchecks the other two. Those unchecks fire their own listeners with
        // isChecked false, so only the chosen box sends a command.
        cb_custompower.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                cb_highpower.isChecked = false
                cb_lowpower.isChecked = false
                MooJiangApplication.mooJiangApplication.bleService.setFanPower(VariableData.ConnectGatt,BLEDataPackage.set_fan_custompower,funDataCallBack)
            }
        }

        cb_lowpower.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                cb_highpower.isChecked = false
                cb_custompower.isChecked = false
                MooJiangApplication.mooJiangApplication.bleService.setFanPower(VariableData.ConnectGatt,BLEDataPackage.set_fan_stanpower,funDataCallBack)
            }
        }

        cb_highpower.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                cb_lowpower.isChecked = false
                cb_custompower.isChecked = false
                MooJiangApplication.mooJiangApplication.bleService.setFanPower(VariableData.ConnectGatt,BLEDataPackage.set_fan_highpower,funDataCallBack)
            }
        }

        //开关风扇灯
        st_fanlight.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                ll_fanlight.visibility = View.VISIBLE
                // Turning the light on from the off state defaults to mode 1. Otherwise it
                // restores the last mode that was kept in the field, while byte 7 carries the
                // on/off state.
                if (mode == 0) {
                    mode = 1  //默认常亮模式
                }
                colorByteArray[7] = mode.toByte()
                LOGD("FunDataCallBacks","打开风扇的指令：" + HexTools.Hex2String(colorByteArray))
                MooJiangApplication.mooJiangApplication.bleService.setFanLight(VariableData.ConnectGatt,colorByteArray,funDataCallBack)
            } else {
                ll_fanlight.visibility = View.GONE
                // Off is signalled only by mode byte 0. The other bytes stay as they were, so
                // turning the light back on reuses them.
                colorByteArray[7] = 0
                LOGD("FunDataCallBacks","关闭风扇的指令：" + HexTools.Hex2String(colorByteArray))
                MooJiangApplication.mooJiangApplication.bleService.setFanLight(VariableData.ConnectGatt,colorByteArray,funDataCallBack)
            }
        }

        //风扇灯光模式
        rl_fanmode.setOnClickListener {
            // Collapses or expands the mode list and swaps the arrow icon to match.
            if (fgl_fanlightcolor.visibility == View.GONE) {
                fgl_fanlightcolor.visibility = View.VISIBLE
                iv_fanlightsetting.setImageResource(R.mipmap.rainbow_down)
            } else {
                fgl_fanlightcolor.visibility = View.GONE
                iv_fanlightsetting.setImageResource(R.mipmap.rainbow_up)
            }
        }

        //颜色变换选择
        rl_fancolor.setOnClickListener {
            if (ll_fancolor.visibility == View.GONE) {
                ll_fancolor.visibility = View.VISIBLE
                iv_fanlightcolor.setImageResource(R.mipmap.rainbow_down)
            } else {
                ll_fancolor.visibility = View.GONE
                iv_fanlightcolor.setImageResource(R.mipmap.rainbow_up)
            }
        }

        //风扇亮度
        sb_fanbright.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {

                // Sent only when the drag ends, not on every progress step. Progress above 127
                // becomes a negative byte, but refreshView masks it back.
                colorByteArray[9] = seekBar!!.progress.toByte()
                MooJiangApplication.mooJiangApplication.bleService.setFanLight(VariableData.ConnectGatt,colorByteArray,funDataCallBack)

            }
        })

        //风扇速度
        rl_fanspeed.setOnClickListener {
            if (sb_fanlightspeed.visibility == View.GONE) {
                sb_fanlightspeed.visibility = View.VISIBLE
                iv_fanspeed.setImageResource(R.mipmap.rainbow_down)
            } else {
                sb_fanlightspeed.visibility = View.GONE
                iv_fanspeed.setImageResource(R.mipmap.rainbow_up)
            }
        }

        sb_fanlightspeed.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                LOGD("FunDataCallBacks","onProgressChanged:$progress")
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                LOGD("FunDataCallBacks","onStartTrackingTouch:")
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                LOGD("FunDataCallBacks","onStopTrackingTouch")
                // Speed goes into byte 8, using the same send-on-release rule as brightness.
                colorByteArray[8] = seekBar!!.progress.toByte()

                MooJiangApplication.mooJiangApplication.bleService.setFanLight(VariableData.ConnectGatt,colorByteArray,funDataCallBack)
            }
        })
    }


    // A single instance is shared by every BLE request from this view.
    val funDataCallBack = FunDataCallBacks()


    // Receives BLE replies. UI updates go through post so that they run on the view's message
    // queue.
    inner class FunDataCallBacks:FunDataCallBack{
        override fun setFanPower(result: Int) {
            LOGD("FunDataCallBacks","功率设置成功标志：" + result)
        }

        override fun fanTemp(temp: Int) {
            LOGD("FunDataCallBacks","温度：" + temp)
            this@FanView.post { tv_temp.text=temp.toString()+"℃" }
        }

        override fun fanLightData(value: ByteArray?) {
            if (value != null) {
                // Copies the first 16 bytes of the reply. A null reply keeps the old buffer, and a
                // reply shorter than 16 bytes makes arraycopy throw.
                System.arraycopy(value,0,colorByteArray,0,colorByteArray.size)
            }

            // Byte 2 is overwritten after every read, so later setFanLight calls send 0x70 there
            // whatever the device returned.
            colorByteArray[2] = 0x70.toByte()
            LOGD("FunDataCallBacks","colorByteArray:" + HexTools.Hex2String(colorByteArray))
            this@FanView.post {
                refreshView()
            }
        }

        override fun setFanLight(result: Int) {
            LOGD("FunDataCallBacks","灯效设置成功标志：" + result)
        }

        override fun fanPowerData(mode: Int) {
            LOGD("FunDataCallBacks","功率模式获取：" + mode)

            // Maps 0 to custom, 1 to low and 2 to high. Any other value leaves the boxes
            // unchanged.
            this@FanView.post {
                when(mode)
                {
                    0->{
                        cb_custompower.isChecked=true
                        cb_lowpower.isChecked=false
                        cb_highpower.isChecked=false
                    }
                    1->{
                        cb_custompower.isChecked=false
                        cb_lowpower.isChecked=true
                        cb_highpower.isChecked=false
                    }
                    2->{
                        cb_custompower.isChecked=false
                        cb_lowpower.isChecked=false
                        cb_highpower.isChecked=true
                    }
                }

            }

        }

    }
}
