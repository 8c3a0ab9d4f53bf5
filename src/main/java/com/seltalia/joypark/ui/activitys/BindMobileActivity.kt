/*
 * Screen for binding a phone number. The user enters a number and requests an SMS code, then
 * submits the number and code through LoginPresenter once READ_PHONE_STATE is granted. The
 * presenter is attached in initData, detached in onDestroy, and calls back through ShareView.
 * onDismiss closes the screen, and showShareDialog offers to switch to the account that already
 * owns the number. A 60-second countdown on the send-code button is driven by a Runnable that
 * reposts itself, and onDestroy removes it.
 */
package com.seltalia.joypark.ui.activitys

import android.Manifest
import android.app.Dialog
import android.text.TextUtils
import android.view.View

import com.seltalia.joypark.R
import com.seltalia.joypark.login.presenter.LoginPresenter
import com.seltalia.joypark.mvp.view.ShareView
import com.seltalia.joypark.manager.UserManager
import com.seltalia.joypark.ui.activitys.base.BaseActivity
import com.seltalia.joypark.ui.widgets.CustomDialogAsApple
import com.seltalia.joypark.ui.widgets.DialogListener
import com.seltalia.joypark.utils.EditTextUtils
import com.tbruyelle.rxpermissions.RxPermissions

import kotlinx.android.synthetic.main.activity_bind_mobile.*

import lib.common.app.utils.click.FastClickUtils

class BindMobileActivity : BaseActivity(), ShareView, View.OnClickListener {

    /**
     * Created on first use. initData attaches this activity as its view before any click can reach
     * it.
     */
    private val loginPresenter: LoginPresenter by lazy {
        LoginPresenter()
    }
    private var phone: String? = null

    override fun isTitleBarShown(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bind_mobile
    }

    private fun initListener() {
        iv_left_icon.setOnClickListener(this)
        tvLoginSendcode.setOnClickListener(this)
        tvLoginNext.setOnClickListener(this)
    }

    private fun initView() {
        tv_title.text = "绑定手机号"
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)

        EditTextUtils.initClearButton(etLoginMobile)

        // Prefills the field only when a stored mobile number exists.
        phone = UserManager.getInstance().mobile
        if (!TextUtils.isEmpty(phone)) {
            etLoginMobile.setText(phone)
            etLoginMobile.setSelection(phone!!.length + 2)
        }
    }

    /**
     * Shows a bind-success toast, hides loading and closes the screen.
     */
    override fun onDismiss() {
        showToast("绑定成功")
        hideLoading()
        finish()
    }

    override fun initData() {
        loginPresenter.attachView(this)
        initView()
        initListener()
    }

    override fun onClick(view: View?) {
        // Rapid repeated taps on the same view are dropped before any branch runs.
        if (FastClickUtils.isFastClick(view?.id)) return
        when (view?.id) {
            R.id.tvLoginSendcode -> {
                val mobile = etLoginMobile.text.toString().trim()
                // Thirteen characters fits an 11-digit number written in 3-4-4 groups with two
                // spaces. The spaces are stripped before sending, so 11 digits go to the
                // presenter.
                if (mobile.length < 13) {
                    showToast("请输入手机号")
                    return
                }

                // The countdown starts before the request is made, so the button stays disabled
                // for 60 seconds even if sending fails.
                startCountdown()

                loginPresenter.sendSmsCode(mobile.replace(" ".toRegex(), ""))
            }
            R.id.tvLoginNext -> {
                var mobile = etLoginMobile.text.toString().trim()
                if (mobile.length < 13) {
                    showToast("请输入手机号")
                    return
                }

                val code = etLoginCode.text.toString().trim()
                if (code.length < 4) {
                    showToast("请输入验证码")
                    return
                }
                // Login runs only if the permission is granted. Otherwise a denial message naming
                // the device permission is shown.
                RxPermissions(this)
                    .request(Manifest.permission.READ_PHONE_STATE)
                    .subscribe {
                        if (it) {
                            mobile = mobile.replace(" ".toRegex(), "")
                            loginPresenter.loginBySms(mobile, code)
                        } else {
                            showPermissionDenied("设备")
                        }
                    }
            }
            R.id.iv_left_icon -> {
                finish()
            }
        }
    }

    override fun onDestroy() {
        // Removes any pending tick so it stops updating the button once the screen is gone. The
        // safe call covers a view that is already null.
        tvLoginSendcode?.removeCallbacks(countdownRunnable)
        super.onDestroy()
        loginPresenter.detachView()
    }

    /**
     * Seconds left. It is set to 60 when a countdown starts and goes down by one per tick.
     */
    var countdown = 0

    var countdownRunnable: Runnable? = null
    fun startCountdown() {
        countdown = 60
        val sendCodeView = tvLoginSendcode
        if (sendCodeView != null) {
            sendCodeView.isEnabled = false
            sendCodeView.text = "（$countdown）重新获取"
            // Each tick decrements the count and reposts itself one second later. When the count
            // reaches 0, the text resets and the button is enabled again. So (60) shows first,
            // (59) after one second, and re-enabling happens after sixty seconds.
            countdownRunnable = object : Runnable {
                override fun run() {
                    countdown--
                    if (countdown == 0) {
                        sendCodeView.text = "重新获取"
                        sendCodeView.isEnabled = true
                    } else {
                        sendCodeView.text = "（$countdown）重新获取"
                        sendCodeView.postDelayed(this, 1000)
                    }
                }
            }
            // The first tick is delayed too, so the initial (60) label stays for a full second.
            sendCodeView.postDelayed(countdownRunnable, 1000)
        }
    }

    /**
     * The number already belongs to account [key]: keep the current account, or sign in with the
     * number's account instead.
     */
    override fun showShareDialog(mobile: String, wxOpenId: String, key: String) {
        // The right button closes the dialog and opens MobileLoginActivity. The left button only
        // closes it, which keeps the current account.
        val dialog = CustomDialogAsApple(mContext, object : DialogListener() {
            override fun onClick(dialog: Dialog?, v: View?) {
                dialog?.dismiss()
                if (v?.id == R.id.dialog_btn_right) openActivity(MobileLoginActivity::class.java)
            }
        })
        dialog.setTitle("提示")
        dialog.setContent("手机号$mobile 已绑定账号ID:$key，请选择要保留的账号")
        dialog.setLeft("保留当前账号")
        dialog.setRight("使用该手机号账号")
        dialog.show()
    }
}
