/*
 * Follows the drink-water page against the test server. Once the page's check-in reply has filled
 * the claim button, a tap must start RedAwardActivity for the HOMEWATER carrier, worth 100 coins.
 * Watching that envelope's video must credit the server-side user exactly 100 coins, and a second
 * viewing must add nothing. The signed-in user is kept in a field so the server's coin count can
 * be read after each step.
 */
package com.seltalia.joypark.ui.activitys

import android.view.ViewGroup
import android.widget.TextView
import com.seltalia.backend.User
import com.seltalia.joypark.R
import com.seltalia.joypark.account.ServerTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WaterActivityTest : ServerTest() {
    private lateinit var user: User

    @Before
    fun signInUser() {
        user = signIn(null)
    }

    @Test
    fun checkInFromTheServerOpensTheRedEnvelopeWhoseVideoPaysTheGlassOnce() {
        val activity = Robolectric.buildActivity(WaterActivity::class.java).setup().get()
        val page = activity.findViewById<ViewGroup>(R.id.wvWater)
        // The claim button is the page's last child view; the cast fails the test if that child is
        // not a TextView.
        val button = page.getChildAt(page.childCount - 1) as TextView
        until("reply") { button.text.toString() == "喝水领金币" }

        button.performClick()
        // It only peeks while waiting, so the intent stays queued for the next line to take.
        until("reply") { shadowOf(activity).peekNextStartedActivity() != null }
        val red = shadowOf(activity).nextStartedActivity
        assertEquals(RedAwardActivity::class.java.name, red.component?.className)
        assertEquals("HOMEWATER", red.getStringExtra("main_carrier_type"))
        assertEquals(100, red.getIntExtra("main_cur_coin", 0))
        assertTrue(watchEnvelope(red).endsWith("+100"))
        assertEquals(100, user.coin)
        // The same intent again: the server must not pay the glass twice.
        watchEnvelope(red)
        assertEquals(100, user.coin)
    }
}
