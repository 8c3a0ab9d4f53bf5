package com.seltalia.joypark.ui.activitys

import android.content.Intent
import android.view.View
import com.seltalia.joypark.R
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
class RedAwardActivityTest {

    @Test
    fun watchedVideoReplacesTheEnvelopeWithTheAwardScreenUnlessNoVideosRemain() {
        val intent = Intent(RuntimeEnvironment.getApplication(), RedAwardActivity::class.java)
            .putExtra("main_cur_coin", 100).putExtra("main_cur_coupons", 1)
            .putExtra("main_carrier_type", "WALK").putExtra("main_extra_id", "e1")
        val activity = Robolectric.buildActivity(RedAwardActivity::class.java, intent).setup().get()
        val video = activity.findViewById<View>(R.id.ivRedAwardVedio)

        AppConfig.gromoreVideoSurplus = 0
        video.performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertNull(shadowOf(activity).nextStartedActivity)

        AppConfig.gromoreVideoSurplus = 5
        video.performClick()
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        val award = shadowOf(activity).nextStartedActivity
        assertEquals(AwardActivity::class.java.name, award.component?.className)
        assertEquals(100, award.getIntExtra("main_cur_coin", 0))
        assertEquals(1, award.getIntExtra("main_cur_coupons", 0))
        assertEquals("WALK", award.getStringExtra("main_carrier_type"))
        assertEquals("e1", award.getStringExtra("main_extra_id"))
        assertTrue(activity.isFinishing)
    }
}
