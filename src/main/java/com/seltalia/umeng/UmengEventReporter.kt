// Stand-in: the Umeng analytics SDK is not available, so events are written to the log instead of
// being sent to Umeng.
package com.seltalia.umeng

import android.content.Context
import com.seltalia.joypark.utils.LogUtils

object UmengEventReporter {
    @JvmStatic
    fun report(context: Context, eventId: String) {
        // Each event becomes one log line, the word event followed by the id, under a fixed tag;
        // nothing else is done here.
        LogUtils.log("Umeng", "event $eventId")
    }
}
