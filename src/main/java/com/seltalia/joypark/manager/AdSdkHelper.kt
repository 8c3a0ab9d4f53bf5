/*
 * Starts the mediation ad SDK with AdConfigManager's app id. ttId is set only after initialize
 * returns, so it stays null until then.
 */
package com.seltalia.joypark.manager

import android.app.Application
import com.bytedance.msdk.api.v2.GMAdConfig
import com.bytedance.msdk.api.v2.GMMediationAdSdk

/**
 * Starts the mediation ad SDK with the app id the server gave last.
 */
object AdSdkHelper {
    /** The app id the SDK runs with; null before [init]. */
    var ttId: String? = null
        private set

    fun init(application: Application) {
        val appId = AdConfigManager.getTtAdId()
        GMMediationAdSdk.initialize(application, GMAdConfig.Builder().setAppId(appId).build())
        ttId = appId
    }
}
