package com.seltalia.joypark.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import com.seltalia.joypark.R

/**
 * A full-width modal dialog that back, outside touch and cancel cannot close; its button goes to
 * the listener, which decides what follows.
 */
class WithdrawalTaskDialog : Dialog {

    private val lp: WindowManager.LayoutParams


    private val listener : DialogListener

    constructor(context: Context, listener : DialogListener) : super(
        context,
        R.style.dialog
    ) {
        this.listener = listener
        listener.setDialog(this)
        setContentView(R.layout.dialog_withdrawaltask)
        findViewById<View>(R.id.btn_submit).setOnClickListener(listener)
        lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp

        this.setCancelable(false)

        this.setCanceledOnTouchOutside(false)

        // 拦截返回键
        this.setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK
        }

    }

}
