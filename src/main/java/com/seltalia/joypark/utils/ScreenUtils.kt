/*
 * Both sizes are read once, when the instance is built; getInstance builds a new one on every
 * call, so each call sees the current display.
 */
package com.seltalia.joypark.utils

import android.content.Context

/** The screen size in pixels, as the display reports it. */
class ScreenUtils private constructor(context: Context) {
    val widthPixels: Int = context.resources.displayMetrics.widthPixels
    val heightPixels: Int = context.resources.displayMetrics.heightPixels

    companion object {
        @JvmStatic
        fun getInstance(ctx: Context): ScreenUtils = ScreenUtils(ctx)
    }
}
