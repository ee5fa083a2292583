// Views of layout fragment_fan by id, as the Kotlin Android Extensions plugin generated them for FanView.
package kotlinx.android.synthetic.main.fragment_fan.view

import android.view.View
import android.widget.*
import com.pelriren.moojiang.R
import com.pelriren.moojiang.widget.RainbowColorView
import com.pelriren.moojiang.widget.RainbowSelView

/**
 * Each property calls findViewById on the receiver every time it is read; nothing is cached, so
 * code that reads one often should keep it in a local. The receiver must be a view whose tree
 * contains that id.
 */
val View.tv_device_name: TextView get() = findViewById(R.id.tv_device_name)
val View.iv_setting: ImageView get() = findViewById(R.id.iv_setting)
val View.tv_temp: TextView get() = findViewById(R.id.tv_temp)
/**
 * The three power check boxes are separate views; nothing in this file makes them a single choice.
 */
val View.cb_custompower: CheckBox get() = findViewById(R.id.cb_custompower)
val View.cb_lowpower: CheckBox get() = findViewById(R.id.cb_lowpower)
val View.cb_highpower: CheckBox get() = findViewById(R.id.cb_highpower)
val View.st_fanlight: Switch get() = findViewById(R.id.st_fanlight)
val View.ll_fanlight: LinearLayout get() = findViewById(R.id.ll_fanlight)
val View.rl_fanmode: RelativeLayout get() = findViewById(R.id.rl_fanmode)
val View.iv_fanlightsetting: ImageView get() = findViewById(R.id.iv_fanlightsetting)
/**
 * The found view is cast to RainbowSelView. If the layout gives this id a different view type,
 * reading the property throws ClassCastException.
 */
val View.fgl_fanlightcolor: RainbowSelView get() = findViewById(R.id.fgl_fanlightcolor)
val View.rl_fancolor: RelativeLayout get() = findViewById(R.id.rl_fancolor)
val View.iv_fanlightcolor: ImageView get() = findViewById(R.id.iv_fanlightcolor)
val View.ll_fancolor: LinearLayout get() = findViewById(R.id.ll_fancolor)
/**
 * As above, the layout must give this id the type RainbowColorView.
 */
val View.rc_fancolorview: RainbowColorView get() = findViewById(R.id.rc_fancolorview)
/**
 * sb_fanbright and sb_fanlightspeed are both SeekBars; only their ids tell them apart.
 */
val View.sb_fanbright: SeekBar get() = findViewById(R.id.sb_fanbright)
val View.rl_fanspeed: RelativeLayout get() = findViewById(R.id.rl_fanspeed)
val View.iv_fanspeed: ImageView get() = findViewById(R.id.iv_fanspeed)
val View.sb_fanlightspeed: SeekBar get() = findViewById(R.id.sb_fanlightspeed)
