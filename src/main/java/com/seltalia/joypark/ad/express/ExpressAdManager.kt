/*
 * Keeps the placement that screens set last and forwards load, show and close requests to the
 * shared InMoneyExpress instance, passing both the caller's placement and the stored one.
 */
package com.seltalia.joypark.ad.express

import com.seltalia.joypark.WenshuApplication
import com.seltalia.umeng.UmengEventReporter

/**
 * What screens call for the app-wide feed ad ([InMoneyExpress]) and for reporting an ad placement.
 */
object ExpressAdManager {
    /** The placement set before a screen opens; the scene of the next feed ad. */
    private var carrier = ""

    /**
     * Must be set before the screen opens, because report(null) and show read it later.
     */
    fun setCarrier(carrier: String) {
        this.carrier = carrier
    }

    /** Reports that a screen asks for an ad at [carrier] (the placement set last when null). */
    fun report(carrier: String?) {
        // The placement string itself serves as the analytics event id.
        UmengEventReporter.report(WenshuApplication.getContext(), carrier ?: this.carrier)
    }

    /** Loads the feed ad ahead of a screen that shows it at [carrier]. */
    fun loadExpressAd(carrier: String) {
        InMoneyExpress.getInstance().preload(carrier)
    }

    /** Gives the feed ad to [listener], at once when loaded, else once it has rendered. */
    fun loadExpressAd(listener: ExpressAdListener?, carrier: String) {
        // Preloading first means that a call with no earlier preload still starts a load before
        // show is asked for.
        InMoneyExpress.getInstance().preload(carrier)
        InMoneyExpress.getInstance().show(listener, carrier, this.carrier)
    }

    /** Ends the feed ad shown at [carrier], reporting its close. */
    fun stopReward(carrier: String) {
        // The placement is stored first so the close is tied to it.
        setCarrier(carrier)
        InMoneyExpress.getInstance().onAdClosed()
    }
}
