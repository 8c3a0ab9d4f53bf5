/*
 * Reward dialog whose title, content and submit button clicks all go to a caller-supplied
 * DialogListener, which is also handed the dialog itself. The close icon dismisses it directly,
 * and the back key and outside touches are blocked. When built withTimer, the submit button starts
 * disabled with a pressed-style background and a countdown label. A 3-second CountDownTimerSupport
 * updates that label each second and re-enables the button when it finishes. onStop stops and
 * drops the timer.
 */
package com.seltalia.joypark.ui.widgets

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.seltalia.joypark.R
import com.seltalia.joypark.ui.widgets.countdowntimer.CountDownTimerSupport
import com.seltalia.joypark.ui.widgets.countdowntimer.OnCountDownTimerListener

class BonusDialog(context: Context, private val listener: DialogListener, withTimer: Boolean) :
    Dialog(context, R.style.dialog) {
    private var tv_dialogper_title: TextView? = null
    private var tv_dialogper_content: TextView? = null
    private var iv_dialoger_close: ImageView? = null
    private var tv_dialogper_submit: TextView? = null
    private var lp: WindowManager.LayoutParams? = null
    private var btn_submit: ConstraintLayout? = null
    private var mTimer: CountDownTimerSupport? = null
    private var tv_dialogper_award_back: TextView? = null

    /**
     * Only changes whether the close icon is shown; until this is called, the layout's own
     * visibility applies.
     */
    fun canClose(close: Boolean) {
        if (close) {
            iv_dialoger_close!!.visibility = View.VISIBLE
        } else {
            iv_dialoger_close!!.visibility = View.GONE
        }
    }

    /**
     * Stopping the dialog also stops the countdown. Because startTime is called only from init,
     * showing the dialog again does not restart it.
     */
    override fun onStop() {
        super.onStop()
        if (mTimer != null) {
            mTimer!!.stop()
        }
        mTimer = null
    }

    fun setBtnStr(btnStr: String) {
        tv_dialogper_submit?.text = btnStr
    }

    fun setContent(content: String) {
        tv_dialogper_content!!.text = content
    }

    /**
     * 3000 ms total with a 1000 ms interval, so about three ticks are shown before onFinish
     * enables the button.
     */
    private fun startTime() {
        mTimer = CountDownTimerSupport(3000, 1000)
        mTimer?.setOnCountDownTimerListener(object : OnCountDownTimerListener {
            override fun onFinish() {
                // Callbacks that arrive after the dialog is no longer showing leave the views
                // untouched.
                if (this@BonusDialog.isShowing) {
                    btn_submit!!.setBackgroundResource(R.drawable.shape_btn_gold_left)
                    tv_dialogper_award_back?.visibility = View.GONE
                    btn_submit!!.isEnabled = true
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                if (this@BonusDialog.isShowing) {
                    // Integer division truncates the remaining time: a tick reporting 2500 ms
                    // displays "(2)" and one reporting 999 ms displays "(0)".
                    tv_dialogper_award_back?.text = "(" + millisUntilFinished / 1000 + ")"
                }
            }
        })
        mTimer!!.start()
    }

    fun setTitle(title: String) {
        tv_dialogper_title!!.visibility = View.VISIBLE
        tv_dialogper_title!!.text = title
    }

    init {
        setContentView(R.layout.dialog_friends)
        // The listener receives this dialog before any click can arrive, so its handlers can refer
        // to the dialog they came from.
        listener.setDialog(this)
        val window = window!!
        lp = window.attributes
        lp!!.gravity = Gravity.CENTER
        lp!!.width = WindowManager.LayoutParams.MATCH_PARENT
        lp!!.windowAnimations = R.style.DialogAnimBottom
        window.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Returning true for the back key consumes it, so the dialog cannot be closed that way.
        setOnKeyListener(DialogInterface.OnKeyListener { dialog: DialogInterface?, keyCode: Int, event: KeyEvent? ->
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> return@OnKeyListener true
            }
            false
        })
        tv_dialogper_title = findViewById<View>(R.id.tv_title) as TextView
        tv_dialogper_content = findViewById<View>(R.id.tv_content) as TextView
        iv_dialoger_close = findViewById<View>(R.id.iv_close) as ImageView
        tv_dialogper_submit = findViewById<View>(R.id.tv_dialogper_submit) as TextView?
        tv_dialogper_award_back = findViewById<View>(R.id.tv_dialogper_award_back) as TextView?
        btn_submit = findViewById(R.id.btn_submit)
        // Content, title and the submit container all share one listener, which must tell the
        // clicks apart by view id.
        tv_dialogper_content!!.setOnClickListener(listener)
        tv_dialogper_title!!.setOnClickListener(listener)
        btn_submit!!.setOnClickListener(listener)
        // The close icon bypasses the listener and only dismisses the dialog, which also triggers
        // onStop and stops any running countdown.
        iv_dialoger_close!!.setOnClickListener(View.OnClickListener { dismiss() })
        // 带倒计时时，按钮在倒计时结束前不可点击
        if (withTimer) {
            btn_submit!!.isEnabled = false
            btn_submit!!.setBackgroundResource(R.drawable.shape_btn_gold_left_down)
            tv_dialogper_award_back?.visibility = View.VISIBLE
            // Started last, after the button has been disabled, so the timer's onFinish is what
            // first makes the button clickable.
            startTime()
        }
    }
}
