/*
 * Logs a user in with a phone number and an SMS code. The send button checks the number, starts a
 * 60-second countdown on itself and asks the presenter for a code. The login button also needs a
 * code, the agreement checkbox and the phone-state permission before it calls bindMobile. The
 * presenter is attached in initData and detached in onDestroy, and answers through the ShareView
 * callbacks. onDismiss shows the login-success toast, opens MainActivity on its news tab and
 * closes this screen.
 */
package com.seltalia.joypark.ui.activitys

import android.Manifest
import android.os.Bundle
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.seltalia.joypark.R
import com.seltalia.joypark.device.AgreementUrls
import com.seltalia.joypark.manager.UserManager
import com.seltalia.joypark.login.presenter.LoginPresenter
import com.seltalia.joypark.mvp.view.ShareView
import com.seltalia.joypark.ui.activitys.base.BaseActivity
import com.seltalia.joypark.utils.EditTextUtils
import com.seltalia.joypark.utils.LogUtils
import com.seltalia.joypark.utils.SpanUtils
import com.seltalia.joypark.utils.ToastUtils
import com.tbruyelle.rxpermissions.RxPermissions
import kotlinx.android.synthetic.main.activity_mobile_login.*
import library.common.app.utils.AppManager
import lib.common.app.utils.click.FastClickUtils

/**
 * 手机登录
 */
class MobileLoginActivity : BaseActivity(), ShareView, View.OnClickListener {
    /**
     * Created on first access. initData attaches this activity as its view before any request is
     * made.
     */
    private val loginPresenter: LoginPresenter by lazy {
        LoginPresenter()
    }
    /**
     * Phone number stored in UserManager, used to prefill the input.
     */
    private var savedPhone: String? = null
    /**
     * Mirrors the agreement checkbox; login is refused while this is false.
     */
    private var agreementChecked = false

    /**
     * 初始化监听事件
     */
    private fun initListener() {
        iv_left_icon.setOnClickListener(this)
        tvLoginSendcode.setOnClickListener(this)
        tvLoginNext.setOnClickListener(this)
        mobileloginCheck.setOnCheckedChangeListener { _, isChecked ->
            agreementChecked = isChecked
        }
    }

    /**
     * 初始化
     */
    private fun initView() {
        tv_title.text = "手机号登录"
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        EditTextUtils.initClearButton(etLoginMobile)
        // Prefills the last stored number and places the cursor by its length.
        savedPhone = UserManager.getInstance().mobile
        if (!TextUtils.isEmpty(savedPhone)) {
            etLoginMobile.setText(savedPhone)
            etLoginMobile.setSelection(savedPhone!!.length + 2)
        }
        val utils = SpanUtils.with(tvMobileAgreement)
        utils.append("已阅读并同意")
        utils.append("《用户注册协议》")
        // Opens the registration agreement in WebActivity, passing its title and URL under the
        // web_title and web_url keys.
        utils.appendSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val bundle = Bundle()
                    bundle.putString(
                        "web_title",
                        getString(R.string.register_name)
                    )
                    bundle.putString("web_url", AgreementUrls.registerUrl())
                    openActivity(
                        WebActivity::class.java, bundle
                    )
                }

                // Draws the link text in color_FF9837 with no underline.
                override fun updateDrawState(ds: TextPaint) {
                    ds.color =
                        ContextCompat.getColor(mContext, R.color.color_FF9837)
                    ds.isUnderlineText = false
                }
            })
        utils.append("、")
        utils.append("《用户隐私协议》")
        // Opens the privacy agreement the same way, with the privacy title and URL, and the same
        // link styling.
        utils.appendSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("web_title", getString(R.string.privacy_name))
                bundle.putString("web_url", AgreementUrls.privacyUrl())
                openActivity(
                    WebActivity::class.java, bundle
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color =
                    ContextCompat.getColor(mContext, R.color.color_FF9837)
                ds.isUnderlineText = false
            }
        })
        utils.append("与您的利益切身相关。请您注册前务必仔细阅读!")
        utils.create()

    }

    /**
     * No share dialog is shown from this screen.
     */
    override fun showShareDialog(mobile: String, wxOpenId: String, key: String) {}
    override fun onDismiss() {
        showToast("登录成功")
        hideLoading()
        openActivity(MainActivity::class.java)
        // Switches each MainActivity found in AppManager's stack to the news tab before this
        // screen finishes.
        for (activity in AppManager.getActivityStack()) {
            if (activity is MainActivity) {
                activity.showNewsTab()
            }
        }
        finish()
    }

    override fun getLayoutId(): Int = R.layout.activity_mobile_login

    override fun initData() {
        loginPresenter.attachView(this)
        initView()
        initListener()
    }

    override fun onClick(v: View?) {
        // Drops taps on the same view that FastClickUtils treats as too fast.
        if (FastClickUtils.isFastClick(v?.id)) return
        when (v?.id) {
            R.id.tvLoginSendcode -> {  //发送验证码
                var account =
                    etLoginMobile.text.toString().trim()
                // Requires at least 13 characters after trimming. For example, 11 digits with two
                // separating spaces make 13; the spaces are removed only after this check.
                if (account.length < 13) {
                    showToast("请输入手机号")
                    return
                }
                // The countdown starts before the request is sent, whatever its result.
                startCountdown()
                account = account .replace(Regex(" "),"")
                loginPresenter.sendSmsCodeWithType(account)
            }
            R.id.iv_left_icon -> {
                finish()
            }
            R.id.tvLoginNext -> {  //登录
                var account =
                    etLoginMobile.text.toString().trim()
                if (account.length < 13) {
                    showToast("请输入手机号")
                    return
                }
                val smsCode =
                    etLoginCode.text.toString().trim()
                // The code must have at least 4 characters after trimming.
                if (smsCode.length < 4) {
                    showToast("请输入验证码")
                    return
                }
                if (!agreementChecked) {
                    ToastUtils.show("请勾选同意后再进行登录")
                    // After the toast, shakes the checkbox row after a 200 ms delay, for 500 ms,
                    // repeated twice.
                    llMobileloginCheck.postDelayed({
                        YoYo.with(Techniques.Shake)
                            .duration(500)
                            .repeat(2).playOn(llMobileloginCheck)
                    }, 200)
                    return
                }
                // Login goes on only once READ_PHONE_STATE is granted. On denial,
                // showPermissionDenied runs and no request is sent; on grant, the captured account
                // is stripped of spaces first.
                RxPermissions(this)
                    .request(Manifest.permission.READ_PHONE_STATE)
                    .subscribe { granted ->
                        if (granted) {
                            account = account.replace(Regex(" "),"")
                            // The last two arguments are passed as empty strings.
                            loginPresenter.bindMobile(account, smsCode, "", "")
                        } else {
                            showPermissionDenied("设备")
                        }
                    }
            }
        }

    }

    override fun onDestroy() {
        // Removes the pending countdown step before the view goes away, so it stops reposting
        // itself every second.
        tvLoginSendcode?.removeCallbacks(countdownTask)
        super.onDestroy()
        loginPresenter.detachView()
    }

    /**
     * Seconds left on the send-code button; it is 0 when no countdown is running.
     */
    var countdown: Int = 0

    /**
     * 开始倒计时
     */
    fun startCountdown() {
        // Disables the button and shows 60. Each step one second later counts down 59, 58 and so
        // on, and at 0 restores the retry text and enables the button again, so a full run takes
        // 60 seconds.
        countdown = 60
        val sendCodeView = tvLoginSendcode
        if (sendCodeView != null) {
            sendCodeView.isEnabled = false
            sendCodeView.text = "（" + countdown + "）重新获取"
            countdownTask = object : Runnable {
                override fun run() {
                    countdown--
                    LogUtils.log("login", "login num:$countdown")
                    if (countdown == 0) {  //结束
                        sendCodeView.text = "重新获取"
                        sendCodeView.isEnabled = true
                    } else {
                        sendCodeView.text = "（" + countdown + "）重新获取"
                        sendCodeView.postDelayed(this, 1000)
                    }
                }
            }
            sendCodeView.postDelayed(countdownTask, 1000)
        }
    }

    /**
     * Holds the current countdown runnable so onDestroy can remove it; it is null until the first
     * countdown starts.
     */
    var countdownTask: Runnable? = null

}
