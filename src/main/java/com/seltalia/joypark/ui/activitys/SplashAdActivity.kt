/*
 * Shows a splash ad after a short delay, then opens MainActivity and finishes itself. Several
 * paths lead to goToMain: the ad callback reporting close or failure, a 3-second countdown started
 * alongside the ad, and a resume that follows any pause. The handler holding the delayed ad
 * request, the timer and the paused flag are shared state, and onDestroy clears the first two.
 */
package com.seltalia.joypark.ui.activitys

import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import com.seltalia.joypark.R
import com.seltalia.joypark.ad.gromore.GromoreAdManager
import com.seltalia.joypark.manager.TrayPreferenceManager
import com.seltalia.joypark.ui.activitys.base.BaseActivity
import com.seltalia.joypark.ui.widgets.countdowntimer.CountDownTimerSupport
import com.seltalia.joypark.ui.widgets.countdowntimer.OnCountDownTimerListener
import com.seltalia.joypark.utils.LogUtils
import com.seltalia.tanzhi.AdCallback
import com.seltalia.tanzhi.SplashAdLoader
import kotlinx.android.synthetic.main.activity_gromore.*

class SplashAdActivity : BaseActivity() {

    // Holds the running countdown, or null when none is running; stopCountDown always stops it and
    // resets it to null.
    private var countDownTimer: CountDownTimerSupport? = null
    // Set by onPause and never cleared, so every resume after the first pause sends the user
    // straight to MainActivity.
    private var paused = false
    // Bound to the main looper so the delayed showSplashAd runs on the UI thread; onDestroy
    // removes any request still waiting.
    private val handler = Handler(Looper.getMainLooper())

    override fun getLayoutId(): Int = R.layout.activity_gromore

    override fun isTitleBarShown(): Boolean = false

    override fun initData() {
        // 首次同意后延迟 400ms 展示广告，之后为 200ms
        val delayMillis: Long = if (!TrayPreferenceManager.getTrayStorage().getBoolean("is_first_agree_btn", false)) {
            // Writing the flag here means only the first run takes the 400 ms branch; on a fresh
            // install the stored value reads false, so the delay is 400, and on every later run it
            // is 200.
            TrayPreferenceManager.getTrayStorage().putBoolean("is_first_agree_btn", true)
            400
        } else {
            200
        }

        LogUtils.log("gromore应用内开屏广告-->", "gromore应用内开屏广告-->1111initViewsAndEvents ")

        handler.postDelayed({ showSplashAd() }, delayMillis)
    }

    private fun showSplashAd() {
        SplashAdLoader.showSplash(this)
        GromoreAdManager.show(fl_gromore_root, object : AdCallback {
            override fun onAdShown() {
            }

            override fun onAdClosed() {
                goToMain()
            }

            override fun onAdFailed() {
                goToMain()
            }
        })

        // The countdown starts right after the ad request, as a fallback exit if no close or
        // failure callback arrives.
        startCountDown()
    }

    private fun startCountDown() {
        // Clears any earlier timer first, so a repeated call replaces the old countdown instead of
        // leaving two running.
        stopCountDown()
        // Runs 3000 ms in total, with a tick every 1000 ms.
        countDownTimer = CountDownTimerSupport(3_000L, 1_000L)
        countDownTimer?.setOnCountDownTimerListener(object : OnCountDownTimerListener {
            override fun onFinish() {
                // While the ad is still showing, the timer's end does nothing, and leaving is left
                // to onAdClosed or onAdFailed.
                if (isFinishing || GromoreAdManager.isAdShowing()) return
                stopCountDown()
                goToMain()
            }

            override fun onTick(millisUntilFinished: Long) {
                LogUtils.log("gromore应用内开屏广告-->", "gromore应用内开屏广告-->1111  onTick millisUntilFinished=$millisUntilFinished ")
            }

        })
        countDownTimer?.start()
    }

    private fun stopCountDown() {
        countDownTimer?.stop()
        countDownTimer = null
    }

    private fun goToMain() {
        openActivity(MainActivity::class.java)
        // Finishing after the start call keeps the splash out of the back stack.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopped here so onFinish cannot fire after the activity is gone, and an ad request
        // still waiting for its delay is dropped.
        handler.removeCallbacksAndMessages(null)
        stopCountDown()
        GromoreAdManager.destroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the splash cannot be dismissed by it.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        // A resume only counts once onPause has run, which means the first resume on launch does
        // not navigate.
        if (paused) {
            goToMain()
        }
    }
}
