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

    /** Lets the main looper run until [done] holds. */
    fun until(what: String, done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("never: $what")
    }
}
