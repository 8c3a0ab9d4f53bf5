/*
 * The backend serves for the whole run and is stopped in finally. The main looper then advances in
 * 100 ms steps, and each activity the current screen starts is built and becomes the screen. This
 * goes on until MainActivity's NewsFragment is visible and the screen is drawn to a PNG. After 600
 * steps, a minute of looper time, the run fails naming the last screen.
 */
package com.seltalia.joypark

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import com.bytedance.msdk.api.v2.RewardCallback
import com.seltalia.backend.Backend
import com.seltalia.joypark.ui.activitys.MainActivity
import com.seltalia.joypark.ui.fragment.NewsFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's start under Robolectric, Android's host here (not a test: the README's start command runs it).
 * The backend stand-in listens where the app's api_base_url setting points, and the ad network's reward callback
 * is pointed at it; Robolectric creates the manifest's Application; the launcher activity comes from its intent
 * filter, and every activity a screen starts is started as Android would, until the main screen shows its news
 * tab. A picture of that screen goes to target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class JoyParkStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The port comes from the configured base URL, so the app's calls reach the backend with
        // its settings unchanged.
        val backend = Backend(Uri.parse(app.getString(R.string.api_base_url)).port).start()
        RewardCallback.url = backend.baseUrl + "ad/reward"
        try {
            // Resolves the launcher activity from the manifest; !! fails at once if none is
            // declared.
            var screen = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
            println("Started ${app.javaClass.simpleName}, then ${screen.javaClass.simpleName}")
            val main = shadowOf(Looper.getMainLooper())
            repeat(600) {
                main.idleFor(Duration.ofMillis(100))
                // The real sleep gives worker threads, such as network calls, time to finish and
                // post back.
                Thread.sleep(10)
                // nextStartedActivity takes the intent off the record, so each start is followed
                // once; only the current screen's starts are watched.
                shadowOf(screen).nextStartedActivity?.let {
                    screen = launch(it)
                    println("Started ${screen.javaClass.simpleName}")
                }
                val news = (screen as? MainActivity)?.supportFragmentManager?.fragments?.firstOrNull { it is NewsFragment }
                if (news != null && news.isVisible) return picture(screen)
            }
            throw IllegalStateException("The main screen's news tab never showed; last screen: ${screen.javaClass.simpleName}")
        } finally {
            backend.stop()
        }
    }

    private fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            .setup().get()

    private fun picture(screen: Activity) {
        val view = screen.window.decorView
        // coerceAtLeast(1) keeps createBitmap from a zero size when the view has not been laid
        // out.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/joypark-start.png").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Reached ${screen.javaClass.simpleName} with its news tab; picture: $file")
    }
}
