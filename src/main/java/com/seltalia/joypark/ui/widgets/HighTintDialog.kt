/*
 * Shows a centred, full-width modal notice that counts down five seconds on screen and then
 * dismisses itself. The given DialogListener gets this dialog through setDialog and receives the
 * close icon's clicks, so closing early is handled there. The countdown starts inside init, so it
 * runs as soon as the object is built, whether or not show has been called. Ticks and the finish
 * touch the dialog only while isShowing is true, so a dialog that is hidden or never shown is left
 * alone.
 */
package com.seltalia.joypark.ui.widgets

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.seltalia.joypark.R
import com.seltalia.joypark.ui.widgets.countdowntimer.CountDownTimerSupport
import com.seltalia.joypark.ui.widgets.countdowntimer.OnCountDownTimerListener

/**
 * Description: 高额提示
 */
class HighTintDialog(activity: Activity, listener: DialogListener) : Dialog(activity, R.style.dialog) {
    private val lp: WindowManager.LayoutParams
    private val ivClose: ImageView
    private val tvCount: TextView
    init {
        setContentView(R.layout.dialog_high_tint)
        // The listener receives a reference to this dialog before its click handler is attached
        // below.
        listener.setDialog(this)
        val window = window
        lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        ivClose = findViewById<ImageView>(R.id.iv_close)
        tvCount = findViewById<TextView>(R.id.tv_count)
        ivClose.setOnClickListener(listener)
        startCountDown()
    }

    // 5秒倒计时
    private fun startCountDown() {
        // The timer runs 5000 ms with a tick every 1000 ms; the label uses integer division, so
        // 3999 ms left shows 3.
        val countDownTimerSupport = CountDownTimerSupport(5 * 1000, 1 * 1000)
        countDownTimerSupport.setOnCountDownTimerListener(object : OnCountDownTimerListener {
            override fun onTick(millisUntilFinished: Long) {
                if (isShowing){
                    tvCount.text = "${millisUntilFinished / 1000}"
                }
            }

            override fun onFinish() {
                // If the dialog is already closed, or was never shown, when the timer ends,
                // nothing happens.
                if (isShowing){
                    dismiss()
                }
            }
        })
        countDownTimerSupport.start()
    }

}
