package com.seltalia.joypark

import android.os.Looper
import com.seltalia.backend.Backend
import com.seltalia.backend.User
import com.seltalia.joypark.manager.ApiManager
import com.seltalia.joypark.manager.UserManager
import com.seltalia.joypark.mvp.model.UserBean
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** Runs the backend stand-in for a test, with a user signed in as a login would have left it. */
class BackendRule : ExternalResource() {
    lateinit var backend: Backend
    lateinit var user: User

    override fun before() {
        backend = Backend().start()
        ApiManager.baseUrl = backend.baseUrl
        user = backend.newUser()
        UserManager.getInstance().saveUser(UserBean().apply { userId = user.id.toString(); token = user.token })
    }

    override fun after() {
        backend.stop()
        ApiManager.baseUrl = null
        UserManager.getInstance().logout()
    }

    /** Lets the main looper run, replies included, until [done]. */
    fun await(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("the screen never got the server's reply")
    }
}
