/*
 * Checks that DialogUtils.showDialog hands its listener the very dialog it showed, so the listener
 * can dismiss it from the left button. It also checks that a WithdrawalTaskDialog's submit button
 * reaches its listener with that dialog in the same way.
 */
package com.seltalia.joypark.ui.widgets

import android.app.Dialog
import android.view.View
import com.seltalia.joypark.R
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DialogUtilsTest {
    @Test
    fun listenerGetsTheDialogItWasShownWithAndCanCloseIt() {
        val activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        // The listener only closes the dialog it is given, so the dialog closing proves it
        // received the one that was shown.
        DialogUtils.showDialog(activity, "提示", "content", "OK", object : DialogListener() {
            override fun onClick(dialog: Dialog?, v: View) {
                dialog?.dismiss()
            }
        })
        // The newest dialog Robolectric recorded, which is the one just shown.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.dialog_btn_left).performClick()
        assertFalse(dialog.isShowing)

        // The withdrawal task dialog ignores back and outside taps; its button reaches the listener.
        val task = WithdrawalTaskDialog(activity, object : DialogListener() {
            override fun onClick(dialog: Dialog?, v: View) {
                dialog?.dismiss()
            }
        }).apply { show() }
        task.findViewById<View>(R.id.btn_submit).performClick()
        assertFalse(task.isShowing)
    }
}
