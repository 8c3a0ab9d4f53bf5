/*
 * State is shared by all callers; uptimeMillis ignores wall-clock changes.
 */
package lib.common.app.utils.click

import android.os.SystemClock

/**
 * Drops repeated taps: a call is "fast" when it comes with the same key as the last accepted call
 * less than [INTERVAL_MS] after it. A different key is always accepted and becomes the new key.
 */
object FastClickUtils {
    const val INTERVAL_MS = 500L
    private var lastKey: Int? = null
    private var lastTime = 0L

    @JvmStatic
    fun isFastClick(key: Int?): Boolean {
        val now = SystemClock.uptimeMillis()
        // With key 7 accepted at 1000 ms, key 7 at 1400 is fast and key 7 at 1600 is accepted; a
        // null key matches a null last key.
        if (key == lastKey && now - lastTime in 0 until INTERVAL_MS) return true
        lastKey = key
        lastTime = now
        return false
    }
}
