/*
 * Hosts the app's bottom-tab screen: four tab views choose which of four fragments is shown in
 * content_layout, and each fragment is created on first use. initData adds the news fragment
 * first, so currentFragment is set before switchFragment ever hides it. Taps go through onClick,
 * which gates the other tabs on login, switches the fragment, refreshes or clears the news web
 * view, reports elapsed news time and starts or stops the banner. onNewIntent switches tabs by the
 * "type" extra without those side effects. AppConfig.currentTab records the selected tab as 0 to
 * 3.
 */
package com.seltalia.joypark.ui.activitys

import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.FragmentManager
import com.seltalia.joypark.R
import com.seltalia.joypark.device.AppConfig
import com.seltalia.joypark.manager.AppInstallManager
import com.seltalia.joypark.manager.CsjBannerManager
import com.seltalia.joypark.manager.NewsTimeManager
import com.seltalia.joypark.manager.ShumeiManager
import com.seltalia.joypark.manager.UserManager
import com.seltalia.joypark.ui.activitys.base.BaseActivity
import com.seltalia.joypark.ui.fragment.MainVideoFragment
import com.seltalia.joypark.ui.fragment.MyFragment
import com.seltalia.joypark.ui.fragment.NewsFragment
import com.seltalia.joypark.ui.fragment.TasksFragment
import com.seltalia.joypark.ui.fragment.base.BaseFragment
import kotlinx.android.synthetic.main.activity_main.*
import lib.common.app.utils.click.FastClickUtils

class MainActivity : BaseActivity(), View.OnClickListener {

    /**
     * Each tab's fragment is created on first use and kept; where a fragment-specific call is
     * needed, the field is cast back to its concrete type.
     */
    private var newsFragment: BaseFragment? = null //热点
    private var secondFragment: BaseFragment? = null //立减金
    private var tasksFragment: BaseFragment? = null // 任务
    private var myFragment: BaseFragment? = null
    /**
     * Time of the last back press that only showed the exit toast; it stays 0 until the first
     * press.
     */
    private var lastBackPressTime = 0L
    /**
     * The visible fragment. switchFragment hides it with !!, so addNewsFragment must set it before
     * any tab switch.
     */
    private var currentFragment: BaseFragment? = null
    /**
     * Seconds sent by the last report. It is reset to 0 right after each report, so the check
     * below compares the full elapsed value.
     */
    private var lastNewsTime = 0
    private var audioManager: AudioManager? = null
    /**
     * Empty override that does not call super, so nothing is written to the bundle on save.
     */
    override fun onSaveInstanceState(outState: Bundle) {}
    override fun isTitleBarShown(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    private fun reportNewsTime() {
        // Skips the report when FastClickUtils flags a rapid repeat for the news tab's id.
        if (FastClickUtils.isFastClick(tab_rl_one.id)) {
            return
        }
        // Because lastNewsTime is 0 here, a report is sent once more than 10 seconds have elapsed.
        // At 25 seconds it sends 25 and resets the field to 0; at 8 seconds nothing is sent.
        if (NewsTimeManager.getLazyInstance().elapsedSeconds - lastNewsTime > 10) {
            lastNewsTime = NewsTimeManager.getLazyInstance().elapsedSeconds
            AppInstallManager.getInstance().reportNewsTime(lastNewsTime)
            lastNewsTime = 0
        }
    }

    /**
     * Hides the current fragment, then either adds the target under tag on its first appearance or
     * shows it if it is already added. Asking for the fragment that is already visible does
     * nothing.
     */
    private fun switchFragment(
        manager: FragmentManager,
        fragment: BaseFragment,
        tag: String
    ) {
        if (currentFragment == fragment) {
            return
        }
        val transaction = manager.beginTransaction()
        // Checks both isAdded and the tag. A fragment added earlier, such as the news fragment
        // added without a tag, therefore takes the show branch instead of being added a second
        // time.
        if (!fragment.isAdded && manager.findFragmentByTag(tag) == null) {
            transaction.hide(currentFragment!!).add(R.id.content_layout, fragment, tag)
                .commitAllowingStateLoss()
        } else {
            transaction.hide(currentFragment!!).show(fragment).commitAllowingStateLoss()
        }
        // Runs the commit at once, so isAdded and the tag lookup are current for the next switch.
        // Every caller passes supportFragmentManager, so this is the same manager.
        supportFragmentManager.executePendingTransactions()
        currentFragment = fragment
    }

    /**
     * 我的
     */
    private fun selectMyTab() {
        // Checked here as well as in onClick, because onNewIntent calls this without that gate.
        if (!UserManager.getInstance().isLogin()) {
            openActivity(WxLoginActivity::class.java)
            return
        }
        AppConfig.currentTab = 3
        if (myFragment == null) {
            myFragment = MyFragment()
        }
        // The my tab uses the FRAGMENT_TAG_FIVE tag, which is also the value onNewIntent accepts
        // for it.
        switchFragment(supportFragmentManager, myFragment!!, "FRAGMENT_TAG_FIVE")
        tab_iv_one.isSelected = false
        tab_tv_one.isSelected = false
        tab_iv_two.isSelected = false
        tab_tv_two.isSelected = false
        tab_iv_four.isSelected = false
        tab_tv_four.isSelected = false
        tab_iv_five.isSelected = true
        tab_tv_five.isSelected = true
    }

    /**
     * 新闻
     */
    private fun addNewsFragment() {
        // Places the news tab at start-up. It commits a plain add without a tag and sets
        // currentFragment, which later switches rely on. If the fragment is already added, only
        // currentTab changes.
        if (newsFragment == null) {
            newsFragment = NewsFragment()
        }
        AppConfig.currentTab = 0
        if (!newsFragment!!.isAdded) {
            tab_iv_one.isSelected = true
            tab_tv_one.isSelected = true
            tab_iv_four.isSelected = false
            tab_tv_four.isSelected = false
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.content_layout, newsFragment!!).commitAllowingStateLoss()
            currentFragment = newsFragment
        }
    }

    /**
     * 重置webview
     */
    private fun reloadNewsFragment() {
        // Clears the news web view only for a logged-in user, and does nothing if the news
        // fragment was never created.
        if (UserManager.getInstance().isLogin()) {
            (newsFragment as NewsFragment?)?.clearWebView()
        }
    }

    /**
     * Sets up the managers first, then adds the news fragment before wiring the tab listeners, so
     * no tab tap can reach switchFragment while currentFragment is still null.
     */
    override fun initData() {
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        ShumeiManager.getInstance().init()
        AppInstallManager.getInstance().init()
        addNewsFragment()
        tab_rl_one.setOnClickListener(this)
        tab_rl_two.setOnClickListener(this)
        tab_rl_four.setOnClickListener(this)
        tab_rl_five.setOnClickListener(this)
        // The install list is recorded and synced only when a user id is stored.
        if (!TextUtils.isEmpty(UserManager.getInstance().userId)) {  //每次进入应用上报安装列表
            AppInstallManager.getInstance().recordAppInstall("", "", 4)
            AppInstallManager.getInstance().syncInstallApps()
        }
    }


    override fun onClick(v: View) {
        // Without a login the other tabs only open the login screen; the news tab stays as it is.
        if (v.id != R.id.tab_rl_one && !UserManager.getInstance().isLogin()) return openActivity(WxLoginActivity::class.java)
        // Leaving the news tab clears its web view, reports news time and stops the banner.
        // Tapping the news tab, even when it is already shown, reloads its content and requests
        // the banner.
        when (v.id) {
            R.id.tab_rl_one -> {
                showNewsTab()
                refreshNewsTab()
                CsjBannerManager.requestBanner(1)
            }
            R.id.tab_rl_two -> {
                showSecondTab()
                reloadNewsFragment()
                reportNewsTime()
                CsjBannerManager.stopBanner()
            }
            R.id.tab_rl_four -> {
                showTasksTab()
                reloadNewsFragment()
                reportNewsTime()
                CsjBannerManager.stopBanner()
            }
            R.id.tab_rl_five -> {
                selectMyTab()
                reloadNewsFragment()
                reportNewsTime()
                CsjBannerManager.stopBanner()
            }
            else -> {
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        currentFragment = null
        audioManager = null
    }

    /**
     * Returns true for every key, so the default handling never runs, including finishing the
     * activity on back.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                val currentTimeMillis = System.currentTimeMillis()
                // Exits only if the previous toast press was under 2000 ms ago. Presses at 0 and
                // 1500 ms exit; presses at 0 and 2500 ms show the toast again and restart the
                // window.
                if (currentTimeMillis - lastBackPressTime < 2000) {
                    baseApplication.exitApp()
                } else {
                    showToast("再次点击退出" + getString(R.string.app_name))
                    lastBackPressTime = currentTimeMillis
                }
            }
            // The volume keys are handled here, on the music stream, with the system volume UI
            // shown.
            KeyEvent.KEYCODE_VOLUME_UP -> audioManager?.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI
            )
            KeyEvent.KEYCODE_VOLUME_DOWN -> audioManager?.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI
            )
        }
        return true
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            // Maps the "type" extra to a tab. A null intent, a missing extra or an unknown value
            // leaves the current tab, and unlike onClick no refresh, report or banner call is
            // made.
            val fragmentType = intent.getStringExtra("type")
            if (fragmentType != null) {
                when (fragmentType) {
                    "FRAGMENT_TAG_ONE" -> showNewsTab()
                    "FRAGMENT_TAG_TWO" -> showSecondTab()
                    "FRAGMENT_TAG_FIVE" -> selectMyTab()
                    "FRAGMENT_TAG_FOUR" -> showTasksTab()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Hides the loading indicator each time the screen comes back to the foreground.
        hideLoading()
    }

    /**
     * 新闻
     */
    fun showNewsTab() {
        // The news tab has no login check. The tag only matters if the fragment has not been added
        // yet.
        AppConfig.currentTab = 0
        if (newsFragment == null) {
            newsFragment = NewsFragment()
        }
        switchFragment(supportFragmentManager, newsFragment!!, "FRAGMENT_TAG_ONE")
        tab_iv_one.isSelected = true
        tab_tv_one.isSelected = true
        tab_iv_two.isSelected = false
        tab_tv_two.isSelected = false
        tab_iv_four.isSelected = false
        tab_tv_four.isSelected = false
        tab_iv_five.isSelected = false
        tab_tv_five.isSelected = false
    }


    /**
     * 立减金
     */
    fun showSecondTab() {
        // Public and reached from onNewIntent, so it repeats the login gate that onClick also
        // applies.
        if (!UserManager.getInstance().isLogin()) {
            openActivity(WxLoginActivity::class.java)
            return
        }
        // Index 1; this tab's fragment is a MainVideoFragment, stored under FRAGMENT_TAG_TWO.
        AppConfig.currentTab = 1
        if (secondFragment == null) {
            secondFragment = MainVideoFragment()
        }
        switchFragment(supportFragmentManager, secondFragment!!, "FRAGMENT_TAG_TWO")
        tab_iv_one.isSelected = false
        tab_tv_one.isSelected = false
        tab_iv_two.isSelected = true
        tab_tv_two.isSelected = true
        tab_iv_four.isSelected = false
        tab_tv_four.isSelected = false
        tab_iv_five.isSelected = false
        tab_tv_five.isSelected = false
    }

    /**
     * 任务
     */
    fun showTasksTab() {
        if (!UserManager.getInstance().isLogin()) {
            openActivity(WxLoginActivity::class.java)
            return
        }
        // Index 2, tag FRAGMENT_TAG_FOUR, which is also the value onNewIntent accepts for this
        // tab.
        AppConfig.currentTab = 2
        if (tasksFragment == null) {
            tasksFragment = TasksFragment()
        }
        switchFragment(supportFragmentManager, tasksFragment!!, "FRAGMENT_TAG_FOUR")
        tab_iv_one.isSelected = false
        tab_tv_one.isSelected = false
        tab_iv_two.isSelected = false
        tab_tv_two.isSelected = false
        tab_iv_four.isSelected = true
        tab_tv_four.isSelected = true
        tab_iv_five.isSelected = false
        tab_tv_five.isSelected = false
    }

    /**
     * 刷新热点
     */
    fun refreshNewsTab() {
        // For a logged-in user, clears the news fragment's web data and then loads the news URL
        // again. Nothing happens if the fragment does not exist yet.
        if (UserManager.getInstance().isLogin()) {
            (newsFragment as NewsFragment?)?.apply {
                clearWebData()
                loadNewsUrl()
            }
        }
    }

    /**
     * 刷新立减金
     */
    fun refreshSecondTab() {
        (secondFragment as MainVideoFragment?)?.apply {
            // Selects the first inner tab of the second tab's fragment; if that fragment was never
            // created, the null check skips the call.
            selectFirstTab()
        }
    }
}
