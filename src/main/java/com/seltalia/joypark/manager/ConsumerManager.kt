/*
 * Saves the consumer id under one key of the tray store through a single lazily made instance; a
 * later save replaces the earlier id.
 */
package com.seltalia.joypark.manager

/** The consumer id of the logged-in account, kept in the tray store. */
class ConsumerManager private constructor() {
    fun saveConsumerId(id: String) = TrayPreferenceManager.getTrayStorage().putString(KEY_CONSUMER_ID, id)

    companion object {
        private const val KEY_CONSUMER_ID = "CONSUMER_ID"
        private val consumerManager by lazy { ConsumerManager() }

        @JvmStatic
        fun getInstance(): ConsumerManager = consumerManager
    }
}
