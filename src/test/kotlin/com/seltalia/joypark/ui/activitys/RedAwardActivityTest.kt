/*
 * Opens RedAwardActivity with a WALK_BUBBLE envelope worth 50 coins and 1 coupon. With no rewarded
 * videos left, the video button starts nothing. With quota, it plays the video and starts
 * AwardActivity with the same coin, coupon, carrier and id extras. It then finishes itself, and
 * the award pays 50 to the fresh user.
 */
package com.seltalia.joypark.ui.activitys

import android.content.Intent
import android.view.View
import com.seltalia.joypark.R
import com.seltalia.joypark.account.ServerTest
import com.seltalia.joypark.device.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RedAwardActivityTest : ServerTest() {

    @Test
    fun watchedVideoPaysTheWalkBubbleAndReplacesTheEnvelopeWithTheAwardScreenUnlessNoVideosRemain() {
        val user = signIn(null)
        val intent = Intent(RuntimeEnvironment.getApplication(), RedAwardActivity::class.java)
            .putExtra("main_cur_coin", 50).putExtra("main_cur_coupons", 1)
            .putExtra("main_carrier_type", "WALK_BUBBLE").putExtra("main_extra_id", "e1")
        val activity = Robolectric.buildActivity(RedAwardActivity::class.java, intent).setup().get()
        val video = activity.findViewById<View>(R.id.ivRedAwardVedio)

        // With the quota at zero the tap does nothing, even after a second of looper time.
        AppConfig.gromoreVideoSurplus = 0
        video.performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertNull(shadowOf(activity).nextStartedActivity)

        // Five videos left, so the same tap now plays one.
        AppConfig.gromoreVideoSurplus = 5
        video.performClick()
        // AwardActivity starts only once the video has ended.
        until("the video's end") { shadowOf(activity).peekNextStartedActivity() != null }
        val award = shadowOf(activity).nextStartedActivity
        assertEquals(AwardActivity::class.java.name, award.component?.className)
        assertEquals(50, award.getIntExtra("main_cur_coin", 0))
        assertEquals(1, award.getIntExtra("main_cur_coupons", 0))
        assertEquals("WALK_BUBBLE", award.getStringExtra("main_carrier_type"))
        assertEquals("e1", award.getStringExtra("main_extra_id"))
        assertTrue(activity.isFinishing)
        // The award text ends with +50, and the server credits 50 coins.
        assertTrue(award(award).endsWith("+50"))
        assertEquals(50, user.coin)
    }
}
