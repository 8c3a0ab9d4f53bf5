// Stand-in for the mediation ad SDK's UI helper (the vendor AAR is not available): screen width and dp to px.
package com.bytedance.msdk.adapter.util

import android.content.Context

object UIUtils {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
