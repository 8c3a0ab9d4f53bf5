// Stand-in for the mediation ad SDK's entry point (the vendor AAR is not available). No ad network is reached:
// initialize marks the config as loaded and tells the waiting callbacks on the main looper. It also plays the
// ad network's server-to-server reward callback (RewardCallback), whose address is a setting.
package com.bytedance.msdk.api.v2

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullScreen
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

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

/**
 * The ad network's reward callback to the app's server, set up on the network's side (not in the app): once a
 * video is watched to its end it posts the slot's user id and custom data to [url] as JSON. Whoever starts the
 * app's server points [url] at it; unset, no call is made.
 */
object RewardCallback {
    @Volatile var url: String? = null

    /** Posts the [slot]'s user id and custom data off the main thread (when it carries any), then runs [then] on the main looper. */
    internal fun send(slot: GMAdSlotFullScreen?, then: () -> Unit) {
        val address = url
        if (address == null || slot == null || slot.customData.isEmpty()) return postMain(then)
        Thread {
            try {
                (URL(address).openConnection() as HttpURLConnection).run {
                    requestMethod = "POST"
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json")
                    outputStream.use { it.write(JSONObject(slot.customData + ("userId" to slot.userID)).toString().toByteArray()) }
                    inputStream.use { it.readBytes() }
                    disconnect()
                }
            } catch (e: IOException) {
                // The network's call failed; the SDK still tells the app the video was watched.
            }
            postMain(then)
        }.start()
    }
}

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

    /**
     * True whenever a non-empty app id was given; the SDK reports success only once its remote
     * config has loaded.
     */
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
