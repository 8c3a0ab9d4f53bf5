/*
 * Holds no threads itself. t starts as the constructor's value, which is null when none is given
 * even for a non-null T, until doInIOThread assigns it.
 */
package com.seltalia.joypark.utils.thread

/**
 * Work in two steps, run by [ThreadUtils.execute]: [doInIOThread] on a worker thread, then
 * [doInUIThread] on the main thread. [t] carries the result from the first step to the second.
 */
abstract class AsyncTask<T>(initial: T? = null) {
    @Suppress("UNCHECKED_CAST")
    var t: T = initial as T

    abstract fun doInIOThread()

    abstract fun doInUIThread()
}
