package com.seltalia.joypark.ui.fragment

import android.content.Intent
import android.widget.TextView
import com.seltalia.joypark.BackendRule
import com.seltalia.joypark.R
import com.seltalia.joypark.ui.activitys.RedAwardActivity
import com.seltalia.joypark.ui.activitys.WrapperActivity
import com.seltalia.joypark.ui.widgets.wheelsruf.view.WheelSurfView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TurnTableFragmentTest {
    @get:Rule
    val server = BackendRule()

    @Test
    fun spinTurnsToTheServersPrizeAndOpensItsRedEnvelope() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WrapperActivity::class.java).putExtra("wrapper_type", 3)
        val activity = Robolectric.buildActivity(WrapperActivity::class.java, intent).setup().get()
        val times = activity.findViewById<TextView>(R.id.tvTurntableTimes)
        server.await { times.text.toString() == "剩余次数10次" }

        activity.findViewById<WheelSurfView>(R.id.turnTableView).performClick()
        server.await { server.user.spinsToday == 1 }
        server.await { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); shadowOf(activity).peekNextStartedActivity() != null }
        val red = shadowOf(activity).nextStartedActivity
        assertEquals(RedAwardActivity::class.java.name, red.component?.className)
        assertEquals("CHALLENGE_TURN", red.getStringExtra("main_carrier_type"))
        assertTrue(red.getStringExtra("main_extra_id")!!.isNotEmpty())
    }
}
