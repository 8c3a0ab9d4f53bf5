/*
 * Shows one embedded web page in the fragment's BrowserLayout and sends links tapped inside it to
 * VideoWebActivity instead of following them in place. initData first installs the WebView client
 * and then loads the page URL that NewsLocalRepository.buildBaiduUrl builds. The VideoView
 * callbacks are implemented with empty bodies.
 */
package com.seltalia.joypark.ui.fragment

import android.os.Bundle
import com.seltalia.joypark.R
import com.seltalia.joypark.login.presenter.NewsWebPresenter
import com.seltalia.joypark.mvp.view.VideoView
import com.seltalia.joypark.manager.NewsLocalRepository
import com.seltalia.joypark.mvp.model.HomeRuningMsgBean
import com.seltalia.joypark.mvp.model.MainVideoMsgBean
import com.seltalia.joypark.ui.activitys.VideoWebActivity
import com.seltalia.joypark.ui.fragment.base.BaseFragment
import com.seltalia.library.widgets.BrowserLayout

class ShortVedioFragment : BaseFragment(), VideoView {

    private val newsWebPresenter by lazy { NewsWebPresenter() }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_shortvedio
    }

    override fun initData() {
        initView()
    }

    private fun initView() {
        // The client is set before loadUrl below, so links on the first loaded page are already
        // intercepted. If no BrowserLayout or WebView is found, the ?. chain skips this setup
        // without error.
        requireView().findViewById<BrowserLayout>(R.id.blShortVedio)?.webView?.let {
            // 页面内点击的链接交给 VideoWebActivity 打开
            it.webViewClient = object : android.webkit.WebViewClient() {
                // Returning true stops the WebView from loading the URL itself. The URL goes to
                // VideoWebActivity under the "NEWS_URL" key.
                override fun shouldOverrideUrlLoading(view: android.webkit.WebView, url: String): Boolean {
                    val bundle = Bundle()
                    bundle.putString("NEWS_URL", url)
                    openActivity(VideoWebActivity::class.java, bundle)
                    return true
                }
            }
        }
        // The page URL comes from buildBaiduUrl with the fixed argument "1033".
        view?.findViewById<BrowserLayout>(R.id.blShortVedio)?.loadUrl(
            NewsLocalRepository.buildBaiduUrl(
                "1033"
            )
        )


    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLoadComplete() {
    }

    override fun showMainVideo(data: MainVideoMsgBean) {

    }

    override fun showHomeRunningMsg(data: HomeRuningMsgBean) {
    }

    override fun onEmpty() {
    }

}
