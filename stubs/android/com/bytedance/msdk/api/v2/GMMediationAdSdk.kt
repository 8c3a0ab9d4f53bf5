// Stand-in for the mediation ad SDK's entry point (the vendor AAR is not available). No ad network is reached:
// initialize marks the config as loaded and tells the waiting callbacks on the main looper.
package com.bytedance.msdk.api.v2

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.bytedance.msdk.api.AdError

/** Runs an SDK callback on the main looper, as the SDK does. */
internal fun postMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

/** The plain placeholder a stand-in ad shows in place of a creative. */
internal fun placeholderView(context: Context): View = TextView(context).apply {
    text = "Ad"
    gravity = Gravity.CENTER
    setTextColor(Color.BLACK)
    setBackgroundColor(Color.LTGRAY)
    minHeight = 120
}

/** The failure every stand-in load answers when it is given no unit id. */
internal fun noUnitId() = AdError(-1, "no ad unit id")

class GMAdConfig private constructor(val appId: String) {
    class Builder {
        private var appId = ""
        fun setAppId(id: String) = apply { appId = id }
        fun build() = GMAdConfig(appId)
    }
}

object GMMediationAdSdk {
    private val callbacks = mutableListOf<GMSettingConfigCallback>()
    private var loaded = false

    fun initialize(context: Context, config: GMAdConfig) {
        loaded = config.appId.isNotEmpty()
        if (loaded) postMain { callbacks.toList().forEach { it.configLoad() } }
    }

    fun configLoadSuccess() = loaded

    fun registerConfigCallback(callback: GMSettingConfigCallback) {
        callbacks.add(callback)
    }

    fun unregisterConfigCallback(callback: GMSettingConfigCallback) {
        callbacks.remove(callback)
    }
}

interface GMSettingConfigCallback {
    fun configLoad()
}

interface GMDislikeCallback {
    fun onShow()
    fun onSelected(position: Int, value: String?)
    fun onCancel()
    fun onRefuse()
}
