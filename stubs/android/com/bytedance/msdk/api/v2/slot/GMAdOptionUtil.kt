// Stand-in for the mediation ad SDK's slot builders (the vendor AAR is not available): they carry the ad count.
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
