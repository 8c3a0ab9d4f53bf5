// Stand-in for the mediation ad SDK's interstitial / full-screen video ad (the vendor AAR is not available).
// No ad network is reached: a load answers cached (failed when there is no unit id), and a show posts shown,
// reward and closed to the main looper.
package com.bytedance.msdk.api.v2.ad.interstitialFull

import android.app.Activity
import android.content.Context
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.noUnitId
import com.bytedance.msdk.api.v2.postMain

class GMInterstitialFullAd(context: Context, private val adUnitId: String) {
    private var listener: GMInterstitialFullAdListener? = null
    var isReady = false
        private set

    fun setAdInterstitialFullListener(listener: GMInterstitialFullAdListener) {
        this.listener = listener
    }

    fun loadAd(callback: GMInterstitialFullAdLoadCallback) = postMain {
        isReady = adUnitId.isNotEmpty()
        if (isReady) callback.onInterstitialFullCached() else callback.onInterstitialFullLoadFail(noUnitId())
    }

    fun showAd(activity: Activity) {
        isReady = false
        postMain { listener?.run { onInterstitialFullShow(); onRewardVerify(); onInterstitialFullClosed() } }
    }

    fun destroy() {
        isReady = false
        listener = null
    }
}

interface GMInterstitialFullAdLoadCallback {
    fun onInterstitialFullCached()
    fun onInterstitialFullLoadFail(adError: AdError)
}

interface GMInterstitialFullAdListener {
    fun onInterstitialFullShow()
    fun onRewardVerify()
    fun onInterstitialFullClosed()
}
