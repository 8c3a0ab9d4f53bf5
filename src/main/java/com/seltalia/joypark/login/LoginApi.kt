/*
 * Holds a listener and a platform name; login looks up the platform by that name, sets a
 * completion listener and starts authorisation.
 */
package com.seltalia.joypark.login

import android.content.Context
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import java.util.HashMap

/**
 * Starts the authorisation of a ShareSDK platform and hands the user profile to the listener.
 */
class LoginApi {
    private var listener: BindView? = null
    private var platform: String? = null

    fun setOnLoginListener(listener: BindView?) {
        this.listener = listener
    }

    fun setPlatform(platform: String) {
        this.platform = platform
    }

    fun login(context: Context) {
        // If setPlatform was never called, login returns without doing anything.
        val plat = ShareSDK.getPlatform(platform ?: return)
        plat.platformActionListener = object : PlatformActionListener {
            override fun onComplete(platform: Platform, res: HashMap<String, Any>) {
                // listener is read only when the result arrives, so the listener set last receives
                // it; if none is set, the profile is dropped.
                listener?.onLogin(platform.name, res)
            }
        }
        plat.authorize(context)
    }
}
