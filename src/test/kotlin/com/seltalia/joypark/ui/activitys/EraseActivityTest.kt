/*
 * Checks the two scratch-card screens, whose cards are backend pages loaded into a JsBridge
 * WebView. pageSends plays the page's part by passing a queued message through the WebView client,
 * the way the bridge fetches queued messages. This drives the activity's getEraseResult handler
 * directly. The cash-card test reads the coin from the page itself. The scratch-card test takes
 * coin and key from drawnCard, checks that a wrong key pays nothing, and checks that back tells
 * the page to cancel.
 */
package com.seltalia.joypark.ui.activitys

import android.net.Uri
import android.view.KeyEvent
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.seltalia.joypark.R
import com.seltalia.joypark.account.ServerTest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class EraseActivityTest : ServerTest() {

    /** The page's queued messages, as the bridge fetches them from the page. */
    private fun pageSends(web: BridgeWebView, handlerName: String, data: String) {
        // One queued message with a handler name, a raw JSON string as its data and a fixed
        // callback id.
        val queue = JSONArray().put(JSONObject().put("handlerName", handlerName).put("data", data).put("callbackId", "cb_1"))
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/" + Uri.encode(queue.toString()))
    }

    @Test
    fun cashCardPageIsTheServersAndItsAwardPaysWhatThePageDrewOnce() {
        val user = signIn()
        val activity = Robolectric.buildActivity(RedboxEraseActivity::class.java).setup().get()
        val web = activity.findViewById<BridgeWebView>(R.id.blEarseRedWebview)
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith(backend.baseUrl + "hang/tcard.html?carrierType=TURN_VEDIOCHALLENGE"))
        // The Robolectric WebView only records the URL, so this read is the page load that draws
        // the card.
        val page = URL(shadowOf(web).lastLoadedUrl).readText() // the card is drawn as the page loads
        // Takes the first "coin: N" in the page's markup as the drawn amount.
        val drawn = Regex("coin: (\\d+)").find(page)!!.groupValues[1].toInt()

        pageSends(web, "getEraseResult", "{\"coin\":$drawn}")
        val award = shadowOf(activity).nextStartedActivity
        assertEquals(AwardActivity::class.java.name, award.component?.className)
        // The award carries the drawn coin and TURN_VEDIOCHALLENGE; the two claims at the same
        // balance show a single payment.
        assertEquals(drawn, award.getIntExtra("main_cur_coin", 0))
        assertEquals("TURN_VEDIOCHALLENGE", award.getStringExtra("main_carrier_type"))
        claim(award, user, drawn)
        claim(award, user, drawn)
    }

    @Test
    fun scratchCardPageIsTheServersItsCardIsPaidOnceThroughTheRedEnvelopeAndBackTellsThePageToCancel() {
        val user = signIn(null)
        val activity = Robolectric.buildActivity(EraseActivity::class.java).setup().get()
        val web = activity.findViewById<BridgeWebView>(R.id.blEarseWebview)
        val url = shadowOf(web).lastLoadedUrl
        assertTrue(url.startsWith(backend.baseUrl + "hang/gcard.html?carrierType=CHALLENGE_CARD"))
        val (coin, key) = drawnCard(url)
        // The page is finished before any message is sent, as it would be after a real load.
        shadowOf(web).webViewClient.onPageFinished(web, url)

        // A key the server never issued still leads through the envelope screen, but the balance
        // stays 0.
        pageSends(web, "getEraseResult", "{\"coin\":$coin,\"key\":\"made-up\"}")
        watchEnvelope(shadowOf(activity).nextStartedActivity)
        assertEquals(0, user.coin)

        // The issued key yields RedAwardActivity with the coin, CHALLENGE_CARD and the key as its
        // extra id.
        pageSends(web, "getEraseResult", "{\"coin\":$coin,\"key\":\"$key\"}")
        val red = shadowOf(activity).nextStartedActivity
        assertEquals(RedAwardActivity::class.java.name, red.component?.className)
        assertEquals(coin, red.getIntExtra("main_cur_coin", 0))
        assertEquals("CHALLENGE_CARD", red.getStringExtra("main_carrier_type"))
        assertEquals(key, red.getStringExtra("main_extra_id"))
        assertTrue(watchEnvelope(red).endsWith("+$coin"))
        assertEquals(coin, user.coin)
        // Watching the envelope a second time leaves the balance unchanged.
        watchEnvelope(red)
        assertEquals(coin, user.coin)

        // Back loads a URL containing eraseCancel into the page and finishes the activity.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(shadowOf(web).lastLoadedUrl.contains("eraseCancel"))
        assertTrue(activity.isFinishing)
    }
}
