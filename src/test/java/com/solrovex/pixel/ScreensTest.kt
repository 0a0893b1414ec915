/*
 * Checks the Next buttons of Main and HowTo, the About and Back buttons of every screen, and the
 * native banners, using AdServer's counters and fill switch. When an ad is ready, Next starts the
 * following screen with one show. With no fill, Next shows a loading overlay and waits before it
 * moves on.
 */
package com.solrovex.pixel

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.NativeExpressAdView
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.solrovex.pixel.stubs.AdServer
import com.solrovex.pixelmonmod4.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class ScreensTest : AppTest() {

    private fun nextWithAd(screen: Class<out Activity>, next: Int, target: Class<out Activity>) {
        val activity = open(screen)
        // Lets the interstitial's load answer arrive before the click.
        idle()
        activity.findViewById<View>(next).performClick()

        assertEquals(target.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(1, AdServer.shows)
        // The loading overlay stays hidden when an ad was ready.
        assertEquals(View.GONE, activity.findViewById<FrameLayout>(R.id.loadingLayout).visibility)
    }

    private fun nextWithNoFill(screen: Class<out Activity>, next: Int, target: Class<out Activity>) {
        AdServer.fill = false
        val activity = open(screen)
        idle()
        // Taken after the screen's opening loads, so the check below counts only the request that
        // the click makes.
        val requests = AdServer.requests
        activity.findViewById<View>(next).performClick()
        idle()
        val loading = activity.findViewById<FrameLayout>(R.id.loadingLayout)
        val ring = activity.findViewById<CircularProgressBar>(R.id.cp)
        assertEquals(View.VISIBLE, loading.visibility)
        // The ring is full while the wait runs and is back at 0 once the next screen starts.
        assertEquals(100f, ring.progress, 0f)
        assertEquals(requests + 1, AdServer.requests)
        assertNull(shadowOf(activity).nextStartedActivity)

        // nextScreen keeps the looper going in real time, so this test lasts as long as the wait.
        assertEquals(target.name, nextScreen(activity)!!.component!!.className)
        assertEquals(View.GONE, loading.visibility)
        assertEquals(0f, ring.progress, 0f)
        assertEquals(0, AdServer.shows)
    }

    @Test
    fun mainLeadsToHowToWithTheAd() = nextWithAd(Main::class.java, R.id.next1, HowTo::class.java)

    @Test
    fun howToLeadsToDownloadWithTheAd() = nextWithAd(HowTo::class.java, R.id.next2, Download::class.java)

    @Test
    fun withNoFillMainLeadsToHowToAfterTheWait() = nextWithNoFill(Main::class.java, R.id.next1, HowTo::class.java)

    @Test
    fun withNoFillHowToLeadsToDownloadAfterTheWait() = nextWithNoFill(HowTo::class.java, R.id.next2, Download::class.java)

    @Test
    fun aboutOpensAboutModAndBackClosesEachScreen() {
        // About and Back are checked on all three screens that lead on; AboutMod's Back is checked
        // after the loop.
        for (screen in listOf(Main::class.java, HowTo::class.java, Download::class.java)) {
            val activity = open(screen)
            activity.findViewById<View>(R.id.about).performClick()
            assertEquals(AboutMod::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            activity.findViewById<View>(R.id.back).performClick()
            assertTrue(activity.isFinishing)
        }
        val about = open(AboutMod::class.java)
        about.findViewById<View>(R.id.back).performClick()
        assertTrue(about.isFinishing)
    }

    @Test
    fun eachBannerLoadsMutedAndLogsItsVideoAsset() {
        for (screen in listOf(Main::class.java, HowTo::class.java, Download::class.java, AboutMod::class.java)) {
            // Cleared for each screen so that the check sees only that screen's log lines.
            ShadowLog.clear()
            val banner = open(screen).findViewById<NativeExpressAdView>(R.id.adView)
            idle()
            assertTrue(banner.videoOptions.startMuted)
            // The stub's loadAd only calls onAdLoaded, and the single DEBUG line on MYLOG is the
            // no-video message.
            assertEquals(listOf("Received an ad that does not contain a video asset."),
                ShadowLog.getLogsForTag("MYLOG").filter { it.type == Log.DEBUG }.map { it.msg })
        }
    }
}
