/*
 * IO steps go to a cached pool, which reuses idle threads and adds new ones as needed; UI steps go
 * through one main-looper handler.
 */
package com.seltalia.joypark.utils.thread

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ThreadUtils {
    private val io: ExecutorService = Executors.newCachedThreadPool()
    private val main = Handler(Looper.getMainLooper())

    /** Runs the task's IO step on a worker thread and then its UI step on the main thread. */
    @JvmStatic
    fun execute(task: AsyncTask<*>) {
        io.execute {
            task.doInIOThread()
            // Posting only after doInIOThread returns keeps the steps in order; if it throws, the
            // UI step is never posted.
            main.post { task.doInUIThread() }
        }
    }
}
