/*
 * Gives every server-backed test a fresh Backend and helpers that drive screens until its replies
 * show. Setup points ApiManager and the reward callback at the backend, logs any earlier user out
 * and resets the fast-click guard. Teardown stops the backend and clears both URLs so no test
 * reaches another's server. The helpers build on each other: watchEnvelope and claim end in award,
 * and all waiting goes through until.
 */
package com.seltalia.joypark.account

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bytedance.msdk.api.v2.RewardCallback
import com.seltalia.backend.Backend
import com.seltalia.backend.User
import com.seltalia.joypark.R
import com.seltalia.joypark.device.AppConfig
import com.seltalia.joypark.manager.ApiManager
import com.seltalia.joypark.manager.UserManager
import com.seltalia.joypark.mvp.model.UserBean
import com.seltalia.joypark.ui.activitys.AwardActivity
import com.seltalia.joypark.ui.activitys.RedAwardActivity
import lib.common.app.utils.click.FastClickUtils
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.time.Duration

/** Runs the screens against the backend stand-in on a loopback port. */
abstract class ServerTest {
    /**
     * Replaced before each test; subclasses read its baseUrl and user lists.
     */
    lateinit var backend: Backend

    @Before
    fun startBackend() {
        backend = Backend().start()
        ApiManager.baseUrl = backend.baseUrl
        RewardCallback.url = backend.baseUrl + "ad/reward"
        // UserManager is a process-wide singleton, so a user saved by an earlier test would
        // otherwise still be signed in.
        UserManager.getInstance().logout()
        FastClickUtils.isFastClick(-1)
    }

    @After
    fun stopBackend() {
        backend.stop()
        ApiManager.baseUrl = null
        RewardCallback.url = null
    }

    /** Signs a stand-in user in, as a login would have. */
    fun signIn(mobile: String? = "13800000000"): User = backend.newUser().also { user ->
        user.mobile = mobile
        UserManager.getInstance().saveUser(UserBean().apply {
            // The saved userId is the backend id as text and the token is the backend's, so the
            // app's calls act as this user.
            userId = user.id.toString(); token = user.token; this.mobile = mobile
        })
    }

    /** Opens the award screen [award] and waits for its report and the balance it shows: the user then holds [coin] coins. */
    fun claim(award: Intent, user: User, coin: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the screen's refresh throttle
        award(award)
        // The server-side balance is polled, since the award screen reports to the server
        // asynchronously.
        until("the award's balance") { user.coin == coin }
    }

    /** The card the 刮刮卡 page at [url] drew: its coins and key. */
    fun drawnCard(url: String): Pair<Int, String> =
        Regex("coin: (\\d+), key: '([^']+)'").find(URL(url).readText())!!.destructured.let { (coin, key) -> coin.toInt() to key }

    /** Runs the main looper, 10 ms of its clock at a time, until [done] holds (server replies arrive on it). */
    fun until(what: String, done: () -> Boolean) {
        // 1000 rounds of 10 ms give about ten seconds of looper clock, and as much wall time,
        // before failing.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return
            // The sleep gives the backend's threads time to answer; idling the looper alone only
            // runs what is already posted.
            Thread.sleep(10)
        }
        throw AssertionError("never: $what")
    }

    /** Watches the video of the red envelope [envelope] opens to its end, then shows the award screen it leads to (see [award]). */
    fun watchEnvelope(envelope: Intent): String {
        // One video left lets the envelope play its video instead of refusing.
        AppConfig.gromoreVideoSurplus = 1
        val red = Robolectric.buildActivity(RedAwardActivity::class.java, envelope).setup().get()
        red.findViewById<View>(R.id.ivRedAwardVedio).performClick()
        // peek leaves the intent in place, so nextStartedActivity below still returns it.
        until("the video's end") { shadowOf(red).peekNextStartedActivity() != null }
        return award(shadowOf(red).nextStartedActivity)
    }

    /** Shows the award screen [intent] opens and gives its reward text once the backend's balance has come. */
    fun award(intent: Intent): String {
        val award = Robolectric.buildActivity(AwardActivity::class.java, intent).setup().get()
        // tvAwardCash is filled only when the balance reply has come, so it marks the screen as
        // ready.
        until("the balance") { award.findViewById<TextView>(R.id.tvAwardCash).text.isNotEmpty() }
        return award.findViewById<TextView>(R.id.tvAwardContent).text.toString()
    }
}
