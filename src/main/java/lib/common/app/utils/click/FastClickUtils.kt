package lib.common.app.utils.click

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
        val now = System.nanoTime() / 1_000_000
        if (key == lastKey && now - lastTime < INTERVAL_MS) return true
        lastKey = key
        lastTime = now
        return false
    }
}
