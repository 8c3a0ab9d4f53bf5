/*
 * Hosts a scratch-card web page in a JS-bridge WebView and turns its results into a native reward
 * screen. setupWebView loads a page URL built from the server URL, carrier type and user token,
 * then installs the bridge handlers. When the page calls getEraseResult, the JSON is parsed and an
 * ad is preloaded. RedAwardActivity then opens with the coin amount, carrier type and key, and the
 * page is told to refresh. Leaving by the back icon or the back key first sends eraseCancel to the
 * page and then finishes. onDestroy detaches the WebView and destroys it.
 */
package com.seltalia.joypark.ui.activitys

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.github.lzyzsd.jsbridge.DefaultHandler
import com.seltalia.joypark.R
import com.seltalia.joypark.ad.interstitial.AdManager2
import com.seltalia.joypark.manager.ApiManager
import com.seltalia.joypark.manager.UserManager
import com.seltalia.joypark.mvp.model.TurntableBean
import com.seltalia.joypark.ui.activitys.base.BaseActivity
import com.seltalia.joypark.utils.LogUtils
import lib.common.base.utils.json.JsonUtils
import kotlinx.android.synthetic.main.activity_erase.*

class EraseActivity : BaseActivity(), View.OnClickListener {

    private val userManager: UserManager by lazy { UserManager.getInstance() }
    // Sent both in the page URL and in the reward bundle, so the page and RedAwardActivity see the
    // same carrier type.
    private val carrierType: String = "CHALLENGE_CARD"

    override fun isTitleBarShown(): Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_erase

    override fun initData() {
        tv_title.text = "刮刮乐"
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        initListener()
        setupWebView()
    }

    private fun initListener() {
        iv_left_icon.setOnClickListener(this)
    }

    private fun callEraseCancel() {
        blEarseWebview.callHandler("eraseCancel", "") { data: String? ->
            onEraseCancel(data.orEmpty())
        }
    }

    private fun callEraseRefresh() {
        blEarseWebview.callHandler("eraseRefresh", "") { data: String? ->
            onEraseRefresh(data.orEmpty())
        }
    }

    private fun loadTurnUrl() {
        val userToken = userManager.token
        // serverUrl is joined directly to the path, so it needs a trailing slash for the page path
        // to form correctly.
        val url = "${ApiManager.serverUrl}hang/gcard.html?carrierType=$carrierType&token=$userToken&" +
                "pkg=com.example.app"
        // the token is masked in the log output
        LogUtils.log("getTurnUrl", url.replace("token=$userToken", "token=***"))
        blEarseWebview.loadUrl(url)
    }

    private fun setupWebView() {
        loadTurnUrl()
        // The page load is started before the handlers below are registered.
        blEarseWebview.setDefaultHandler(DefaultHandler())
        blEarseWebview.webChromeClient = WebChromeClient()
        // Returning true consumes long presses, so the WebView gets no default long-press
        // handling.
        blEarseWebview.setOnLongClickListener { v ->
            onWebViewLongClick(v)
        }
        blEarseWebview.registerHandler("getEraseResult") { data, function ->
            handleEraseResult(data, function)
        }
        // Replaces the DefaultHandler set above. Messages the page sends without naming a handler
        // are shown as a toast and get no reply through function.
        blEarseWebview.setDefaultHandler(object : DefaultHandler() {
            override fun handler(data: String, function: CallBackFunction) {
                showToast(data)
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_left_icon -> {
                // eraseCancel is sent before finish so the page is notified while it is still
                // loaded.
                callEraseCancel()
                finish()
            }
        }
    }

    private fun onWebViewLongClick(v: View): Boolean {
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key always leaves the screen and never goes back through the WebView's own
        // history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            callEraseCancel()
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (blEarseWebview != null) {
            // Removed from its parent before destroy so the view tree no longer holds it. The cast
            // throws if the parent is not a ViewGroup.
            val parent = blEarseWebview.parent as ViewGroup
            parent.removeView(blEarseWebview)
            blEarseWebview.removeAllViews()
            blEarseWebview.destroy()
        }
    }

    private fun onEraseCancel(data: String) {}

    /**
     * 处理刮刮卡领取结果
     * */
    private fun handleEraseResult(data: String, function: CallBackFunction) {
        // Ignores results that arrive while the activity is finishing, so no reward screen opens
        // after the user has left.
        if (!isFinishing) {
            // The parsed bean's coin and key fill the reward bundle below, so the page's JSON must
            // carry both.
            val bean = JsonUtils.fromJson(data, TurntableBean::class.java)
            //预加载
            AdManager2.getInstance().preloadAd(this, "SENCEFULL_PRE")
            //跳转到奖励页
            val bundle = Bundle().apply {
                putInt("main_cur_coin", bean.coin)
                putString("main_carrier_type", carrierType)
                putString("main_extra_id", bean.key)
            }
            openActivity(RedAwardActivity::class.java, bundle)
            // Runs after the reward activity is started, asking the page to reset for another
            // card.
            callEraseRefresh()
        }
    }

    private fun onEraseRefresh(data: String) {}
}
