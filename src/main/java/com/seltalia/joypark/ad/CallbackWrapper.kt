/*
 * Passes each of the four result events on to the wrapped callback, and drops the event if that
 * callback is null.
 */
package com.seltalia.joypark.ad

import com.seltalia.tanzhi.AdResultCallback

class CallbackWrapper(private val callback: AdResultCallback?) : AdResultCallback() {
    override fun onAdShow() {
        callback?.onAdShow()
    }

    override fun onAdReward() {
        callback?.onAdReward()
    }

    override fun onAdClose() {
        callback?.onAdClose()
    }

    override fun onAdFail() {
        callback?.onAdFail()
    }
}
