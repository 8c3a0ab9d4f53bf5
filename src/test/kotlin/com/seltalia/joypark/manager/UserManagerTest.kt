/*
 * Checks that UserManager keeps a saved user in persistent storage, so a fresh instance reads it
 * back until logout. It also checks that isLogin needs a mobile as well as a token.
 */
package com.seltalia.joypark.manager

import com.seltalia.joypark.mvp.model.UserBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserManagerTest {
    @Test
    fun aSavedUserOutlivesARestartUntilLogout() {
        UserManager().saveUser(UserBean().apply { userId = "100001"; token = "t1"; mobile = "13800001111" })

        // A new instance reads only what was stored, as after an app restart.
        val restarted = UserManager()
        assertEquals("100001", restarted.userId)
        assertEquals("t1", restarted.token)
        assertTrue(restarted.isLogin())

        restarted.logout()
        // After logout the id reads as an empty string in any new instance.
        assertEquals("", UserManager().userId)
        assertFalse(UserManager().isLogin())
    }

    @Test
    fun aGuestWithOnlyADeviceLoginIsNotLoggedIn() {
        // No mobile is saved, so even with a token this user is not logged in.
        UserManager().saveUser(UserBean().apply { userId = "100002"; token = "t2" })
        assertFalse(UserManager().isLogin())
    }
}
