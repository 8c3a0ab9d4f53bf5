/*
 * Builds a vertical layout with a thin progress bar above a WebView that fills the remaining
 * space, all configured in initView during construction. A WebChromeClient drives the progress bar
 * and pushes page titles into an optional TextView set through setWebTitle. A WebViewClient hands
 * tel: links to the dialer. Callers load pages with loadUrl and navigate with canGoBack and
 * goBack. destroyWebView detaches and destroys the WebView and clears the reference; after that,
 * loadUrl throws while the back methods return false.
 */
package com.seltalia.library.widgets

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.seltalia.joypark.R

class BrowserLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * This is null only after destroyWebView, and the !! uses in this class assume that has not
     * happened.
     */
    var webView: WebView? = null
        private set
    private lateinit var progressBar: ProgressBar
    private lateinit var browserContext: Context
    /**
     * The value is in pixels: applyDimension with COMPLEX_UNIT_PX returns it unchanged, so the bar
     * is 5 px tall at every density.
     */
    private val progressHeight = 5
    private var titleView: TextView? = null

    private fun initView(context: Context?) {
        // Kept so the WebViewClient can start dialer intents later.
        browserContext = context!!
        orientation = VERTICAL
        // 添加进度条
        progressBar = LayoutInflater.from(context).inflate(R.layout.progress_horizontal,
                null) as ProgressBar
        progressBar.max = 100
        progressBar.progress = 0

        addView(progressBar, LayoutParams.MATCH_PARENT, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                progressHeight.toFloat(), resources.displayMetrics).toInt())

        // 添加WebView控件
        webView = WebView(context)
        webView?.settings?.javaScriptEnabled = true
        webView!!.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webView!!.settings.defaultTextEncodingName = "UTF-8"
        webView!!.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView!!.settings.builtInZoomControls = true//显示缩放控件
        webView!!.settings.setSupportMultipleWindows(true)//允许多窗口显示
        webView!!.settings.useWideViewPort = false
        webView!!.settings.loadWithOverviewMode = true // 适应屏幕
        webView!!.settings.setSupportZoom(true) // 支持缩放
        webView!!.settings.pluginState = WebSettings.PluginState.ON//支持插件
        webView!!.settings.domStorageEnabled = true//启用Html5 中的本地存储
        webView!!.settings.loadsImagesAutomatically = true//加载图片
        webView!!.settings.displayZoomControls = false //不显示缩放按钮
        webView!!.settings.javaScriptCanOpenWindowsAutomatically = true //js中的window.open
        try {
            webView!!.setLayerType(View.LAYER_TYPE_NONE, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        webView!!.settings.loadsImagesAutomatically = true

        // 不允许混合内容：https 页面不加载 http 资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView!!.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Scripts in file: pages may not read other file: URLs or other origins, while
            // allowFileAccess below still lets the WebView load file: URLs.
            webView!!.settings.setAllowUniversalAccessFromFileURLs(false)
            webView!!.settings.setAllowFileAccessFromFileURLs(false)
        }

        // 允许访问文件
        webView!!.settings.allowFileAccess = true
        // A height of 0 with weight 1 makes the WebView take all the space left under the progress
        // bar.
        val layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 1.0f)
        addView(webView, layoutParams)

        webView!!.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The bar hides at 100 and reappears as soon as a new page reports lower progress.
                if (newProgress == 100) {
                    progressBar.visibility = GONE
                } else {
                    progressBar.visibility = VISIBLE
                    progressBar.progress = newProgress
                }
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                // Does nothing until setWebTitle supplies a view.
                titleView?.text = title
            }
        }

        webView?.webViewClient = object :WebViewClient(){
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)

            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning true stops the WebView from loading tel: URLs itself. If no dialer
                // handles the intent, the exception is dropped and the link does nothing.
                if (url.startsWith("tel:")){
                    try {
                        val intent =  Intent(Intent.ACTION_DIAL, Uri.parse(url))
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        browserContext.startActivity(intent)
                    }catch (e:Exception){
                    }
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
    }

    fun loadUrl(url: String?) {
        webView!!.loadUrl(url!!)
    }

    fun setWebTitle(textView: TextView?) {
        titleView = textView
    }

    fun canGoBack(): Boolean {
        return webView?.canGoBack() ?: false
    }
    fun goBack() {
        webView?.goBack()
    }

    /**
     * This block sits after the property declarations so that progressHeight is already 5 when
     * initView reads it. Placed above them, the bar would be 0 px tall.
     */
    init {
        initView(context)
    }

    fun destroyWebView() {
        // The parent cast to ViewGroup holds because initView added the WebView to this layout.
        // Removing it before destroy keeps the layout from holding a destroyed view.
        if (webView != null) {
            (webView!!.parent as ViewGroup).removeView(webView)
            webView!!.removeAllViews()
            webView!!.destroy()
            webView = null
        }
    }

}
