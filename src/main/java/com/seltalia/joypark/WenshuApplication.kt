/*
 * Sets up process-wide services when the app starts, and exposes the application as a static
 * context along with the app id and the advertising id.
 */
package com.seltalia.joypark

import android.app.Application
import android.content.Context
import com.liulishuo.filedownloader.FileDownloader
import com.seltalia.joypark.manager.AdConfigManager
import library.common.app.utils.AppManager

class WenshuApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Stored first so getContext works for the setup calls below; calling getContext before
        // onCreate throws UninitializedPropertyAccessException.
        instance = this
        // This lets AppManager follow every activity's lifecycle, which exitApp relies on to find
        // the screens to finish.
        registerActivityLifecycleCallbacks(AppManager.getAppManager())
        FileDownloader.setup(this)
        AdConfigManager.init(this)
    }

    /** Finishes every open screen, which ends the app. */
    fun exitApp() {
        AppManager.getAppManager().finishAllActivity()
    }

    companion object {
        private lateinit var instance: WenshuApplication

        @JvmStatic
        fun getContext(): Context = instance

        /** The application id that partner SDKs are given. */
        val appId: String
            get() = instance.packageName

        /** The device's advertising id; empty while no OAID provider has supplied one. */
        var oaid: String = ""
    }
}
