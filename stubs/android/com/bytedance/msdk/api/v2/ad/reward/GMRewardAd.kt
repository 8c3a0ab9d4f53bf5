// Stand-in for the mediation ad SDK's reward video ad (the vendor AAR is not available). No ad network is
// reached: a load keeps the slot and answers cached (failed when there is no unit id); a show posts shown to
// the main looper, has the network's reward callback carry the slot's user id and custom data to the app's
// server (RewardCallback), then posts reward and closed.
package com.bytedance.msdk.api.v2.ad.reward

import android.app.Activity
import android.content.Context
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.noUnitId
import com.bytedance.msdk.api.v2.RewardCallback
import com.bytedance.msdk.api.v2.postMain
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo

class GMRewardAd(context: Context, private val adUnitId: String) {
    private var listener: GMRewardedAdListener? = null
    private var slot: GMAdSlotRewardVideo? = null
    var isReady = false
        private set

    fun setRewardAdListener(listener: GMRewardedAdListener) {
        this.listener = listener
    }

    fun loadAd(slot: GMAdSlotRewardVideo, callback: GMRewardedAdLoadCallback) = postMain {
        this.slot = slot
        isReady = adUnitId.isNotEmpty()
        if (isReady) callback.onRewardVideoCached() else callback.onRewardVideoLoadFail(noUnitId())
    }

    /**
     * The activity is not used and no video plays; the SDK plays the reward video full screen in
     * that activity. Here the callbacks arrive as if the video had been watched to the end.
     */
    fun showRewardAd(activity: Activity) {
        isReady = false
        postMain {
            listener?.onRewardedAdShow()
            RewardCallback.send(slot) {
                listener?.run { onRewardVerify(); onRewardedAdClosed() }
            }
        }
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
