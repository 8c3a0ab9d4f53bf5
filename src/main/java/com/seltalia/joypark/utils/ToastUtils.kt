/*
 * Toasts are shown on the main looper: calls from that thread show at once, and calls from any
 * other thread are posted to it.
 */
package com.seltalia.joypark.utils

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.Toast
import com.seltalia.joypark.WenshuApplication

/** Short toasts from any thread; an empty message shows nothing. */
object ToastUtils {
    @JvmStatic
    fun show(msg: CharSequence?) {
        // isEmpty covers both null and zero-length text.
        if (TextUtils.isEmpty(msg)) return
        val context = WenshuApplication.getContext()
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        } else {
            Handler(Looper.getMainLooper()).post { Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
        }
    }
}
