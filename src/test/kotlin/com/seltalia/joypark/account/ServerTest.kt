package com.seltalia.joypark.account

import android.os.Looper
import com.seltalia.backend.Backend
import com.seltalia.backend.User
import com.seltalia.joypark.manager.ApiManager
import com.seltalia.joypark.manager.UserManager
import com.seltalia.joypark.mvp.model.UserBean
import lib.common.app.utils.click.FastClickUtils
import org.junit.After
import org.junit.Before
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
