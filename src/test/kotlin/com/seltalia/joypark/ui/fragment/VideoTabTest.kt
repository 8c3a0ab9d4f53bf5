/*
 * Covers the video tab of MainActivity against the test server. It checks the short-video
 * WebView's start page and that a video link opens VideoWebActivity. On that page, for a video the
 * server already marks as watched, the read box must open a red envelope for the VEDIO_RED
 * carrier. Last, it selects the tab strip's second tab and expects the draw-video fragment to have
 * placed a fragment in its frame container.
 */
package com.seltalia.joypark.ui.fragment

import android.content.Intent
import android.os.Looper
import android.view.View
import com.androidkun.xtablayout.XTabLayout
import com.seltalia.joypark.R
import com.seltalia.joypark.account.ServerTest
import com.seltalia.joypark.manager.NewsLocalRepository
import com.seltalia.joypark.ui.activitys.MainActivity
import com.seltalia.joypark.ui.activitys.RedAwardActivity
import com.seltalia.joypark.ui.activitys.VideoWebActivity
import com.seltalia.joypark.utils.encrypt.TokenSigner
import com.seltalia.library.widgets.BrowserLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoTabTest : ServerTest() {
    @Test
    fun aVideoLinkOpensItsPageWhoseReadBoxClaimsVedioRedAndTheSecondTabShowsTheDrawFeed() {
        val user = signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tab_rl_two).performClick()
        // Runs the work posted by the tab switch, so the WebView has been given its start page
        // before the check.
        shadowOf(Looper.getMainLooper()).idle()
        val web = main.findViewById<BrowserLayout>(R.id.blShortVedio).webView!!
        assertEquals(NewsLocalRepository.buildBaiduUrl("1033"), shadowOf(web).lastLoadedUrl)
        val url = "https://video.example/v1.html"
        // Unlike the news tab test, the return value is not checked here; only the started
        // activity is.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url)
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(VideoWebActivity::class.java.name, opened.component?.className)

        // The video was watched through before: the page's box is ready to claim at once.
        user.carriers["VEDIO_RED_MINI:" + TokenSigner.GetMD5Code(url)] = "1"
        // The page is built from the very intent the tab started, so it receives the same extras.
        val page = Robolectric.buildActivity(VideoWebActivity::class.java, opened).setup().get()
        val pageWeb = page.findViewById<BrowserLayout>(R.id.browser_news).webView!!
        // Robolectric's WebView loads nothing, so the page-finished callback is called by hand, as
        // if the video page had loaded.
        shadowOf(pageWeb).webViewClient.onPageFinished(pageWeb, url)
        var started: Intent? = null
        // Each round taps the box if it is in the layout yet and takes any started intent; the
        // safe call skips the tap while the box is still missing.
        until("reply") {
            page.findViewById<View>(R.id.cdvvYilanTime)?.performClick()
            started = shadowOf(page).nextStartedActivity
            started != null
        }
        assertEquals(RedAwardActivity::class.java.name, started!!.component?.className)
        assertEquals("VEDIO_RED", started!!.getStringExtra("main_carrier_type"))

        // Selecting through the XTabLayout tab calls select on it, which in turn fires the tab
        // listeners.
        main.findViewById<XTabLayout>(R.id.xtFragmentVedio).getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        // The !! and the cast fail the test if either fragment is missing or is of another type.
        val video = main.supportFragmentManager.findFragmentByTag("FRAGMENT_TAG_TWO")!!
        val draw = video.childFragmentManager.findFragmentByTag("FRAGMENT_TAG_SMALL_VEDIO") as DrawVideoFragment
        assertNotNull(draw.childFragmentManager.findFragmentById(R.id.frame_container))
    }
}
