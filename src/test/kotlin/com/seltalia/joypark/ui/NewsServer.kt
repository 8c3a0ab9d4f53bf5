package com.seltalia.joypark.ui

import android.os.Looper
import com.seltalia.backend.Backend
import com.seltalia.backend.User
import com.seltalia.joypark.manager.ApiManager
import com.seltalia.joypark.manager.UserManager
import com.seltalia.joypark.mvp.model.UserBean
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The backend stand-in for the news screens' tests, on a loopback port, and a user signed in to it. */
class NewsServer {
    val backend = Backend().start()

    init {
        ApiManager.baseUrl = backend.baseUrl
        UserManager.getInstance().logout()
    }

    /** A user with a bound mobile, so logged in, as after a login. */
    fun signIn(): User = backend.newUser().also { user ->
        user.mobile = "13800000000"
        UserManager.getInstance().saveUser(UserBean().apply { userId = "${user.id}"; token = user.token; mobile = user.mobile })
    }

    fun stop() {
        backend.stop()
        ApiManager.baseUrl = null
    }
}

/** Runs the main looper, 10 ms of its clock at a time, until [condition] holds (server replies arrive on it). */
fun await(condition: () -> Boolean) {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("condition never held")
}
