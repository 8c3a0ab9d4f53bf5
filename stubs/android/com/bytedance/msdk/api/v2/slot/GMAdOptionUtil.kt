// Stand-in for the mediation ad SDK's slot builders (the vendor AAR is not available): they carry the ad count,
// and a full-screen or reward video slot the user id and custom data of the network's reward callback.
package com.bytedance.msdk.api.v2.slot

import android.widget.FrameLayout
import com.bytedance.msdk.api.AdmobNativeAdOptions

object GMAdOptionUtil {
    fun getGMAdSlotGDTOption() = GMAdSlotOption.Builder()
    fun getGMAdSlotBaiduOption() = GMAdSlotOption.Builder()
    fun getAdmobNativeAdOptions() = AdmobNativeAdOptions()
}

class GMAdSlotOption {
    class Builder {
        /**
         * Every builder setter except setAdCount returns the builder unchanged. So logo placement,
         * style, image size and the per-network options have no effect here, unlike in the SDK.
         */
        fun setNativeAdLogoParams(params: FrameLayout.LayoutParams) = this
        fun build() = GMAdSlotOption()
    }
}

class GMAdSlotNative private constructor(val adCount: Int) {
    class Builder {
        private var count = 1
        fun setGMAdSlotBaiduOption(option: GMAdSlotOption) = this
        fun setGMAdSlotGDTOption(option: GMAdSlotOption) = this
        fun setAdmobNativeAdOptions(options: AdmobNativeAdOptions) = this
        fun setAdStyleType(type: Int) = this
        fun setImageAdSize(width: Int, height: Int) = this
        fun setAdCount(count: Int) = apply { this.count = count }
        fun build() = GMAdSlotNative(count)
    }
}

/** A reward video or full-screen slot: the user who watches and the custom data the reward callback carries. */
abstract class GMAdSlotFullScreen(val userID: String, val customData: Map<String, String>) {
    abstract class Builder<T : GMAdSlotFullScreen> {
        protected var userID = ""
        protected var customData = emptyMap<String, String>()
        fun setUserID(id: String) = apply { userID = id }
        fun setCustomData(data: Map<String, String>) = apply { customData = data }
        abstract fun build(): T
    }
}

class GMAdSlotRewardVideo private constructor(userID: String, customData: Map<String, String>) :
    GMAdSlotFullScreen(userID, customData) {
    class Builder : GMAdSlotFullScreen.Builder<GMAdSlotRewardVideo>() {
        override fun build() = GMAdSlotRewardVideo(userID, customData)
    }
}

class GMAdSlotInterstitialFull private constructor(userID: String, customData: Map<String, String>) :
    GMAdSlotFullScreen(userID, customData) {
    class Builder : GMAdSlotFullScreen.Builder<GMAdSlotInterstitialFull>() {
        override fun build() = GMAdSlotInterstitialFull(userID, customData)
    }
}
