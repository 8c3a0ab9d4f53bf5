package com.seltalia.joypark.ui.activitys

import android.os.Bundle
import android.widget.TextView
import com.seltalia.joypark.R
import library.common.app.utils.AppManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HintActivityTest {
    @Test
    fun extrasOfOpenActivityReachTheScreenBeforeInitAndItsButtonExitsTheApp() {
        val from = Robolectric.buildActivity(HintActivity::class.java).setup().get()
        from.openActivity(HintActivity::class.java, Bundle().apply { putString("HINT_TEXT", "去开启") })
        val hint = Robolectric.buildActivity(HintActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        assertEquals("去开启", hint.findViewById<TextView>(R.id.tv_hint_text).text.toString())
        assertSame(hint, AppManager.getAppManager().currentActivity)

        hint.findViewById<TextView>(R.id.btn_hint_next).performClick()
        assertTrue(from.isFinishing && hint.isFinishing)
    }
}
