/*
 * Converts dp and sp to pixels using the system display metrics rather than a Context's, dropping
 * any fraction. For example, 10 dp at density 2.75 gives 27.
 */
package com.seltalia.joypark.ui.widgets.seekbar

import android.content.res.Resources
import android.util.TypedValue

object BubbleUtils {
    fun dp2px(dp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), Resources.getSystem().displayMetrics).toInt()

    fun sp2px(sp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), Resources.getSystem().displayMetrics).toInt()
}
