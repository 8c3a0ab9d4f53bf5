/*
 * Forwards the activity, user id and oaid unchanged to DdfunSdkManager.launch.
 */
package com.seltalia.joypark.manager

import android.app.Activity
import com.ddfun.sdk.DdfunSdkManager

/**
 * Starts the DDFun SDK.
 */
object SdkLauncher {
    fun launch(activity: Activity, userId: String, oaid: String) {
        DdfunSdkManager.launch(activity, userId, oaid)
    }
}
