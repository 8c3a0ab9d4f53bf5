package com.seltalia.library.base

import android.os.Bundle
import com.seltalia.joypark.ui.activitys.HintActivity
import library.common.app.utils.AppManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseAppCompatActivityTest {
    @Test
    fun openActivityPutsTheBundleIntoTheIntentExtrasAndTheStackTracksTheNewestScreen() {
        val from = Robolectric.buildActivity(HintActivity::class.java).setup().get()
        from.openActivity(HintActivity::class.java, Bundle().apply { putString("mUnitId", "u1") })
        val intent = shadowOf(from).nextStartedActivity
        assertEquals("u1", intent.getStringExtra("mUnitId"))
        val to = Robolectric.buildActivity(HintActivity::class.java, intent).setup().get()
        assertSame(to, AppManager.getAppManager().currentActivity)
    }
}
