/*
 * A full-screen hint page whose text, countdown flag and page type arrive in the bundle extras
 * read by readBundleExtras. initData shows the text and, when the flag is set, runs a three-second
 * countdown on the button that ends by exiting the app. The button's action depends on pageType: 1
 * opens developer options and 2 opens accessibility settings, each followed by an app exit half a
 * second later, while any other value exits at once. Back presses are ignored, so the button and
 * the countdown are the only ways to leave.
 */
package com.seltalia.joypark.ui.activitys

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.seltalia.joypark.R
import com.seltalia.joypark.ui.activitys.base.BaseActivity
import com.seltalia.joypark.ui.widgets.countdowntimer.CountDownTimerSupport
import com.seltalia.joypark.ui.widgets.countdowntimer.OnCountDownTimerListener
import com.seltalia.library.base.BaseAppCompatActivity

class HintActivity : BaseActivity(), View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_hint
    }

    /**
     * Read by handleNextAction: 1 and 2 open settings screens, and anything else exits
     * immediately.
     */
    private var pageType= 0
    private var showFlag=false
    override fun getTransitionMode(): BaseAppCompatActivity.TransitionMode {
        return BaseAppCompatActivity.TransitionMode.SCALE
    }


    private var countDownTimer: CountDownTimerSupport? = null

    override fun initData() {
        // Portrait is requested on every API level except Android 8.0 (O), where the declared
        // orientation is left as it is.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        initListener()
        val tvHintText = findViewById<TextView>(R.id.tv_hint_text)
        // hintText and showFlag are read here, so readBundleExtras or the setters must run before
        // initData for them to take effect.
        if (tvHintText != null) {
            tvHintText.text = hintText
        }
        if (showFlag){
            startCountDown()
        }
    }

    private fun initListener(){
        val btnNext = findViewById<TextView>(R.id.btn_hint_next)
        btnNext?.setOnClickListener(this)
    }

    private fun handleNextAction() {
        when(pageType) {
            1 -> {
                // 开启开发者选项
                openDevelopmentSettings()
                // The exit is posted 500 ms later on the main looper, after the settings screen
                // has been requested. It runs even if every attempt in openDevelopmentSettings
                // failed.
                Handler(Looper.getMainLooper()).postDelayed({
                    exitAfterDevSettings()
                }, 500)
            }
            2 -> {
                // 开启辅助权限设置页面
                try {
                    // If no activity handles the accessibility action, startActivity throws and
                    // the general settings screen is opened instead.
                    val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                    startActivity(intent)
                } catch (e: Exception) {
                    // 如果无法直接打开辅助功能设置，打开设置主页
                    startActivity(Intent(Settings.ACTION_SETTINGS))
                    e.printStackTrace()
                }
                Handler(Looper.getMainLooper()).postDelayed({
                    exitAfterAccessibilitySettings()
                }, 500)
            }
            else->{
                baseApplication?.exitApp()
            }
        }

    }
    private fun exitAfterDevSettings() {

        baseApplication?.exitApp()
    }
    private fun exitAfterAccessibilitySettings() {

        baseApplication?.exitApp()
    }
    // 开启开发者选项
    private fun openDevelopmentSettings() {
        // Makes three attempts, each only if the previous startActivity threw: the standard
        // settings action, then an explicit component in the settings app, then a raw action
        // string. A failure of the last attempt is ignored.
        try {
            // 方法1：直接启动开发者选项
            val intent = Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
            startActivity(intent)
        } catch (e: Exception) {
            try {
                // 方法2：备用方案，直接启动开发者设置组件
                val componentName = ComponentName("com.android.settings",
                    "com.android.settings.DevelopmentSettings")
                val intent = Intent()
                intent.component = componentName
                intent.action = Intent.ACTION_VIEW
                startActivity(intent)
            } catch (e2: Exception) {
                // 方法3：最后备用方案
                try {
                    startActivity(Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS"))
                } catch (e3: Exception) {
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_hint_next -> {
                handleNextAction()
            }
        }
    }
    override fun isApplyStatusBarTranslucency(): Boolean {
        return true
    }

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        stopCountDown()
    }
    /**
     * Left empty so the back key does not close the page.
     */
    override fun onBackPressed() {

    }
    private var hintText = ""
    fun setShowFlag(show:Boolean){
        showFlag=show
    }
    fun setHintText(text:String){
        hintText=text
    }
    // 设置页面类型
    fun setPageType(type: Int) {
        pageType = type
    }
    override fun readBundleExtras(bundle: Bundle?) {
        super.readBundleExtras(bundle)
        bundle?.let {
            // Missing keys fall back to an empty text, no countdown and page type 0, which makes
            // the button exit the app.
            setHintText(it.getString("HINT_TEXT", ""))
            setShowFlag(it.getBoolean("HINT_FLAG", false))
            setPageType(it.getInt("HINT_PAGETYPE", 0))
        }
    }

    private fun startCountDown() {
        try {
            // Stops any running timer first, so two countdowns never tick at once.
            stopCountDown()
            // Runs 3000 ms in total with a 1000 ms interval.
            countDownTimer = CountDownTimerSupport(3 * 1000L, 1 * 1000L)
            countDownTimer?.setOnCountDownTimerListener(object : OnCountDownTimerListener {
                override fun onFinish() {
                    if (isFinishing) {
                        return
                    }
                    val tvWait = findViewById<TextView>(R.id.btn_hint_next)
                    if (tvWait != null) {
                        tvWait.text = "我知道了"
                    }
                    // The app exits when the countdown ends, whatever pageType is.
                    baseApplication?.exitApp()
                    stopCountDown()
                }

                override fun onTick(millisUntilFinished: Long) {
                    if (isFinishing) {
                        return
                    }
                    val tvWait = findViewById<TextView>(R.id.btn_hint_next)
                    if (tvWait != null) {
                        // Shows whole seconds by integer division, so 2000 ms remaining shows
                        // "(2)" and 1999 ms shows "(1)".
                        tvWait.text = "我知道了" + " (" + millisUntilFinished / 1000 + ") "
                    }
                }
            })
            countDownTimer?.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 停止计时器
    fun stopCountDown() {
        // Called before a new timer starts, at the end of the countdown and in onDestroy. With no
        // timer it only leaves the field null.
        countDownTimer?.stop()
        countDownTimer = null
    }


}
