package com.seltalia.library.base

import android.os.Bundle
import com.seltalia.joypark.ui.activitys.base.BaseActivity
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
class BaseAppCompatActivityTest {
    class Probe : BaseActivity() {
        private var extra: String? = null
        var seenInInit: String? = null
        override fun getLayoutId() = android.R.layout.simple_list_item_1
        override fun readBundleExtras(bundle: Bundle?) {
            extra = bundle?.getString("wrapper_type")
        }
        override fun initData() {
            seenInInit = extra
        }
    }

    @Test
    fun bundleGivenToOpenActivityReachesTheExtrasHookBeforeInit() {
        val from = Robolectric.buildActivity(Probe::class.java).setup().get()
        from.openActivity(Probe::class.java, Bundle().apply { putString("wrapper_type", "4") })
        val to = Robolectric.buildActivity(Probe::class.java, shadowOf(from).nextStartedActivity).setup().get()
        assertEquals("4", to.seenInInit)
        assertSame(to, AppManager.getAppManager().currentActivity)

        to.baseApplication.exitApp()
        assertTrue(from.isFinishing && to.isFinishing)
    }
}
