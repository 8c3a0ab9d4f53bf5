// Stand-in for the mediation ad SDK's interstitial / full-screen video ad (the vendor AAR is not available).
// No ad network is reached: a load keeps the slot and answers cached (failed when there is no unit id); a show
// posts shown to the main looper, has the network's reward callback carry the slot's user id and custom data
// to the app's server (RewardCallback), then posts reward and closed.
package com.bytedance.msdk.api.v2.ad.interstitialFull

import android.app.Activity
import android.content.Context
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.noUnitId
import com.bytedance.msdk.api.v2.RewardCallback
import com.bytedance.msdk.api.v2.postMain
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull

class GMInterstitialFullAd(context: Context, private val adUnitId: String) {
    private var listener: GMInterstitialFullAdListener? = null
    private var slot: GMAdSlotInterstitialFull? = null
    var isReady = false
        private set

    fun setAdInterstitialFullListener(listener: GMInterstitialFullAdListener) {
        this.listener = listener
    }

    fun loadAd(slot: GMAdSlotInterstitialFull, callback: GMInterstitialFullAdLoadCallback) = postMain {
        this.slot = slot
        isReady = adUnitId.isNotEmpty()
        if (isReady) callback.onInterstitialFullCached() else callback.onInterstitialFullLoadFail(noUnitId())
    }

    /**
     * The activity is not used and nothing goes on screen; the SDK shows the full-screen ad in
     * that activity. Here the callbacks arrive as if the ad had been watched to the end.
     */
    fun showAd(activity: Activity) {
        isReady = false
        postMain {
            listener?.onInterstitialFullShow()
            RewardCallback.send(slot) {
                listener?.run { onRewardVerify(); onInterstitialFullClosed() }
            }
        }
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
