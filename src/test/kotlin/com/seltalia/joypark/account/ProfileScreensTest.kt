package com.seltalia.joypark.account

import android.app.Activity
import android.view.View
import com.seltalia.joypark.R
import com.seltalia.joypark.manager.UserManager
import com.seltalia.joypark.ui.widgets.BindWxDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileScreensTest : ServerTest() {

    @Test
    fun bindWxDialogAuthorisesWechatUploadsTheProfileAndCloses() {
        val user = signIn()
        val dialog = BindWxDialog(Robolectric.buildActivity(Activity::class.java).setup().get())
        dialog.show()
        dialog.findViewById<View>(R.id.btn_dialogper_next).performClick()
        until("profile bound") { !dialog.isShowing }
        assertTrue(user.openid!!.isNotEmpty())
        assertEquals(user.openid, UserManager.getInstance().wxOpenid)
    }
}
