/*
 * Opens AwardActivity directly with hand-built intents against the test server, and checks what
 * the screen shows and what the server pays. The first test covers a download award that is paid
 * on open, a back button that appears after a countdown, and a balance that refreshes on resume.
 * The second walks the withdrawal button through phone binding, a successful withdrawal and the
 * follow-up link to the tasks tab. The third checks that a sign-in withdrawal keeps its
 * confirmation text after an ad reward. Every test starts from a user made by signIn(null).
 */
package com.seltalia.joypark.ui.activitys

import android.content.Intent
import android.view.View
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AwardActivityTest : ServerTest() {
    private lateinit var user: User

    @Before
    fun signInUser() {
        user = signIn(null)
    }

    /**
     * Builds the intent, choosing the putExtra overload by runtime type: Int and Double keep their
     * types, and anything else is cast to String, which throws ClassCastException for other types.
     */
    private fun award(vararg extras: Pair<String, Any>) = Intent(RuntimeEnvironment.getApplication(), AwardActivity::class.java).apply {
        extras.forEach { (key, value) -> if (value is Int) putExtra(key, value) else if (value is Double) putExtra(key, value) else putExtra(key, value as String) }
    }

    private fun text(activity: AwardActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun awardIsReportedShownAndClosableAfterTheCountdownWithTheBalanceRefreshedOnResume() {
        // With the carrier already at "1", opening the award is enough for the server to pay.
        user.carriers["FIRSTDOWNLOADS:trial_puzzle"] = "1" // played long enough
        val controller = Robolectric.buildActivity(AwardActivity::class.java,
            award("main_carrier_type" to "FIRSTDOWNLOADS", "main_cur_coin" to 300, "main_extra_id" to "trial_puzzle")).setup()
        val activity = controller.get()
        assertTrue(text(activity, R.id.tvAwardContent).contains("+300"))
        until("reply") { user.coin == 300 }

        // The back arrow must be visible after 3 seconds of looper time, so closing is possible
        // only once the countdown ends.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ivAwardBack).visibility)
        controller.pause().resume()
        // The resume fetches the balance again, and 300 coins is shown as about 0.03.
        until("reply") { text(activity, R.id.tvAwardCash).contains("当前金币数：300≈0.03元") }
        activity.findViewById<View>(R.id.ivAwardBack).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withdrawalAsksForAPhoneFirstThenWithdrawsAndOffersAnotherOnTheTasksTab() {
        // At the rate shown in the first test (300 ≈ 0.03), 3000 coins match the 0.3 withdrawal,
        // and the balance must fall to 0 afterwards.
        user.coin = 3000
        user.diamonds = 1
        val activity = Robolectric.buildActivity(AwardActivity::class.java, award("main_carrier_type" to "WITHDRAWAL_WELFARE_SUCCEED",
            "mUnitId" to "tier_0", "mCash" to 0.3)).setup().get()
        val high = activity.findViewById<TextView>(R.id.tvAwardHigh)

        // With no mobile on the account, the first tap opens BindMobileActivity instead of
        // withdrawing.
        high.performClick()
        until("reply") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(BindMobileActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        user.mobile = "13800000000"
        // Advancing the clock a second before the next tap keeps the taps apart.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        high.performClick()
        until("reply") { high.text.toString() == "再次提现" }
        assertEquals("恭喜您，提现成功！", text(activity, R.id.tvAwardContent))
        assertEquals(0, user.coin)

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        high.performClick()
        // The third tap's intent carries type FRAGMENT_TAG_FOUR, the same "type" extra that
        // MainActivity reads to pick a tab.
        assertEquals("FRAGMENT_TAG_FOUR", shadowOf(activity).nextStartedActivity.getStringExtra("type"))
    }

    @Test
    fun theSignInWithdrawalKeepsItsConfirmationWhenAVideoWasPaidJustBefore() {
        // The ad network pays a watched video; the next coin message would show that amount.
        (URL(backend.baseUrl + "ad/reward").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            outputStream.use { it.write("{\"userId\":\"${user.id}\",\"carrierType\":\"CHALLENGE_VEDIO\"}".toByteArray()) }
            inputStream.use { it.readBytes() }
        }
        val activity = Robolectric.buildActivity(AwardActivity::class.java, award("main_carrier_type" to "WITHDRAWAL_SIGN_SUCCEED",
            "mUnitId" to "tier_0", "mCash" to 0.3)).setup().get()
        // About half a second of both real and looper time, so replies from background requests
        // reach the main thread before the text is checked.
        repeat(50) { ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS); Thread.sleep(10) }
        assertEquals("确定提现0.3元至微信", text(activity, R.id.tvAwardContent))
    }
}
