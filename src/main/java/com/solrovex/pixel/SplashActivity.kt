/*
 * Shows a splash screen whose progress ring fills over ten seconds, then opens Main and finishes
 * itself. With usingAds set, onCreate starts an interstitial load whose listener opens Main and
 * shows the ad if it is loaded. If the load fails, a timer waits about fifteen seconds and then
 * makes the same check. Without ads, a MainStartTask opens Main after ten seconds. Both paths
 * store their timer in one field, which onDestroy cancels.
 */
package com.solrovex.pixel

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.solrovex.pixelmonmod4.R
import java.util.Timer
import java.util.TimerTask

class SplashActivity : AppCompatActivity() {
    private lateinit var circularProgressBar: CircularProgressBar
    private var timer: Timer? = null
    /**
     * loadInter replaces this with a configured instance, and the listener callbacks read this
     * field rather than the local receiver.
     */
    var mInterstitialSplash: InterstitialAd? = InterstitialAd(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        circularProgressBar = findViewById(R.id.cp)
        circularProgressBar.progressBarWidth = 20f
        circularProgressBar.backgroundProgressBarWidth = 10f
        circularProgressBar.setProgressWithAnimation(100f, 10000) // to 100% in 10s

        if (usingAds) {
            loadInter()
        } else {
            timer = Timer().apply { schedule(MainStartTask(this@SplashActivity), 10000) } // Main once the ring is full
        }
    }

    /**
     * Finishing takes the splash off the back stack, so pressing Back from Main does not return
     * here.
     */
    fun startMainActivity() {
        val intent = Intent(this, Main::class.java)
        startActivity(intent)
        finish()
    }
    private fun loadInter() {
        MobileAds.initialize(this)
        mInterstitialSplash = InterstitialAd(this).apply {
            adUnitId = getString(R.string.ad_id_interstitial)
            adListener = object : AdListener() {
                override fun onAdLoaded() {
                    // When the ad is ready, Main is started first and the ad is then shown over
                    // it.
                    if (mInterstitialSplash!!.isLoaded) {
                        startMainActivity()
                        mInterstitialSplash!!.show()
                    } else {
                        startMainActivity()
                    }
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    // Retry showing once the splash delay has passed, then continue to the main screen
                    timer = Timer().apply { schedule(object : TimerTask() {
                        override fun run() {
                            runOnUiThread {
                                if (mInterstitialSplash!!.isLoaded) {
                                    startMainActivity()
                                    mInterstitialSplash!!.show()
                                } else {
                                    startMainActivity()
                                }
                            }
                        }
                    }, 14_980) }
                }
            }
        }
        // The load request is sent only after the listener is attached, so load results reach the
        // callbacks above.
        mInterstitialSplash!!.loadAd(AdRequest.Builder().build())
    }

    // Ends the wait's timer and its thread: once Main is started, or when the user leaves first.
    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }
}
