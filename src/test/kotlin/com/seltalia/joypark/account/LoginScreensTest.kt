package com.seltalia.joypark.account

import android.Manifest
import android.widget.EditText
import android.widget.TextView
import com.seltalia.joypark.R
import android.widget.CheckBox
import com.seltalia.joypark.manager.UserManager
import com.seltalia.joypark.ui.activitys.BindMobileActivity
import com.seltalia.joypark.ui.activitys.MainActivity
import com.seltalia.joypark.ui.activitys.MobileLoginActivity
import com.seltalia.joypark.ui.activitys.WxLoginActivity
import org.robolectric.shadows.ShadowToast
import com.seltalia.joypark.ui.widgets.CustomDialogAsApple
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginScreensTest : ServerTest() {

    @Before
    fun grantPhoneState() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE)

    /** Types the mobile, asks for a code, waits for the text the stand-in sent and types it in. */
    private fun enterMobileAndTextedCode(screen: android.app.Activity, mobile: String) {
        screen.findViewById<EditText>(R.id.etLoginMobile).setText(mobile)
        val send = screen.findViewById<TextView>(R.id.tvLoginSendcode)
        send.performClick()
        until("code texted") { backend.smsCodes[mobile] != null }
        assertFalse(send.isEnabled)
        screen.findViewById<EditText>(R.id.etLoginCode).setText(backend.smsCodes[mobile])
    }

    private fun opened(screen: android.app.Activity) = shadowOf(screen).peekNextStartedActivity()?.component?.className

    @Test
    fun wechatLoginNeedsTheAgreementThenSignsInAndOpensTheMainScreen() {
        val screen = Robolectric.buildActivity(WxLoginActivity::class.java).setup().get()
        val wechat = screen.findViewById<android.view.View>(R.id.rlLoginWx)
        wechat.performClick()
        assertEquals("请勾选同意后再进行登录", ShadowToast.getTextOfLatestToast())
        screen.findViewById<CheckBox>(R.id.wxloginCheck).isChecked = true
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        wechat.performClick()
        until("main screen") { opened(screen) == MainActivity::class.java.name }
        assertEquals(backend.users.single().openid, UserManager.getInstance().wxOpenid)
    }

    @Test
    fun mobileLoginSignsInWithTheTextedCode() {
        val screen = Robolectric.buildActivity(MobileLoginActivity::class.java).setup().get()
        enterMobileAndTextedCode(screen, "13900000000")
        screen.findViewById<CheckBox>(R.id.mobileloginCheck).isChecked = true
        screen.findViewById<TextView>(R.id.tvLoginNext).performClick()
        until("main screen") { opened(screen) == MainActivity::class.java.name }
        assertEquals("13900000000", UserManager.getInstance().mobile)
    }

    @Test
    fun bindingAMobileOfAnotherAccountAsksWhichAccountToKeep() {
        backend.newUser().mobile = "13800000000"
        val screen = Robolectric.buildActivity(BindMobileActivity::class.java).setup().get()
        enterMobileAndTextedCode(screen, "13800000000")
        screen.findViewById<TextView>(R.id.tvLoginNext).performClick()
        until("keep-which dialog") { ShadowDialog.getLatestDialog() is CustomDialogAsApple }
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_btn_right).performClick()
        assertEquals(MobileLoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
