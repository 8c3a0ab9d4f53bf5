/*
 * Hosts the news tab: a scrollable row of feed tabs, a grid dropdown that mirrors them, and a
 * browser that loads the feed for the selected tab, plus reward widgets driven by HomePresenter
 * callbacks. onFirstVisible wires everything once, reading the tab list from NewsLocalRepository
 * before the tab row and the popup index into it. Each resume, including those forced by hide/show
 * and visibility-hint changes, asks the presenter for the user task, and showUserTask then
 * requests the main-video and running-message data, whose callbacks place or remove the red box,
 * bubbles and bottom box through RedPacketManager. selectedTabIndex is the state shared by the tab
 * row, the popup and the browser URL.
 */
package com.seltalia.joypark.ui.fragment

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bytedance.msdk.adapter.util.UIUtils
import com.seltalia.joypark.utils.ToastUtils
import com.seltalia.joypark.R
import com.seltalia.joypark.ad.express.ExpressAdManager
import com.seltalia.joypark.ad.interstitial.AdManager2
import com.seltalia.joypark.adapter.PopupAdapter
import com.seltalia.joypark.adapter.PopupBean
import com.seltalia.joypark.device.AppConfig
import com.seltalia.joypark.device.DialogState
import com.seltalia.joypark.login.presenter.HomePresenter
import com.seltalia.joypark.mvp.view.HomeView
import com.seltalia.joypark.manager.AdConfigManager
import com.seltalia.joypark.manager.HighTaskManager
import com.seltalia.joypark.manager.NewsLocalRepository
import com.seltalia.joypark.manager.NewsTimeManager
import com.seltalia.joypark.manager.RedPacketManager
import com.seltalia.joypark.manager.TrayPreferenceManager
import com.seltalia.joypark.manager.UserManager
import com.seltalia.joypark.mvp.model.HomeRuningMsgBean
import com.seltalia.joypark.mvp.model.MainVideoMsgBean
import com.seltalia.joypark.mvp.model.UserTaskMsgBean
import com.seltalia.joypark.ui.activitys.AwardActivity
import com.seltalia.joypark.ui.activitys.MainActivity
import com.seltalia.joypark.ui.activitys.NewsWebActivity
import com.seltalia.joypark.ui.activitys.RedAwardActivity
import com.seltalia.joypark.ui.activitys.WithdrawActivity
import com.seltalia.joypark.ui.activitys.WrapperActivity
import com.seltalia.joypark.ui.activitys.WxLoginActivity
import com.seltalia.joypark.ui.fragment.base.BaseFragment
import com.seltalia.joypark.ui.widgets.DialogListener
import com.seltalia.joypark.ui.widgets.DialogUtils
import com.seltalia.joypark.ui.widgets.NewsRuleDialog
import com.seltalia.joypark.ui.widgets.seekbar.BubbleUtils
import com.seltalia.joypark.ui.widgets.tablayout.TabLayout
import com.seltalia.joypark.utils.GridSpacingDecoration
import com.seltalia.joypark.utils.SpanUtils
import com.seltalia.library.widgets.BrowserLayout
import lib.common.app.utils.click.FastClickUtils

import java.math.BigDecimal

class NewsFragment : BaseFragment(), View.OnClickListener, HomeView, LifecycleObserver {
    /**
     * Stays 0 until calculatePopupWindowHeight has measured the layout; showPopupWindow treats 0
     * as "not measured" and falls back to WRAP_CONTENT.
     */
    private var popupHeight = 0
    /**
     * Index into newsTabs and also into NewsLocalRepository.getLocalNewsTabs(), so both lists must
     * keep the same order and size.
     */
    private var selectedTabIndex = 0
    /**
     * Copied from the latest running-message data so the bottom-box click callback reads current
     * values rather than the ones captured when the box was built.
     */
    private var completeCount = 0
    private var maxCount = 0
    private var userTaskData: UserTaskMsgBean? = null
    /**
     * Kept in a field so the red-box click reads the most recent main-video data, not the data of
     * the call that created the box.
     */
    private var mainVideoData: MainVideoMsgBean? = null
    private var adapter: PopupAdapter? = null
    /**
     * Chooses the reward screen after a red box or bubble click: true opens AwardActivity, false
     * goes through openActivity for RedAwardActivity.
     */
    private var showHigh = false
    private var popupWindow: PopupWindow? = null
    /**
     * Starts empty and is replaced in onFirstVisible; initTabs and initPopupWindow index into it,
     * so they must run after that assignment.
     */
    private var newsTabs: List<PopupBean> = ArrayList()

    private val homePresenter by lazy { HomePresenter() }
    private val userManager by lazy { UserManager.getInstance() }
    

    /**
     * Marks every entry true and then the selected one false, so the chosen tab is the only entry
     * with isSelected false; the adapter is null-safe here because tab selection can run before
     * initPopupWindow creates it.
     */
    private fun refreshTabs() {
        newsTabs.forEach { it.isSelected = true }
        newsTabs[selectedTabIndex].isSelected = false
        adapter?.notifyDataSetChanged()
    }

    /**
     * Builds a 4-column grid of the same tabs shown in the tab row; picking an item dismisses the
     * popup, moves selectedTabIndex, selects the matching tab in the TabLayout and reloads the
     * feed.
     */
    private fun initPopupWindow() {
        val dropdownLayout = LayoutInflater.from(mContext)
            .inflate(R.layout.layout_popup_news, null)
        val recyclerView = dropdownLayout.findViewById<RecyclerView>(R.id.rv_popup)
        recyclerView.layoutManager = GridLayoutManager(mContext, 4)
        recyclerView.addItemDecoration(GridSpacingDecoration(4, 10f, 10f))
        // Same marking rule as refreshTabs, applied once before the adapter first binds.
        newsTabs[selectedTabIndex].isSelected = false
        adapter = PopupAdapter(mContext, newsTabs)
        recyclerView.adapter = adapter
        adapter?.setOnItemClickListener(object : PopupAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                popupWindow?.dismiss()
                selectedTabIndex = position
                refreshTabs()
                // Selecting the tab may also run onTabSelected, which updates the index and
                // reloads the feed again through that listener.
                requireView().findViewById<TabLayout>(R.id.tab_label).getTabAt(selectedTabIndex)?.select()
                loadNewsUrl()
            }
        })

        // A tap on the popup's own background, outside any grid item, closes it.
        dropdownLayout.setOnClickListener { view ->
            dismissPopupOnClick(view)
        }
        popupWindow = PopupWindow(
            dropdownLayout,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            // Focusable plus outside-touchable lets taps outside the popup and the back key
            // dismiss it; animationStyle 0 shows it without an animation, and the semi-transparent
            // background dims the page beneath.
            this.isFocusable = true
            isOutsideTouchable = true
            animationStyle = 0
            setBackgroundDrawable(ColorDrawable(Color.parseColor("#40000000")))
        }

        // Posted so it runs after layout; before that both container heights are still 0.
        view?.findViewById<FrameLayout>(R.id.container)?.post { calculatePopupWindowHeight() }
    }

    private fun dismissPopupOnClick(view: View?) {
        popupWindow?.dismiss()
    }

    // The popup fills the space below the title bar
    private fun calculatePopupWindowHeight() {
        // Example: a 1800 px container with a 200 px title container gives a popup height of 1600
        // px; if either view is missing, popupHeight keeps its old value.
        val rootContainer: FrameLayout? = view?.findViewById<FrameLayout>(R.id.container)
        val titleContainer: LinearLayout? = view?.findViewById<LinearLayout>(R.id.title_container)

        if (rootContainer != null && titleContainer != null) {
            val rootHeight = rootContainer.height
            val titleHeight = titleContainer.height

            popupHeight = rootHeight - titleHeight
        }
    }


    private fun initTabs() {
        newsTabs.forEach {
            // One tab per entry in newsTabs, in list order, so a tab's position equals its index
            // in newsTabs.
            requireView().findViewById<TabLayout>(R.id.tab_label).addTab(requireView().findViewById<TabLayout>(R.id.tab_label).newTab().setText(it.text))
        }

        requireView().findViewById<TabLayout>(R.id.tab_label).apply {
            tabMode = TabLayout.MODE_SCROLLABLE
            setSelectedTabIndicatorColor(Color.WHITE) // Set the color of the indicator
            setSelectedTabIndicatorHeight(UIUtils.dp2px(mContext,3f)) // Set the height of the indicator
            setSelectedIndicatorWidth(UIUtils.dp2px(mContext,10f)); // Set the width of the indicator
            setSelectedTabIndicatorMarginBottom(UIUtils.dp2px(mContext,5f))
        }

        requireView().findViewById<TabLayout>(R.id.tab_label).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab falls back to index 0.
                selectedTabIndex = tab?.position ?: 0
                refreshTabs()
                loadNewsUrl()
                // Only for the tab whose id is "1095", a toast suggests pulling down to refresh if
                // the video stutters.
                if (newsTabs[selectedTabIndex].id.equals("1095")) {
                    ToastUtils.show("若视频卡顿，请下拉刷新")
                }
                // Bolding depends on the TabLayout layout: child 0 is the tab strip, each tab view
                // is a LinearLayout, and its child at index 1 is the TextView; a different tab
                // layout would make these casts fail.
                val tabBar = requireView().findViewById<TabLayout>(R.id.tab_label).getChildAt(0) as LinearLayout
                val tabContent = tabBar.getChildAt(tab!!.position) as LinearLayout
                val textView = tabContent.getChildAt(1) as TextView
                textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val tabBar = requireView().findViewById<TabLayout>(R.id.tab_label).getChildAt(0) as LinearLayout
                val tabContent = tabBar.getChildAt(tab!!.position) as LinearLayout
                val textView = tabContent.getChildAt(1) as TextView
                textView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        // Selects the first tab at start-up so the bold styling and the feed URL begin from index
        // 0.
        requireView().findViewById<TabLayout>(R.id.tab_label).getTabAt(0)?.select()
    }

    private fun initWebView() {
        val webView = requireView().findViewById<BrowserLayout>(R.id.browser).webView
        webView?.apply {
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                }

                // Returning true keeps the WebView from loading the URL itself; returning the
                // super result lets it load normally.
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    url: String
                ): Boolean {
                    // tel: links open the system dialer; any failure to start it is ignored, and
                    // the WebView still does not try to load the link.
                    if (url.startsWith("tel:")) {
                        try {
                            val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            mContext.startActivity(intent)
                        } catch (e: Exception) {
                        }
                        return true
                    }
                    // Links leaving the news feed open in a separate page
                    if (userManager.isLogin() && !url.startsWith(NewsLocalRepository.buildBaiduUrl(
                            newsTabs[selectedTabIndex].id!!))) {
                        try {
                            val bundle = Bundle()
                            bundle.putString("NEWS_URL", url)
                            val intent = Intent(mContext, NewsWebActivity::class.java)
                            intent.putExtras(bundle)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                        } catch (e: Exception) {
                        }
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, url)
                }
            }
        }
    }

    /**
     * The coupon extra is put only when couponValue is non-zero, so the receiving screen sees the
     * key missing rather than 0; the bubble path passes 0 and never sets it.
     */
    private fun openRedAwardPage(carrierType: String, coinValue: Int, couponValue: Int) {
        val bundle = Bundle()
        bundle.apply {
            putInt("main_cur_coin", coinValue)
            if (couponValue != 0) {
                putInt("main_cur_coupons", couponValue)
            }
            putString("main_carrier_type", carrierType)
        }
        openActivity(RedAwardActivity::class.java, bundle)
    }

    /**
     * Shown only to users who are not logged in; the shown flag stays true while the dialog is
     * open and is reset to false by either the close or the try button.
     */
    private fun showNewcomerDialog(coin: Int, di: Int) {
        if (userManager.isLogin()) {
            return
        }
        DialogState.setNewcomerDialogShown(true)
        DialogUtils.showNewcomer(
            requireContext(),
            object : DialogListener() {
                override fun onClick(
                    dialog: Dialog?,
                    view: View
                ) {
                    dialog?.dismiss()
                    when (view.id) {
                        R.id.iv_close -> {
                            dialog?.dismiss()
                            DialogState.setNewcomerDialogShown(false)
                        }

                        R.id.try_onClick -> {
                            dialog?.dismiss()
                            DialogState.setNewcomerDialogShown(false)
                            val bundle = Bundle()
                            bundle.putString("type", "Newcomer")
                            // The "Newcomer" type extra tells the login screen where the request
                            // came from.
                            openActivity(WxLoginActivity::class.java, bundle)
                        }
                    }
                }
            },
            coin,
            di
        )
    }

    /**
     * Does nothing without a window or the anchor view; the popup drops down from the more button
     * with the measured height.
     */
    private fun showPopupWindow() {
        if (activity?.window == null)
            return
        if (view?.findViewById<ImageView>(R.id.tv_more) == null) {
            return
        }
        if (popupHeight == 0) popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow?.height = popupHeight
        popupWindow?.showAsDropDown(requireView().findViewById<ImageView>(R.id.tv_more))
    }

    /**
     * Shown only to logged-in users; the sign button opens the wrapper screen with type 4, the
     * same target as the sign icon in onClick.
     */
    private fun showSignDialog(weekComplete: Int) {
        if (!userManager.isLogin()) return
        DialogState.setSignDialogShown(true)
        DialogUtils.showSignDialog(
            requireContext(),
            object : DialogListener() {
                override fun onClick(
                    dialog: Dialog?,
                    view: View
                ) {
                    dialog?.dismiss()
                    DialogState.setSignDialogShown(true)
                    if (view.id == R.id.tv_sign) {
                        val bundle = Bundle()
                        bundle.putInt("wrapper_type", 4)
                        openActivity(WrapperActivity::class.java, bundle)
                    }
                }
            },
            weekComplete
        )
    }

    private fun initView() {
        requireView().findViewById<ImageView>(R.id.tv_more).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_sign).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_red_packet).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_turn_table).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_coin).setOnClickListener(this)
    }

    fun clearWebData() {
        // The CookieSyncManager instance has to exist before getInstance is called below; cookies,
        // browser history and all web storage are cleared, and the sync flushes the cookie
        // removal.
        CookieSyncManager.createInstance(context)
        CookieManager.getInstance().removeAllCookie()
        view?.findViewById<BrowserLayout>(R.id.browser)?.apply {
            webView?.clearHistory()
        }
        CookieSyncManager.getInstance().sync()
        WebStorage.getInstance().deleteAllData()
    }

    /**
     * Guarded like the other presenter callbacks: ignored unless AppConfig.appState is 0 and the
     * activity is present and not finishing.
     */
    override fun showMainVideo(data: MainVideoMsgBean) {
        if (AppConfig.appState != 0 || activity == null) return
        if (activity!!.isFinishing) return

        mainVideoData = data
        // With isToCreateReward the red box is shown; otherwise any existing red box is removed
        // from this fragment.
        if (data.isToCreateReward) {
            RedPacketManager.getInstance().showRedBox(this,
                data.canRead, data.isCanAddBigReward) {
                if (!userManager.isLogin()) {
                    openActivity(WxLoginActivity::class.java)
                    return@showRedBox
                }
                if (!mainVideoData!!.canRead) {
                    NewsRuleDialog(requireContext()).show()
                    return@showRedBox
                }
                if (showHigh) {
                    ExpressAdManager.report("BAIDU_NEWS")
                    AdManager2.getInstance().showAd(activity, "SENCEFULL_PRE")
                    val bundle = Bundle().apply {
                        putInt("main_cur_coin", mainVideoData!!.rewardCoin)
                        putInt("main_cur_coupons", mainVideoData!!.rewardDi)
                        putString("main_carrier_type", "BAIDU_NEWS")
                    }
                    openActivity(AwardActivity::class.java, bundle)
                } else openRedAwardPage("BAIDU_NEWS", mainVideoData!!.rewardCoin, mainVideoData!!.rewardDi)
            }
        } else RedPacketManager.getInstance().removeRedBoxFromFragment(this)
    }

    fun clearWebView() {
        requireView().findViewById<BrowserLayout>(R.id.browser).loadUrl("")
    }

    /**
     * Builds the URL from the tab id at selectedTabIndex, reading the repository list again rather
     * than newsTabs; nothing loads if the view is gone.
     */
    fun loadNewsUrl() {
        view?.findViewById<BrowserLayout?>(R.id.browser)?.loadUrl(
            NewsLocalRepository.buildBaiduUrl(NewsLocalRepository.getLocalNewsTabs()[selectedTabIndex].id.toString()))
    }

    /**
     * Entry point of the refresh chain: it asks the presenter for the main video and running
     * message, whose results arrive later in showMainVideo and showHomeRunningMsg.
     */
    override fun showUserTask(data: UserTaskMsgBean) {
        if (AppConfig.appState != 0 || activity == null) return
        if (activity!!.isFinishing) return

        homePresenter.loadMainVideo()
        homePresenter.loadHomeRunningMsg()

        userTaskData = data
        userManager.setShowClick(data.isShowClick)
        data.vedioRules?.GROMORE_VEDIO?.run { AppConfig.gromoreVideoSurplus = surplus }
        // The newcomer dialog appears at most once per shown-flag cycle and only when the user
        // data carries a coin object; onResume sets the flag for logged-in users, so it is skipped
        // for them.
        if (!DialogState.isNewcomerDialogShown() && userTaskData?.userMsg?.showCoinObj != null) {
            showNewcomerDialog(userTaskData!!.userMsg!!.showCoinObj!!.coin, userTaskData!!.userMsg!!.showCoinObj!!.di)
        }

        if (!DialogState.isSignDialogShown() && data.isNeedSign) {
            showSignDialog(data.weekComplete)
        }

        // The remaining task fields are pushed into the ad, high-task and tray-preference stores
        // for other parts of the app to read.
        HighTaskManager.getLazyInstance().setConfig(data.isShowHigh, data.highTipRate)
        AdConfigManager.setVideoRateInVideoAndFull(data.vedioRateInVedioAndFull)
        AdConfigManager.setCashOutInsertRate(data.cashOutInsertScreenRate)
        AdConfigManager.saveAdConfig(data.gromoreAppid, data.gromoreAdcodes)
        AdConfigManager.saveGromoreFlags(data.gromoreFlagBean)

        TrayPreferenceManager.getTrayStorage().putBoolean("SCENE_FLAG", data.isSceneFlag)
        TrayPreferenceManager.getTrayStorage().putBoolean("SCENE_ALL_FLAG", data.isAllSceneFlag)
        TrayPreferenceManager.getTrayStorage().putInt("SPLASH_HAIR_MIN", data.showClickSeconds)
        showHigh = data.isShowHigh

        val coinValue = BigDecimal(userManager.coin)
        // Coins are shown with a cash estimate of coins divided by 10000, cut (not rounded) to two
        // decimals; for example 12345 coins gives 1.2345, shown as 1.23.
        val cashValue = coinValue.divide(BigDecimal("10000")).setScale(2, BigDecimal.ROUND_DOWN).toString()
        val tvCoin = requireView().findViewById<TextView>(R.id.tv_coin)
        // The coin count is drawn at 26 sp and the cash estimate at 14 sp in one spanned text.
        tvCoin.text = SpanUtils().run {
            append(coinValue.toString())
            setFontSize(BubbleUtils.sp2px(26))
            append("≈${cashValue}元")
            setFontSize(BubbleUtils.sp2px(14))
            create()
        }

        // With both bubble timers null the bubbles are removed; otherwise each bubble is shown
        // only if its timer is present, and a missing timer is passed as 0 seconds.
        if (data.homeBubbleMsg.surplusSeconds1 == null && data.homeBubbleMsg.surplusSeconds2 == null) {
            RedPacketManager.getInstance().removeBubbleView(this)
        } else {
            val hasBubble1 = data.homeBubbleMsg.surplusSeconds1 != null
            val hasBubble2 = data.homeBubbleMsg.surplusSeconds2 != null
            RedPacketManager.getInstance().showBubbles(
                this,
                hasBubble1,
                hasBubble2,
                data.homeBubbleMsg.surplusSeconds1?.toInt() ?: 0,
                data.homeBubbleMsg.surplusSeconds2?.toInt() ?: 0
            ) { index ->
                if (!userManager.isLogin()) {
                    openActivity(WxLoginActivity::class.java)
                    return@showBubbles
                }
                // Bubble index 1 maps to HOME_BUBBLE1 and any other index to HOME_BUBBLE2; an
                // interstitial is requested before either reward screen opens, with no coin or
                // coupon amount.
                val carrierType = if (index == 1) "HOME_BUBBLE1" else "HOME_BUBBLE2"
                AdManager2.getInstance().showAd(activity, "SENCEFULL_PRE")
                if (showHigh) {
                    ExpressAdManager.report("BAIDU_NEWS")
                    val bundle = Bundle().apply {
                        putInt("main_cur_coin", 0)
                        putString("main_carrier_type", carrierType)
                    }
                    openActivity(AwardActivity::class.java, bundle)
                } else openRedAwardPage(carrierType, 0, 0)
            }
        }
    }

    override fun showHomeRunningMsg(data: HomeRuningMsgBean) {
        if (AppConfig.appState != 0 || activity == null) return
        if (activity!!.isFinishing) return

        completeCount = data.complete
        maxCount = data.max
        // With isShow false the bottom box is removed and no click handler is set.
        if (!data.isShow) {
            RedPacketManager.getInstance().removeBottomContainerFromFragment(this)
            return
        }
        // The last argument marks the task finished; for example complete 5 and max 5 gives true,
        // while 4 and 5 gives false.
        RedPacketManager.getInstance().showBottomBoxInFragment(
            this,
            data.title,
            data.coin.toString(),
            data.di.toString(),
            data.complete.toString(),
            data.max.toString(),
            data.complete >= data.max
        ) {
            if (!userManager.isLogin()) {
                openActivity(WxLoginActivity::class.java)
                return@showBottomBoxInFragment
            }
            // Once the count reaches the max, a click switches the host activity to its tasks tab;
            // below the max, a logged-in click does nothing here.
            if (completeCount >= maxCount) {
                (activity as MainActivity).showTasksTab()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_news
    }

    /**
     * Runs once; the tab list must be loaded before initTabs and initPopupWindow, and the
     * presenter is attached first so later callbacks reach this view.
     */
    override fun onFirstVisible() {
        homePresenter.attachView(this)
        newsTabs = NewsLocalRepository.getLocalNewsTabs()
        initView()
        initTabs()
        initPopupWindow()
        initWebView()
        loadNewsUrl()
    }

    /**
     * An empty result removes only the bottom box; the red box and bubbles stay as they were.
     */
    override fun onEmpty() {
        if (AppConfig.appState != 0 || activity == null) return
        if (activity!!.isFinishing) return

        RedPacketManager.getInstance().removeBottomContainerFromFragment(this)
    }

    override fun onLoadFailed() {}

    /**
     * After a refresh completes, the red box is taken down until showMainVideo places it again.
     */
    override fun onRefreshComplete() {
        if (AppConfig.appState != 0 || activity == null) return
        if (activity!!.isFinishing) return
        RedPacketManager.getInstance().removeRedBoxFromFragment(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_more -> showPopupWindow()
            // The red packet, sign and coin buttons all send guests to login first; the first two
            // open the wrapper screen with types 3 and 4.
            R.id.iv_red_packet -> {
                if (!userManager.isLogin()) {
                    openActivity(WxLoginActivity::class.java)
                    return
                }
                val bundle = Bundle()
                bundle.putInt("wrapper_type", 3)
                openActivity(WrapperActivity::class.java, bundle)
            }

            R.id.iv_sign -> {
                if (!userManager.isLogin()) {
                    openActivity(WxLoginActivity::class.java)
                    return
                }
                val bundle = Bundle()
                bundle.putInt("wrapper_type", 4)
                openActivity(WrapperActivity::class.java, bundle)
            }

            R.id.tv_coin -> {
                if (!userManager.isLogin()) {
                    openActivity(WxLoginActivity::class.java)
                    return
                }
                openActivity(WithdrawActivity::class.java)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        homePresenter.detachView()
    }

    /**
     * Hiding and showing inside the host activity does not change the fragment lifecycle, so the
     * pause and resume work is triggered by hand here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            onPause()
        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
    }

    /**
     * The news timer is paused only for logged-in users, matching onResume, which starts it only
     * for them.
     */
    override fun onPause() {
        super.onPause()
        if (userManager.isLogin()) {
            NewsTimeManager.getLazyInstance().pause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (AppConfig.appState != 0) return
        // onResume is also called from onHiddenChanged and setUserVisibleHint, so several calls
        // can arrive together; FastClickUtils, keyed on the browser id, drops the repeats.
        if (FastClickUtils.isFastClick(requireView().findViewById<BrowserLayout>(R.id.browser).id)) return
        // With a token the user task is reloaded and, when logged in, the newcomer dialog is
        // marked shown and the news timer starts; without a token only the user info is requested.
        if (!TextUtils.isEmpty(userManager.token)) {
            homePresenter.loadUserTask()
            if (userManager.isLogin()) {
                DialogState.setNewcomerDialogShown(true)
                NewsTimeManager.getLazyInstance().start()
            }
        } else {
            homePresenter.loadUserInfo()
        }
    }

    /**
     * Visibility-hint changes from a pager are routed into the same resume and pause paths as
     * hide/show changes.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            onResume()
        } else {
            onPause()
        }
    }
}
