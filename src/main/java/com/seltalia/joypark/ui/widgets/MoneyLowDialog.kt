/*
 * Shows a centred, full-width modal with a message and one action button, whose texts the caller
 * passes in. The close icon dismisses the dialog directly. Clicks on the action button go to the
 * given DialogListener, which also gets this dialog through setDialog before the views are wired.
 * Back presses and outside touches do not close it.
 */
package com.seltalia.joypark.ui.widgets

import android.content.Context
import android.app.Dialog
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.seltalia.joypark.R

class MoneyLowDialog(context: Context,
                     val contentTxt: String?,
                     val butTxt: String?,
                     private val listener: DialogListener) : Dialog(context, R.style.dialog) {
    private val lp: WindowManager.LayoutParams

    init {
        setContentView(R.layout.dialog_moneylow)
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
        val imageClose = findViewById<ImageView>(R.id.image_close)
        val tvContent = findViewById<TextView>(R.id.tv_content)
        val tvWithdraw = findViewById<TextView>(R.id.tv_withdraw_again)
        // Either text may be null; a TextView given null text shows nothing.
        tvContent.text = contentTxt
        tvWithdraw.text = butTxt
        imageClose.setOnClickListener {
            dismiss()
        }
        // The dialog does not dismiss itself after this click; that is left to the listener.
        tvWithdraw.setOnClickListener(listener)
    }
}
