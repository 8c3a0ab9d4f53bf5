/*
 * Stores pending task events as strings in the tray store through a single lazily made instance.
 * Values stay until they are overwritten or removed.
 */
package com.seltalia.joypark.utils

import com.seltalia.joypark.manager.TrayPreferenceManager

/** Keeps pending task events (keyed values) in the tray store until they are reported or removed. */
class EventReporter private constructor() {
    /**
     * The store is fetched on each access rather than kept.
     */
    private val store get() = TrayPreferenceManager.getTrayStorage()

    /** The value saved under [key], or "" when there is none. */
    fun getString(key: String): String = store.getString(key, null) ?: ""

    fun save(key: String, value: String?) = store.putString(key, value)

    fun remove(key: String) = store.remove(key)

    companion object {
        // lazy creates the single instance on first use and guards that with a lock by default.
        private val eventReporter by lazy { EventReporter() }

        @JvmStatic
        fun getInstance(): EventReporter = eventReporter
    }
}
