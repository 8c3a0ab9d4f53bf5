/*
 * Drives the CPD trial screen through both of its tabs against the test server that ServerTest
 * provides. The first test follows the daily picks tab from the list through download, install,
 * play and claim. At each step it checks the carrier state the server keeps under "CPD:" plus the
 * package. The second test starts from an app the server already counts as installed and claims it
 * from the history tab. Between steps, TrialSupport installs packages and sets foreground time. A
 * pause and resume of the activity controller is what moves a row's button on to its next label.
 */
package com.seltalia.joypark.tasks

import android.provider.Settings
import android.view.View
import android.widget.Button
import androidx.viewpager.widget.ViewPager
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.joypark.R
import com.seltalia.joypark.account.ServerTest
import com.seltalia.joypark.manager.DownloadApkManager
import com.seltalia.joypark.ui.activitys.AwardActivity
import com.seltalia.joypark.ui.activitys.TaskCpdActivity
import com.seltalia.joypark.ui.fragment.TaskCpdFragment
import com.seltalia.joypark.ui.fragment.TaskCpdHistoryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowUsageStatsManager

@RunWith(RobolectricTestRunner::class)
class CpdScreensTest : ServerTest() {
    /**
     * The one trial package both tests offer, install and claim; the server's carrier key for it
     * is "CPD:" followed by this name.
     */
    private val pkg = "com.joypark.cpd.farm"

    @Test
    fun dailyPicksListTheServedAppsNotInstalledThenATriedAppIsClaimed() {
        val user = signIn()
        TrialSupport.install("com.joypark.cpd.chess") // an app this phone has is not offered
        val screen = Robolectric.buildActivity(TaskCpdActivity::class.java).setup()
        // The picks tab is the only TaskCpdFragment the activity attaches; single() fails if there
        // are none or several.
        val picks = screen.get().supportFragmentManager.fragments.filterIsInstance<TaskCpdFragment>().single()
        val list = picks.requireView().findViewById<RecyclerView>(R.id.recy_task)
        // Both the adapter count and the laid-out children must be 1, so getChildAt(0) below is
        // the farm row; the chess package installed before the screen opened has no row.
        until("the daily picks") { list.adapter!!.itemCount == 1 && list.childCount == 1 }

        TrialSupport.use("com.seltalia.joypark", 1) // usage access granted
        TrialSupport.serveDownloads()
        // The row's button opens a dialog whose download button fetches the APK through
        // DownloadApkManager, which runs on the service bound by serveDownloads.
        list.getChildAt(0).findViewById<View>(R.id.item_btn_submit).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_download).performClick()
        until("the APK from the backend") { DownloadApkManager.getInstance().hasDownloadedApk(pkg) }
        // Installing sends PACKAGE_ADDED, and the server must then record the install as
        // "installed".
        TrialSupport.install(pkg)
        until("the install tracked") { user.carriers["CPD:$pkg"] == "installed" }

        // 去试玩 opens the installed app, or the usage access settings while access is off.
        val tryPlay = { list.getChildAt(0).findViewById<View>(R.id.item_btn_submit).performClick(); shadowOf(screen.get()).nextStartedActivity }
        // Each tryPlay call consumes one started intent, so the two checks must run in this order
        // and see only their own tap.
        assertEquals(pkg, tryPlay().`package`)
        ShadowUsageStatsManager.reset()
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, tryPlay().action)

        // 40 seconds of foreground time for pkg; after the resume the row turns claimable and the
        // server records "activated".
        TrialSupport.use(pkg, 40)
        screen.pause().resume()
        until("claimable") { list.getChildAt(0).findViewById<Button>(R.id.item_btn_submit).text == "立即领取" }
        until("the activation tracked") { user.carriers["CPD:$pkg"] == "activated" }
        list.getChildAt(0).findViewById<View>(R.id.item_btn_submit).performClick()
        // Claiming starts AwardActivity and finishes the CPD screen in the same tap.
        assertEquals(AwardActivity::class.java.name, shadowOf(screen.get()).nextStartedActivity.component!!.className)
        assertTrue(screen.get().isFinishing)
    }

    @Test
    fun historyTabClaimsAnInstalledAppOnceAndLeavingAsksFirst() {
        // The carrier is preset to "installed" on the server, so the history tab lists the app
        // with no download step.
        val user = signIn().apply { carriers["CPD:$pkg"] = "installed" }
        TrialSupport.install(pkg)
        val screen = Robolectric.buildActivity(TaskCpdActivity::class.java).setup()
        // The pager holds two pages, the picks tab and the history tab.
        assertEquals(2, screen.get().findViewById<ViewPager>(R.id.vpTaskCpd).adapter!!.count)
        screen.get().switchToHistoryTab()
        val history = screen.get().supportFragmentManager.fragments.filterIsInstance<TaskCpdHistoryFragment>().single()
        val list = history.requireView().findViewById<RecyclerView>(R.id.recy_task)
        until("the installed trial app") { list.childCount == 1 }

        TrialSupport.use(pkg, 40)
        screen.pause().resume()
        val button = { list.getChildAt(0).findViewById<Button>(R.id.item_btn_submit) }
        until("claimable") { button().text == "立即领取" }
        button().performClick()
        val award = shadowOf(screen.get()).nextStartedActivity
        // The award intent carries carrier type CPD_USEAPP and extra id "cpd_" plus the package,
        // and claim pays against them; repeating claim with the same expected balance of 300 shows
        // there is no second payment.
        assertEquals("CPD_USEAPP", award.getStringExtra("main_carrier_type"))
        assertEquals("cpd_$pkg", award.getStringExtra("main_extra_id"))
        // The server pays an installed trial app without the picks tab's activation, and only once.
        claim(award, user, 300)
        claim(award, user, 300)

        // The first back only shows a dialog; the screen finishes only when its right button is
        // tapped.
        screen.get().onBackPressed()
        assertFalse(screen.get().isFinishing)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_right).performClick()
        assertTrue(screen.get().isFinishing)
    }
}
