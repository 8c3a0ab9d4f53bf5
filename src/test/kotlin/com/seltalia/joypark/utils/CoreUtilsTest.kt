/*
 * Covers three helpers. The fast-click guard must accept a new key, reject a repeat, and remember
 * only the last key. The countdown text must round up to whole seconds and add an hours field from
 * one hour. A mobile field with the clear button must cut input to eleven digits and group them.
 */
package com.seltalia.joypark.utils

import android.widget.EditText
import lib.common.app.utils.click.FastClickUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CoreUtilsTest {
    @Test
    fun theClickGuardDropsARepeatOfTheSameKeyWithinItsInterval() {
        assertFalse(FastClickUtils.isFastClick(1))
        // A repeat of key 1 straight away is reported as fast.
        assertTrue(FastClickUtils.isFastClick(1))
        // Another key is accepted at once, and then the first key is new again.
        assertFalse(FastClickUtils.isFastClick(2))
        assertFalse(FastClickUtils.isFastClick(1))
        android.os.SystemClock.sleep(FastClickUtils.INTERVAL_MS)
        // After a full interval, key 1 is accepted again.
        assertFalse(FastClickUtils.isFastClick(1))
    }

    @Test
    fun countdownTextRoundsUpToWholeSecondsAndShowsHoursFromOneHour() {
        // 89,400 ms is 89.4 s, rounded up to 90 s, which shows as 01:30.
        assertEquals("01:30", DateUtils.formatCountdown(89_400))
        assertEquals("00:00", DateUtils.formatCountdown(0))
        // 3,600,000 ms is exactly one hour, so the hour field appears: 01:00:00.
        assertEquals("01:00:00", DateUtils.formatCountdown(3_600_000))
    }

    @Test
    fun aMobileFieldGroupsElevenDigitsThreeFourFour() {
        val field = EditText(RuntimeEnvironment.getApplication())
        EditTextUtils.initClearButton(field)
        // Twelve digits go in; only eleven are kept, grouped 3-4-4 as 138 0000 1111.
        field.setText("138000011112")
        assertEquals("138 0000 1111", field.text.toString())
    }
}
