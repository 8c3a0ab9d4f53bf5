/*
 * Drives the splash screen under Robolectric: it is built and started, then the main looper is
 * advanced four seconds so that its ad callbacks and its three-second fallback timer can fire. The
 * test then requires that the splash is finishing and that it started exactly one screen,
 * MainActivity. The same path runs twice, once with default settings and once with the stored
 * GROMORE_LOAD_SPLASH flag set to false.
 */
package com.seltalia.joypark.ui.activitys

import android.os.Looper
import com.seltalia.joypark.manager.TrayPreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashAdActivityTest {
    /** Opens the splash, lets its ad and then its 3 s fallback timer run and names the one screen it opened before closing. */
    private fun screenAfterSplash(): String? {
        val splash = Robolectric.buildActivity(SplashAdActivity::class.java).setup().get()
        // One second past the three-second fallback, so that timer has certainly run before the
        // checks below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertTrue(splash.isFinishing)
        // Reading the first started intent removes it from the queue, so the null check that
        // follows fails if the splash started a second screen, for example from both its ad path
        // and its timer.
        return shadowOf(splash).nextStartedActivity?.component?.className.also { assertNull(shadowOf(splash).nextStartedActivity) }
    }

    @Test
    fun theSplashGoesToMainOnceAndClosesWhenItsAdClosesOrFails() {
        assertEquals(MainActivity::class.java.name, screenAfterSplash())

        // Written before the second splash is built, so the flag is in place for that splash's
        // whole run.
        TrayPreferenceManager.getTrayStorage().putBoolean("GROMORE_LOAD_SPLASH", false)
        assertEquals(MainActivity::class.java.name, screenAfterSplash())
    }
}
