/*
 * Runs the sign-in page (WrapperActivity with wrapper_type 4) against the test server for a user
 * who has already signed three days. Signing today must go through a red envelope worth 400 coins
 * for the SIGN carrier. Watching its video must raise the server's coin count and signed days once
 * only. After a pause and resume, the sign button must report today as signed. Finally, the first
 * streak row's open button must start AwardActivity for the three-day streak's withdrawal.
 */
package com.seltalia.joypark.ui.fragment

import android.content.Intent
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.backend.User
import com.seltalia.joypark.R
import com.seltalia.joypark.account.ServerTest
import com.seltalia.joypark.ui.activitys.AwardActivity
import com.seltalia.joypark.ui.activitys.RedAwardActivity
import com.seltalia.joypark.ui.activitys.WrapperActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignFragmentTest : ServerTest() {
    private lateinit var user: User

    @Before
    fun signInUser() {
        user = signIn(null)
    }

    @Test
    fun signsTodayThroughTheRedEnvelopesVideoOnceAndAReachedStreakOffersItsWithdrawal() {
        // Three days are already signed, so today's sign-in makes four and a three-day streak is
        // reached.
        user.signedDays = 3
        val intent = Intent(RuntimeEnvironment.getApplication(), WrapperActivity::class.java).putExtra("wrapper_type", 4)
        val controller = Robolectric.buildActivity(WrapperActivity::class.java, intent).setup()
        val activity = controller.get()
        val week = activity.findViewById<RecyclerView>(R.id.rv_sign_list)
        // The week list shows seven days once the sign status has arrived.
        until("reply") { week.adapter?.itemCount == 7 }

        activity.findViewById<Button>(R.id.btnSign).performClick()
        val red = shadowOf(activity).nextStartedActivity
        assertEquals(RedAwardActivity::class.java.name, red.component?.className)
        assertEquals("SIGN", red.getStringExtra("main_carrier_type"))
        assertEquals(400, red.getIntExtra("main_cur_coin", 0))
        assertTrue(watchEnvelope(red).endsWith("+400"))
        // Server side after one viewing: 400 coins, and signed days up from 3 to 4.
        assertEquals(400 to 4, user.coin to user.signedDays)
        watchEnvelope(red) // the same day's sign-in again
        assertEquals(400 to 4, user.coin to user.signedDays)
        controller.pause().resume()
        // The button text is checked only after the page has been paused and resumed.
        until("reply") { activity.findViewById<Button>(R.id.btnSign).text.toString() == "今日已签到" }

        val streaks = activity.findViewById<RecyclerView>(R.id.rv_list)
        // A RecyclerView creates no row views until it is measured and laid out; without these two
        // calls findViewHolderForAdapterPosition would return null.
        streaks.measure(0, 0)
        streaks.layout(0, 0, 1000, 2000)
        streaks.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<Button>(R.id.btn_open).performClick()
        val award = shadowOf(activity).nextStartedActivity
        assertEquals(AwardActivity::class.java.name, award.component?.className)
        assertEquals("WITHDRAWAL_SIGN_SUCCEED", award.getStringExtra("main_carrier_type"))
        assertEquals("sign_3", award.getStringExtra("mUnitId"))
        // A tolerance is needed because the cash is a Double; the sign_3 streak is expected to
        // carry 0.3.
        assertEquals(0.3, award.getDoubleExtra("mCash", 0.0), 0.001)
    }
}
