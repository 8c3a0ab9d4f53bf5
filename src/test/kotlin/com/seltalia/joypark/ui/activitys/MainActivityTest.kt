/*
 * Checks MainActivity's tab and back handling. A guest tapping the fourth tab is sent to
 * WxLoginActivity. After sign-in, a new intent whose "type" is FRAGMENT_TAG_TWO shows
 * MainVideoFragment under that tag and moves the tab selection to tab two. Back must then be
 * pressed twice before the activity finishes.
 */
package com.seltalia.joypark.ui.activitys

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import com.seltalia.joypark.R
import com.seltalia.joypark.account.ServerTest
import com.seltalia.joypark.ui.fragment.MainVideoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : ServerTest() {
    @Test
    fun aGuestTabOpensLoginTheTypeExtraPicksATabAndTwoBacksExit() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        activity.findViewById<View>(R.id.tab_rl_four).performClick()
        assertEquals(WxLoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        signIn()
        // newIntent delivers the intent to the running activity; idling the main looper commits
        // the fragment switch before the checks.
        controller.newIntent(Intent(activity, MainActivity::class.java).putExtra("type", "FRAGMENT_TAG_TWO"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("FRAGMENT_TAG_TWO") is MainVideoFragment)
        assertTrue(activity.findViewById<View>(R.id.tab_tv_two).isSelected)
        assertFalse(activity.findViewById<View>(R.id.tab_tv_one).isSelected)

        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // The first back leaves the activity running, and the second back, with the same event,
        // finishes it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertFalse(activity.isFinishing)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(activity.isFinishing)
    }
}
