/*
 * Keeps one instance, made on the first getInstance call under a lock. It passes draw-feed
 * parameters straight to the content SDK's widget factory and returns the widget it builds.
 */
package com.seltalia.joypark.manager

import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.DPWidgetDrawParams
import com.bytedance.sdk.dp.IDPWidget

/**
 * Makes the content SDK's widgets, such as the short-video draw feed.
 */
class AdWidgetManager private constructor() {
    companion object {
        private val holder by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AdWidgetManager() }

        fun getInstance() = holder
    }

    fun createDrawWidget(params: DPWidgetDrawParams): IDPWidget = DPSdk.factory().createDraw(params)
}
