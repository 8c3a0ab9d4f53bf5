/*
 * Supplies one fixed log tag for the feed-ad code.
 */
package com.seltalia.joypark.ad.express

object ExpressLogTag {
    fun getTag() = "ExpressAd"
}
