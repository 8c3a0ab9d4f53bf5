/*
 * Chooses between a full-screen ad and a reward video by a configured rate, preloads the chosen
 * kind, and remembers the choice in a process-wide type flag. showAd later reads that flag, so the
 * ad shown is the kind the last preload prepared. The callback wrapper in showAd starts a new
 * preload when the ad closes, so every show is followed by a fresh random choice. Other managers
 * also read the flag through getAdType.
 */
package com.seltalia.joypark.ad

import android.app.Activity

import com.seltalia.joypark.ad.fullscreen.FullScreenManager
import com.seltalia.joypark.ad.reward.RewardVideoManager
import com.seltalia.joypark.manager.AdConfigManager
import com.seltalia.joypark.utils.LogUtils
import com.seltalia.tanzhi.AdCallback
import com.seltalia.tanzhi.utils.RateUtils

/**
 * des:广告的控制器 概率进行激励视频和全屏之间的切换
 */
class AdManager {
    private val TAG: String = AdManager::class.java.simpleName

    /**
     * The instance and the type flag live here, so every caller sees the same object and the same
     * adType.
     */
    companion object {
        /**
         * Created on first use, with lazy init synchronized across threads.
         */
        private val instance: AdManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AdManager() }

        fun lazyInstance() = instance

        // 当前广告类型 0-激励视频 1-全屏
        private var adType = 0
    }

    /**
     * Also read by NoPreAdManager to pick which non-preloading manager shows the ad.
     */
    fun getAdType() = adType

    /**
     * 外部调用 预加载 广告
     */
    fun preloadRewardVideo(activity: Activity, isShowStartProgress: Boolean) {
        // When hitRate returns true for the configured rate, type 0 is stored and a full-screen ad
        // is preloaded; otherwise type 1 is stored and a reward video is preloaded. For example, a
        // rate that hits gives adType 0, and showAd then takes the full-screen path.
        if (RateUtils.hitRate(AdConfigManager.getVideoRateInVideoAndFull())) {
            adType = 0
            preloadFullScreenAd(activity, isShowStartProgress)//全屏
            LogUtils.log(
                TAG,
                "预加载激励视频的概率为：${AdConfigManager.getVideoRateInVideoAndFull()}  当前为：激励视频"
            )
        } else {
            adType = 1
            preloadRewardVideoAd(activity, isShowStartProgress)
            LogUtils.log(
                TAG,
                "预加载激励视频的概率为：${AdConfigManager.getVideoRateInVideoAndFull()}  当前为：全屏"
            )

        }
    }

    /**
     * 激励视频预加载
     */
    private fun preloadRewardVideoAd(activity: Activity, isShowStartProgress: Boolean) {
        RewardVideoManager.getInstance().preload(activity, isShowStartProgress)
    }

    /**
     * 全屏视频预加载
     */
    private fun preloadFullScreenAd(activity: Activity, isShowStartProgress: Boolean = false) {
        FullScreenManager.getInstance().preload(activity, isShowStartProgress)
    }

    /**
     * 实际调用广告展示
     */
    fun showAd(
        activity: Activity,
        carrierType: String,
        adCallback: AdCallback?,
        reqTime: Int,
        extraId: String
    ) {
        // Type 0 shows the full-screen ad and type 1 the reward video, matching what the last
        // preload prepared. Call preload first, or type 0 sends this to the full-screen path.
        // Once this ad closes, the next one is preloaded.
        val callback = object : AdCallback by (adCallback ?: object : AdCallback {}) {
            // Forwards the close first and then preloads with the start-progress flag off. The new
            // preload may change adType, so the next showAd can pick the other kind.
            override fun onAdClosed() {
                adCallback?.onAdClosed()
                preloadRewardVideo(activity, false)
            }
        }
        if (adType == 0) {
            // extraId is passed in as orderCode, and creativeTaskId keeps its null default.
            showFullScreenAd(
                activity,
                callback,
                carrierType, reqTime, extraId
            )
            LogUtils.log(
                TAG,
                "展示广告类型[0-激励视频 1-全屏]： 结果：$adType  当前为：激励视频"
            )
        } else {
            showRewardVideoAd(
                activity,
                callback,
                carrierType, reqTime, extraId
            )
            LogUtils.log(
                TAG,
                "展示广告类型[0-激励视频 1-全屏]： 结果：$adType  当前为：全屏"
            )
        }
    }

    /**
     * 展示视频
     */
    private fun showRewardVideoAd(
        activity: Activity,
        adCallback: AdCallback?,
        adPosition: String,
        reqTime: Int = -1,
        orderCode: String = "",
        creativeTaskId: String? = null
    ) {
        RewardVideoManager.getInstance().show(
            activity,
            adCallback,
            adPosition, reqTime, orderCode, creativeTaskId
        )
    }

    /**
     * 展示全屏的
     */
    private fun showFullScreenAd(
        activity: Activity,
        adCallback: AdCallback?,
        adPosition: String,
        reqTime: Int = -1,
        orderCode: String = "",
        creativeTaskId: String? = null
    ) {
        FullScreenManager.getInstance().show(
            activity,
            adCallback,
            adPosition, reqTime, orderCode, creativeTaskId
        )
    }

    /**
     * Only preloads a full-screen ad with the start-progress flag false; it neither shows anything
     * nor changes adType.
     */
    fun showFullScreenSimple(activity: Activity) {
        preloadFullScreenAd(activity)
    }
}
