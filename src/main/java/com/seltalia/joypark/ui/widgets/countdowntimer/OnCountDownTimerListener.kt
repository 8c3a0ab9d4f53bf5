/*
 * Callbacks of CountDownTimerSupport: one per tick with the time left, then one at the end.
 */
package com.seltalia.joypark.ui.widgets.countdowntimer

interface OnCountDownTimerListener {
    fun onTick(millisUntilFinished: Long)
    fun onFinish()
}
