package lib.common.app.utils

import android.content.Context

object AppUtils {
    /** The installed version name of this app, or "" when it cannot be read. */
    @JvmStatic
    fun getVersionName(ctx: Context): String =
        try {
            ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
}
