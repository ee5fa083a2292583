/*
 * Shows or hides the joystick settings panel on each click and swaps the arrow icon to match. When
 * it opens the panel, it also schedules a refresh of the left joystick view.
 */
package com.pelriren.moojiang.managerUtils

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.pelriren.moojiang.R

internal class C1JoystickSettingClickListener(val manager: C1ControlManager) : View.OnClickListener {
    override fun onClick(v: View?) {
        // isShown is false if any ancestor is hidden, so the panel is then treated as closed and
        // this click opens it.
        if (manager.layout!!.findViewById<LinearLayout>(R.id.ll_joystick_setting).isShown){
            manager.layout!!.findViewById<LinearLayout>(R.id.ll_joystick_setting).visibility = View.GONE
            manager.layout!!.findViewById<ImageView>(R.id.iv_rainbow_joystick).setImageResource(R.mipmap.rainbow_control_down)
        }else{
            manager.layout!!.findViewById<LinearLayout>(R.id.ll_joystick_setting).visibility = View.VISIBLE
            manager.layout!!.findViewById<ImageView>(R.id.iv_rainbow_joystick).setImageResource(R.mipmap.rainbow_control_up)
            // The refresh runs on the main thread 200 ms after the panel becomes visible.
            Handler(Looper.getMainLooper()).postDelayed(C1JoystickSettingRefresh(this),200)
        }
    }


}
