package com.seltalia.joypark.ad

import android.app.Activity
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback
import com.seltalia.joypark.manager.TrayPreferenceManager
import com.seltalia.tanzhi.AdCallback
import com.seltalia.tanzhi.AdResultCallback

/**
 * One full-screen ad through the mediation SDK: a reward video when [reward] is set, otherwise an
 * interstitial full-screen ad of the unit [unitId] gives. The server's load flag [loadFlag]
 * (default on) turns loading off. The reward, full-screen and interstitial managers share it.
 */
open class VideoAdLoader(
    private val reward: Boolean,
    private val loadFlag: String,
    private val unitId: () -> String
) {
    private var rewardAd: GMRewardAd? = null
    private var fullAd: GMInterstitialFullAd? = null
    private var host: Activity? = null

    private val isReady get() = rewardAd?.isReady == true || fullAd?.isReady == true

    /** Loads a new ad in place of the last one; [onLoaded] learns whether one is ready. */
    protected fun load(activity: Activity, onLoaded: (Boolean) -> Unit = {}) {
        close()
        if (!TrayPreferenceManager.getTrayStorage().getBoolean(loadFlag, true)) return onLoaded(false)
        host = activity
        if (reward) {
            rewardAd = GMRewardAd(activity, unitId()).apply {
                loadAd(object : GMRewardedAdLoadCallback {
                    override fun onRewardVideoCached() = onLoaded(true)
                    override fun onRewardVideoLoadFail(adError: AdError) = onLoaded(false)
                })
            }
        } else {
            fullAd = GMInterstitialFullAd(activity, unitId()).apply {
                loadAd(object : GMInterstitialFullAdLoadCallback {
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
        val screen = activity ?: host
        if (!isReady || screen == null) {
            callback?.onAdFailed()
            return false
        }
        callback?.onAdCached()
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

    /** Loads an ad and shows it as soon as it is ready, with no preload. */
    protected fun loadAndShow(activity: Activity, callback: AdResultCallback) {
        val events = object : AdCallback {
            override fun onAdShown() = callback.onAdShow()
            override fun onAdRewarded() = callback.onAdReward()
            override fun onAdClosed() = callback.onAdClose()
            override fun onAdFailed() = callback.onAdFail()
        }
        load(activity) { showLoaded(activity, events) }
    }

    /** Drops the loaded ad. */
    open fun close() {
        rewardAd?.destroy()
        fullAd?.destroy()
        rewardAd = null
        fullAd = null
        host = null
    }
}
