/*
 * Runnable that refreshes the listener's manager's left joystick view when run.
 */
package com.pelriren.moojiang.managerUtils

internal class C1JoystickSettingRefresh(private val listener: C1JoystickSettingClickListener) :
    Runnable {
    override fun run() {
        listener.manager.refreshLeftJoystickControlView()
    }

}
