/*
 * Wraps Android's CountDownTimer so that the countdown can be stopped and run again. Each start
 * drops any running timer and builds a fresh one from the full millisInFuture. The listener is
 * looked up on every callback, so replacing it mid-run sends the remaining ticks and the finish to
 * the new one.
 */
package com.seltalia.joypark.ui.widgets.countdowntimer

import android.os.CountDownTimer

/** A countdown that can be stopped and started again, reporting to a replaceable listener. */
class CountDownTimerSupport(private val millisInFuture: Long, private val countDownInterval: Long) {
    private var listener: OnCountDownTimerListener? = null
    private var timer: CountDownTimer? = null

    fun setOnCountDownTimerListener(listener: OnCountDownTimerListener?) {
        this.listener = listener
    }

    /** Starts from the full time again, dropping a countdown still running. */
    fun start() {
        stop()
        timer = object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                listener?.onTick(millisUntilFinished)
            }

            override fun onFinish() {
                listener?.onFinish()
            }
        }.start()
    }

    fun stop() {
        // A cancelled CountDownTimer makes no further callbacks, so stop never triggers onFinish.
        timer?.cancel()
        timer = null
    }
}
