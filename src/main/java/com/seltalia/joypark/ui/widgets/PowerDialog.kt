/*
 * Shows a full-width modal dialog that back presses and outside touches cannot close, with two
 * text links and back and next buttons. The dialog first hands itself to the listener, then routes
 * all four views' clicks to that listener. Every decision about what each tap does is left to the
 * listener.
 */
package com.seltalia.joypark.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import com.seltalia.joypark.R

class PowerDialog(context: Context, private val listener: DialogListener) : Dialog(context, R.style.dialog){
    private val lp: WindowManager.LayoutParams
    private val tv_dialogper_agreement : TextView
    private val tv_dialogper_policy : TextView
    private val btn_dialogper_back : TextView
    private val btn_dialogper_next : TextView

    init {
        setContentView(R.layout.dialog_power)
        // This runs before any view is bound, so the listener already holds this dialog when the
        // first click arrives.
        listener.setDialog(this)
        lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        // 添加动画
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setOnKeyListener { dialog, keyCode, event ->
            keyCode == KeyEvent.KEYCODE_BACK
        }

        tv_dialogper_agreement = findViewById(R.id.tv_dialogper_agreement)
        tv_dialogper_policy = findViewById(R.id.tv_dialogper_policy)
        btn_dialogper_back = findViewById(R.id.btn_dialogper_back)
        btn_dialogper_next = findViewById(R.id.btn_dialogper_next)

        // All four views share one listener, which must branch on the clicked view's id.
        tv_dialogper_policy.setOnClickListener(listener)
        tv_dialogper_agreement.setOnClickListener(listener)
        btn_dialogper_back.setOnClickListener(listener)
        btn_dialogper_next.setOnClickListener(listener)
    }

}
