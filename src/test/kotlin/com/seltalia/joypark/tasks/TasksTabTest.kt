/*
 * Tests the tasks tab of MainActivity, opened by tapping tab_rl_four, against the test server. The
 * first test checks the account header. It then follows the download row at index 3 through claim,
 * APK download, install, play and payout, tracking the server carrier
 * "FIRSTDOWNLOADS:trial_puzzle". The second test taps every row in turn and records which screen
 * each one starts and what it pays. The third checks the three header shortcuts. Rows refresh
 * their state between steps through the controller's pause and resume.
 */
package com.seltalia.joypark.tasks

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.joypark.R
import com.liulishuo.filedownloader.services.FileDownloadService
import com.ddfun.sdk.DdfunSdkManager
import com.fendasz.moku.planet.helper.MokuHelper
import com.seltalia.joypark.account.ServerTest
import com.seltalia.joypark.device.AppConfig
import com.seltalia.joypark.manager.DownloadApkManager
import com.seltalia.joypark.ui.activitys.AwardActivity
import com.seltalia.joypark.ui.activitys.CouponsRecordActivity
import com.seltalia.joypark.ui.activitys.MainActivity
import com.seltalia.joypark.ui.activitys.WithdrawActivity
import com.seltalia.joypark.ui.activitys.WrapperActivity
import com.seltalia.joypark.ui.fragment.TasksFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TasksTabTest : ServerTest() {

    @Test
    fun tasksTabShowsTheAccountThenADrainageTaskIsClaimedInstalledAndUsed() {
        // These values are preset on the server user so the header shows them. The gold label must
        // contain 5000, and with signedDays at 3 the sign hint must name 362 days.
        val user = signIn().apply { coin = 5000; diamonds = 2; signedDays = 3 }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<View>(R.id.tab_rl_four).performClick()
        val tasks = main.get().supportFragmentManager.fragments.filterIsInstance<TasksFragment>().single()
        val root = tasks.requireView()
        val list = root.findViewById<RecyclerView>(R.id.recy_tasks)
        // Twelve rows, both in the adapter and laid out as children, so every getChildAt index
        // used below exists.
        until("the task list") { list.adapter!!.itemCount == 12 && list.childCount == 12 }
        assertTrue(root.findViewById<TextView>(R.id.tv_task_gold).text.contains("5000"))
        assertEquals("还需连续签到362天，直接到账", root.findViewById<TextView>(R.id.tv_task_sign_hint).text.toString())
        // The sign-in strip has seven day cells.
        assertEquals(7, root.findViewById<RecyclerView>(R.id.rv_task_sign).adapter!!.itemCount)

        // The download row: claimed on the server, its APK downloading, then installed.
        TrialSupport.use("com.seltalia.joypark", 1) // usage access granted
        TrialSupport.serveDownloads()
        // The manifest must declare the download library's separate-process service, or the bind
        // that serveDownloads wires up has nothing to resolve to.
        assertNotNull(main.get().packageManager.resolveService(Intent(main.get(), FileDownloadService.SeparateProcessService::class.java), 0))
        // Tapping the download row first claims the task on the server, before any APK is fetched.
        list.getChildAt(3).findViewById<View>(R.id.item_task).performClick()
        // The carrier moves "6" on claim, then "3" after the install report, then "1" on
        // completion, and the test waits for each value in that order.
        until("the claim") { user.carriers["FIRSTDOWNLOADS:trial_puzzle"] == "6" }
        until("the APK from the backend") { DownloadApkManager.getInstance().hasDownloadedApk("com.joypark.trial.puzzle") }
        TrialSupport.install("com.joypark.trial.puzzle")
        until("the install report") { user.carriers["FIRSTDOWNLOADS:trial_puzzle"] == "3" }

        // Installed but not yet played: the row sends the user to play it, with no reward to claim.
        val button = { list.getChildAt(3).findViewById<TextView>(R.id.item_task) }
        // After the resume the row must read 去试玩 and offer no reward yet.
        main.pause().resume()
        until("the row to play") { button().text == "去试玩" }
        button().performClick()
        // The play tap starts the launcher entry that TrialSupport.install registered for the
        // package.
        assertEquals("com.joypark.trial.puzzle", shadowOf(main.get()).nextStartedActivity.`package`)

        // Back from the app after using it long enough: the pending record completes the task, which pays once.
        TrialSupport.use("com.joypark.trial.puzzle", 40)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        main.pause().resume()
        until("the completion") { user.carriers["FIRSTDOWNLOADS:trial_puzzle"] == "1" && button().text == "领取奖励" }
        button().performClick()
        val award = shadowOf(main.get()).nextStartedActivity
        // 5300 is the preset 5000 plus the 300 paid. The second claim expects the same balance,
        // which proves the task pays only once.
        claim(award, user, 5300)
        claim(award, user, 5300)
    }

    @Test
    fun eachTaskRowOpensItsScreenAndAWatchedVideoIsPaidAndCounted() {
        val user = signIn()
        // These permissions are granted before MainActivity starts, so any check for them during
        // the row taps passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        main.findViewById<View>(R.id.tab_rl_four).performClick()
        val list = main.supportFragmentManager.fragments.filterIsInstance<TasksFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.recy_tasks)
        // Row 0 plays a rewarded video, so the test also waits for a video quota above zero before
        // tapping.
        until("the task list and the video quota") { list.childCount == 12 && AppConfig.gromoreVideoSurplus > 0 }

        list.getChildAt(0).findViewById<View>(R.id.item_task).performClick() // a rewarded video, then its award
        until("the award screen") { shadowOf(main).peekNextStartedActivity()?.component?.className == AwardActivity::class.java.name }
        // The award screen's text ends with +100, and the server credits 100 coins and counts one
        // video for today.
        assertTrue(award(shadowOf(main).nextStartedActivity).endsWith("+100"))
        assertEquals(100 to 1, user.coin to user.videosToday)
        controller.pause().resume()
        // After a resume, row 0's progress reads one of ten.
        until("the row's count") { list.getChildAt(0).findViewById<TextView>(R.id.item_task_progress).text.toString() == "1/10" }

        // Maps rows 1 to 11 to the simple class name of the activity each starts, or to null when
        // a row starts none.
        val opened = (1 until list.childCount).map { row ->
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            list.getChildAt(row).findViewById<View>(R.id.item_task).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // rewarded ads, the tab switches
            // Polls at most 100 times, sleeping 10 ms and draining the main looper each time,
            // because some rows start their screen only after background work. Once an intent is
            // pending, the remaining passes do nothing.
            repeat(100) { if (shadowOf(main).peekNextStartedActivity() == null) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() } }
            // nextStartedActivity consumes the intent, so each row's entry holds only what that
            // row started.
            shadowOf(main).nextStartedActivity?.component?.className?.substringAfterLast('.')
        }
        // Rows 3 and 11 start nothing. Over rows 1 to 11 the balance rises from the 100 paid by
        // row 0 to 300, plus one diamond.
        assertEquals(listOf("WrapperActivity", "MainActivity", null, "TaskCpdActivity", "AwardActivity", "MainActivity",
            "MainActivity", "MainActivity", "AwardActivity", "MokuGuideActivity", null), opened)
        // The voice envelope's video paid the row's offer; the download row asks for usage access first; the Moku
        // and DDFun walls open for the user.
        assertEquals(300 to 1, user.coin to user.diamonds)
        // This test never grants usage access, unlike the first one, so the download row shows the
        // usage-access dialog instead of downloading.
        assertEquals("开启使用情况访问权限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        // The user id is passed as a string to both the Moku options and the DDFun SDK.
        assertEquals(user.id.toString(), MokuHelper.lastOptions!!.values["userId"])
        assertEquals(user.id.toString(), DdfunSdkManager.lastUserId)
    }

    @Test
    fun shortcutsOpenSignWithdrawAndCoupons() {
        signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tab_rl_four).performClick()
        val root = main.supportFragmentManager.fragments.filterIsInstance<TasksFragment>().single().requireView()
        // Maps the sign, withdraw and coupon shortcuts to the intent each one starts, in that
        // order.
        val opened = listOf(R.id.tv_task_sign, R.id.ll_tasks_drawcash, R.id.ll_task_coupons).map { id ->
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // one tap at a time
            root.findViewById<View>(id).performClick()
            shadowOf(main).nextStartedActivity
        }
        // The sign shortcut opens WrapperActivity with wrapper_type 4; the other two shortcuts
        // open their own screens.
        assertEquals(4, opened[0].getIntExtra("wrapper_type", 0))
        assertEquals(listOf(WrapperActivity::class.java, WithdrawActivity::class.java, CouponsRecordActivity::class.java).map { it.name },
            opened.map { it.component!!.className })
    }
}
