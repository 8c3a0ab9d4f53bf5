package com.seltalia.joypark.tasks

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.joypark.R
import com.seltalia.joypark.account.ServerTest
import com.seltalia.joypark.manager.DownloadApkManager
import com.seltalia.joypark.ui.activitys.MainActivity
import com.seltalia.joypark.ui.fragment.TasksFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TasksTabTest : ServerTest() {

    @Test
    fun tasksTabShowsTheAccountThenADrainageTaskIsClaimedInstalledAndUsed() {
        val user = signIn().apply { coin = 5000; diamonds = 2; signedDays = 3 }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<View>(R.id.tab_rl_four).performClick()
        val tasks = main.get().supportFragmentManager.fragments.filterIsInstance<TasksFragment>().single()
        val root = tasks.requireView()
        val list = root.findViewById<RecyclerView>(R.id.recy_tasks)
        until("the task list") { list.adapter!!.itemCount == 4 && list.childCount == 4 }
        assertTrue(root.findViewById<TextView>(R.id.tv_task_gold).text.contains("5000"))
        assertEquals("还需连续签到362天，直接到账", root.findViewById<TextView>(R.id.tv_task_sign_hint).text.toString())
        assertEquals(7, root.findViewById<RecyclerView>(R.id.rv_task_sign).adapter!!.itemCount)

        // The download row: claimed on the server, its APK downloading, then installed.
        TrialSupport.use("com.seltalia.joypark", 1) // usage access granted
        TrialSupport.serveDownloads()
        list.getChildAt(3).findViewById<View>(R.id.item_task).performClick()
        until("the claim") { user.carriers["FIRSTDOWNLOADS:trial_puzzle"] == "6" }
        until("the APK from the backend") { DownloadApkManager.getInstance().hasDownloadedApk("com.joypark.trial.puzzle") }
        TrialSupport.install("com.joypark.trial.puzzle")
        until("the install report") { user.carriers["FIRSTDOWNLOADS:trial_puzzle"] == "3" }

        // Back from the app after using it long enough: the pending record completes the task.
        TrialSupport.use("com.joypark.trial.puzzle", 40)
        main.pause().resume()
        until("the completion") { user.carriers["FIRSTDOWNLOADS:trial_puzzle"] == "1" }
    }
}
