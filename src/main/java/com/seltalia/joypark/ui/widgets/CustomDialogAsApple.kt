/*
 * Dialog that inflates its layout without a system title and wires both buttons to one shared
 * DialogListener. It hands the listener this dialog, so a click tells the listener both the dialog
 * and the button it came from. The setters only change text, except that setTitle also makes the
 * title visible.
 */
package com.seltalia.joypark.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView
import com.seltalia.joypark.R

/** A confirm dialog: optional title, a message and two buttons, whose clicks go to the listener. */
class CustomDialogAsApple(context: Context, listener: DialogListener) : Dialog(context) {
    private val tvTitle: TextView
    private val tvContent: TextView
    private val btnLeft: TextView
    /**
     * Public so that callers can hide it to get a one-button form.
     */
    val btnRight: TextView

    init {
        // Must come before setContentView, because window features cannot be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_custom_apple)
        tvTitle = findViewById(R.id.dialog_tv_title)
        tvContent = findViewById(R.id.dialog_tv_content)
        btnLeft = findViewById(R.id.dialog_btn_left)
        btnRight = findViewById(R.id.dialog_btn_right)
        listener.setDialog(this)
        btnLeft.setOnClickListener(listener)
        btnRight.setOnClickListener(listener)
    }

    override fun setTitle(title: CharSequence?) {
        tvTitle.text = title
        tvTitle.visibility = View.VISIBLE
    }

    fun setContent(content: CharSequence) {
        tvContent.text = content
    }

    fun setLeft(text: String) {
        btnLeft.text = text
    }

    fun setRight(text: String) {
        btnRight.text = text
    }
}
