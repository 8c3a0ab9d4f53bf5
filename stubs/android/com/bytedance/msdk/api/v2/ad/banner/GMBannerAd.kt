// Stand-in for the mediation ad SDK's banner ad (the vendor AAR is not available). No ad network is reached:
// a load answers loaded (failed when there is no unit id) and the banner view is a plain placeholder view.
package com.bytedance.msdk.api.v2.ad.banner

import android.content.Context
import android.view.View
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.noUnitId
import com.bytedance.msdk.api.v2.placeholderView
import com.bytedance.msdk.api.v2.postMain

class GMBannerAd(private val context: Context, private val adUnitId: String) {
    var bannerView: View? = null
        private set

    fun loadAd(callback: GMBannerAdLoadCallback) = postMain {
        if (adUnitId.isEmpty()) {
            callback.onAdFailedToLoad(noUnitId())
        } else {
            bannerView = placeholderView(context)
            callback.onAdLoaded()
        }
    }

    fun destroy() {
        bannerView = null
    }
}

interface GMBannerAdLoadCallback {
    fun onAdLoaded()
    fun onAdFailedToLoad(adError: AdError)
}
