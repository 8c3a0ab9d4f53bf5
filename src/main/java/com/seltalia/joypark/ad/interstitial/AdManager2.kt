package com.seltalia.joypark.ad.interstitial

import android.app.Activity
import com.seltalia.joypark.ad.VideoAdLoader
import com.seltalia.joypark.manager.AdConfigManager
import com.seltalia.tanzhi.AdCallback
import library.common.app.utils.AppManager

/**
 * The preloaded interstitial (half-screen) ad that screens show between steps.
 */
class AdManager2 private constructor() :
    VideoAdLoader(false, "GROMORE_LOAD_HALF", AdConfigManager::getNewInterstitialId) {

    companion object {
        private val holder by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AdManager2() }

        fun getInstance() = holder
    }

    /** Loads the next ad, for [activity] or, when null, for the current screen. */
    fun preloadAd(activity: Activity?, carrierType: String) {
        (activity ?: AppManager.getAppManager().currentActivity)?.let { load(it) }
    }

    /** Shows the preloaded ad on [activity] (the screen it was loaded for when null). */
    fun showAd(activity: Activity?, carrierType: String, callback: AdCallback? = null) {
        showLoaded(activity, callback)
    }
}
