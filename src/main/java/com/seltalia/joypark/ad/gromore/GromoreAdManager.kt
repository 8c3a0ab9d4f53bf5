/*
 * Handles one splash ad at a time: show destroys the last ad, creates a new one for the container,
 * loads it, and shows it in that container when the load succeeds. showing follows the SDK's show
 * and dismiss events, so screens can ask whether the splash is on screen.
 */
package com.seltalia.joypark.ad.gromore

import android.widget.FrameLayout
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback
import com.seltalia.joypark.manager.AdConfigManager
import com.seltalia.joypark.manager.TrayPreferenceManager
import com.seltalia.tanzhi.AdCallback

/**
 * The splash ad: loads through the mediation SDK and shows in the given container.
 */
object GromoreAdManager {
    /**
     * Kept so that destroy can release it and a later show can replace it.
     */
    private var splashAd: GMSplashAd? = null
    private var showing = false

    /**
     * Loads and shows the splash ad in [container]. The callback gets onAdShown, then onAdClosed;
     * or onAdFailed when the server turned splash ads off, there is no container or the load fails.
     */
    fun show(container: FrameLayout?, callback: AdCallback) {
        // Any earlier splash is released before a new request, which also resets showing to false.
        destroy()
        // The flag defaults to on; a null container fails at once, before any SDK object is made.
        if (container == null || !TrayPreferenceManager.getTrayStorage().getBoolean("GROMORE_LOAD_SPLASH", true)) {
            callback.onAdFailed()
            return
        }
        // The ad is built from the container's context, and the unit id is read from the config on
        // each show.
        val ad = GMSplashAd(container.context, AdConfigManager.getSplashId())
        splashAd = ad
        ad.setAdSplashListener(object : GMSplashAdListener {
            override fun onAdShow() {
                showing = true
                callback.onAdShown()
            }

            override fun onAdDismiss() {
                showing = false
                callback.onAdClosed()
            }
        })
        ad.loadAd(object : GMSplashAdLoadCallback {
            // The ad is shown in the container captured at the call, so that container must still
            // be attached when the load returns.
            override fun onSplashAdLoadSuccess() = ad.showAd(container)
            // A load failure reaches the caller only as onAdFailed; splashAd stays set until the
            // next show or destroy.
            override fun onSplashAdLoadFail(adError: AdError) = callback.onAdFailed()
        })
    }

    fun isAdShowing() = showing

    fun destroy() {
        splashAd?.destroy()
        splashAd = null
        showing = false
    }
}
