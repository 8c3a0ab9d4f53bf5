/*
 * Each method builds its dialog, makes sure the listener holds it and shows it. The one-button
 * form relies on CustomDialogAsApple calling setDialog itself, while the others go through the
 * private show helper.
 */
package com.seltalia.joypark.ui.widgets

import android.app.Activity
import android.app.Dialog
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
            // Hiding the right button leaves only the left one, so clicks arrive only from
            // dialog_btn_left.
            btnRight.visibility = View.GONE
        }.show()
    }

    /** The newcomer red packet for a guest: [coin] coins and [di] coupons to claim after login. */
    fun showNewcomer(context: Context, listener: DialogListener, coin: Int, di: Int) =
        show(NewcomerDialog(context, listener, coin, di), listener)

    /** The daily sign-in dialog; [weekComplete] days are signed already. */
    fun showSignDialog(context: Context, listener: DialogListener, weekComplete: Int) =
        show(SignDialog(context, listener, weekComplete), listener)

    /** The high-reward tip, which closes itself after its countdown. */
    fun showHighTint(activity: Activity, listener: DialogListener) = show(HighTintDialog(activity, listener), listener)

    private fun show(dialog: Dialog, listener: DialogListener) {
        // Set before show, so even the first click passes this dialog to the listener.
        listener.setDialog(dialog)
        dialog.show()
    }
}
