/*
 * Wraps one mediation ad object behind load, show and close, so the singleton managers differ only
 * in ad kind, flag key and unit id. Data flows from load to the SDK's cache callback and on to
 * onLoaded; a show attaches listeners that turn SDK events into AdCallback calls. At most one ad
 * is held at a time, because every load first calls close. Preloading managers call load early and
 * showWith later; no-preload managers use loadAndShow, which chains load into showLoaded.
 */
package com.seltalia.joypark.ad

import android.app.Activity
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo
import com.seltalia.joypark.manager.TrayPreferenceManager
import com.seltalia.joypark.manager.UserManager
import com.seltalia.tanzhi.AdCallback
import com.seltalia.tanzhi.AdResultCallback

/**
 * One full-screen ad through the mediation SDK: a reward video when [reward] is set, otherwise an
 * interstitial full-screen ad of the unit [unitId] gives. The server's load flag [loadFlag]
 * (default on) turns loading off. The reward, full-screen and interstitial managers share it.
 * Each ad is loaded for the signed-in user; a show's carrier data goes in the slot's custom data,
 * which the ad network's reward callback hands the server once the video is watched.
 */
open class VideoAdLoader(
    private val reward: Boolean,
    private val loadFlag: String,
    private val unitId: () -> String
) {
    /**
     * At most one of these two is set, chosen by reward.
     */
    private var rewardAd: GMRewardAd? = null
    private var fullAd: GMInterstitialFullAd? = null
    /**
     * The activity passed to the last load that went ahead; showLoaded falls back to it.
     */
    private var host: Activity? = null

    /**
     * True once either ad has cached in the SDK; false before the load callback and after close.
     */
    private val isReady get() = rewardAd?.isReady == true || fullAd?.isReady == true

    /** Loads a new ad in place of the last one, with [customData] in its slot; [onLoaded] learns whether one is ready. */
    protected fun load(activity: Activity, customData: Map<String, String> = emptyMap(), onLoaded: (Boolean) -> Unit = {}) {
        // Destroys the previous ad first, so a repeated load never leaves two ads alive; in
        // AdManager2 this also drops a queued show.
        close()
        // The flag is read on every load, so a server change takes effect on the next load. When
        // it is off, onLoaded(false) runs at once on the calling thread and host stays null.
        if (!TrayPreferenceManager.getTrayStorage().getBoolean(loadFlag, true)) return onLoaded(false)
        host = activity
        // The slot carries the user id read at load time, so an ad loaded before a sign-in carries
        // the earlier id.
        val userId = UserManager.getInstance().userId
        if (reward) {
            // unitId is called on each load, so the unit id is read afresh every time.
            rewardAd = GMRewardAd(activity, unitId()).apply {
                loadAd(GMAdSlotRewardVideo.Builder().setUserID(userId).setCustomData(customData).build(), object : GMRewardedAdLoadCallback {
                    override fun onRewardVideoCached() = onLoaded(true)
                    override fun onRewardVideoLoadFail(adError: AdError) = onLoaded(false)
                })
            }
        } else {
            fullAd = GMInterstitialFullAd(activity, unitId()).apply {
                loadAd(GMAdSlotInterstitialFull.Builder().setUserID(userId).setCustomData(customData).build(), object : GMInterstitialFullAdLoadCallback {
                    override fun onInterstitialFullCached() = onLoaded(true)
                    override fun onInterstitialFullLoadFail(adError: AdError) = onLoaded(false)
                })
            }
        }
    }

    /**
     * Shows the loaded ad on [activity], or on the screen it was loaded for, and sends its events
     * to [callback]. With no ready ad the callback gets onAdFailed and false is returned.
     */
    protected fun showLoaded(activity: Activity?, callback: AdCallback?): Boolean {
        // An explicit activity wins over host; if both are null, the call counts as having no ad.
        val screen = activity ?: host
        if (!isReady || screen == null) {
            callback?.onAdFailed()
            return false
        }
        // onAdCached comes before onAdShown, and only on the ready path.
        callback?.onAdCached()
        // Only the non-null ad runs, so one listener is set and one show call is made.
        rewardAd?.run {
            setRewardAdListener(object : GMRewardedAdListener {
                override fun onRewardedAdShow() { callback?.onAdShown() }
                override fun onRewardVerify() { callback?.onAdRewarded() }
                override fun onRewardedAdClosed() { callback?.onAdClosed() }
            })
            showRewardAd(screen)
        }
        fullAd?.run {
            setAdInterstitialFullListener(object : GMInterstitialFullAdListener {
                override fun onInterstitialFullShow() { callback?.onAdShown() }
                override fun onRewardVerify() { callback?.onAdRewarded() }
                override fun onInterstitialFullClosed() { callback?.onAdClosed() }
            })
            showAd(screen)
        }
        return true
    }

    /**
     * Shows an ad that carries a show's [customData]. A slot's custom data is fixed when it loads and
     * a preload knows no carrier yet, so a preloaded ad only tells that an ad can be had: it gives
     * way to one loaded with [customData], shown once cached. With no ready ad the callback gets
     * onAdFailed and false is returned.
     */
    protected fun showWith(activity: Activity, callback: AdCallback?, customData: Map<String, String>): Boolean {
        // With no preloaded ad, showLoaded sends onAdFailed and returns false, which the managers
        // take as the cue to load again.
        if (!isReady) return showLoaded(activity, callback)
        // This load destroys the ready preload and requests a new ad with the show's data. If that
        // load fails, onLoaded(false) still calls showLoaded, which finds nothing ready and sends
        // onAdFailed. So true here means a show is under way, not that an ad will surely appear.
        load(activity, customData) { showLoaded(activity, callback) }
        return true
    }

    /** Loads an ad with [customData] and shows it as soon as it is ready, with no preload. */
    protected fun loadAndShow(activity: Activity, callback: AdResultCallback, customData: Map<String, String>) {
        // Maps the result callback's method names onto AdCallback so showLoaded can drive it; a
        // failed load reaches onAdFail through showLoaded.
        val events = object : AdCallback {
            override fun onAdShown() = callback.onAdShow()
            override fun onAdRewarded() = callback.onAdReward()
            override fun onAdClosed() = callback.onAdClose()
            override fun onAdFailed() = callback.onAdFail()
        }
        load(activity, customData) { showLoaded(activity, events) }
    }

    /** The custom data of a show: the carrier, its reqTime (the coins it offers) and its extra id. */
    protected fun customData(carrierType: String, reqTime: Int, extraId: String) =
        mapOf("carrierType" to carrierType, "reqTime" to reqTime.toString(), "extraId" to extraId)

    /** Drops the loaded ad. */
    open fun close() {
        // Both calls are null-checked, so close on an empty loader does nothing.
        rewardAd?.destroy()
        fullAd?.destroy()
        rewardAd = null
        fullAd = null
        // Clearing host stops the loader from holding the last activity after close.
        host = null
    }
}
