package com.seltalia.joypark.manager

import com.seltalia.backend.Backend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppInstallManagerTest {
    private val backend = Backend().start().also { ApiManager.baseUrl = it.baseUrl }

    @After
    fun stopBackend() {
        backend.stop()
        ApiManager.baseUrl = null
    }

    @Test
    fun theFirstStartRecordsTheInstallOnceAndTheAppListGoesUp() {
        AppInstallManager.getInstance().init()
        AppInstallManager.getInstance().init()
        AppInstallManager.getInstance().syncInstallApps()
        repeat(1000) { if (backend.reports.size < 2) Thread.sleep(10) }
        Thread.sleep(100)
        assertEquals(listOf("install", "installedApps"), backend.reports.map { it.kind }.sorted())
        assertEquals("0", backend.reports.first { it.kind == "install" }.body["type"].asString)
    }
}
