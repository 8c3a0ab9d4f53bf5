/*
 * Stateless helpers. calcPercent multiplies as a Long, so large counts do not overflow before
 * dividing, and it truncates: 1999 of 4000 gives 49.
 */
package com.seltalia.joypark.utils

import android.app.Activity
import android.view.View
import android.view.ViewGroup

object ViewUtils {
    /** Removes [view] from its parent, if it has one, so that it can be added elsewhere. */
    @JvmStatic
    fun detachFromParent(view: View?) {
        (view?.parent as? ViewGroup)?.removeView(view)
    }

    /** Makes the screen's window fill the display. */
    @JvmStatic
    fun setupWindow(activity: Activity) {
        activity.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /** [current] as a whole percentage of [total] (0 when the total is not known yet). */
    @JvmStatic
    fun calcPercent(current: Int, total: Int): Int = if (total <= 0) 0 else (current * 100L / total).toInt()

    /**
     * formatProgress(3, 4) gives "75%", and a total of 0 or less gives "0%".
     */
    @JvmStatic
    fun formatProgress(progress: Int, total: Int): String = "${calcPercent(progress, total)}%"
}
