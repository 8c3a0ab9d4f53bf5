/*
 * Tests the wheel page, which is WrapperActivity with wrapper_type 3, against the test server. The
 * first test waits for ten remaining spins, taps the wheel and sees the server count one spin. It
 * then lets main-looper time pass until the prize's red envelope opens for the CHALLENGE_TURN
 * carrier. Watching that envelope's video must pay the prize once, as coins or as one diamond. The
 * second test finds the one cell of the bottom grid whose toOtherKey is "1" and checks that
 * clicking it opens TaskCpdActivity.
 */
package com.seltalia.joypark.ui.fragment

import android.content.Intent
import android.widget.GridView
import android.widget.TextView
import com.seltalia.backend.User
import com.seltalia.joypark.R
import com.seltalia.joypark.account.ServerTest
import com.seltalia.joypark.mvp.model.TurnBean
import com.seltalia.joypark.ui.activitys.RedAwardActivity
import com.seltalia.joypark.ui.activitys.TaskCpdActivity
import com.seltalia.joypark.ui.activitys.WrapperActivity
import com.seltalia.joypark.ui.widgets.wheelsruf.view.WheelSurfView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TurnTableFragmentTest : ServerTest() {
    private lateinit var user: User

    @Before
    fun signInUser() {
        user = signIn(null)
    }

    @Test
    fun spinTurnsToTheServersPrizeWhoseRedEnvelopesVideoPaysItOnce() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WrapperActivity::class.java).putExtra("wrapper_type", 3)
        val activity = Robolectric.buildActivity(WrapperActivity::class.java, intent).setup().get()
        val times = activity.findViewById<TextView>(R.id.tvTurntableTimes)
        // Ten spins remain before the first one.
        until("reply") { times.text.toString() == "剩余次数10次" }

        activity.findViewById<WheelSurfView>(R.id.turnTableView).performClick()
        // First, the server must have counted exactly one spin.
        until("reply") { user.spinsToday == 1 }
        // Each round moves the main looper on by one second so the wheel's delayed steps can run;
        // peeking keeps the intent queued for the next line.
        until("reply") { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); shadowOf(activity).peekNextStartedActivity() != null }
        val red = shadowOf(activity).nextStartedActivity
        assertEquals(RedAwardActivity::class.java.name, red.component?.className)
        assertEquals("CHALLENGE_TURN", red.getStringExtra("main_carrier_type"))
        // The extra id must be present and non-empty; the !! fails the test if it is missing.
        assertTrue(red.getStringExtra("main_extra_id")!!.isNotEmpty())
        val shown = watchEnvelope(red)
        // A coin prize shows its coins; a voucher the generic text.
        assertTrue(if (user.coin > 0) shown.endsWith("+${user.coin}") else user.diamonds == 1 && shown == "大量金币已到账")
        // Coins and diamonds after the first viewing, taken as a pair; a repeat viewing must leave
        // both unchanged.
        val paid = user.coin to user.diamonds
        watchEnvelope(red)
        assertEquals(paid, user.coin to user.diamonds)
    }

    @Test
    fun theTrialCellOfTheBottomGridOpensTheTrialTasks() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WrapperActivity::class.java).putExtra("wrapper_type", 3)
        val activity = Robolectric.buildActivity(WrapperActivity::class.java, intent).setup().get()
        val grid = activity.findViewById<GridView>(R.id.gvTurnTable)
        until("reply") { grid.adapter != null }
        // single() fails unless exactly one bottom cell has toOtherKey "1"; every item must be a
        // TurnBean.Bottom, or the cast fails.
        val cell = (0 until grid.adapter.count).single { (grid.adapter.getItem(it) as TurnBean.Bottom).toOtherKey == "1" }
        // The item view is taken straight from the adapter rather than from the grid's children,
        // and is passed with the cell's position and id 0.
        grid.performItemClick(grid.adapter.getView(cell, null, grid), cell, 0)
        assertEquals(TaskCpdActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
