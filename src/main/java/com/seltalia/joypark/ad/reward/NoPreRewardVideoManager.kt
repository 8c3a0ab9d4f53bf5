/*
 * A process-wide reward video that loads only when a show is asked for and plays as soon as it
 * caches.
 */
package com.seltalia.joypark.ad.reward

import android.app.Activity
import com.seltalia.joypark.ad.VideoAdLoader
import com.seltalia.joypark.manager.AdConfigManager
import com.seltalia.tanzhi.AdResultCallback

/**
 * A reward video ad loaded and shown at once, with no preload.
 */
class NoPreRewardVideoManager private constructor() :
    VideoAdLoader(true, "GROMORE_LOAD_VEDIO", AdConfigManager::getVideoId) {

    companion object {
        private val holder by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NoPreRewardVideoManager() }

        fun getInstance() = holder
    }

    /**
     * Each call closes this manager's earlier ad and loads anew; the reward arrives through
     * onAdReward, and a failed load ends in onAdFail.
     */
    fun show(activity: Activity, callback: AdResultCallback, carrierType: String, reqTime: Int, extraId: String, extra: String?) =
        loadAndShow(activity, callback, customData(carrierType, reqTime, extraId))
}
