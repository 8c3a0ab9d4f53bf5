// Stand-in for the mediation ad SDK's reward video ad (the vendor AAR is not available). No ad network is
// reached: a load answers cached (failed when there is no unit id), and a show posts shown, reward and closed
// to the main looper.
package com.bytedance.msdk.api.v2.ad.reward

import android.app.Activity
import android.content.Context
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.noUnitId
import com.bytedance.msdk.api.v2.postMain

class GMRewardAd(context: Context, private val adUnitId: String) {
    private var listener: GMRewardedAdListener? = null
    var isReady = false
        private set

    fun setRewardAdListener(listener: GMRewardedAdListener) {
        this.listener = listener
    }

    fun loadAd(callback: GMRewardedAdLoadCallback) = postMain {
        isReady = adUnitId.isNotEmpty()
        if (isReady) callback.onRewardVideoCached() else callback.onRewardVideoLoadFail(noUnitId())
    }

    fun showRewardAd(activity: Activity) {
        isReady = false
        postMain { listener?.run { onRewardedAdShow(); onRewardVerify(); onRewardedAdClosed() } }
    }

    fun destroy() {
        isReady = false
        listener = null
    }
}

interface GMRewardedAdLoadCallback {
    fun onRewardVideoCached()
    fun onRewardVideoLoadFail(adError: AdError)
}

interface GMRewardedAdListener {
    fun onRewardedAdShow()
    fun onRewardVerify()
    fun onRewardedAdClosed()
}
