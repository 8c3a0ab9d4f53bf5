/*
 * Returns a device id made once as a random UUID and kept in the tray store, so later reads and
 * restarts return the same id until app data is cleared.
 */
package com.seltalia.joypark.manager

import java.util.UUID

/**
 * The anti-fraud device id sent with logins and device reports. The Shumei SDK that issues it is not
 * available, so the id is made here once and kept in the tray store.
 */
class ShumeiManager private constructor() {
    val shumeiDeviceId: String
        get() {
            val store = TrayPreferenceManager.getTrayStorage()
            return store.getString(KEY_ID, null) ?: UUID.randomUUID().toString().also { store.putString(KEY_ID, it) }
        }

    /** Makes sure the id exists before the first request needs it. */
    fun init() {
        // Reading the property is enough, since the first read stores the id.
        shumeiDeviceId
    }

    companion object {
        private const val KEY_ID = "SHUMEI_DEVICE_ID"
        private val shumeiManager by lazy { ShumeiManager() }

        @JvmStatic
        fun getInstance(): ShumeiManager = shumeiManager
    }
}
