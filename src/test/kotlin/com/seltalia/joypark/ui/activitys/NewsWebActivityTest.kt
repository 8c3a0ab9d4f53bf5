/*
 * Reads a news article in NewsWebActivity against the test server. The page's finish brings up the
 * reading box with its progress. The 29 s countdown pays MINI_REWARD and adds to NewsTimeManager's
 * elapsed reading time. Tapping the box after that opens RedAwardActivity for BAIDU_NEWS with 20
 * coins.
 */
package com.seltalia.joypark.ui.activitys

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.seltalia.backend.MINI_REWARD
import com.seltalia.joypark.R
import com.seltalia.joypark.account.ServerTest
import com.seltalia.joypark.manager.NewsTimeManager
import com.seltalia.joypark.ui.widgets.CountDownVideoView
import com.seltalia.library.widgets.BrowserLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NewsWebActivityTest : ServerTest() {
    @Test
    fun readingThroughAnArticlePaysItsSmallRewardThenItsBoxOpensTheRewardScreen() {
        val user = signIn()
        val url = "https://news.example/article.html"
        val activity = Robolectric.buildActivity(NewsWebActivity::class.java, Intent().putExtra("NEWS_URL", url)).setup().get()
        val web = activity.findViewById<BrowserLayout>(R.id.browser_news).webView!!
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // The manager is a shared instance that may already hold time from earlier reads, so the
        // test compares before and after.
        val readBefore = NewsTimeManager.getLazyInstance().elapsedSeconds

        // The page is never really loaded here, so onPageFinished is called by hand to start the
        // reading.
        shadowOf(web).webViewClient.onPageFinished(web, url)
        until("reply") { activity.findViewById<View>(R.id.red_box_container) != null && activity.findViewById<View>(R.id.tv4) != null }
        // Progress starts at 0 of 20.
        assertEquals("进度:0/20", activity.findViewById<TextView>(R.id.tv4).text.toString())
        val box = activity.findViewById<CountDownVideoView>(R.id.cdvvYilanTime)
        // Robolectric runs the 29 s reading countdown to its end with the frames it draws.
        until("reply") { user.coin == MINI_REWARD }
        assertTrue(NewsTimeManager.getLazyInstance().elapsedSeconds - readBefore >= 29)
        // This is assigned inside the until block, so it is a var read with !! afterwards.
        var started: Intent? = null
        until("reply") {
            // Each try advances the clock 100 ms and taps again, because nextStartedActivity stays
            // null until the box starts the reward screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            box.performClick()
            started = shadowOf(activity).nextStartedActivity
            started != null
        }
        assertEquals(RedAwardActivity::class.java.name, started!!.component?.className)
        assertEquals("BAIDU_NEWS", started!!.getStringExtra("main_carrier_type"))
        assertEquals(20, started!!.getIntExtra("main_cur_coin", 0))
    }
}
