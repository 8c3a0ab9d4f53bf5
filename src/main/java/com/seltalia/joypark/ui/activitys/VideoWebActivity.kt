/*
 * Shows a web page and asks the presenter about rewards for each newly finished URL, keyed by the
 * URL's MD5 hash. The presenter answers through showMainVideo, which stores the reward flags and
 * amounts and then either shows a red box through RedPacketManager or removes it. Tapping the box
 * checks those flags, shows an ad and opens an award screen, setting rewardPending. When the
 * activity resumes, that flag triggers a fresh loadArticle for the same hash. The box's second
 * callback launches through AppInstallManager and reloads the article after 500 ms.
 */
package com.seltalia.joypark.ui.activitys

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.seltalia.joypark.R
import com.seltalia.joypark.ad.interstitial.AdManager2
import com.seltalia.joypark.ad.express.ExpressAdManager
import com.seltalia.joypark.login.presenter.NewsWebPresenter
import com.seltalia.joypark.mvp.view.VideoView
import com.seltalia.joypark.manager.AppInstallManager
import com.seltalia.joypark.manager.NewsTimeManager
import com.seltalia.joypark.manager.RedPacketManager
import com.seltalia.joypark.mvp.model.HomeRuningMsgBean
import com.seltalia.joypark.mvp.model.MainVideoMsgBean
import com.seltalia.joypark.ui.activitys.base.BaseActivity
import com.seltalia.joypark.utils.encrypt.TokenSigner
import kotlinx.android.synthetic.main.activity_video_web.*

class VideoWebActivity : BaseActivity(), View.OnClickListener, VideoView {

    // Set whenever an award screen is opened, and consumed once in onResume so the reward state
    // for currentUrl is fetched again on return.
    private var rewardPending = false
    // Amounts from the latest response, passed on to the award screens in their bundle.
    private var rewardCoin = 0
    private var rewardCoupons = 0
    // Picks the award screen: true opens AwardActivity, false opens RedAwardActivity.
    private var showHigh = false
    // These three flags are read when the red box is tapped, not when it is shown, so a later
    // showMainVideo call changes what a tap on an existing box does.
    private var toCreateReward = false
    private var canRead = false
    private var canAddBigReward = false

    override fun getLayoutId() = R.layout.activity_video_web

    override fun isTitleBarShown() = true

    override fun onResume() {
        super.onResume()
        if (rewardPending) {
            rewardPending = false
            newsWebPresenter.loadArticle(currentUrl)
        }
    }
    // URL from the NEWS_URL extra; it becomes an empty string when the bundle or the key is
    // missing.
    private var newsUrl = ""

    // Created on first use, which is the attachView call in initData; onDestroy detaches it.
    private val newsWebPresenter by lazy {
        NewsWebPresenter()
    }

    override fun readBundleExtras(data: Bundle?) {
        super.readBundleExtras(data)
        newsUrl = data?.getString("NEWS_URL", "") ?: ""
    }

    override fun initData() {
        newsWebPresenter.attachView(this)

        iv_back.setOnClickListener(this)
        tv_close.setOnClickListener(this)

        browser_news.loadUrl(newsUrl)

        // The safe call means that if webView is null, no client is set and page finishes never
        // reach the presenter.
        browser_news.webView?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Compares hashes, so a page finishing again at the same URL does not send a
                // second request; for example, two finishes of one URL give one loadArticle call.
                if (TextUtils.equals(currentUrl, TokenSigner.GetMD5Code(url))) {
                    return
                }
                currentUrl = TokenSigner.GetMD5Code(url)
                newsWebPresenter.loadArticle(currentUrl)
            }
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                // Back walks the web history first and closes the screen only when there is
                // nothing to go back to.
                if (browser_news.canGoBack()) {
                    browser_news.goBack()
                } else {
                    finish()
                }
            }
            R.id.tv_close -> finish()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        browser_news?.destroyWebView()
        newsWebPresenter.detachView()
    }

    // MD5 of the last finished URL, used both as the article key for loadArticle and as tid; it
    // stays empty until the first page finishes.
    private var currentUrl = ""

    // Replaced by every response; the red box receives this value minus one, so 30 becomes 29.
    private var createRewardNeedTime: Int = 30

    override fun showMainVideo(data: MainVideoMsgBean) {
        createRewardNeedTime = data.createRewardNeedTime
        showHigh = data.isShowHigh
        toCreateReward = data.isToCreateReward
        rewardCoin = data.rewardCoin
        rewardCoupons = data.rewardDi
        canRead = data.canRead
        canAddBigReward = data.isCanAddBigReward
        // A false isToCreateReward removes any red box already shown on this activity.
        if (data.isToCreateReward) {
            NewsTimeManager.getLazyInstance().start()
            RedPacketManager.getInstance().showRedBoxInActivity(this, (createRewardNeedTime - 1), data.canCircle, data.canRead, data.isCanAddBigReward,data.rewardMiniCoin, {
                // The checks run in this order, and the first failing one shows its toast and
                // stops the tap before any ad or award screen.
                if (!toCreateReward) {
                    showToast("红包任务已结束，请明日再来")
                    return@showRedBoxInActivity
                }

                if (!canRead){
                    showToast("当前文章奖励已领取，请阅读其他文章")
                    return@showRedBoxInActivity
                }

                if (!canAddBigReward) {
                    showToast("今日领取已达上限")
                    return@showRedBoxInActivity
                }

                // The ad is requested on both award paths, before the screen is chosen.
                AdManager2.getInstance().showAd(this, "SENCEFULL_PRE")
                if(showHigh){
                    ExpressAdManager.report("VEDIO_RED")
                    val bundle = Bundle()
                    bundle.putInt("main_cur_coin", rewardCoin)
                    bundle.putInt("main_cur_coupons", rewardCoupons)
                    bundle.putString("main_carrier_type", "VEDIO_RED")
                    openActivity(AwardActivity::class.java, bundle)
                    // Like openRedAward, this marks a pending reward so onResume reloads the
                    // article state.
                    rewardPending = true
                }else{
                    openRedAward()
                }
            },
                {
                    // Tags the launch with the VEDIO_RED_MINI carrier type and the current article
                    // hash.
                    val map = hashMapOf<String, Any>()
                    map.put("carrierType", "VEDIO_RED_MINI")
                    map.put("tid", currentUrl)
                    AppInstallManager.getInstance().launch(this, map)

                    // After 500 ms, the same article is asked about again so the reward flags can
                    // be refreshed.
                    Handler(Looper.getMainLooper()).postDelayed({
                        newsWebPresenter.loadArticle(currentUrl)
                    }, 500)
                })

        } else {
            RedPacketManager.getInstance().removeRedBox(this)
        }
    }

    private fun openRedAward() {
        // The flag is set before the award screen opens, so the resume that follows it sees the
        // flag.
        rewardPending = true
        val bundle = Bundle()
        bundle.putInt("main_cur_coin", rewardCoin)
        bundle.putInt("main_cur_coupons", rewardCoupons)
        bundle.putString("main_carrier_type", "VEDIO_RED")
        openActivity(RedAwardActivity::class.java, bundle)
    }

    // This screen has nothing to do for this callback or the two below it.
    override fun showHomeRunningMsg(data: HomeRuningMsgBean) {
    }

    override fun onEmpty() {
    }

    override fun onLoadComplete() {
    }


}
