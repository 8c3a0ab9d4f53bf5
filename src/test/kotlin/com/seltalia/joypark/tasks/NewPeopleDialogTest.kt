/*
 * Exercises NewPeopleDialog on a bare activity with no server behind it. The test feeds the dialog
 * a task, plays the download manager's start and success callbacks by hand, and then installs and
 * uses the app through TrialSupport. Each activityResume makes the dialog check usage again. The
 * reward reaches the test only through the callback's onGetReward.
 */
package com.seltalia.joypark.tasks

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.seltalia.joypark.R
import com.seltalia.joypark.mvp.model.TzTaskBean
import com.seltalia.joypark.ui.widgets.NewPeopleDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewPeopleDialogTest {
    private val pkg = "com.joypark.cpd.farm"

    @Test
    fun downloadInstallAndUseLongEnoughThenClaimTheReward() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = NewPeopleDialog(activity)
        // Set from onGetReward; it stays null if the dialog never pays.
        var reward: Int? = null
        dialog.setOnTryPlayCallback(object : NewPeopleDialog.OnTryPlayCallback {
            override fun onGetReward(shCpd: Boolean, coin: Int, taskType: String?) {
                reward = coin
            }

            override fun onFlush(shCpd: Boolean) {}
        })
        // The task's 300 is the coin amount the callback must later report.
        dialog.loadSuccess(TzTaskBean("", "开心农场", "种菜收菜", false, 300, 0, pkg), 30, 0.5)
        dialog.show()
        dialog.onDownloadStart() // the download manager's callbacks, as it downloads the APK
        dialog.onDownloadSuccess("/cache/Download/$pkg.apk")
        TrialSupport.install(pkg)

        TrialSupport.use(pkg, 10)
        dialog.activityResume()
        assertEquals("继续试玩", dialog.findViewById<TextView>(R.id.btn_try_play).text) // tried too briefly

        // use resets all usage stats first, so these 40 seconds replace the earlier 10 rather than
        // adding to them.
        TrialSupport.use(pkg, 40)
        dialog.activityResume()
        dialog.findViewById<View>(R.id.iv).performClick()
        assertEquals(300, reward)
    }
}
