package com.seltalia.joypark.ui.activitys

import android.os.Looper
import com.seltalia.joypark.manager.TrayPreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashAdActivityTest {
    /** Opens the splash, lets its ad run well within the 3 s fallback and names the screen it opened. */
    private fun screenAfterSplash(): String? {
        val splash = Robolectric.buildActivity(SplashAdActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test
    fun theSplashGoesToMainWhenItsAdClosesOrFails() {
        assertEquals(MainActivity::class.java.name, screenAfterSplash())

        TrayPreferenceManager.getTrayStorage().putBoolean("GROMORE_LOAD_SPLASH", false)
        assertEquals(MainActivity::class.java.name, screenAfterSplash())
    }
}
