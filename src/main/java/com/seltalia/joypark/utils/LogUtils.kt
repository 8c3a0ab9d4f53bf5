/*
 * Writes messages to Logcat at info, debug, warn or error level, either under the given tag or
 * under DEFAULT_TAG.
 */
package com.seltalia.joypark.utils

import android.util.Log

/** Logcat output under the caller's tag (or [DEFAULT_TAG]). */
object LogUtils {
    private const val DEFAULT_TAG = "JoyPark"

    @JvmStatic
    fun log(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    fun log(msg: Any?) {
        // A null msg logs the text "null".
        Log.i(DEFAULT_TAG, msg.toString())
    }

    @JvmStatic
    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun warn(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    @JvmStatic
    fun logError(msg: Any?) {
        Log.e(DEFAULT_TAG, msg.toString())
    }
}
