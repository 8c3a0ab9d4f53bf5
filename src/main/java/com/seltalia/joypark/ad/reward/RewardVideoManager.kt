/*
 * A process-wide reward video: it is preloaded early, then shown with the show's carrier data in
 * its slot, and a fresh preload starts when nothing was ready.
 */
package com.seltalia.joypark.ad.reward

import android.app.Activity
import com.seltalia.joypark.ad.VideoAdLoader
import com.seltalia.joypark.manager.AdConfigManager
import com.seltalia.tanzhi.AdCallback

/**
 * The preloaded reward video ad.
 */
class RewardVideoManager private constructor() :
    VideoAdLoader(true, "GROMORE_LOAD_VEDIO", AdConfigManager::getVideoId) {

    companion object {
        /**
         * Built once, on the first getInstance, even when first calls arrive concurrently.
         */
        private val holder by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RewardVideoManager() }

        fun getInstance() = holder
    }

    /**
     * The preload carries no custom data; showWith swaps it for an ad that does.
     */
    fun preload(activity: Activity, isShowStartProgress: Boolean) = load(activity)

    /**
     * Shows an ad with the carrier [adPosition], [reqTime] and extra id [orderCode] for the reward
     * callback once one is preloaded; without one the callback gets onAdFailed and the next is loaded.
     */
    fun show(activity: Activity, callback: AdCallback?, adPosition: String, reqTime: Int, orderCode: String, creativeTaskId: String?) {
        // false means nothing was ready and onAdFailed has been sent, so a plain preload starts
        // for the next show.
        if (!showWith(activity, callback, customData(adPosition, reqTime, orderCode))) load(activity)
    }
}
