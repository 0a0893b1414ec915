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
 * First screen: the next button leads to HowTo, back closes this screen, about opens AboutMod.
 */
class Main : AppCompatActivity() {

    private lateinit var next: Button
    private lateinit var mAdView: NativeExpressAdView
    private lateinit var mVideoController: VideoController
    private lateinit var mInterstitialAd: InterstitialAd
    private lateinit var circularProgressBar: CircularProgressBar
    private var timer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        initAds()

        next = findViewById(R.id.next1)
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
        // Banner video ads start muted.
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
        // Hidden again on both paths, immediately when an ad is ready, otherwise when the timer
        // fires.
        findViewById<FrameLayout>(R.id.loadingLayout).visibility = View.VISIBLE

        // Without a ready interstitial, the user gets a 3 s progress wait rather than an instant
        // jump.
        if (mInterstitialAd.isLoaded) {
            // HowTo is started first so the interstitial appears over it and dismissing the ad
            // lands on HowTo.
            startActivity(Intent(this, HowTo::class.java))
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
            // 3000 ms matches the timer delay below, so the bar is full just as HowTo is started.
            circularProgressBar.setProgressWithAnimation(100f, 3000) // =3s
            // A press while a wait is pending replaces it, so HowTo is started once.
            timer?.cancel()
            timer = Timer().apply { schedule(object : TimerTask() {
                override fun run() {
                    this@apply.cancel() // the wait fires once; ending the timer ends its thread
                    // The timer fires on its own background thread, so the activity start and view
                    // updates are posted back to the UI thread.
                    runOnUiThread {
                        startActivity(Intent(this@Main, HowTo::class.java))
                        // Only shown if the reload requested below finished within the 3 s;
                        // otherwise HowTo opens without an ad.
                        if (mInterstitialAd.isLoaded) {
                            mInterstitialAd.show()
                        }
                        findViewById<FrameLayout>(R.id.loadingLayout).visibility = View.GONE
                        // Back to 0 so a later wait animates the full range again.
                        circularProgressBar.progress = 0f // =0%
                    }
                }
            }, 3000) }
            
            // If there is no ad yet, it's requested again right here
            mInterstitialAd.loadAd(AdRequest.Builder().build())
        }
    }

    override fun onDestroy() {
        timer?.cancel() // a wait still pending doesn't open HowTo once this screen is gone
        super.onDestroy()
    }
}
