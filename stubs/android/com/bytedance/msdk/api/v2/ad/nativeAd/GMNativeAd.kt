// Stand-in for the mediation ad SDK's native feed ads (the vendor AAR is not available). No ad network is reached:
// a load answers loaded with template ads (failed when there is no unit id), and rendering one gives a plain
// placeholder view as its express view.
package com.bytedance.msdk.api.v2.ad.nativeAd

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.GMDislikeCallback
import com.bytedance.msdk.api.v2.noUnitId
import com.bytedance.msdk.api.v2.placeholderView
import com.bytedance.msdk.api.v2.postMain
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative

class GMUnifiedNativeAd(private val context: Context, private val adUnitId: String) {
    fun loadAd(slot: GMAdSlotNative, callback: GMNativeAdLoadCallback) = postMain {
        // The callback always gets exactly adCount ads, or an empty list when adCount is 0. The
        // SDK may return fewer ads than asked for, or none.
        if (adUnitId.isEmpty()) callback.onAdLoadedFail(noUnitId())
        else callback.onAdLoaded(MutableList(slot.adCount) { GMNativeAd(context) })
    }

    fun destroy() {}
}

class GMAdEcpmInfo(val adNetworkRitId: String?, val preEcpm: String?, val adNetworkPlatformName: String?)

class GMNativeAd(context: Context) {
    private var listener: GMNativeAdListener? = null
    val isExpressAd = true
    val adImageMode = 3
    val title: String? = "Ad"
    val description: String? = "Ad"
    val source: String? = null
    val iconUrl: String? = null
    val imageUrl: String? = null
    val imageList: List<String>? = null
    val actionText: String? = null
    val interactionType = 3
    val showEcpm: GMAdEcpmInfo? = GMAdEcpmInfo("stand-in", "0", "stand-in")
    val expressView: View? = placeholderView(context)

    fun hasDislike() = false
    fun setDislikeCallback(activity: Activity?, callback: GMDislikeCallback) {}
    fun setNativeAdListener(listener: GMNativeAdListener) {
        this.listener = listener
    }
    fun setVideoListener(listener: GMVideoListener) {}
    /**
     * registerView and setDislikeCallback do nothing here, so taps on the bound views never reach
     * onAdClick. The SDK wires those views up for clicks and dislike.
     */
    fun registerView(container: ViewGroup, clickViews: List<View?>, creativeViews: List<View?>, binder: GMViewBinder) {}

    fun render() = postMain {
        (listener as? GMNativeExpressAdListener)?.onRenderSuccess(-1f, -2f)
        listener?.onAdShow()
    }
}

interface GMNativeAdLoadCallback {
    fun onAdLoaded(ads: MutableList<GMNativeAd>)
    fun onAdLoadedFail(adError: AdError)
}

interface GMNativeAdListener {
    fun onAdClick()
    fun onAdShow()
}

interface GMNativeExpressAdListener : GMNativeAdListener {
    fun onRenderFail(view: View, msg: String, code: Int)
    fun onRenderSuccess(width: Float, height: Float)
}

interface GMVideoListener {
    fun onVideoError(adError: AdError)
    fun onProgressUpdate(current: Long, duration: Long)
    fun onVideoCompleted()
    fun onVideoPause()
    fun onVideoResume()
    fun onVideoStart()
}

class GMViewBinder private constructor() {
    class Builder(layoutId: Int) {
        fun titleId(id: Int) = this
        fun sourceId(id: Int) = this
        fun mainImageId(id: Int) = this
        fun logoLayoutId(id: Int) = this
        fun callToActionId(id: Int) = this
        fun iconImageId(id: Int) = this
        fun mediaViewIdId(id: Int) = this
        fun build() = GMViewBinder()
    }
}
