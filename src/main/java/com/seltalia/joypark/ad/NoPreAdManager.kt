/*
 * Shows an ad without preloading, picking the full-screen or reward-video manager from the type
 * AdManager last stored. The caller's callback is wrapped first, so it may be null.
 */
package com.seltalia.joypark.ad

import android.app.Activity

import com.seltalia.joypark.ad.fullscreen.NoPreFullScreenManager
import com.seltalia.joypark.ad.reward.NoPreRewardVideoManager
import com.seltalia.tanzhi.AdResultCallback

/**
 * des:全屏和激励视频的检测--都是不进行预加载
 */
object NoPreAdManager {
    private val TAG: String = NoPreAdManager::class.java.simpleName

    /**
     * 实际调用广告展示
     */
    fun showAd(
        activity: Activity,
        carrierType: String,
        reqTime: Int,
        extraId: String, adCallback: AdResultCallback?
    ) {
        val callbackWrapper = CallbackWrapper(adCallback)

        //需要根据广告类型进行调用区分
        when (AdManager.lazyInstance().getAdType()) {
            0 -> {
                NoPreFullScreenManager.getInstance().show(
                    activity, callbackWrapper,
                    carrierType, reqTime, extraId, null
                )
            }
            1 -> {
                NoPreRewardVideoManager.getInstance().show(
                    activity, callbackWrapper,
                    carrierType, reqTime, extraId, null
                )
            }
        }
    }
}
