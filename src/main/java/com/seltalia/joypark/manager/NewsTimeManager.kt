/*
 * Sums reading time on the monotonic clock: pause adds each run to accumulated, and an open run is
 * counted live when read.
 */
package com.seltalia.joypark.manager

import android.os.SystemClock

/**
 * Keeps the time the user spends reading news in this process: start() when a feed or article is
 * on screen, pause() when it leaves. elapsedSeconds is the running total, which MainActivity
 * reports.
 */
class NewsTimeManager private constructor() {

    private var running = false
    private var startedAt = 0L
    private var accumulated = 0L

    companion object {
        private val lazyInstance: Lazy<NewsTimeManager> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NewsTimeManager() }

        fun getLazyInstance(): NewsTimeManager = lazyInstance.value
    }

    /**
     * Example: 2500 ms banked plus a run open for 1700 ms gives 4200 / 1000, truncated to 4
     * seconds.
     */
    val elapsedSeconds: Int
        get() {
            val current = if (running) SystemClock.elapsedRealtime() - startedAt else 0L
            return ((accumulated + current) / 1000).toInt()
        }

    fun start() {
        // A second start while running is ignored, so the open run keeps its start time.
        if (running) return
        running = true
        startedAt = SystemClock.elapsedRealtime()
    }

    fun pause() {
        if (!running) return
        running = false
        accumulated += SystemClock.elapsedRealtime() - startedAt
    }
}
