/*
 * Checks the Download screen against the ad stubs: a watched rewarded ad copies the raw resource
 * into the public Downloads folder, registers it and toasts the outcome, while missing storage
 * permissions are asked for under code 123. tapDownload drives the main looper so that the stubs'
 * posted load and show callbacks reach the screen, and any AdServer switch set before a tap stays
 * in force until the next test.
 */
package com.solrovex.pixel

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import android.view.View
import com.solrovex.pixel.stubs.AdServer
import com.solrovex.pixelmonmod4.BuildConfig
import com.solrovex.pixelmonmod4.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File

class DownloadTest : AppTest() {

    /**
     * Write comes before read, and the result arrays passed to onRequestPermissionsResult follow
     * this order with one entry each.
     */
    private val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * The public Downloads directory joined with R.string.fileName, where a successful save is
     * expected.
     */
    private fun saved(context: Context) = File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), context.getString(R.string.fileName))

    /** Opens Download, lets its rewarded ad load, taps download_button and lets the ad play out. */
    private fun tapDownload(): Download {
        val download = open(Download::class.java)
        // Runs the posted load answer; without it the tap would find the rewarded ad not loaded.
        idle()
        download.findViewById<View>(R.id.download_button).performClick()
        // Runs the posted show callbacks before the caller checks the file.
        idle()
        return download
    }

    @Test
    fun watchingTheRewardedAdSavesTheFileIntoDownloads() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*storage)
        val download = tapDownload()

        val file = saved(download)
        assertArrayEquals(download.resources.openRawResource(R.raw.pixelmod).readBytes(), file.readBytes())
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.toString()))
        val listed = shadowOf(download.getSystemService(DownloadManager::class.java)).getCompletedDownload(0)
        assertEquals(file.toString(), listed.path)
        assertEquals(download.getString(R.string.mimeType), listed.mimeType)
        assertEquals(download.getString(R.string.saved), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aSaveThatFailsIsShownToTheUser() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*storage)
        saved(app).mkdirs() // a folder where the file should be, so it can't be written
        val download = tapDownload()

        // Writing onto the directory fails, so the toast shows R.string.not_saved instead of
        // R.string.saved.
        assertEquals(download.getString(R.string.not_saved), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun missingPermissionsAreAskedForAndTheAnswerDecides() {
        val download = tapDownload()
        val asked = shadowOf(download).lastRequestedPermission
        assertEquals(123, asked.requestCode)
        assertEquals(storage.toSet(), asked.requestedPermissions.toSet())
        assertFalse(saved(download).exists())

        // A denial leaves the file absent, and the following grant saves it with no second ad, so
        // the results array alone decides.
        download.onRequestPermissionsResult(123, storage, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertFalse(saved(download).exists())
        download.onRequestPermissionsResult(123, storage, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        assertTrue(saved(download).exists())
    }

    @Test
    fun theRewardedAdDecidesWhetherTheFileIsSaved() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*storage)

        // An ad closed early still counts one show but earns no reward, so nothing is saved.
        AdServer.rewardedShow = AdServer.Show.CLOSED_EARLY
        assertFalse(saved(tapDownload()).exists())
        assertEquals(1, AdServer.shows)

        // With no fill the tap only logs under TAG, and shows stays at 1 because the counters
        // carry over within a test.
        AdServer.fill = false
        assertFalse(saved(tapDownload()).exists())
        assertTrue(ShadowLog.getLogsForTag("TAG").any { it.msg == "The rewarded ad wasn't loaded yet." })
        assertEquals(1, AdServer.shows)

        AdServer.fill = true
        // fill has to be set back because it persists; a show that fails counts no show yet still
        // ends in a saved file.
        AdServer.rewardedShow = AdServer.Show.FAILED
        assertTrue(saved(tapDownload()).exists())
    }

    @Test
    fun rateOpensTheStorePageOfThisApp() {
        val download = open(Download::class.java)
        download.findViewById<View>(R.id.rate_button).performClick()

        val sent = shadowOf(download).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, sent.action)
        assertEquals(Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID), sent.data)
    }

    @Test
    fun withNoStoreAppRateOpensTheWebPage() {
        val app = RuntimeEnvironment.getApplication()
        val page = Uri.parse("https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID)
        // With activity checks on, starting an intent that nothing resolves throws; only the web
        // page gets a ResolveInfo, so the market link fails and the screen falls back to the page.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, page),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        val download = open(Download::class.java)
        download.findViewById<View>(R.id.rate_button).performClick()

        assertEquals(page, shadowOf(download).nextStartedActivity.data)
    }
}
