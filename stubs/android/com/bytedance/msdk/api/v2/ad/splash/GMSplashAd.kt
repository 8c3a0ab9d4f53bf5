// Stand-in for the mediation ad SDK's splash ad (the vendor AAR is not available). No ad network is reached:
// a load answers loaded (failed when there is no unit id), and a show puts a plain placeholder view into the
// container and posts shown and dismissed to the main looper.
package com.bytedance.msdk.api.v2.ad.splash

import android.content.Context
import android.view.ViewGroup
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.noUnitId
import com.bytedance.msdk.api.v2.placeholderView
import com.bytedance.msdk.api.v2.postMain

class GMSplashAd(context: Context, private val adUnitId: String) {
    private var listener: GMSplashAdListener? = null

    fun setAdSplashListener(listener: GMSplashAdListener) {
        this.listener = listener
    }

    fun loadAd(callback: GMSplashAdLoadCallback) = postMain {
        if (adUnitId.isEmpty()) callback.onSplashAdLoadFail(noUnitId()) else callback.onSplashAdLoadSuccess()
    }

    fun showAd(container: ViewGroup) {
        container.removeAllViews()
        container.addView(placeholderView(container.context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Shown and dismissed are posted together, so the placeholder is dismissed at once. The
        // SDK's splash stays up until its countdown ends or the user skips it.
        postMain { listener?.run { onAdShow(); onAdDismiss() } }
    }

    fun destroy() {
        listener = null
    }
}

interface GMSplashAdLoadCallback {
    fun onSplashAdLoadSuccess()
    fun onSplashAdLoadFail(adError: AdError)
}

interface GMSplashAdListener {
    fun onAdShow()
    fun onAdDismiss()
}
