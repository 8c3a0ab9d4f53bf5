/*
 * Shows a cash scratch-card web page in a JS-bridge web view and turns the page's result into a
 * visit to AwardActivity. initData sets the title bar, makes the back icon finish the screen, then
 * builds the web view. It loads the page with the user's token, registers the "getEraseResult"
 * handler and sets a default handler that shows messages as toasts. onDestroy detaches and
 * destroys the web view.
 */
package com.seltalia.joypark.ui.activitys

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient

import com.github.lzyzsd.jsbridge.CallBackFunction
import com.github.lzyzsd.jsbridge.DefaultHandler
import com.seltalia.joypark.R
import com.seltalia.joypark.manager.ApiManager
import com.seltalia.joypark.manager.UserManager
import com.seltalia.joypark.mvp.model.TurntableBean
import com.seltalia.joypark.ui.activitys.base.BaseActivity
import com.seltalia.joypark.utils.LogUtils

import kotlinx.android.synthetic.main.activity_erase_redbox.*

import lib.common.base.utils.json.JsonUtils

class RedboxEraseActivity : BaseActivity(),View.OnClickListener{
  override fun isApplyStatusBarTranslucency(): Boolean = false

  private val userManager by lazy {  UserManager.getInstance() }
  /**
   * Sent both in the page URL and in the bundle for AwardActivity, so the page and the award
   * screen use the same carrier type.
   */
  private val carrierType = "TURN_VEDIOCHALLENGE"

  override fun getLayoutId(): Int {
   return R.layout.activity_erase_redbox
  }

  override fun initData() {
    tv_title.text="现金刮刮乐"
    iv_left_icon.visibility = View.VISIBLE
    iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
    initListener()
    initWebView()
  }

  private fun initListener() {
    iv_left_icon.setOnClickListener(this)
  }

  override fun onClick(v: View) {
    when(v.id){
      R.id.iv_left_icon -> finish()
    }
  }

  private  fun initWebView() {
    loadTurnUrl()
    blEarseRedWebview!!.setDefaultHandler(DefaultHandler())
    blEarseRedWebview!!.setWebChromeClient(WebChromeClient())
    // Consume long clicks so the web view shows no context menu
    blEarseRedWebview!!.setOnLongClickListener { true }
    // The page sends JSON whose coin field is passed on as "main_cur_coin". The isFinishing check
    // stops an activity that is closing from opening the award screen.
    blEarseRedWebview!!.registerHandler("getEraseResult") { data, function ->
      if(!isFinishing){
        val value = JsonUtils.fromJson(data, TurntableBean::class.java)
        val bundle = Bundle()
        bundle.putInt("main_cur_coin",value.coin)
        bundle.putString("main_carrier_type",carrierType)
        openActivity(AwardActivity::class.java,bundle)
      }
    }
    blEarseRedWebview!!.setDefaultHandler(object : DefaultHandler() {
      // Any bridge message with no registered handler is shown as a toast of its raw data.
      override fun handler(data: String, function: CallBackFunction) {
        showToast(data)
      }
    })
  }

  /** Loads the scratch card page, which the app's server hosts, for the current user. */
  private fun loadTurnUrl() {
    val token:String = userManager.token
    val turnUrl = ApiManager.serverUrl + "hang/tcard.html?carrierType=" + carrierType + "&token=" + token
    // Only the part before "&token=" is logged, so the token and everything after it stay out of
    // the log.
    LogUtils.debug("getTurnUrl",turnUrl.substringBefore("&token="))
    blEarseRedWebview!!.loadUrl(turnUrl)
  }

  override fun onDestroy() {
    super.onDestroy()
    // The web view is taken out of its parent and emptied before destroy(), so it is no longer in
    // the layout when it is torn down.
    if (blEarseRedWebview != null) {
      val parent = blEarseRedWebview!!.parent as ViewGroup
      parent.removeView(blEarseRedWebview)
      blEarseRedWebview!!.removeAllViews()
      blEarseRedWebview!!.destroy()
    }
  }
}
