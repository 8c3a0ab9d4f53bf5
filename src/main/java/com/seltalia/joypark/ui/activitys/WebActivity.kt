/*
 * Opens a URL passed in the extras inside an embedded browser, with a title bar and a progress
 * bar. readBundleExtras fills url and title, and initData decides the route: an APK link goes to
 * DownloadApkManager, a pgyer link goes to an outside viewer, anything else loads in the page.
 * Links clicked inside the page are filtered the same way. Back steps through the page history
 * before closing. Leaving the screen cancels the download and tears down the browser.
 */
package com.seltalia.joypark.ui.activitys

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.seltalia.joypark.R
import com.seltalia.joypark.manager.DownloadApkManager
import com.seltalia.joypark.ui.activitys.base.BaseActivity
import com.seltalia.joypark.utils.CacheUtils
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity(), View.OnClickListener {

    // Set only when extras are present. If they stay null or empty, initData shows a toast and
    // closes.
    private var url: String? = null
    private var title: String? = null
    protected override fun isTitleBarShown()= false

    protected override fun getLayoutId()= R.layout.activity_web

    protected override fun initData() {
        // The progress bar is reset, so a new page starts from an empty bar.
        pb_web.progress = 0
        tv_activity_back.setOnClickListener(this)
        iv_activity_quit.setOnClickListener(this)
        if (TextUtils.isEmpty(title)) {
            tv_activity_title.text = "推荐"
        } else {
            tv_activity_title.text = title
        }

        // An APK URL is never loaded in the page: the download starts, and the activity stays open
        // without content.
        if (!TextUtils.isEmpty(url) && url!!.contains(".apk")) {
            DownloadApkManager.getInstance().download(this, url!!)
            return
        }
        // For a pgyer link the screen opens the link outside the app and then closes.
        if (!TextUtils.isEmpty(url) && url!!.contains("pgyer")) {
            val uri = Uri.parse(url)
            startActivity(Intent(Intent.ACTION_VIEW, uri))
            finish()
            return
        }


        if (!TextUtils.isEmpty(url)) {
            browser_layout.webView?.let { webView ->
                webView.webViewClient = object : WebViewClient() {

                    // Returning true stops the WebView from loading the link. APK links start a
                    // download. pgyer, WeChat pay and Alipay schemes are handed to another app.
                    // Everything else falls through to super, which lets the WebView load it.
                    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                        if (url.contains(".apk")) {
                            DownloadApkManager.getInstance().download(this@WebActivity, url)
                            return true
                        }
                        if (url.contains("pgyer") || url.contains("weixin://wap/pay") || url.contains("alipays://platformapi/startApp")) {
                            val uri = Uri.parse(url)
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            // 未安装对应的应用时没有页面能打开它
                            try {
                                startActivity(intent)
                            } catch (e: ActivityNotFoundException) {
                                e.printStackTrace()
                            }
                            return true
                        }
                        return super.shouldOverrideUrlLoading(view, url)
                    }
                }
            }
            browser_layout.loadUrl(url)
        } else {
            showToast("获取URL地址失败")
            finish()
        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            // Moves back through the page history and closes the screen only at the first page.
            // The quit icon below closes at once.
            R.id.tv_activity_back ->{
                if (browser_layout?.canGoBack() == true) {
                    browser_layout?.goBack()
                } else {
                    finish()
                }
            }
            R.id.iv_activity_quit -> finish()
        }
    }

    override fun onDestroy() {
        // The download is cancelled before super.onDestroy, so it does not outlive the screen. The
        // browser is destroyed last, after the cache is cleared.
        DownloadApkManager.getInstance().cancelDownload()
        super.onDestroy()
        CacheUtils.clearCache(mContext)
        val browserLayout = browser_layout
        if (browserLayout != null) {
            browserLayout.destroyDrawingCache()
            browserLayout.destroyWebView()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The hardware back key follows the same rule as the on-screen back button: page history
        // first, then the default close.
        if (keyCode == KeyEvent.KEYCODE_BACK && browser_layout.canGoBack()) {
            browser_layout.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()

        // Every return to the foreground calls resumeInstall on DownloadApkManager.
        DownloadApkManager.getInstance().resumeInstall()
    }

    override fun readBundleExtras(bundle: Bundle?) {
        super.readBundleExtras(bundle)
        if (bundle != null) {
            // When a key is missing, the defaults apply: the title falls back to its default text
            // and the URL to empty, which sends initData to the failure branch.
            title = bundle.getString("web_title", "推荐")
            url = bundle.getString("web_url", "")
        }
    }
}
