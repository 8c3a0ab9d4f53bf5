/*
 * Reads app usage statistics through UsageStatsManager to tell whether usage access is granted and
 * how long a package has recently been in the foreground. Package lookups go through
 * PackageManager, so a missing package yields -1, false or an empty label instead of an exception.
 * Intents carry FLAG_ACTIVITY_NEW_TASK because they may be started from the application context
 * returned by WenshuApplication.getContext(). The expected flow is to check access with
 * hasUsageStatsPermission and, when it is missing, send the user to the usage access screen,
 * optionally after the dialog. Once access is granted, the app is launched and its foreground
 * seconds are later compared against a target.
 */
package com.seltalia.joypark.utils

import android.app.usage.UsageStatsManager
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.seltalia.joypark.WenshuApplication

object AppUsageUtils {
    /**
     * Returns -1 for an empty name, an uninstalled package, an API level below Lollipop, or a
     * package with no entry in the queried stats. Otherwise it returns whole seconds from the
     * first matching entry.
     */
    fun getForegroundSeconds(
        context: Context,
        packageName: String
    ): Int {
        if (TextUtils.isEmpty(packageName)
            || !isAppInstalled(context, packageName)
        ) {
            return -1
        }
        var foregroundSeconds = -1
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            val end = System.currentTimeMillis()
            val begin = end - 1000 * 60 * 5
            // We get usage stats for the last 5 minutes
            val statsLists = usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_BEST, begin, end
            )
            if (statsLists != null && statsLists.isNotEmpty()) {
                for (usageStats in statsLists) {
                    if (packageName == usageStats.packageName) {
                        // Converts milliseconds to seconds, truncating, so 125,900 ms gives 125.
                        // The break means only the first entry for the package counts.
                        foregroundSeconds = usageStats.totalTimeInForeground.toInt() / 1000
                        break
                    }
                }
            }
        }
        return foregroundSeconds
    }


    /**
     * Infers access from data: without usage access the query comes back empty, so any result from
     * epoch 0 to now counts as granted. On Lollipop and earlier it always returns false.
     */
    fun hasUsageStatsPermission(): Boolean {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            val endTime = System.currentTimeMillis()
            val startTime = 0L
            val usageStatsManager =
                WenshuApplication.getContext().getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            val statsLists = usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_BEST,
                startTime,
                endTime
            )
            if (statsLists != null && statsLists.isNotEmpty()) {
                return true
            }
        }
        return false
    }

    fun isAppInstalled(context: Context, packageName: String): Boolean {
        var packageInfo: PackageInfo? = null
        try {
            // Flags 0 request only basic info. NameNotFoundException leaves packageInfo null, so
            // the result is false.
            packageInfo = context.packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return packageInfo != null
    }

    fun getAppLabel(pkgName: String): String {
        val packageManager = WenshuApplication.getContext().packageManager
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = packageManager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // Gives an empty string when the package is not found or has no application info.
        return packageInfo?.applicationInfo?.loadLabel(packageManager)?.toString() ?: ""
    }

    fun launchApp(context: Context, pkg: String) {
        val pm: PackageManager = context.packageManager
        // This is null when the package has no launcher entry point, and then nothing is started.
        val launchIntent: Intent? = pm.getLaunchIntentForPackage(pkg)
        launchIntent?.let {
            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(it)
        }
    }


    fun openUsageAccessSettings(context: Context) {
        context.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** True once [pkg] has been in the foreground for at least [seconds] (see getForegroundSeconds). */
    fun hasUsageAccess(pkg: String, seconds: Int): Boolean =
        getForegroundSeconds(WenshuApplication.getContext(), pkg) >= seconds

    /** Opens the installed app [pkg] to be played, or the usage access settings while its play time can't be counted. */
    fun openUsageAccessSettings(pkg: String) {
        val context = WenshuApplication.getContext()
        if (hasUsageStatsPermission()) launchApp(context, pkg) else openUsageAccessSettings(context)
    }

    fun showUsageAccessDialog(activity: Activity) {
        // Cancel only dismisses the dialog, while the positive button calls the context overload
        // of openUsageAccessSettings with the activity.
        AlertDialog.Builder(activity)
            .setTitle("开启使用情况访问权限")
            .setMessage("需要在设置中允许本应用查看应用使用情况，才能统计试玩时长")
            .setNegativeButton("取消", null)
            .setPositiveButton("去开启") { _, _ -> openUsageAccessSettings(activity) }
            .show()
    }
}
