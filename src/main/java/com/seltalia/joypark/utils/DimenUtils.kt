package com.seltalia.joypark.utils

import android.content.Context

object DimenUtils {
    /** [dp] in pixels on the screen of [context], rounded to the nearest pixel. */
    @JvmStatic
    fun dp2px(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
