/*
 * Registers a receiver for package-added broadcasts between start and stop and passes each package
 * name to the listener.
 */
package com.seltalia.joypark.common.watch

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Tells its listener the package name of each app installed while it is started.
 */
class InstallWatcher(private val context: Context, private val listener: InstallListener) {

    interface InstallListener {
        fun installSuc(packageName: String?)
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The broadcast's data URI has the form package:<name>, so its scheme-specific part is
            // the bare package name.
            listener.installSuc(intent.data?.schemeSpecificPart)
        }
    }

    private var started = false

    fun start() {
        if (started) return
        // An app update also sends ACTION_PACKAGE_ADDED, so updates are reported the same way as
        // installs.
        val filter = IntentFilter(Intent.ACTION_PACKAGE_ADDED).apply { addDataScheme("package") }
        // Registered on the application context, so the receiver does not hang on the context it
        // was given.
        context.applicationContext.registerReceiver(receiver, filter)
        started = true
    }

    fun stop() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so a
        // stop without a matching start returns here.
        if (!started) return
        started = false
        context.applicationContext.unregisterReceiver(receiver)
    }
}
