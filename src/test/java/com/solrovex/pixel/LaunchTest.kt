/*
 * Checks the launch path: the launcher intent opens SplashActivity, which after its ad, or after a
 * wait of at least 14 s when no ad fills, starts Main and finishes itself. MainStartTask does the
 * same from a background thread.
 */
package com.solrovex.pixel

import com.solrovex.pixel.stubs.AdServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class LaunchTest : AppTest() {

    /** The app's start, as the README runs it: the launcher intent, then each screen it reaches. */
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val splash = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        println(splash.javaClass.simpleName)
        val main = open(nextScreen(splash)!!)
        println(main.javaClass.simpleName)

        assertTrue(app is App)
        assertTrue(splash is SplashActivity)
        assertTrue(main is Main)
        assertTrue(splash.isFinishing)
        // Exactly one ad show is counted over the whole start.
        assertEquals(1, AdServer.shows)
    }

    @Test
    fun withNoFillMainComesAfterTheSplashDelay() {
        AdServer.fill = false
        val splash = open(SplashActivity::class.java)
        val begun = System.currentTimeMillis()
        idle()
        // Right after the failed load nothing has started; Main comes only after the wait.
        assertNull(shadowOf(splash).nextStartedActivity)

        assertEquals(Main::class.java.name, nextScreen(splash)!!.component!!.className)
        assertTrue(System.currentTimeMillis() - begun >= 14_000)
        assertTrue(splash.isFinishing)
        assertEquals(0, AdServer.shows)
    }

    @Test
    fun mainStartTaskStartsMainAndFinishesTheSplash() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).get()
        // The task runs on its own thread and is joined, and the idle that follows runs any work
        // it posted to the main looper.
        Thread(MainStartTask(splash)).apply { start(); join() }
        idle()

        assertEquals(Main::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
