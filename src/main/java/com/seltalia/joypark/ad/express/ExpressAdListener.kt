/*
 * The contract between the feed-ad manager and a screen: a ready container, a late render the
 * screen may accept, or a failure.
 */
package com.seltalia.joypark.ad.express

import android.widget.FrameLayout

/**
 * Receives the app-wide feed ad's container from [ExpressAdManager].
 */
interface ExpressAdListener {
    /** A loaded ad is handed over in its container. */
    fun loadSuccess(container: FrameLayout?)

    /** The ad finished rendering after the request; true takes it (it then counts as shown). */
    fun renderSuccess(container: FrameLayout?): Boolean

    /**
     * No ad could be given for this request.
     */
    fun loadFail()
}
