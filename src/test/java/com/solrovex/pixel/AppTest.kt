package com.solrovex.pixel

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.solrovex.pixel.stubs.AdServer
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** What the tests share: the app as Robolectric runs it, with the ad server's answers reset. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    /**
     * AdServer is an object, so without this each test would inherit the fill, show mode and
     * counts the last test left.
     */
    @Before
    fun resetAdServer() = AdServer.reset()

    /**
     * Runs every task queued on the main looper, which is where AdServer delivers its answers.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Creates, starts and resumes the activity that [intent] names, as Android would. */
    fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            .setup().get()

    fun <T : Activity> open(screen: Class<T>): T = Robolectric.buildActivity(screen).setup().get()

    /** Drives the main looper, waiting up to 16 s of real time, until [activity] starts another screen. */
    fun nextScreen(activity: Activity): Intent? {
        val end = System.currentTimeMillis() + 16_000
        while (true) {
            idle()
            shadowOf(activity).nextStartedActivity?.let { return it }
            if (System.currentTimeMillis() > end) return null
            // Real time has to pass, since some waits the tests expect, such as the splash delay,
            // run on the clock.
            Thread.sleep(50)
        }
    }
}
