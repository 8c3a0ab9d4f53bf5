/*
 * Checks ApiManager calls that need no signed-in user: the install and installed-apps reports, and
 * that a request bound to a lifecycle delivers nothing once that lifecycle is destroyed. Each test
 * gets its own Backend, started when the test instance is built and pointed at by ApiManager, and
 * stopBackend clears the URL afterwards. Replies and reports arrive from other threads, so both
 * tests sleep-poll a list.
 */
package com.seltalia.joypark.manager

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.text.SpannableString
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.seltalia.backend.Backend
import com.seltalia.joypark.mvp.model.BaseResponse
import com.seltalia.joypark.mvp.model.WithdrawBean
import com.seltalia.library.net.neterror.BaseSubscriber
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServerCallsTest {
    /**
     * JUnit builds one instance per test, so every test starts its own backend here.
     */
    private val backend = Backend().start().also { ApiManager.baseUrl = it.baseUrl }

    @After
    fun stopBackend() {
        backend.stop()
        ApiManager.baseUrl = null
    }

    @Test
    fun theFirstStartRecordsTheInstallOnceAndTheAppListGoesUp() {
        AppInstallManager.getInstance().init()
        // A second init must not send a second install report.
        AppInstallManager.getInstance().init()
        // An app whose label is styled text is listed too.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = "com.joypark.styled"
            applicationInfo = ApplicationInfo().apply { packageName = "com.joypark.styled"; nonLocalizedLabel = SpannableString("农场") }
        })
        AppInstallManager.getInstance().syncInstallApps()
        // Waits up to about ten seconds for two reports; the extra sleep gives any surplus report
        // time to arrive before the exact list is checked.
        repeat(1000) { if (backend.reports.size < 2) Thread.sleep(10) }
        Thread.sleep(100)
        assertEquals(listOf("install", "installedApps"), backend.reports.map { it.kind }.sorted())
        assertEquals("0", backend.reports.first { it.kind == "install" }.body["type"].asString)
        // The app with a SpannableString label is in the uploaded package list too.
        assertTrue(backend.reports.first { it.kind == "installedApps" }.body["appPkgList"].asString.contains("com.joypark.styled"))
    }

    @Test
    fun aCallBoundToAScreenDeliversNothingOnceTheScreenIsDestroyed() {
        val screen = object : LifecycleOwner {
            // The lifecycle starts resumed, so the bound call is accepted when it is made.
            val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
            override fun getLifecycle() = registry
        }
        val got = mutableListOf<String>()
        fun recording(name: String) = object : BaseSubscriber<BaseResponse<WithdrawBean>>() {
            override fun onNext(t: BaseResponse<WithdrawBean>) { got.add("$name ${t.status}") }
        }
        // Neither call carries a token, so the server answers 401; the lifecycle is destroyed
        // before the bound call's reply can arrive.
        ApiManager.request(screen.lifecycle).call(ApiManager.apiService.withdraw, recording("bound"))
        screen.registry.currentState = Lifecycle.State.DESTROYED
        // Passing null binds the call to no lifecycle, so its reply is delivered.
        ApiManager.request(null).call(ApiManager.apiService.withdraw, recording("unbound"))
        // Loops until a reply is delivered; only the unbound one may be there, proving the bound
        // reply was dropped.
        repeat(1000) { if (got.isEmpty()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
        assertEquals(listOf("unbound 401"), got)
    }
}
