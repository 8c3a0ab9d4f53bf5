/*
 * Rate-gated half-screen ad flow. showHalfScreenAd may preload one and set a shared state flag.
 * showHalfScreenOnWithdraw shows it only while that flag is set, and closeHalfScreenAd clears the
 * flag. So the preload call must come before the withdraw-page call for anything to show.
 */
package com.seltalia.joypark.ad

import android.app.Activity

import com.seltalia.joypark.ad.interstitial.AdManager2
import com.seltalia.joypark.manager.AdConfigManager
import com.seltalia.joypark.utils.LogUtils
import com.seltalia.tanzhi.AdCallback
import com.seltalia.tanzhi.utils.RateUtils

/**
 * des:半屏广告的管理
 */
class HalfAdManager {
    private val TAG: String = HalfAdManager::class.java.simpleName

    companion object {
        val lazyInstance: HalfAdManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { HalfAdManager() }

        //插屏广告的状态  0-未展示 1-已展示
        private var adState = 0
    }

    /**
     * 按概率展示半屏广告
     */
    fun showHalfScreenAd(activity: Activity): Boolean {
        // On a hit, the state is set before the preload starts, and the carrier is always the
        // fixed cash string. A miss returns false and leaves the state unchanged.
        if (RateUtils.hitRate(AdConfigManager.getCashOutInsertRate())) {
            adState = 1
            AdManager2.getInstance().preloadAd(activity, "CARRIER_WITH_CASH")
            LogUtils.log(TAG, "展示插屏的概率为：${AdConfigManager.getCashOutInsertRate()}")
            return true
        }
        return false
    }

    /**
     * 关闭半屏广告
     */
    fun closeHalfScreenAd() {
        AdManager2.getInstance().close()
        adState = 0
    }

    /**
     * 提现界面展示半屏广告
     */
    fun showHalfScreenOnWithdraw(
        carrierType: String,
        adCallback: AdCallback?
    ) {
        // Passes a null activity to showAd; with state 0 the call does nothing at all.
        if (adState == 1) {
            AdManager2.getInstance().showAd(null, carrierType, adCallback)
            LogUtils.log(TAG, "提现页展示新插屏半屏")
        }
    }
}
