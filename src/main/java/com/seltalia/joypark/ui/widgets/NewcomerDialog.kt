/*
 * Shows a centered, full-width modal dialog offering a newcomer reward, with text built from the
 * coin and coupon counts passed in. Back presses and outside touches do not close it. Taps on the
 * claim area and on the close icon both go to the one DialogListener, so that listener has to tell
 * them apart by the clicked view.
 */
package com.seltalia.joypark.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.seltalia.joypark.R

class NewcomerDialog(context: Context, listener: DialogListener,coins:Int,coupons:Int) : Dialog(context, R.style.dialog) {
    private val tv_icon: TextView
    private val try_onClick: ConstraintLayout
    private val iv_close: ImageView


    private val lp: WindowManager.LayoutParams


    init {
        setContentView(R.layout.dialog_newcomer)
        lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Returning true consumes the back key before the dialog's default handling sees it.
        setOnKeyListener { dialog, keyCode, event ->
            keyCode == KeyEvent.KEYCODE_BACK
        }

        tv_icon = findViewById(R.id.tv_icon)

        // The text depends on which counts are positive. For example, coins=100 and coupons=0
        // takes the second branch and shows only the coin amount. If both counts are zero or
        // below, no branch runs and the layout's own text stays.
        if (coins>0&&coupons>0){
            tv_icon.text = "点击领取\n${coins}金币，${coupons}提现券"
        }else if (coins>0&&coupons<=0){
            tv_icon.text = "点击领取\n${coins}金币"
        }else if (coupons>0&&coins<=0){
            tv_icon.text = "点击领取\n${coupons}提现券"
        }
        try_onClick = findViewById(R.id.try_onClick)
        iv_close = findViewById(R.id.iv_close)
        try_onClick.setOnClickListener(listener)
        iv_close.setOnClickListener(listener)



    }




}
