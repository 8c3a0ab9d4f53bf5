/*
 * Robolectric tests that need no server, one for HintActivity and one for PowerDialog. The first
 * passes text and page type 2 in the intent and checks the text is shown. It then checks that the
 * next button opens accessibility settings and that the activity is finishing after half a second
 * of looper time. The second checks that the dialog hands its listener both itself and the tapped
 * view.
 */
package com.seltalia.joypark.ui.activitys

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.seltalia.joypark.R
import com.seltalia.joypark.ui.widgets.DialogListener
import com.seltalia.joypark.ui.widgets.PowerDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HintActivityTest {

    @Test
    fun hintShowsItsTextThenOpensAccessibilitySettingsAndEndsTheApp() {
        // With HINT_PAGETYPE 2, the next button leads to accessibility settings.
        val intent = Intent(RuntimeEnvironment.getApplication(), HintActivity::class.java)
            .putExtra("HINT_TEXT", "请关闭辅助功能").putExtra("HINT_PAGETYPE", 2)
        val activity = Robolectric.buildActivity(HintActivity::class.java, intent).setup().get()
        assertEquals("请关闭辅助功能", activity.findViewById<TextView>(R.id.tv_hint_text).text.toString())

        activity.findViewById<View>(R.id.btn_hint_next).performClick()
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // The finish is checked only after 500 ms of main looper time has run.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun dialogHandsATapTogetherWithItselfToItsListener() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Records the dialog and the view id passed to onClick; it stays null if the listener
        // never runs.
        var tapped: Pair<Dialog?, Int>? = null
        val dialog = PowerDialog(activity, object : DialogListener() {
            override fun onClick(dialog: Dialog?, v: View) {
                tapped = dialog to v.id
                // The listener dismisses through the reference it receives, so isShowing turns
                // false only if that reference is the shown dialog.
                dialog?.dismiss()
            }
        })
        dialog.show()
        dialog.findViewById<View>(R.id.btn_dialogper_next).performClick()
        assertSame(dialog, tapped?.first)
        assertEquals(R.id.btn_dialogper_next, tapped?.second)
        assertFalse(dialog.isShowing)
    }
}
