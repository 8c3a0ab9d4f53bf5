/*
 * Dialog that links the user's WeChat account to their profile. Tapping the next button checks
 * that the WeChat client is present, then starts a ShareSDK login through LoginApi with this
 * dialog as the listener. onLogin turns the returned map into a WXInfo and sends it to
 * EditUserPresenter. When the presenter reports success, editUserMsgSuc shows a toast and
 * dismisses the dialog, and dismissing unregisters the login listener and detaches the presenter.
 */
package com.seltalia.joypark.ui.widgets

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import com.seltalia.joypark.R
import com.seltalia.joypark.WenshuApplication
import com.seltalia.joypark.login.BindView
import com.seltalia.joypark.login.LoginApi
import com.seltalia.joypark.login.presenter.EditUserPresenter
import com.seltalia.joypark.mvp.model.DrawcashBean
import com.seltalia.joypark.mvp.model.WXInfo
import com.seltalia.joypark.mvp.view.UserInfoView
import com.seltalia.joypark.utils.ToastUtils
import lib.common.base.utils.json.JsonUtils
import lib.common.app.utils.click.FastClickUtils

@Suppress("OVERRIDE_DEPRECATION")
class BindWxDialog(context: Activity) : Dialog(context, R.style.dialog), BindView, UserInfoView,
    View.OnClickListener {
    private var settingsPresenter: EditUserPresenter? = null
    private var loginApi: LoginApi? = null
    private var wxInfo: WXInfo? = null
    /**
     * Clears the login listener and detaches the presenter, undoing the attachView from init and
     * the setOnLoginListener from onClick.
     */
    override fun dismiss() {
        super.dismiss()
        loginApi?.setOnLoginListener(null)
        settingsPresenter?.detachView()
    }

    override fun editUserMsgSuc() {
        ToastUtils.show("微信绑定成功")
        dismiss()
    }

    override fun getUserTaskMsgSuc(data: DrawcashBean) {
    }

    override val baseApplication: WenshuApplication
        get() = WenshuApplication.getContext() as WenshuApplication

    override fun onClick(v: View) {
        // Taps that FastClickUtils reports as too quick for this view id are dropped, so a double
        // tap does not start two logins.
        if (FastClickUtils.isFastClick(v.id)) {
            return
        }
        when (v.id) {
            R.id.btn_dialogper_next -> {
                // Without a valid WeChat client the login is not attempted; only a toast is shown.
                if (!ShareSDK.getPlatform(Wechat.NAME).isClientValid) {
                    showToast("请先安装微信")
                    return
                }
                loginApi?.run {
                    setOnLoginListener(this@BindWxDialog)
                    setPlatform(Wechat.NAME)
                    login(context)
                }
            }
        }
    }

    /**
     * Each field is built as "" plus the map value, so a missing key becomes the text "null"; for
     * example, a map without "city" gives city "null". sex must parse as an Int: "1" gives 1, but
     * a missing sex gives "null", which throws NumberFormatException. The catch below then
     * swallows it, and editUserMsg is never called.
     */
    override fun onLogin(platform: String?, res: HashMap<String, Any>): Boolean {
        try {
            wxInfo = WXInfo()
            wxInfo?.run {
                unionid = ("" + res["unionid"])
                openid = ("" + res["openid"])
                province = ("" + res["province"])
                city = ("" + res["city"])
                country = ("" + res["country"])
                headimgurl = ("" + res["headimgurl"])
                nickname = ("" + res["nickname"])
                sex = ("" + res["sex"]).toInt()
            }
            // A missing openid also turns into the text "null" here, because Kotlin's toString on
            // a null value returns "null".
            settingsPresenter?.editUserMsg(res["openid"].toString(), JsonUtils.toJson(wxInfo))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }


    /**
     * Extras are attached only when a bundle is given, and the activity is started from the
     * dialog's context, which wraps the Activity given to the constructor.
     */
    protected fun readyGo(target: Class<*>?, bundle: Bundle?) {
        val intent = Intent(context, target)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        context.startActivity(intent)
    }

    override fun showToast(s: String?) {
        ToastUtils.show(s)
    }

    /**
     * The loading hooks required by the view interfaces have empty bodies, so no progress
     * indicator is shown during binding.
     */
    override fun showLoading(s: String?) {
    }

    fun showLoading(s: String?, cancelable: Boolean) {
    }

    override fun hideLoading() {
    }

    init {
        setContentView(R.layout.dialog_bindwx)
        val window = window!!
        val lp = window.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // The back key is consumed, so together with setCancelable(false) the dialog closes only
        // through dismiss.
        setOnKeyListener { dialog, keyCode, event ->
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> true
                else -> false
            }
        }
        findViewById<View>(R.id.btn_dialogper_next).setOnClickListener(this)
        loginApi = LoginApi()
        settingsPresenter = EditUserPresenter()
        settingsPresenter?.attachView(this)
    }
}
