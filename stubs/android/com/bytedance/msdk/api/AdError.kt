// Stand-in for the mediation ad SDK's error and option types (the vendor AAR is not available).
package com.bytedance.msdk.api

class AdError(val code: Int, val message: String)

class AdmobNativeAdOptions {
    /**
     * Ignores its argument and stores nothing, unlike the SDK's options.
     */
    fun setAdChoicesPlacement(placement: Int) = this
    fun setRequestMultipleImages(multiple: Boolean) = this
    fun setReturnUrlsForImageAssets(urls: Boolean) = this
}
