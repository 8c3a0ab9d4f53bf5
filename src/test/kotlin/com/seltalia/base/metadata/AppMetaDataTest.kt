/*
 * Reads meta-data from the manifest Robolectric builds for the app: one declared key, then a blank
 * key and an undeclared one, both of which read as empty.
 */
package com.seltalia.base.metadata

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppMetaDataTest {
    @Test
    fun readsTheChannelFromTheManifestAndNothingForABlankOrUndeclaredKey() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("official", AppMetaData.readMetaData(context, "CHANNEL_NAME"))
        assertEquals("", AppMetaData.readMetaData(context, ""))
        assertEquals("", AppMetaData.readMetaData(context, "NOT_DECLARED"))
    }
}
