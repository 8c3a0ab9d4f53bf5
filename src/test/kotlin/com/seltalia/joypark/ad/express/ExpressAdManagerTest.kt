/*
 * Checks the two ways a feed ad reaches its listener: the WALK request loads and renders and
 * arrives through renderSuccess. Because that listener returns false, the loaded ad is kept and
 * handed to the next request, HOMEWATER, through loadSuccess, without a second load.
 */
package com.seltalia.joypark.ad.express

import android.os.Looper
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExpressAdManagerTest {
    @Test
    fun theFeedAdReachesTheScreenOnRenderAndALoadedOneGoesToTheNextScreen() {
        val got = mutableListOf<String>()
        val listener = object : ExpressAdListener {
            override fun loadSuccess(container: FrameLayout?) { got += "loaded:${container?.childCount}" }
            override fun renderSuccess(container: FrameLayout?): Boolean { got += "rendered:${container?.childCount}"; return false }
            override fun loadFail() { got += "failed" }
        }
        ExpressAdManager.loadExpressAd(listener, "WALK")
        // Idling lets the WALK load and render finish.
        shadowOf(Looper.getMainLooper()).idle()
        // No idle follows, so loaded:1 arrives straight away from the ad already held.
        ExpressAdManager.loadExpressAd(listener, "HOMEWATER")
        assertEquals(listOf("rendered:1", "loaded:1"), got)
    }
}
