/*
 * Wraps one private SharedPreferences file in TrayStorage, with typed reads that take a default
 * and writes that are saved asynchronously.
 */
package com.seltalia.joypark.manager

import android.content.Context
import android.content.SharedPreferences
import com.seltalia.joypark.WenshuApplication

/**
 * The app's one key-value store: ad settings, flags, pending task state and the saved user all live
 * in it, so values survive a restart.
 */
object TrayPreferenceManager {
    private const val STORE_NAME = "tray"

    /**
     * A new wrapper each call costs little: Android caches the preferences of one name per
     * process, so every wrapper sees the same data.
     */
    @JvmStatic
    fun getTrayStorage(): TrayStorage =
        TrayStorage(WenshuApplication.getContext().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE))

    class TrayStorage(private val prefs: SharedPreferences) {
        fun getBoolean(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)
        fun getInt(key: String, def: Int): Int = prefs.getInt(key, def)
        fun getString(key: String, def: String?): String? = prefs.getString(key, def)
        // apply updates memory at once and writes to disk later, so a read right after a put sees
        // the new value.
        fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
        fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
        fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()
        fun remove(key: String) = prefs.edit().remove(key).apply()
    }
}
