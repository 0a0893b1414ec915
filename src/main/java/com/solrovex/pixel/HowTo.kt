package com.solrovex.pixel

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.NativeExpressAdView
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.solrovex.pixelmonmod4.R
import java.util.Timer
import java.util.TimerTask

/**
 * Middle screen: the next button leads to Download, back closes this screen, about opens AboutMod.
 */
class HowTo : AppCompatActivity() {

    private lateinit var next: Button
    private lateinit var mAdView: NativeExpressAdView
    private lateinit var mVideoController: VideoController
    private lateinit var mInterstitialAd: InterstitialAd
    private lateinit var circularProgressBar: CircularProgressBar
    private var timer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_1)

        initAds()

        next = findViewById(R.id.next2)
        next.setOnClickListener {
            showNextScreen() // show an ad when the button is pressed
        }

        findViewById<Button>(R.id.back).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.about).setOnClickListener {
            startActivity(Intent(this, AboutMod::class.java))
        }
    }

    private fun initAds() {
        // Set up an InterstitialAd that will load when this screen is created and then be loaded again
        // in the method showNextScreen()
        mInterstitialAd = InterstitialAd(this).apply {
            adUnitId = getString(R.string.ad_id_interstitial)
        }
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        mAdView = findViewById(R.id.adView)
        // Video ads in the banner begin without sound.
        mAdView.setVideoOptions(VideoOptions.Builder()
            .setStartMuted(true)
            .build())
        mVideoController = mAdView.videoController
        mVideoController.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {
            override fun onVideoEnd() {
                Log.d("MYLOG", "Video playback is finished.")
                super.onVideoEnd()
            }
        })
        mAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // Check if the ad contains a video asset.
                if (mVideoController.hasVideoContent()) {
                    Log.d("MYLOG", "Received an ad that contains a video asset.")
                } else {
                    Log.d("MYLOG", "Received an ad that does not contain a video asset.")
                }
            }
        }
        mAdView.loadAd(AdRequest.Builder().build())
    } // initAds


    // Tells an interstitial object when an ad should display; allows an interstitial object to show ads
    private fun showNextScreen() {
        // The loading overlay is hidden again on both paths: at once when an ad is ready,
        // otherwise after the timer fires.
        findViewById<FrameLayout>(R.id.loadingLayout).visibility = View.VISIBLE

        // When no interstitial is ready yet, the user waits 3 s behind a progress bar instead of
        // getting no feedback.
        if (mInterstitialAd.isLoaded) {
            // The next screen is started before the interstitial is shown, so the ad covers it and
            // closing the ad reveals it.
            startActivity(Intent(this, Download::class.java))
            mInterstitialAd.show()
            findViewById<FrameLayout>(R.id.loadingLayout).visibility = View.GONE

        } else {
            Log.d("INTER_LOG", "The interstitial wasn't loaded yet.")

            circularProgressBar = findViewById(R.id.cp)
            // Set bar widths
            circularProgressBar.apply {
                progressBarWidth = 20f
                backgroundProgressBarWidth = 10f
            }
            // The bar fills over 3000 ms, matching the timer delay below, so it reaches 100%
            // exactly when the next screen opens.
            circularProgressBar.setProgressWithAnimation(100f, 3000) // =3s
            // A press while a wait is pending replaces it, so Download is started once.
            timer?.cancel()
            timer = Timer().apply { schedule(object : TimerTask() {
                override fun run() {
                    this@apply.cancel() // the wait fires once; ending the timer ends its thread
                    // TimerTask runs on the timer's background thread, so starting an activity and
                    // changing views must be posted to the UI thread.
                    runOnUiThread {
                        startActivity(Intent(this@HowTo, Download::class.java))
                        // The reload requested below may have finished during the 3 s wait; if it
                        // has, the ad is shown, otherwise the screen opens without one.
                        if (mInterstitialAd.isLoaded) {
                            mInterstitialAd.show()
                        }
                        findViewById<FrameLayout>(R.id.loadingLayout).visibility = View.GONE
                        // Reset so the next wait animates from 0 to 100 again.
                        circularProgressBar.progress = 0f // =0%
                    }
                }
            }, 3000) }

            // If there is no ad yet, it's requested again right here
            mInterstitialAd.loadAd(AdRequest.Builder().build())
        }
    }

    override fun onDestroy() {
        timer?.cancel() // a wait still pending doesn't open Download once this screen is gone
        super.onDestroy()
    }
}
