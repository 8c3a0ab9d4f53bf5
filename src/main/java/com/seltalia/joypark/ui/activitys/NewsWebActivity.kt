/*
 * Hosts a news web page and links it to reading rewards. When a page finishes loading, an id
 * derived from its url is passed to the presenter, which loads the article and starts reading. The
 * activity implements VideoView callbacks (showMainVideo, showHomeRunningMsg, onEmpty,
 * onLoadComplete) that show or remove the floating red box and the bottom task box. Claiming from
 * the red box opens AwardActivity or RedAwardActivity and sets awaitingReward, so the next
 * onResume reloads the article. initData attaches the presenter, and onDestroy detaches it along
 * with the web view and banner.
 */
package com.seltalia.joypark.ui.activitys

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.seltalia.joypark.R
import com.seltalia.joypark.ad.express.ExpressAdManager
import com.seltalia.joypark.ad.interstitial.AdManager2
import com.seltalia.joypark.manager.AppInstallManager
import com.seltalia.joypark.manager.CsjBannerManager
import com.seltalia.joypark.manager.NewsTimeManager
import com.seltalia.joypark.manager.RedPacketManager
import com.seltalia.joypark.manager.UserManager
import com.seltalia.joypark.mvp.model.HomeRuningMsgBean
import com.seltalia.joypark.mvp.model.MainVideoMsgBean
import com.seltalia.joypark.login.presenter.NewsWebPresenter
import com.seltalia.joypark.mvp.view.VideoView
import com.seltalia.joypark.ui.activitys.base.BaseActivity
import com.seltalia.joypark.utils.encrypt.TokenSigner
import kotlinx.android.synthetic.main.activity_news_web.*
import library.common.app.utils.AppManager

class NewsWebActivity : BaseActivity(), View.OnClickListener, VideoView {

    /**
     * Read from the NEWS_URL extra in readBundleExtras and empty when that extra is missing.
     * initData loads it once.
     */
    private var newsUrl = ""

    /**
     * Empty until the first page finishes loading. After that it holds the MD5 of the last loaded
     * url, which every loadArticle call uses and which is sent as tid with the mini launch.
     */
    private var articleId = ""

    /**
     * These fields are cached copies of the latest showMainVideo data. The red box click handler
     * reads the fields at click time, so a newer showMainVideo call changes the outcome without
     * re-registering the handler.
     */
    private var createRewardNeedTime = 30
    private var showHighReward = false
    private var toCreateReward = false
    private var rewardCoin = 0
    private var rewardCoupons = 0
    /**
     * Set when a reward screen is opened from this page, and consumed by onResume.
     */
    private var awaitingReward = false

    private var canRead: Boolean = false
    private var canAddBigReward: Boolean = false

    private val newsWebPresenter by lazy {
        NewsWebPresenter()
    }

    override fun getLayoutId(): Int = R.layout.activity_news_web

    override fun isTitleBarShown(): Boolean = true

    override fun initData() {
        newsWebPresenter.attachView(this)
        CsjBannerManager.requestBanner(2)
        iv_back.setOnClickListener(this)
        tv_close.setOnClickListener(this)
        browser_news.loadUrl(newsUrl)
        browser_news.webView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // 以url的MD5作为文章id，变化时重新拉取奖励信息
                if (TextUtils.equals(articleId, TokenSigner.GetMD5Code(url))) return
                articleId = TokenSigner.GetMD5Code(url)
                newsWebPresenter.loadArticle(articleId)
                newsWebPresenter.startReading()
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return super.shouldOverrideUrlLoading(view, url)
            }
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_close -> {
                finish()
            }
            R.id.iv_back -> {
                // Back first walks the web history and closes the screen only when there is none.
                // tv_close always closes.
                if (browser_news.canGoBack()) {
                    browser_news.goBack()
                } else {
                    finish()
                }
            }
        }
    }

    override fun readBundleExtras(bundle: Bundle?) {
        super.readBundleExtras(bundle)
        newsUrl = bundle?.getString("NEWS_URL", "") ?: ""
    }

    override fun onDestroy() {
        super.onDestroy()
        // Teardown reverses initData: first the web view, then the banner started with
        // requestBanner(2), and last the presenter that was attached first.
        browser_news?.destroyWebView()
        CsjBannerManager.stopBanner()
        newsWebPresenter.detachView()
    }

    override fun showMainVideo(data: MainVideoMsgBean) {
        createRewardNeedTime = data.createRewardNeedTime
        showHighReward = data.isShowHigh
        toCreateReward = data.isToCreateReward
        rewardCoin = data.rewardCoin
        rewardCoupons = data.rewardDi
        canRead = data.canRead
        canAddBigReward = data.isCanAddBigReward
        // The reading timer starts and the red box is shown only when isToCreateReward is true.
        // Otherwise any red box already on this activity is removed.
        if (data.isToCreateReward) {
            NewsTimeManager.getLazyInstance().start()
            RedPacketManager.getInstance().showRedBoxInActivity(
                this,
                createRewardNeedTime - 1,
                data.canCircle, data.canRead, data.isCanAddBigReward, data.rewardMiniCoin,
                {
                    // Checks run in order, and the first one that fails shows its toast: the task
                    // has ended for the day, this article's reward is already claimed, or the
                    // daily limit is reached. Only when all three pass is the full-screen ad
                    // shown, followed by a reward screen.
                    if (!toCreateReward) {
                        showToast("红包任务已结束，请明日再来")
                    } else if (!canRead) {
                        showToast("当前文章奖励已领取，请阅读其他文章")
                    } else if (!canAddBigReward) {
                        showToast("今日领取已达上限")
                    } else {
                        AdManager2.getInstance()
                            .showAd(this@NewsWebActivity, "SENCEFULL_PRE")
                        // With showHighReward, the award screen opens directly with the BAIDU_NEWS
                        // carrier; otherwise launchRedAward goes through RedAwardActivity first.
                        // Either way awaitingReward is set, so returning here refreshes the
                        // article.
                        if (showHighReward) {
                            ExpressAdManager.report("BAIDU_NEWS")
                            val bundle = Bundle()
                            bundle.putInt("main_cur_coin", rewardCoin)
                            bundle.putInt("main_cur_coupons", rewardCoupons)
                            bundle.putString("main_carrier_type", "BAIDU_NEWS")
                            openActivity(AwardActivity::class.java, bundle)
                            awaitingReward = true
                        } else {
                            launchRedAward()
                        }
                    }
                }, {
                    // Second callback: launches through AppInstallManager with the mini carrier
                    // type and the current article id, then reloads the article on the main thread
                    // after 500 ms.
                    val extra = HashMap<String, Any>()
                    extra["carrierType"] = "BAIDUNEWS_MINI"
                    extra["tid"] = articleId
                    AppInstallManager.getInstance()
                        .launch(this, extra)
                    Handler(Looper.getMainLooper()).postDelayed({
                        newsWebPresenter.loadArticle(articleId)
                    }, 500)
                }
            )
        } else {
            RedPacketManager.getInstance().removeRedBox(this)
        }
    }


    /**
     * Uses the same bundle keys that RedAwardActivity reads. main_extra_id is not set, so extraId
     * there falls back to empty, and the BAIDU_NEWS carrier makes that screen hide its coin and
     * coupon texts.
     */
    private fun launchRedAward() {
        awaitingReward = true
        val bundle = Bundle()
        bundle.putInt("main_cur_coin", rewardCoin)
        bundle.putInt("main_cur_coupons", rewardCoupons)
        bundle.putString("main_carrier_type", "BAIDU_NEWS")
        openActivity(RedAwardActivity::class.java, bundle)
    }

    override fun showHomeRunningMsg(data: HomeRuningMsgBean) {
        // Values are passed as strings. The last flag is true once complete reaches max: complete
        // 3 with max 3 gives true, while 2 with 3 gives false.
        if (data.isShow) {
            RedPacketManager.getInstance()
                .showBottomBox(
                    this, data.title,
                    "" + data.coin, "" + data.di, "" + data.complete, "" + data.max,
                    data.complete >= data.max
                ) {
                    // Click handler: a logged-out user is sent to WxLoginActivity. A logged-in
                    // user whose count is below max gets no action.
                    if (!UserManager.getInstance().isLogin()) {
                        openActivity(WxLoginActivity::class.java)
                        return@showBottomBox
                    }
                    if (data.complete >= data.max) {
                        // Once the count is reached, MainActivity is started from the current
                        // activity. The first MainActivity found in the activity stack is
                        // captured, and showTasksTab runs on it 200 ms later. If the stack holds
                        // none, nothing further happens.
                        val intent =
                            Intent(AppManager.getAppManager().currentActivity, MainActivity::class.java)
                        AppManager.getAppManager().currentActivity.startActivity(intent)
                        var activity: MainActivity? = null
                        for (stackActivity in AppManager.getActivityStack()) {
                            if (stackActivity is MainActivity) {
                                activity = stackActivity
                                break
                            }
                        }
                        Handler(Looper.getMainLooper()).postDelayed({
                            activity?.showTasksTab()
                        }, 200)
                    }
                }
        } else {
            RedPacketManager.getInstance().removeBottomContainer(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Coming back from a reward screen reloads the article and restarts reading, once.
        if (awaitingReward) {
            awaitingReward = false
            newsWebPresenter.loadArticle(articleId)
            newsWebPresenter.startReading()
        }
    }

    override fun onStop() {
        super.onStop()
        // Reading time is paused only for logged-in users. Nothing in this class resumes the timer
        // directly; showMainVideo starts it again when isToCreateReward is true.
        if (UserManager.getInstance().isLogin()) {
            NewsTimeManager.getLazyInstance().pause()
        }
    }


    /**
     * onEmpty and onLoadComplete only remove UI: onEmpty clears the bottom task box, and
     * onLoadComplete clears the red box.
     */
    override fun onEmpty() {
        RedPacketManager.getInstance().removeBottomContainer(this)
    }

    override fun onLoadComplete() {
        RedPacketManager.getInstance().removeRedBox(this)
    }
}
