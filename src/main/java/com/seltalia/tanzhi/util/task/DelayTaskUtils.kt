/*
 * All calls share one main-looper handler; delay 3 becomes 3000 ms, computed as a Long.
 */
package com.seltalia.tanzhi.util.task

import android.os.Handler
import android.os.Looper

object DelayTaskUtils {
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Runs [block] on the main thread after [delay] seconds.
     */
    fun runDelayed(delay: Int, block: () -> Unit) {
        handler.postDelayed(block, delay * 1000L)
    }
}
