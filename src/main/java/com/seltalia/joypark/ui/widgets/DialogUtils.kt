package com.seltalia.joypark.ui.widgets

import android.content.Context
import android.view.View

/** Builds and shows the app's dialogs, handing each dialog to its listener. */
object DialogUtils {

    /** A one-button dialog: the button is `dialog_btn_left`. */
    fun showDialog(context: Context, title: CharSequence, content: CharSequence, button: String, listener: DialogListener) {
        CustomDialogAsApple(context, listener).apply {
            setTitle(title)
            setContent(content)
            setLeft(button)
            btnRight.visibility = View.GONE
        }.show()
    }
}
