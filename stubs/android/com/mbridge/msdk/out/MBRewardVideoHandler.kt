// Stand-in for the MBridge reward video SDK (the vendor AAR is not available). No ad network is reached:
// a load answers loaded (failed when there is no unit id), and a show posts shown, complete and closed with a
// completed view to the main looper.
package com.mbridge.msdk.out

import android.content.Context
import android.os.Handler
import android.os.Looper

class MBridgeIds(val placementId: String, val unitId: String) {
    override fun toString() = "MBridgeIds(placementId=$placementId, unitId=$unitId)"
}

class RewardInfo(val isCompleteView: Boolean, val rewardName: String, val rewardAmount: String)

interface RewardVideoListener {
    fun onLoadSuccess(ids: MBridgeIds)
    fun onVideoLoadSuccess(ids: MBridgeIds)
    fun onVideoLoadFail(ids: MBridgeIds, errorMsg: String)
    fun onAdShow(ids: MBridgeIds)
    fun onShowFail(ids: MBridgeIds, errorMsg: String)
    fun onVideoAdClicked(ids: MBridgeIds)
    fun onVideoComplete(ids: MBridgeIds)
    fun onAdClose(ids: MBridgeIds, rewardInfo: RewardInfo)
    fun onEndcardShow(ids: MBridgeIds)
}

class MBRewardVideoHandler(context: Context, placementId: String, unitId: String) {
    private val ids = MBridgeIds(placementId, unitId)
    private val handler = Handler(Looper.getMainLooper())
    private var listener: RewardVideoListener? = null
    private var loaded = false

    fun setRewardVideoListener(listener: RewardVideoListener) {
        this.listener = listener
    }

    /**
     * Ignored here: nothing plays. In the SDK this sets whether the video plays muted.
     */
    fun playVideoMute(mute: Int) {}

    fun setRewardPlus(rewardPlus: Boolean) {}

    fun load() {
        handler.post {
            loaded = ids.unitId.isNotEmpty()
            if (loaded) listener?.run { onLoadSuccess(ids); onVideoLoadSuccess(ids) }
            else listener?.onVideoLoadFail(ids, "no unit id")
        }
    }

    fun show() {
        handler.post {
            if (!loaded) {
                listener?.onShowFail(ids, "no ad loaded")
                return@post
            }
            loaded = false
            listener?.run {
                onAdShow(ids)
                onVideoComplete(ids)
                onAdClose(ids, RewardInfo(true, "", ""))
            }
        }
    }
}
