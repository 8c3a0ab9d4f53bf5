package com.seltalia.joypark.account

import android.app.Activity
import android.view.View
import android.webkit.WebSettings
import android.widget.TextView
import com.seltalia.joypark.R
import com.seltalia.joypark.manager.TrayPreferenceManager
import com.seltalia.joypark.manager.UserManager
import com.seltalia.joypark.ui.activitys.AboutusActivity
import com.seltalia.joypark.ui.activitys.SettingsActivity
import com.seltalia.joypark.ui.activitys.WebActivity
import com.seltalia.joypark.ui.activitys.WxLoginActivity
import com.seltalia.joypark.ui.widgets.BindWxDialog
import com.seltalia.library.widgets.BrowserLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ProfileScreensTest : ServerTest() {

    @Test
    fun bindWxDialogAuthorisesWechatUploadsTheProfileAndCloses() {
        // The user is kept so its server-side openid can be checked after binding.
        val user = signIn()
        // The dialog needs a started activity as its host, so a bare Activity is built.
        val dialog = BindWxDialog(Robolectric.buildActivity(Activity::class.java).setup().get())
        dialog.show()
        // The next button authorises WeChat and uploads the profile; the dialog closes only after
        // the server reply, hence the poll.
        dialog.findViewById<View>(R.id.btn_dialogper_next).performClick()
        until("profile bound") { !dialog.isShowing }
        // The server now holds a non-empty openid for the user, and UserManager keeps the same one
        // locally.
        assertTrue(user.openid!!.isNotEmpty())
        assertEquals(user.openid, UserManager.getInstance().wxOpenid)
    }

    @Test
    fun aboutShowsTheVersionTheChannelsAndItsCopyrightLongPressUnlocksLogout() {
        val about = Robolectric.buildActivity(AboutusActivity::class.java).setup().get()
        assertEquals("JoyPark v1.0", about.findViewById<TextView>(R.id.tvAboutasVersion).text.toString())
        // A long press on the icon toasts the channel information, led by the official channel.
        about.findViewById<View>(R.id.ivAboutasIcon).performLongClick()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("自有渠道：official"))
        about.findViewById<View>(R.id.tv_about_copyright).performLongClick()
        // The flag defaults to false when absent, so true proves the long press stored it.
        assertTrue(TrayPreferenceManager.getTrayStorage().getBoolean("is_show_login_btn", false))
    }

    @Test
    fun settingsShowsTheAccountClearsTheCacheAndLogsOutBackToLogin() {
        val user = signIn()
        TrayPreferenceManager.getTrayStorage().putBoolean("is_show_login_btn", true)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // right reads the tv_right value text inside one settings row, so each row is checked by
        // its own id.
        fun right(row: Int) = settings.findViewById<View>(row).findViewById<TextView>(R.id.tv_right).text.toString()
        assertEquals("13800000000", right(R.id.item_phone))
        // signIn binds no openid, so the WeChat row reads 未授权 (not authorised).
        assertEquals("未授权", right(R.id.item_wechat))
        // The invite code row shows the backend user id.
        assertEquals(user.id.toString(), right(R.id.item_invitedCode))

        settings.findViewById<View>(R.id.item_cleanCache).performClick()
        // The right button of the confirm dialog clears the cache, after which its size reads 0KB.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_right).performClick()
        assertEquals("0KB", right(R.id.item_cleanCache))

        settings.findViewById<View>(R.id.btn_switch).performClick()
        // Logging out is confirmed through the left button; this ends the session and starts
        // WxLoginActivity.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_left).performClick()
        assertFalse(UserManager.getInstance().isLogin())
        assertEquals(WxLoginActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
    }

    @Test
    fun agreementLinksOpenTheServersPagesUnderTheirTitlesAndPaymentLinksGoOutside() {
        signIn()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Each agreement row is paired with the page name its URL must end in.
        for ((row, name) in listOf(R.id.item_userAgree to "register", R.id.item_privacyAgree to "privacy")) {
            settings.findViewById<View>(row).performClick()
            // The recorded intent is replayed into a WebActivity so its WebView can be inspected.
            val web = Robolectric.buildActivity(WebActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
            val title = web.findViewById<TextView>(R.id.tv_activity_title).text.toString()
            val webView = web.findViewById<BrowserLayout>(R.id.browser_layout).webView!!
            val url = shadowOf(webView).lastLoadedUrl
            assertEquals(backend.baseUrl + "agreement/$name.html", url)
            // The title shown on the screen must be the h1 of the page the server serves at that
            // URL.
            assertTrue(URL(url).readText().contains("<h1>$title</h1>"))
            assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=1"))
            assertEquals("weixin://wap/pay?prepayid=1", shadowOf(web).nextStartedActivity.dataString)
            // A payment app this phone lacks opens nothing, and the page stays; a secure page loads
            // no plain-HTTP parts.
            shadowOf(web.application).checkActivities(true)
            // With checking on, starting an intent nothing resolves throws
            // ActivityNotFoundException, so true here means the client caught it and kept the
            // page.
            assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "alipays://platformapi/startApp?appId=1"))
            // Checking is turned off again so the next loop pass starts the weixin activity as
            // before.
            shadowOf(web.application).checkActivities(false)
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.settings.mixedContentMode)
        }
    }
}
