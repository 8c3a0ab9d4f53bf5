// Stand-in for the DDFun task-wall SDK (com.ddfun.sdk), which is not served on Maven Central: the vendor's
// task wall is not rebuilt; launch checks its arguments and keeps the user it was opened for.
package com.ddfun.sdk

import android.app.Activity
import android.util.Log

object DdfunSdkManager {
    var lastUserId: String? = null
        private set

    @JvmStatic
    fun launch(activity: Activity, userId: String, oaid: String) {
        if (activity.isFinishing) return
        lastUserId = userId
        Log.i("DdfunSdkManager", "task wall opened for $userId")
    }
}
