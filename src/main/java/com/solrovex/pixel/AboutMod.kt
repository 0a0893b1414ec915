/*
 * Shows the about screen with a back button that closes the activity and a native express ad whose
 * video starts muted. The video and load callbacks only log: one when playback ends, one on load
 * saying whether the ad holds a video asset. The ad request goes out last, after both callbacks
 * are set.
 */
package com.solrovex.pixel

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.NativeExpressAdView
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.solrovex.pixelmonmod4.R

class AboutMod : AppCompatActivity() {

    private lateinit var mVideoController: VideoController
    private lateinit var mAdView: NativeExpressAdView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        // Back only finishes this activity, returning to whichever screen started it.
        findViewById<Button>(R.id.back).setOnClickListener (object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })

        mAdView = findViewById(R.id.adView)
        mAdView.setVideoOptions(VideoOptions.Builder()
            .setStartMuted(true)
            .build())
        // The controller is taken once from the ad view; the load listener below reads it, so it
        // must be assigned before loadAd runs.
        mVideoController = mAdView.getVideoController()
        mVideoController.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {
            override fun onVideoEnd() {
                Log.d("MYLOG", "Video playback is finished.")
                super.onVideoEnd()
            }
        })
        mAdView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                if (mVideoController.hasVideoContent()) {
                    Log.d("MYLOG",
                        "Received an ad that contains a video asset.")
                } else {
                    Log.d("MYLOG",
                        "Received an ad that does not contain a video asset.")
                }
            }
        })
        mAdView.loadAd(AdRequest.Builder().build())
    }
}
