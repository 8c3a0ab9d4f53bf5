/*
 * Runs the WeChat sign-in screen. initData attaches the presenter, reads the channel name and
 * wires the views. Tapping the WeChat button passes three gates in order: the agreement box must
 * be ticked, the WeChat client must be valid, and the phone-state permission must be granted. Only
 * then does loginApi start the login. Its onLogin callback packs the returned profile into a
 * WXInfo and sends it as JSON to loginPresenter.wechatLogin. onDismiss shows a toast, opens
 * MainActivity and closes this screen. When the channel name is "share_beans", neither the back
 * icon nor the back key closes the screen.
 */
package com.seltalia.joypark.ui.activitys

import android.Manifest
import android.os.Bundle
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View

import androidx.core.content.ContextCompat

import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.seltalia.base.metadata.AppMetaData
import com.seltalia.joypark.R
import com.seltalia.joypark.WenshuApplication
import com.seltalia.joypark.login.BindView
import com.seltalia.joypark.login.LoginApi
import com.seltalia.joypark.device.AgreementUrls
import com.seltalia.joypark.login.presenter.LoginPresenter
import com.seltalia.joypark.mvp.view.ShareView
import com.seltalia.joypark.mvp.model.WXInfo
import com.seltalia.joypark.ui.activitys.base.BaseActivity
import com.seltalia.joypark.utils.SpanUtils
import com.seltalia.joypark.utils.ToastUtils
import com.seltalia.library.base.BaseAppCompatActivity
import com.tbruyelle.rxpermissions.RxPermissions
import library.common.app.utils.AppManager
import lib.common.app.utils.click.FastClickUtils
import lib.common.base.utils.json.JsonUtils
import kotlinx.android.synthetic.main.activity_wx_login.*

import java.util.HashMap

/**
 * 微信登录
 */
class WxLoginActivity : BaseActivity(), ShareView, View.OnClickListener, BindView {

    /**
     * Attached in initData and detached in onDestroy, so its view link lasts for the activity's
     * lifetime.
     */
    private val loginPresenter: LoginPresenter by lazy { LoginPresenter() }
    private val loginApi: LoginApi by lazy { LoginApi() }
    /**
     * Rebuilt from scratch on every onLogin call, so no field carries over from an earlier
     * attempt.
     */
    private var wxInfo: WXInfo? = null
    /**
     * Mirrors the agreement checkbox and starts false, so the WeChat button is blocked until the
     * user ticks the box.
     */
    private var wxAgreed = false
    /**
     * Read once in initData from app metadata. It is compared with "share_beans" to decide whether
     * back navigation may close the screen.
     */
    private var channelName: String = ""
    override fun getTransitionMode(): BaseAppCompatActivity.TransitionMode {
        return BaseAppCompatActivity.TransitionMode.BOTTOM
    }

    override fun initData() {
        // The presenter is attached before any listener exists, so no click can reach it
        // unattached.
        loginPresenter.attachView(this)
        channelName = AppMetaData.readMetaData(WenshuApplication.getContext(), "CHANNEL_NAME")
        initView()
        initListener()
    }

    override fun onDismiss() {
        showToast("登录成功")
        hideLoading()
        // Every MainActivity found on the stack is switched to its news tab before this screen
        // closes.
        openActivity(MainActivity::class.java)
        AppManager.getActivityStack().forEach {
            if(it is MainActivity) {
                it.showNewsTab()
            }
        }
        finish()
    }

    private fun initListener() {
        ivLoginBack.setOnClickListener(this)
        tvLoginMobile.setOnClickListener(this)
        rlLoginWx.setOnClickListener(this)
        // The flag is only updated here; the click handler reads it rather than querying the
        // checkbox.
        wxloginCheck.setOnCheckedChangeListener { _, isChecked ->
            wxAgreed = isChecked
        }
    }

    private fun initView() {
        // Builds the agreement sentence with two tappable titles. Each title opens WebActivity
        // with its own title and URL in the bundle.
        SpanUtils.with(tvLoginAgreement)
                .append("已阅读并同意")
                .append("《用户注册协议》")
                .appendSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val bundle = Bundle()
                        bundle.putString("web_title", getString(R.string.register_name))
                        bundle.putString("web_url", AgreementUrls.registerUrl())
                        openActivity(WebActivity::class.java, bundle)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        // Gives the link text the accent colour and removes the default underline
                        // that ClickableSpan would draw.
                        ds.color = ContextCompat.getColor(mContext, R.color.color_FF9837)
                        ds.isUnderlineText = false
                    }
                }).append("、").append("《用户隐私协议》").appendSpan(object :
                ClickableSpan() {
            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("web_title", getString(R.string.privacy_name))
                bundle.putString("web_url", AgreementUrls.privacyUrl())
                openActivity(WebActivity::class.java, bundle)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(mContext, R.color.color_FF9837)
                ds.isUnderlineText = false
            }
        })
                .append("与您的利益切身相关。请您注册前务必仔细阅读!")
                .create()
    }

    override fun getLayoutId(): Int = R.layout.activity_wx_login

    /**
     * Plays the slide-down exit animation on every close, whether it comes from back, the back
     * icon or onDismiss.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.push_bottom_out)
    }

    override fun onClick(v: View?) {
        // Repeated taps on the same view id within the fast-click window are dropped before any
        // branch runs.
        if (FastClickUtils.isFastClick(v?.id)) return
        when (v?.id) {
            R.id.tvLoginMobile -> {
                openActivity(MobileLoginActivity::class.java)
            }
            R.id.ivLoginBack -> if (!TextUtils.equals(channelName, "share_beans")) {
                finish()
            }
            R.id.rlLoginWx -> {
                if (!wxAgreed) {
                    ToastUtils.show("请勾选同意后再进行登录")
                    // The shake starts 200 ms after the toast and lasts 500 ms. It is set to
                    // repeat twice.
                    llWxloginCheck.postDelayed({
                        YoYo.with(Techniques.Shake).duration(500).repeat(2).playOn(llWxloginCheck)
                    }, 200)
                    return
                }
                if (!ShareSDK.getPlatform(Wechat.NAME).isClientValid) {
                    showToast("请先安装微信")
                    return
                }
                // Login starts only inside the permission result. If permission is denied, the
                // flow stops after showing the denial notice.
                val rxPermissions = RxPermissions(this)
                rxPermissions.request(Manifest.permission.READ_PHONE_STATE).subscribe { granted ->
                    if (granted) {
                        loginApi.setOnLoginListener(this)
                        loginApi.setPlatform(Wechat.NAME)
                        loginApi.login(this)
                    } else {
                        showPermissionDenied("设备")
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the listener that onClick set and detaches the presenter attached in initData.
        loginApi.setOnLoginListener(null)
        loginPresenter.detachView()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is always consumed by returning true. On the "share_beans" channel this
        // means pressing back does nothing at all.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (!TextUtils.equals(channelName, "share_beans")) {
                    finish()
                }
                true
            } else {
                super.onKeyDown(keyCode, event)
            }
    }

    override fun isApplyStatusBarTranslucency(): Boolean {
        return false
    }

    override fun showShareDialog(mobile: String, wxOpenId: String, key: String) {
    }

    override fun toggleOverridePendingTransition(): Boolean {
        return true
    }

    /**
     * Always returns false. Any exception while building or sending the profile is printed and
     * swallowed, so the screen stays open without feedback.
     */
    override fun onLogin(platform: String?, res: HashMap<String, Any>): Boolean {
        try {
            wxInfo = WXInfo()
            // An absent key becomes an empty field.
            wxInfo?.unionid = res["unionid"]?.toString() ?: ""
            wxInfo?.openid = res["openid"]?.toString() ?: ""
            wxInfo?.province = res["province"]?.toString() ?: ""
            wxInfo?.city = res["city"]?.toString() ?: ""
            wxInfo?.country = res["country"]?.toString() ?: ""
            wxInfo?.headimgurl = res["headimgurl"]?.toString() ?: ""
            wxInfo?.nickname = res["nickname"]?.toString() ?: ""
            // A missing or non-numeric "sex" value counts as 0 (unknown).
            wxInfo?.sex = ("" + res["sex"]).toIntOrNull() ?: 0
            // If the activity is already closing, the profile is built but never sent.
            if (!isFinishing) {
                loginPresenter.wechatLogin(JsonUtils.toJson(wxInfo), "", "")
            }

        }catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

}
