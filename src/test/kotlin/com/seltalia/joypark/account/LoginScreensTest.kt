/*
 * Each test builds one screen with Robolectric against ServerTest's backend, taps it like a user
 * and polls with until for replies from the network. Two helpers hold the shared steps: entering a
 * number with the code the backend recorded for it, and the sign-in with its agreement box.
 * Screens opened next are checked through started intents; only the packet test builds the login
 * screen it leads to.
 */
package com.seltalia.joypark.account

import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.seltalia.joypark.R
import com.seltalia.joypark.device.DialogState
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
        // The code goes out through a network call, so the helper waits for the backend's record
        // of it.
        send.performClick()
        until("code texted") { backend.smsCodes[mobile] != null }
        assertFalse(send.isEnabled)
        screen.findViewById<EditText>(R.id.etLoginCode).setText(backend.smsCodes[mobile])
    }

    /**
     * peek leaves the intent recorded, so until can check it on every poll.
     */
    private fun opened(screen: android.app.Activity) = shadowOf(screen).peekNextStartedActivity()?.component?.className

    /** Ticks the agreement, signs in with WeChat and waits for the main screen. */
    private fun signInWithWechat(screen: android.app.Activity) {
        screen.findViewById<CheckBox>(R.id.wxloginCheck).isChecked = true
        // Advances the main looper by a second so work posted after the tick, delayed posts
        // included, runs before the tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        screen.findViewById<View>(R.id.rlLoginWx).performClick()
        until("main screen") { opened(screen) == MainActivity::class.java.name }
    }

    @Test
    fun wechatLoginNeedsTheAgreementThenSignsInAndOpensTheMainScreen() {
        val screen = Robolectric.buildActivity(WxLoginActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.rlLoginWx).performClick()
        // The first tap comes before the box is ticked; the single() below also shows it made no
        // account.
        assertEquals("请勾选同意后再进行登录", ShadowToast.getTextOfLatestToast())
        signInWithWechat(screen)
        assertEquals(backend.users.single().openid, UserManager.getInstance().wxOpenid)
    }

    @Test
    fun theNewcomerPacketOfferedToAGuestLandsOnItsFirstSignInOnly() {
        DialogState.setNewcomerDialogShown(false) // as the app starts
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // A non-empty token shows the guest's account has arrived from the backend.
        until("the guest's account") { UserManager.getInstance().token.isNotEmpty() }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // A pause and resume gives the screen another resume with the guest account in place.
        main.pause().resume()
        // Each task reply also shows the loading dialog, so the packet need not be the latest dialog.
        val shownPacket = { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.try_onClick) != null } }
        until("the newcomer packet") { shownPacket() != null }
        val packet = shownPacket()!!
        // The packet's text names the 1000 and 1 that the account is checked for after sign-in.
        assertEquals("点击领取\n1000金币，1提现券", packet.findViewById<TextView>(R.id.tv_icon).text.toString())
        packet.findViewById<View>(R.id.try_onClick).performClick()
        // The tap opens the login screen, and its intent is kept for both sign-ins below.
        val login = shadowOf(main.get()).nextStartedActivity
        signInWithWechat(Robolectric.buildActivity(WxLoginActivity::class.java, login).setup().get())
        val account = backend.users.single()
        // The first sign-in pays the packet: 1000 coin and 1 in diamonds.
        assertEquals(1000 to 1, account.coin to account.diamonds)

        signInWithWechat(Robolectric.buildActivity(WxLoginActivity::class.java, login).setup().get())
        // A second sign-in from the same intent leaves the balance as it was, so the packet lands
        // only once.
        assertEquals(1000 to 1, account.coin to account.diamonds)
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
        // The backend gets an account that already owns this number, so binding it clashes.
        backend.newUser().mobile = "13800000000"
        val screen = Robolectric.buildActivity(BindMobileActivity::class.java).setup().get()
        enterMobileAndTextedCode(screen, "13800000000")
        screen.findViewById<TextView>(R.id.tvLoginNext).performClick()
        // The keep-which question comes after a network reply, so the test waits for the dialog.
        until("keep-which dialog") { ShadowDialog.getLatestDialog() is CustomDialogAsApple }
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_btn_right).performClick()
        assertEquals(MobileLoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
