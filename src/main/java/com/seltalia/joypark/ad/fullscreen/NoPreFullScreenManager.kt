/*
 * A process-wide full-screen ad that loads only when a show is asked for and appears as soon as it
 * caches.
 */
package com.seltalia.joypark.ad.fullscreen

import android.app.Activity
import com.seltalia.joypark.ad.VideoAdLoader
import com.seltalia.joypark.manager.AdConfigManager
import com.seltalia.tanzhi.AdResultCallback

/**
 * A full-screen video ad loaded and shown at once, with no preload.
 */
class NoPreFullScreenManager private constructor() :
    VideoAdLoader(false, "GROMORE_LOAD_FULL", AdConfigManager::getFullId) {

    companion object {
        private val holder by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NoPreFullScreenManager() }

        fun getInstance() = holder
    }

    /**
     * Each call closes this manager's earlier ad and loads anew; a failed load ends in onAdFail.
     */
    fun show(activity: Activity, callback: AdResultCallback, carrierType: String, reqTime: Int, extraId: String, extra: String?) =
        loadAndShow(activity, callback, customData(carrierType, reqTime, extraId))
}
