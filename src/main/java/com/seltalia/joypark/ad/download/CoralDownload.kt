/*
 * Delivers batches of download offers to the one registered Callback; this class calls only
 * onCoralLoaded.
 */
package com.seltalia.joypark.ad.download

import com.tz.sdk.coral.ad.CoralAD
import com.tz.sdk.coral.callback.h5.DownloadProcess

/**
 * Loads download offers from the Coral task ad SDK and hands its download and install events to [Callback].
 * The SDK (a stand-in, see the README) serves no offers, so each batch arrives empty.
 */
class CoralDownload {
    interface Callback {
        fun onPartLoaded()
        fun onCoralLoaded(data: MutableList<CoralAD>?)
        fun startDownload(downloadProcess: DownloadProcess?)
        fun onAdClosed()
        fun onInstallDialogDismiss()
    }

    private var callback: Callback? = null

    fun setCallback(cb: Callback) {
        callback = cb
    }

    /** Loads one more batch of offers. */
    fun loadMore(showLoading: Boolean) {
        // Answers at once, on the calling thread, with an empty list whatever showLoading is;
        // before setCallback or after release nothing is delivered.
        callback?.onCoralLoaded(mutableListOf())
    }

    fun release() {
        // Dropping the callback keeps later loadMore calls from reaching the old listener.
        callback = null
    }
}
