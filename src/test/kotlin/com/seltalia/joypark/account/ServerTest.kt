package com.seltalia.joypark.account

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.seltalia.backend.Backend
import com.seltalia.backend.User
import com.seltalia.joypark.R
import com.seltalia.joypark.manager.ApiManager
import com.seltalia.joypark.manager.UserManager
import com.seltalia.joypark.mvp.model.UserBean
import com.seltalia.joypark.ui.activitys.AwardActivity
import lib.common.app.utils.click.FastClickUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the screens against the backend stand-in on a loopback port. */
abstract class ServerTest {
    lateinit var backend: Backend

    @Before
    fun startBackend() {
        backend = Backend().start()
        ApiManager.baseUrl = backend.baseUrl
        UserManager.getInstance().logout()
        FastClickUtils.isFastClick(-1)
    }

    @After
    fun stopBackend() {
        backend.stop()
        ApiManager.baseUrl = null
    }

    /** Signs a stand-in user in, as a login would have. */
    fun signIn(mobile: String? = "13800000000"): User = backend.newUser().also { user ->
        user.mobile = mobile
        UserManager.getInstance().saveUser(UserBean().apply {
            userId = user.id.toString(); token = user.token; this.mobile = mobile
        })
    }

    /** Opens the award screen [award] and waits for its report and the balance it shows: the user then holds [coin] coins. */
    fun claim(award: Intent, user: User, coin: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the screen's refresh throttle
        val screen = Robolectric.buildActivity(AwardActivity::class.java, award).setup().get()
        until("the award's balance") { user.coin == coin && screen.findViewById<TextView>(R.id.tvAwardCash).text.contains("当前金币数") }
        assertEquals(coin, user.coin)
    }

    /** Runs the main looper, 10 ms of its clock at a time, until [done] holds (server replies arrive on it). */
    fun until(what: String, done: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("never: $what")
    }
}
