/*
 * Uses the older activeNetworkInfo call, hence the deprecation suppression; no active network, or
 * an unexpected service type, also gives false.
 */
package com.seltalia.library.net.netstatus

import android.content.Context
import android.net.ConnectivityManager

object NetUtils {
    /** True when the device has a connected network; false for a null context. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return manager.activeNetworkInfo?.isConnected == true
    }
}
