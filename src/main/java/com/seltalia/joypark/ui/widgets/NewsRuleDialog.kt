/*
 * Shows a centered, full-width rules dialog that ignores back presses and outside touches. Unlike
 * the listener-driven dialogs, its close icon and submit button each just call dismiss(), so it
 * needs no callback.
 */
package com.seltalia.joypark.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.seltalia.joypark.R

class NewsRuleDialog(context: Context) : Dialog(context, R.style.dialog) {

    private val lp: WindowManager.LayoutParams


    init {
        setContentView(R.layout.dialog_news)
        lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setOnKeyListener { dialog, keyCode, event ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        // Both controls do the same thing; nothing outside the dialog learns which one was tapped.
        findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
        findViewById<View>(R.id.btn_submit).setOnClickListener { dismiss() }

    }


}
