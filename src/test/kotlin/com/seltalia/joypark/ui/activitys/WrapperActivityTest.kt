/*
 * Checks three things about WrapperActivity. It picks its page from the wrapper_type extra, here 4
 * for SignFragment, and it registers itself as AppManager's current activity. After a recreate it
 * still holds that single page, not a restored copy plus a new one.
 */
package com.seltalia.joypark.ui.activitys

import android.content.Intent
import com.seltalia.joypark.ui.fragment.SignFragment
import library.common.app.utils.AppManager
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WrapperActivityTest {
    @Test
    fun wrapperTypeSentInTheLaunchIntentPicksThePageAndTheStackHoldsTheScreen() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WrapperActivity::class.java).putExtra("wrapper_type", 4)
        val controller = Robolectric.buildActivity(WrapperActivity::class.java, intent).setup()
        val screen = controller.get()
        // single() also fails if the activity added more than one fragment.
        assertTrue(screen.supportFragmentManager.fragments.single() is SignFragment)
        assertSame(screen, AppManager.getAppManager().currentActivity)

        // A recreate (rotation) keeps the one page the fragment manager brings back.
        controller.recreate()
        assertTrue(controller.get().supportFragmentManager.fragments.single() is SignFragment)
    }
}
