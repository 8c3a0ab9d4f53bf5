/*
 * One lazily made instance runs a runnable on the main looper that posts itself again INTERVAL_MS
 * after each run. Each run takes the current activity's task id from AppManager and finishes the
 * app's other tasks. start drops any pending run before posting, so repeated starts never stack
 * loops. release drops it, and the loop stays stopped until the next start.
 */
package com.seltalia.joypark.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.seltalia.joypark.WenshuApplication
import library.common.app.utils.AppManager

/**
 * While started, keeps the app to one task: every second, the app's tasks other than the current
 * screen's (left by ad pages that open in a new task) are finished and dropped from the recent-apps
 * list, until [release].
 */
class TaskCleaner private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private val clean = object : Runnable {
        override fun run() {
            val current = AppManager.getAppManager().currentActivity?.taskId
            val am = WenshuApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // With no current activity nothing is finished, but the loop still goes on.
            if (current != null) {
                am.appTasks.filter { it.taskInfo.persistentId != current }.forEach { it.finishAndRemoveTask() }
            }
            handler.postDelayed(this, INTERVAL_MS)
        }
    }

    fun start() {
        handler.removeCallbacks(clean)
        handler.post(clean)
    }

    fun release() {
        handler.removeCallbacks(clean)
    }

    companion object {
        private const val INTERVAL_MS = 1000L
        private val taskCleaner by lazy { TaskCleaner() }

        @JvmStatic
        fun getInstance(): TaskCleaner = taskCleaner
    }
}
