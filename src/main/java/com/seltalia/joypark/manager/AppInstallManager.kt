/*
 * Sends the app's reports through ApiManager with no lifecycle, so each runs to its end even after
 * the screen that started it closes. Every report goes to report/{kind} through the two private
 * send functions. The installed-app list is read inside fromCallable, so ApiManager's IO scheduler
 * runs that read too. One instance serves the process.
 */
package com.seltalia.joypark.manager

import android.app.Activity
import android.widget.Toast
import com.seltalia.joypark.device.DeviceInfo
import com.seltalia.joypark.mvp.model.BaseResponse
import com.seltalia.library.net.neterror.BaseSubscriber
import io.reactivex.Observable

/**
 * Sends the app's reports to the backend: installs, the installed apps, reading time, ad shows, ad load states and ad
 * events, and the trial apps installed. Reports are fire-and-forget: nothing waits for them and a
 * failed one is dropped.
 */
class AppInstallManager {
    /** The high-activity trial's install state: "0" once the tried app is found missing. */
    var status = ""

    /** Records the app's own install once, on the first start after it. */
    fun init() {
        val store = TrayPreferenceManager.getTrayStorage()
        if (store.getBoolean(KEY_INSTALL_RECORDED, false)) return
        // The flag is written before the report goes out, so a failed first report is not sent
        // again on a later start.
        store.putBoolean(KEY_INSTALL_RECORDED, true)
        recordAppInstall("", "", 0)
    }

    /** An install record; [type] tells what prompted it (1 after a login). */
    fun recordAppInstall(firstValue: String, randomValue: String, type: Int) =
        send("install", hashMapOf("firstValue" to firstValue, "randomValue" to randomValue, "type" to type))

    /** The apps installed on the device (read off the main thread). */
    fun syncInstallApps() = send(Observable.fromCallable { DeviceInfo.getInstance().userAppListJson }
        .flatMap { ApiManager.apiService.report("installedApps", hashMapOf<String, Any>("appPkgList" to it)) })

    /** Seconds spent reading news since the last report. */
    fun reportNewsTime(seconds: Int) = send("newsTime", hashMapOf("seconds" to seconds))

    fun reportAdInfo(map: HashMap<String, Any>) = send("adInfo", map)

    fun reportLazyStatus(map: HashMap<String, Any>) = send("lazyStatus", map)

    /**
     * Null arguments are left out of the JSON body, since Gson drops null map values; duration
     * always goes up as a number.
     */
    fun sendEvent(
        inner1Event: String?, eventType: String?, adSource: String?, adType: String?, adcode: String?, adid: String?,
        ecpm: String?, gromoreAdSource: String?, errorCode: String?, errorMsg: String?, duration: Long,
        scene: String?, remark: String?
    ) = send("event", hashMapOf(
        "inner1Event" to inner1Event, "eventType" to eventType, "adSource" to adSource, "adType" to adType,
        "adcode" to adcode, "adid" to adid, "ecpm" to ecpm, "gromoreAdSource" to gromoreAdSource,
        "errorCode" to errorCode, "errorMsg" to errorMsg, "duration" to duration, "scene" to scene, "remark" to remark
    ))

    /** A trial app the user installed: its package, name and icon. */
    fun addTask(pkg: String, name: String, icon: String?) =
        send("trialApp", hashMapOf("pkg" to pkg, "name" to name, "icon" to icon))

    /**
     * Claims the small reward of a page ({carrierType, tid}: the task and the page's id) and
     * toasts the server's answer on [activity] when it is still open.
     */
    fun launch(activity: Activity?, params: HashMap<String, Any>) {
        // No lifecycle is bound, so the reply arrives even after the screen closes; the
        // isFinishing check keeps the toast off a closing activity.
        ApiManager.request(null).call(ApiManager.apiService.submitCarrier(params),
            object : BaseSubscriber<BaseResponse<Any?>>() {
                override fun onNext(t: BaseResponse<Any?>) {
                    // The toast shows the server's message whatever the status.
                    if (activity != null && !activity.isFinishing) Toast.makeText(activity, t.message, Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * Copies into a new map whose value type fits report's Map<String, Object>. For example,
     * hashMapOf("seconds" to 5) is a HashMap<String, Int>, which Kotlin will not pass as a
     * HashMap<String, Any>; the out projection accepts it and the copy widens it.
     */
    private fun send(kind: String, params: HashMap<String, out Any?>) = send(ApiManager.apiService.report(kind, HashMap(params)))

    private fun send(report: Observable<BaseResponse<Any>>) {
        ApiManager.request(null).call(report, object : BaseSubscriber<BaseResponse<Any>>() {
            override fun onNext(t: BaseResponse<Any>) {}
        })
    }

    companion object {
        private const val KEY_INSTALL_RECORDED = "APP_INSTALL_RECORDED"
        /**
         * lazy is synchronized by default, so concurrent first calls share one instance.
         */
        private val manager by lazy { AppInstallManager() }

        @JvmStatic
        fun getInstance(): AppInstallManager = manager
    }
}
