// Stand-in for the ShareSDK sign-in service (not served by Maven Central): a platform's authorisation
// completes, on the main thread, with an identity of this device instead of a real WeChat account.
package cn.sharesdk.framework

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.Settings

object ShareSDK {
    @JvmStatic
    fun getPlatform(name: String): Platform = Platform(name)
}

/**
 * Only onComplete, with no action code; ShareSDK's listener also has onError and onCancel, and
 * passes each an action int.
 */
interface PlatformActionListener {
    fun onComplete(platform: Platform, res: HashMap<String, Any>)
}

class Platform(val name: String) {
    /** The stand-in is its own client, so it is always present. */
    val isClientValid: Boolean get() = true
    var platformActionListener: PlatformActionListener? = null

    /** Answers with the user profile of this device's identity. */
    @SuppressLint("HardwareIds")
    fun authorize(context: Context) {
        val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "device"
        val res = hashMapOf<String, Any>(
            "openid" to "o$id", "unionid" to "u$id", "nickname" to "user_${id.takeLast(4)}",
            "sex" to 0, "province" to "", "city" to "", "country" to "", "headimgurl" to ""
        )
        Handler(Looper.getMainLooper()).post { platformActionListener?.onComplete(this, res) }
    }
}
