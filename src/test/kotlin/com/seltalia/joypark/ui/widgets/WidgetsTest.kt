/*
 * Tests two widgets without an activity. The speed dial must measure to the same height when
 * measured again, and must accept a speed under a locale that uses a decimal comma. The box row
 * must ignore a tap on a box that has no status, and must report the status of a box that has one.
 */
package com.seltalia.joypark.ui.widgets

import android.view.View
import com.seltalia.joypark.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun theDialMeasuresFromItsCentreAndReadsSpeedsUnderAnyLocale() {
        val dial = LightDashboradView(context)
        val width = View.MeasureSpec.makeMeasureSpec(460, View.MeasureSpec.EXACTLY)
        // The width is exactly 460 px; the height spec 0 is UNSPECIFIED with size 0, so the view
        // chooses its own height.
        dial.measure(width, 0)
        val first = dial.measuredHeight
        dial.forceLayout()
        dial.measure(width, 0)
        // A repeat measure after forceLayout must not change the height.
        assertEquals(dial.measuredHeight, first)

        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY) // decimal comma
        try {
            // There is no assertion: the test fails only if this call throws under the German
            // locale.
            dial.setVelocity(10, 1536f)
        } finally {
            // The default locale is process-wide, so it is put back even when the call throws.
            Locale.setDefault(locale)
        }
    }

    @Test
    fun aBoxWithNoStatusYetIgnoresATap() {
        val boxes = ProgressLayout(context)
        var tapped = -1
        boxes.setBoxListener(object : ProgressLayout.BoxListener {
            override fun clickBox(index: Int, status: Int) { tapped = status }
        })
        boxes.findViewById<View>(R.id.tv_box1).performClick()
        // The listener is not called at all, so tapped keeps its -1.
        assertEquals(-1, tapped)
        boxes.setSingleStatus(1, 2, 5)
        boxes.findViewById<View>(R.id.tv_box2).performClick()
        assertEquals(2, tapped)
    }
}
