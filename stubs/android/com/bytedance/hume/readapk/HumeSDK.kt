// Stand-in for the channel reader SDK (the vendor AAR is not available). It reads the channel a build writes
// into the installed APK, here as the APK's zip comment; an APK with none written has the empty channel.
package com.bytedance.hume.readapk

import android.content.Context
import java.util.zip.ZipFile

object HumeSDK {
    @JvmStatic
    fun getChannel(context: Context): String = try {
        ZipFile(context.applicationInfo.sourceDir).use { it.comment.orEmpty().trim() }
    } catch (e: Exception) {
        ""
    }
}
