/*
 * Reports a SPLASH entry through ExpressAdManager on every call, then shows the full-screen ad
 * only when an activity is given.
 */
package com.seltalia.tanzhi

import android.app.Activity
import com.seltalia.joypark.ad.AdManager
import com.seltalia.joypark.ad.express.ExpressAdManager

/**
 * 启动页广告入口
 */
object SplashAdLoader {

    fun showSplash(activity: Activity?) {
        ExpressAdManager.report("SPLASH")
        if (activity != null) {
            AdManager.lazyInstance().showFullScreenSimple(activity)
        }
    }
}
