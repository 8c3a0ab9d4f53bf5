/*
 * nextInt(100) gives 0 to 99, so percent 30 hits on the 30 values 0 to 29.
 */
package com.seltalia.tanzhi.utils

import kotlin.random.Random

object RateUtils {
    /**
     * Rolls once: true with a chance of [percent] in 100, so 0 or less never hits and 100 or more
     * always does.
     */
    fun hitRate(percent: Int): Boolean = Random.nextInt(100) < percent
}
