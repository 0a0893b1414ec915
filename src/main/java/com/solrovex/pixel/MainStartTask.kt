/*
 * Timer task that moves to the UI thread to open the main screen.
 */
package com.solrovex.pixel

import java.util.TimerTask

class MainStartTask(private val activity: SplashActivity) : TimerTask() {
    override fun run() {
        activity.runOnUiThread {
            activity.startMainActivity()
        }
    }
}
