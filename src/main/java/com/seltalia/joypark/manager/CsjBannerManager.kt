/*
 * Keeps at most one banner: bannerAd and bannerView hold it from requestBanner until the next
 * request or stopBanner, which removes the view and destroys the ad.
 */
package com.seltalia.joypark.manager

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdLoadCallback
import com.seltalia.tanzhi.AdReportManager
import com.seltalia.tanzhi.AdReportManager.EventType
import library.common.app.utils.AppManager

/**
 * The banner ad at the bottom of the news screens. Each step is reported with the banner events
 * (900-905) and the banner type as the scene.
 */
object CsjBannerManager {
    private var bannerAd: GMBannerAd? = null
    private var bannerView: View? = null

    /**
     * Loads a banner for the current screen ([type] 1: the news tab, 2: a news article) through
     * the mediation SDK's feed unit and shows it at the bottom of the screen, in place of any
     * banner shown before.
     */
    fun requestBanner(type: Int) {
        stopBanner()
        // ENTER is reported before the activity check, so a request with no current activity
        // reports only ENTER.
        report(EventType.EVENT_TYPE_CSJ_BANNER_ENTER, type)
        val activity = AppManager.getAppManager().currentActivity ?: return
        val ad = GMBannerAd(activity, AdConfigManager.getExpressId())
        // The ad is held before loading so that a stopBanner during the load destroys it.
        bannerAd = ad
        ad.loadAd(object : GMBannerAdLoadCallback {
            override fun onAdLoaded() {
                report(EventType.EVENT_TYPE_CSJ_BANNER_NET_SUC, type)
                // A null banner view reports DATA_NULL and ends onAdLoaded; otherwise the order is
                // NET_SUC, READY, then SUC once the view is shown.
                val view = ad.bannerView ?: return report(EventType.EVENT_TYPE_CSJ_BANNER_DATA_NULL, type)
                report(EventType.EVENT_TYPE_CSJ_BANNER_READY, type)
                val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
                // The content view is a FrameLayout, so the bottom gravity pins the banner to the
                // screen's lower edge.
                activity.findViewById<ViewGroup>(android.R.id.content).addView(view, params)
                bannerView = view
                report(EventType.EVENT_TYPE_CSJ_BANNER_SUC, type)
            }

            override fun onAdFailedToLoad(adError: AdError) = report(EventType.EVENT_TYPE_CSJ_BANNER_NET_FAIL, type)
        })
    }

    fun stopBanner() {
        (bannerView?.parent as? ViewGroup)?.removeView(bannerView)
        bannerView = null
        bannerAd?.destroy()
        bannerAd = null
    }

    /**
     * Only the time, the type as text and the event value are filled in; the other fields go up
     * empty.
     */
    private fun report(event: EventType, type: Int) =
        AdReportManager.reportEvent("", System.currentTimeMillis(), type.toString(), "", event.value)
}
