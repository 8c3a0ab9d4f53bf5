/*
 * Sets up device state in Robolectric's shadows for trial-app tests: package manager entries, a
 * package-added broadcast, usage stats and the download service bind. All three functions write to
 * the running test's application and its system services. install drains the main looper before
 * returning. use only writes stats, and screens see them on their next resume.
 */
package com.seltalia.joypark.tasks

import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import com.liulishuo.filedownloader.services.FileDownloadService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowUsageStatsManager
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder

/** What the system does for a trial app: it installs [pkg] (with its broadcast and launcher screen), and the user has kept it open [seconds] in all. */
object TrialSupport {
    /**
     * This is a getter, so each read fetches the application Robolectric built for the running
     * test.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** Binds the download library's service (in its own process on a device) so that APK downloads run. */
    fun serveDownloads() {
        val service = Robolectric.buildService(FileDownloadService.SeparateProcessService::class.java).create().get()
        // Registering the created service's binder makes any bindService to that component name
        // connect straight to it in this process.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            ComponentName(context, FileDownloadService.SeparateProcessService::class.java), service.onBind(Intent()))
    }

    fun install(pkg: String) {
        // A PackageInfo holding only the package name is enough for the package to count as
        // installed.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = pkg })
        // The launcher entry lets a launch intent for pkg resolve to "$pkg.MainActivity", which is
        // what the play taps in the tests start.
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.MainActivity" } })
        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$pkg")))
        // Running the main looper delivers the broadcast now, so callers can check its effects
        // right after install returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun use(pkg: String, seconds: Int) {
        val now = System.currentTimeMillis()
        // The reset clears stats for every package, so after any call only pkg has usage; a later
        // call on another package drops this one's time.
        ShadowUsageStatsManager.reset()
        val usage = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        // One entry spans the last minute up to now, with foreground time of seconds × 1000 ms, so
        // use(pkg, 40) records 40 000 ms.
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder()
            .setPackageName(pkg).setFirstTimeStamp(now - 60_000).setLastTimeStamp(now)
            .setTotalTimeInForeground(seconds * 1000L).build())
    }
}
