package com.pelriren.moojiang.managerUtils

/**
 * Reaches the manager through the click listener, which keeps only the manager reference.
 */
internal class C1ControlManagerInitEvent5Runnable(private val listener: C1ControlManagerInitEvent5) :
    Runnable {
    override fun run() {
        listener.manager.refreshLeftJoystickControlView()
    }

}
