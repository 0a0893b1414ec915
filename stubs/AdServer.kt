/*
 * Stand-in for the ad servers, which can't be reached here. Robolectric shadows over the load and
 * show calls of the real ads SDK, listed in src/test/resources/robolectric.properties so that every
 * Robolectric run uses them; the rest of the SDK runs as it is. Like a server, it fills each
 * request on the main looper, and a shown ad opens and closes; a watched rewarded ad earns its
 * reward before it closes. A test may make it answer otherwise through AdServer.
 */
package com.solrovex.pixel.stubs

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.NativeExpressAdView
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowViewGroup

object AdServer {
    enum class Show { WATCHED, CLOSED_EARLY, FAILED }

    /** Whether a request gets an ad; false answers no fill. */
    var fill = true
    /** How a shown rewarded ad ends. */
    var rewardedShow = Show.WATCHED
    /** Ads requested and shown, of every kind, since the last reset. */
    var requests = 0
    var shows = 0

    fun reset() {
        fill = true
        rewardedShow = Show.WATCHED
        requests = 0
        shows = 0
    }

    /** Like a server's reply, whatever the ad does next reaches the app on the main looper. */
    fun later(event: () -> Unit) = Handler(Looper.getMainLooper()).post(event)

    fun answer(request: () -> Unit) {
        requests++
        later(request)
    }
}

@Implements(InterstitialAd::class)
class ShadowInterstitialAd {
    @RealObject
    private lateinit var ad: InterstitialAd
    private var loaded = false

    @Implementation
    fun loadAd(request: AdRequest) = AdServer.answer {
        loaded = AdServer.fill
        if (loaded) ad.adListener?.onAdLoaded() else ad.adListener?.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL)
    }

    @Implementation
    fun isLoaded() = loaded

    @Implementation
    fun show() {
        if (!loaded) return
        loaded = false
        AdServer.shows++
        AdServer.later {
            ad.adListener?.onAdOpened()
            ad.adListener?.onAdClosed()
        }
    }
}

@Implements(RewardedAd::class)
class ShadowRewardedAd {
    private var loaded = false

    @Implementation
    fun loadAd(request: AdRequest, callback: RewardedAdLoadCallback) = AdServer.answer {
        loaded = AdServer.fill
        if (loaded) callback.onRewardedAdLoaded() else callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL)
    }

    @Implementation
    fun isLoaded() = loaded

    @Implementation
    fun show(activity: Activity, callback: RewardedAdCallback) {
        loaded = false
        AdServer.later {
            if (AdServer.rewardedShow == AdServer.Show.FAILED) {
                callback.onRewardedAdFailedToShow(RewardedAdCallback.ERROR_CODE_INTERNAL_ERROR)
            } else {
                AdServer.shows++
                callback.onRewardedAdOpened()
                if (AdServer.rewardedShow == AdServer.Show.WATCHED) callback.onUserEarnedReward(RewardItem.DEFAULT_REWARD)
                callback.onRewardedAdClosed()
            }
        }
    }
}

/** NativeExpressAdView.loadAd only hands on to its package-private superclass, where it is shadowed. */
@Implements(className = "com.google.android.gms.ads.BaseAdView")
class ShadowNativeExpressAdView : ShadowViewGroup() {
    @RealObject
    private lateinit var view: NativeExpressAdView

    @Implementation
    fun loadAd(request: AdRequest) = AdServer.answer {
        if (AdServer.fill) view.adListener?.onAdLoaded() else view.adListener?.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL)
    }
}
