/*
 * Exercises the ad managers' choices and the order of their callbacks with ServerTest's backend:
 * which ad type the video rate picks, the events of a preloaded video and of the no-preload
 * fallback, and when the half-screen ad shows. A shared AdCallback appends each event to one list,
 * so each test compares the whole sequence at once. Rewards are checked on the backend's user
 * record, since the reward call goes to the ad/reward URL set in ServerTest.
 */
package com.seltalia.joypark.ad

import android.app.Activity
import android.os.Looper
import com.seltalia.joypark.account.ServerTest
import com.seltalia.joypark.ad.fullscreen.FullScreenManager
import com.seltalia.joypark.ad.reward.RewardVideoManager
import com.seltalia.joypark.manager.AdConfigManager
import com.seltalia.tanzhi.AdCallback
import com.seltalia.tanzhi.AdResultCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdManagerTest : ServerTest() {
    /**
     * JUnit builds one instance per test, so each test gets its own host activity and event list.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = mutableListOf<String>()

    private val callback = object : AdCallback {
        override fun onAdCached() { events += "cached" }
        override fun onAdShown() { events += "shown" }
        override fun onAdRewarded() { events += "rewarded" }
        override fun onAdClosed() { events += "closed" }
        override fun onAdFailed() { events += "failed" }
    }

    /**
     * idle runs everything already posted to the main looper without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun theRateChoosesFullScreenOnAHitAndTheRewardVideoOnAMiss() {
        // A rate of 100 always hits, so type 0 (full screen) is chosen; a rate of 0 never hits,
        // giving type 1 (reward video).
        AdConfigManager.setVideoRateInVideoAndFull(100)
        AdManager.lazyInstance().preloadRewardVideo(activity, false)
        assertEquals(0, AdManager.lazyInstance().getAdType())

        AdConfigManager.setVideoRateInVideoAndFull(0)
        AdManager.lazyInstance().preloadRewardVideo(activity, false)
        assertEquals(1, AdManager.lazyInstance().getAdType())
    }

    @Test
    fun aPreloadedVideoSendsShownRewardedAndClosedAndTheNetworkPaysItsCarrierForTheUser() {
        val user = signIn()
        AdConfigManager.setVideoRateInVideoAndFull(0)
        AdManager.lazyInstance().preloadRewardVideo(activity, false)
        // Idling lets the preload finish, which is what reports cached first.
        idle()
        AdManager.lazyInstance().showAd(activity, "CHALLENGE_VEDIO", callback, 0, "")
        until("closed") { "closed" in events }
        assertEquals(listOf("cached", "shown", "rewarded", "closed"), events)
        // The reward pays 100 coins and counts one video for today.
        assertEquals(100 to 1, user.coin to user.videosToday)
    }

    @Test
    fun withNothingPreloadedTheNoPreloadFallbackStillRewardsWithTheCarriersCoinsAndKey() {
        val user = signIn()
        // The card is drawn from the server page first so its coins and key can be handed to the
        // fallback.
        val (coin, key) = drawnCard(backend.baseUrl + "hang/gcard.html?token=" + user.token)
        // Closing both managers leaves no ad loaded, so showAd calls onAdFailed.
        FullScreenManager.getInstance().close()
        RewardVideoManager.getInstance().close()
        AdManager.lazyInstance().showAd(activity, "VEDIO", object : AdCallback {
            override fun onAdFailed() {
                events += "failed"
                // The fallback starts inside onAdFailed, which is why failed leads the event list.
                NoPreAdManager.showAd(activity, "CHALLENGE_CARD", coin, key, object : AdResultCallback() {
                    override fun onAdShow() { events += "shown" }
                    override fun onAdReward() { events += "rewarded" }
                    override fun onAdClose() { events += "closed" }
                })
            }
        }, 0, "")
        until("closed") { "closed" in events }
        assertEquals(listOf("failed", "shown", "rewarded", "closed"), events)
        // The balance equals exactly the drawn card's coins.
        assertEquals(coin, user.coin)
    }

    @Test
    fun theHalfScreenAdShowsOnWithdrawOnlyAfterARateHit() {
        AdConfigManager.setCashOutInsertRate(0)
        // A rate of 0 never shows the half-screen ad.
        assertFalse(HalfAdManager.lazyInstance.showHalfScreenAd(activity))

        AdConfigManager.setCashOutInsertRate(100)
        assertTrue(HalfAdManager.lazyInstance.showHalfScreenAd(activity))
        // After a rate hit, the withdraw call shows the ad and reports the full sequence once the
        // looper idles.
        HalfAdManager.lazyInstance.showHalfScreenOnWithdraw("CARRIER_WITH_CASH", callback)
        idle()
        assertEquals(listOf("cached", "shown", "rewarded", "closed"), events)

        events.clear()
        // Once the ad is closed, the same call reports nothing at all.
        HalfAdManager.lazyInstance.closeHalfScreenAd()
        HalfAdManager.lazyInstance.showHalfScreenOnWithdraw("CARRIER_WITH_CASH", callback)
        idle()
        assertEquals(emptyList<String>(), events)
    }
}
