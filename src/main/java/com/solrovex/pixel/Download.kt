/*
 * Lets the user save a bundled raw file into the public Downloads folder after watching a rewarded
 * ad. onCreate loads a native express ad and a rewarded ad, then wires the buttons. The download
 * button shows the rewarded ad, and its callbacks lead to the storage permission check. That check
 * either copies the file at once or asks for permissions and continues in
 * onRequestPermissionsResult. The other buttons open the store page, open AboutMod, or close the
 * screen.
 */
package com.solrovex.pixel

import android.Manifest
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.NativeExpressAdView
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardItem
import com.solrovex.pixelmonmod4.R

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class Download : AppCompatActivity() {

    private var isDownloaded: Boolean = false
    private lateinit var mAdView: NativeExpressAdView
    private lateinit var mVideoController: VideoController
    private lateinit var rate: Button
    private lateinit var download: Button
    /**
     * Created and starts loading in initAds, which onCreate calls before attaching the click
     * listeners, so the download click can always read isLoaded.
     */
    lateinit var mRewardedAd: RewardedAd
    /**
     * Becomes true in onUserEarnedReward and is checked when the rewarded ad closes; closing with
     * it still false saves nothing.
     */
    var rewarded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_2)
        initAds()
        download = findViewById(R.id.download_button)
        rate = findViewById(R.id.rate_button)
        download.setOnClickListener (object : View.OnClickListener{
                override fun onClick(view: View) {
                    // If the rewarded ad has not finished loading, the click only logs, and the
                    // user has to tap again.
                    if (mRewardedAd.isLoaded) {
                        val adCallback = object : RewardedAdCallback() {
                            override fun onRewardedAdOpened() {}
                            override fun onRewardedAdClosed() {
                                if(rewarded)checkPermissionForReadExternalStorage()
                            }
                            override fun onUserEarnedReward(reward: RewardItem) {rewarded = true}
                            // When the ad cannot be shown, the save goes ahead without a reward.
                            override fun onRewardedAdFailedToShow(errorCode: Int) {checkPermissionForReadExternalStorage()}
                        }
                        mRewardedAd.show(this@Download, adCallback)
                    } else {
                        Log.d("TAG", "The rewarded ad wasn't loaded yet.")
                    }
            }
        })
        rate.setOnClickListener (object : View.OnClickListener {
            override fun onClick(view: View) {
                rate()
            }
        })
        findViewById<Button>(R.id.back).setOnClickListener (object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        findViewById<Button>(R.id.about).setOnClickListener (object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivity(Intent(this@Download, AboutMod::class.java))
            }
        })
    }

    /**
     * Both ads use a fresh AdRequest; the rewarded ad's load callbacks are empty, so a failed load
     * shows only as isLoaded staying false.
     */
    private fun initAds() {
        mAdView = findViewById(R.id.adView)
        mAdView.setVideoOptions(VideoOptions.Builder()
            .setStartMuted(true)
            .build())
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

        mRewardedAd = RewardedAd(this, getString(R.string.ad_id_rewarded))
        val adLoadCallback = object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() {}
            override fun onRewardedAdFailedToLoad(errorCode: Int) {}
        }
        mRewardedAd.loadAd(AdRequest.Builder().build(), adLoadCallback)
    }

    /**
     * Example: on API 22, permissions are granted at install, so download() runs directly. On API
     * 23 or later with only read granted, both permissions are requested again under request code
     * 123, which onRequestPermissionsResult matches.
     */
    fun checkPermissionForReadExternalStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val readPermission: Int = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            val writePermission: Int = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            if (readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED) download() else if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) requestPermissions(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ), 123
            ) else requestPermissions(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ), 123
            )
        } else download()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // Only the first result is checked, and it belongs to WRITE_EXTERNAL_STORAGE because
            // that permission comes first in the requested array. A denial or an empty result, as
            // from a cancelled dialog, saves nothing.
            123 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                download()
            }
        }
    }

    /**
     * Copies R.raw.pixelmod byte for byte into Downloads under the name from R.string.fileName;
     * FileOutputStream truncates any existing file of that name.
     */
    private fun download() {
        val dir =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val file =
            File(dir, getString(R.string.fileName))
        try {
            // mkdirs returns false when the folder already exists; the result is ignored, and a
            // folder that cannot be made surfaces as an IOException from FileOutputStream.
            dir.mkdirs()
            // Both streams are closed even when the copy fails; copyTo reads until the end.
            resources.openRawResource(R.raw.pixelmod).use { input ->
                FileOutputStream(file).use { fOut -> input.copyTo(fOut) }
            }
            // Asks the media scanner to index the new file so other apps can see it; the
            // completion callback does nothing.
            MediaScannerConnection.scanFile(this, arrayOf(file.toString()),
                null){path, uri ->}
            val downloadManager: DownloadManager =
                getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // Registers the file as a completed download so it shows in the system Downloads list.
            // The last argument posts a notification, and the size is read with file.length()
            // after the copy.
            downloadManager.addCompletedDownload(getString(R.string.fileName),
                "Downloaded", true,
                getString(R.string.mimeType),
                file.toString(), file.length(), true)
            Toast.makeText(getApplicationContext(), R.string.saved, Toast.LENGTH_SHORT).show()
            isDownloaded = true
        }
        catch (e: IOException) {
            // An IOException from opening or writing the file lands here, so the success toast and
            // isDownloaded are skipped.
            Toast.makeText(getApplicationContext(), R.string.not_saved, Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Tries the market scheme first, which a store app handles; if no app takes that intent, the
     * ActivityNotFoundException leads to the web page for the same package.
     */
    private fun rate() {
        val appPackageName = packageName

        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackageName")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                )
            )
        }
    }
}
