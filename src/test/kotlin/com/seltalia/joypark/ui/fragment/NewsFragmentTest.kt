/*
 * Exercises the news tab of MainActivity against the test server. The first test signs in and
 * seeds a coin total. It then checks the coin and progress texts and the sign dialog shown over
 * the tab. It also checks that an article link leaves the tab's WebView for NewsWebActivity, and
 * that leaving the tab after fifteen seconds reports the reading time. The second test claims the
 * red box's reading reward through its video. It then checks that the box's progress text counts
 * the reward after a pause and resume.
 */
package com.seltalia.joypark.ui.fragment

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.seltalia.joypark.R
import com.seltalia.joypark.account.ServerTest
import com.seltalia.joypark.manager.UserManager
import com.seltalia.joypark.ui.activitys.MainActivity
import com.seltalia.joypark.ui.activitys.NewsWebActivity
import com.seltalia.joypark.ui.activitys.WrapperActivity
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NewsFragmentTest : ServerTest() {
    @Test
    fun theNewsTabShowsCoinsAndTheSignDialogOpensArticlesAndReportsReadingTime() {
        signIn()
        // Set on the app side before MainActivity is built, so the coin text below shows this
        // value, with 123456 coins expected beside 12.34 yuan.
        UserManager.getInstance().coin = "123456"
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        until("reply") { activity.findViewById<View>(R.id.red_box_bottom_container) != null }
        assertEquals("123456≈12.34元", activity.findViewById<TextView>(R.id.tv_coin).text.toString())
        // The tv4 progress starts at 0/20 for a user with no reading yet.
        assertEquals("进度:0/20", activity.findViewById<TextView>(R.id.tv4).text.toString())

        // Picks the one shown dialog that has a tv_sign button; single() fails if none or several
        // are shown.
        val sign = ShadowDialog.getShownDialogs().single { it.findViewById<View>(R.id.tv_sign) != null }
        sign.findViewById<View>(R.id.tv_sign).performClick()
        // One tap both closes the dialog and, as checked below, starts the sign page.
        assertFalse(sign.isShowing)
        val wrapper = shadowOf(activity).nextStartedActivity
        assertEquals(WrapperActivity::class.java.name, wrapper.component?.className)
        // 4 is the same wrapper_type that opens SignFragment in WrapperActivityTest.
        assertEquals(4, wrapper.getIntExtra("wrapper_type", 0))

        val web = activity.findViewById<BrowserLayout>(R.id.browser).webView!!
        // A true return means the tab's WebView does not load the link itself; the article opens
        // in its own activity instead.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://news.example/a.html"))
        val article = shadowOf(activity).nextStartedActivity
        assertEquals(NewsWebActivity::class.java.name, article.component?.className)
        assertEquals("https://news.example/a.html", article.getStringExtra("NEWS_URL"))

        // Fifteen seconds of main-looper time pass with the news tab in front.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        activity.findViewById<View>(R.id.tab_rl_two).performClick()
        // The newsTime report is expected once the news tab is left for the second tab.
        until("reply") { backend.reports.any { it.kind == "newsTime" } }
        // single() also fails if the reading time was reported more than once.
        assertTrue(backend.reports.single { it.kind == "newsTime" }.body["seconds"].asInt >= 15)
    }

    @Test
    fun theRedBoxsVideoPaysAReadingRewardThatTheRunningBoxCounts() {
        val user = signIn()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        until("the red box") { activity.findViewById<View>(R.id.cdvvYilanTime) != null }
        activity.findViewById<View>(R.id.cdvvYilanTime).performClick()
        // The box opens a red envelope whose video, once watched, must show the 20-coin credit.
        assertTrue(watchEnvelope(shadowOf(activity).nextStartedActivity).endsWith("+20"))
        // Checked on the server-side user: 20 coins and one read counted today.
        assertEquals(20 to 1, user.coin to user.readsToday)
        // The progress text is only expected to read 1/20 after MainActivity is paused and
        // resumed.
        controller.pause().resume()
        until("the running box") { activity.findViewById<TextView>(R.id.tv4)?.text.toString() == "进度:1/20" }
    }
}
