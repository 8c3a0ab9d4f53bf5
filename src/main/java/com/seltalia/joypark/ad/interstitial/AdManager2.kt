/*
 * A process-wide interstitial with one queued show: a show asked for while a load is in flight
 * waits in pendingShow and runs from the load callback.
 */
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

    /**
     * True from preloadAd until the SDK's load callback fires, whether the load succeeds or fails.
     */
    private var loading = false
    private var pendingShow: (() -> Unit)? = null

    /** Loads the next ad, for [activity] or, when null, for the current screen. */
    fun preloadAd(activity: Activity?, carrierType: String) {
        // With no activity given and no current screen, nothing loads and loading keeps its old
        // value.
        val screen = activity ?: AppManager.getAppManager().currentActivity ?: return
        loading = true
        // load first calls close, which clears pendingShow, so a show queued for an earlier load
        // is dropped when a new preload starts. The queued show runs once in the callback; after a
        // failed load it sends onAdFailed.
        load(screen) {
            loading = false
            pendingShow?.invoke()
            pendingShow = null
        }
    }

    /**
     * Shows the preloaded ad on [activity] (the screen it was loaded for when null); an ad still
     * loading shows once it is ready.
     */
    fun showAd(activity: Activity?, carrierType: String, callback: AdCallback? = null) {
        // For example, preloadAd followed by showAd before the ad caches stores the show, and the
        // cache callback then runs it; a second showAd in that window replaces the first.
        if (loading) pendingShow = { showLoaded(activity, callback) } else showLoaded(activity, callback)
    }

    /**
     * Clears the queued show as well, so a closed loader does not later show for an old request.
     */
    override fun close() {
        pendingShow = null
        super.close()
    }
}
