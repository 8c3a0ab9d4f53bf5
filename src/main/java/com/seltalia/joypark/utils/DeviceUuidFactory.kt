/*
 * Makes the device id once and then keeps it in the tray store under KEY_UUID. Later instances
 * read the stored text back. It is made from the Android id through a name-based UUID, so a given
 * Android id always maps to the same UUID. When the Android id is empty, missing or equal to
 * BROKEN_ANDROID_ID, a random UUID is used instead.
 */
package com.seltalia.joypark.utils

import android.annotation.SuppressLint
import android.provider.Settings
import com.seltalia.joypark.WenshuApplication
import com.seltalia.joypark.manager.TrayPreferenceManager
import java.util.UUID

/**
 * The device's id for login: made once from the Android id (a random one when that is missing or
 * the well-known emulator value) and then kept in the tray store, so it stays the same.
 */
class DeviceUuidFactory {
    val deviceUuid: UUID

    init {
        val store = TrayPreferenceManager.getTrayStorage()
        val saved = store.getString(KEY_UUID, null)
        // A stored id always wins, so the Android id is read only the first time.
        deviceUuid = if (saved != null) {
            // UUID.fromString throws IllegalArgumentException if the stored text is not in UUID
            // form.
            UUID.fromString(saved)
        } else {
            newUuid().also { store.putString(KEY_UUID, it.toString()) }
        }
    }

    @SuppressLint("HardwareIds")
    private fun newUuid(): UUID {
        val androidId = Settings.Secure.getString(
            WenshuApplication.getContext().contentResolver, Settings.Secure.ANDROID_ID
        )
        return if (androidId.isNullOrEmpty() || androidId == BROKEN_ANDROID_ID) {
            UUID.randomUUID()
        } else {
            // A version-3 UUID from an MD5 hash of the Android id's UTF-8 bytes.
            UUID.nameUUIDFromBytes(androidId.toByteArray())
        }
    }

    companion object {
        private const val KEY_UUID = "DEVICE_UUID"
        private const val BROKEN_ANDROID_ID = "9774d56d682e549c"
    }
}
