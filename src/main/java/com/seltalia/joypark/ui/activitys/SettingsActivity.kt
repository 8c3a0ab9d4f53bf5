/*
 * Builds and drives the account settings screen. initData attaches the presenter and fills a fixed
 * set of row views from UserManager and CacheUtils, then routes every clickable row, the back icon
 * and the logout button to one onClick dispatcher. Rows open other activities, show confirmation
 * dialogs, or start a WeChat login through LoginApi. That login's result arrives in onLogin, which
 * builds a WXInfo and hands it to EditUserPresenter; the presenter's success callbacks request
 * user data and refresh the WeChat row. onResume re-reads the phone and WeChat values and decides,
 * from a one-shot tray-storage flag, whether the logout button is visible.
 */
package com.seltalia.joypark.ui.activitys

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import com.seltalia.joypark.utils.ToastUtils
import com.seltalia.joypark.R
import com.seltalia.joypark.device.AgreementUrls
import com.seltalia.joypark.login.BindView
import com.seltalia.joypark.login.LoginApi
import com.seltalia.joypark.manager.TrayPreferenceManager
import com.seltalia.joypark.manager.UserManager
import com.seltalia.joypark.mvp.model.DrawcashBean
import com.seltalia.joypark.mvp.model.WXInfo
import com.seltalia.joypark.login.presenter.EditUserPresenter
import com.seltalia.joypark.mvp.view.UserInfoView
import com.seltalia.joypark.ui.activitys.base.BaseActivity
import com.seltalia.joypark.ui.widgets.CustomDialogAsApple
import com.seltalia.joypark.ui.widgets.DialogListener
import com.seltalia.joypark.ui.widgets.DialogUtils
import com.seltalia.joypark.utils.CacheUtils
import com.seltalia.joypark.utils.SpanUtils
import java.util.HashMap
import lib.common.app.utils.click.FastClickUtils
import lib.common.base.utils.json.JsonUtils

/**
 * Serves as its own click listener, as the BindView login listener registered with LoginApi, and
 * as the UserInfoView that EditUserPresenter reports back to.
 */
class SettingsActivity : BaseActivity(), View.OnClickListener, BindView,
    UserInfoView {
    /**
     * Profile built from the most recent WeChat login result; null until onLogin first runs and
     * replaced on every later login.
     */
    private var wxInfo: WXInfo? = null

    /**
     * Maps view ids to views already found, so the many repeated lookups of the same row skip
     * findViewById after the first.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Returns the cached view, or looks it up and caches it only when found. A missing id returns
     * null and is searched again on the next call; callers apply !! or a cast, so an absent id
     * throws at the call site.
     */
    private fun getCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_settings
    }
    /**
     * The user singleton and both helpers are created on first use, which here is initData,
     * onClick or onResume.
     */
    private val userManager by lazy { UserManager.getInstance() }
    private val settingsPresenter: EditUserPresenter by lazy {
        EditUserPresenter()
    }
    private val loginApi: LoginApi by lazy {
        LoginApi()
    }

    override fun isTitleBarShown(): Boolean {
        return false;
    }

    /**
     * The presenter is attached before anything can trigger editUserMsg, so its success callbacks
     * always have this view to report to.
     */
    override fun initData() {
        settingsPresenter.attachView(this)
        initViews()
    }

    /**
     * The suppression is needed because every row reuses the child ids tv_title, tv_right and
     * iv_right, and each lookup is scoped to its row container to keep them apart. Each row
     * follows one pattern: title text, a sized left icon, then either tv_right for value rows or
     * iv_right as an arrow for navigation rows.
     */
    @SuppressLint("CutPasteId")
    private fun initViews() {


        (getCachedView(R.id.tv_title) as TextView).text = "设置"

        (getCachedView(R.id.iv_left_icon) as ImageView).visibility = View.VISIBLE
        (getCachedView(R.id.iv_left_icon) as ImageView).setImageResource(R.mipmap.ic_arrow_back)


        (getCachedView(R.id.iv_left_icon) as ImageView).setOnClickListener(this)

        //手机
        getCachedView(R.id.item_phone)!!.setOnClickListener(this);
        //微信
        getCachedView(R.id.item_wechat)!!.setOnClickListener(this);
        //清理缓存
        getCachedView(R.id.item_cleanCache)!!.setOnClickListener(this);
        //用户协议
        getCachedView(R.id.item_userAgree)!!.setOnClickListener(this)
        //隐私协议
        getCachedView(R.id.item_privacyAgree)!!.setOnClickListener(this)
        //关于我们
        getCachedView(R.id.item_aboutUs)!!.setOnClickListener(this);
        //问题反馈
        getCachedView(R.id.item_feedBack)!!.setOnClickListener(this);
        //账户注销
        getCachedView(R.id.item_cancel)!!.setOnClickListener(this);

        //退出登录点击
        (getCachedView(R.id.btn_switch) as Button).setOnClickListener(this)

        //手机
        getCachedView(R.id.item_phone)!!.findViewById<TextView>(R.id.tv_title).text = "手机号"
        // setCompoundDrawables draws with the bounds exactly as given, so each icon is forced into
        // a 56x56 px box. Without setBounds the drawable would keep empty bounds and draw nothing.
        val drawableTel = ContextCompat.getDrawable(this, R.mipmap.icon_settings_tel)
        drawableTel?.setBounds(0, 0, 56, 56)
        getCachedView(R.id.item_phone)!!.findViewById<TextView>(R.id.tv_title)
            .setCompoundDrawables(drawableTel, null, null, null)
        getCachedView(R.id.item_phone)!!.findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
        getCachedView(R.id.item_phone)!!.findViewById<ImageView>(R.id.iv_right).visibility = View.GONE

        // The same empty-mobile check is repeated in onResume, so the value also updates after
        // returning from BindMobileActivity.
        if (userManager.mobile.isNotEmpty()) {
            getCachedView(R.id.item_phone)!!.findViewById<TextView>(R.id.tv_right).text =
                userManager.mobile
        } else {
            getCachedView(R.id.item_phone)!!.findViewById<TextView>(R.id.tv_right).text = "未绑定"
        }

        //微信昵称
        getCachedView(R.id.item_wechat)!!.findViewById<TextView>(R.id.tv_title).text = "微信昵称"
        val drawableWechat = ContextCompat.getDrawable(this, R.mipmap.icon_settings_wechat)
        drawableWechat?.setBounds(0, 0, 56, 56)
        getCachedView(R.id.item_wechat)!!.findViewById<TextView>(R.id.tv_title)
            .setCompoundDrawables(drawableWechat, null, null, null)
        getCachedView(R.id.item_wechat)!!.findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
        getCachedView(R.id.item_wechat)!!.findViewById<ImageView>(R.id.iv_right).visibility = View.GONE
        // Whether WeChat is bound is judged by wxOpenid, but the text shown is wxName.
        if (userManager.wxOpenid.isNotEmpty()) {
            getCachedView(R.id.item_wechat)!!.findViewById<TextView>(R.id.tv_right).text =
                userManager.wxName
        } else {
            getCachedView(R.id.item_wechat)!!.findViewById<TextView>(R.id.tv_right).text = "未授权"
        }

        //邀请码
        getCachedView(R.id.item_invitedCode)!!.findViewById<TextView>(R.id.tv_title).text = "欢喜乐园ID"
        val drawableInvited = ContextCompat.getDrawable(this, R.mipmap.icon_settings_invite)
        drawableInvited?.setBounds(0, 0, 56, 56)
        getCachedView(R.id.item_invitedCode)!!.findViewById<TextView>(R.id.tv_title)
            .setCompoundDrawables(drawableInvited, null, null, null)
        getCachedView(R.id.item_invitedCode)!!.findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
        getCachedView(R.id.item_invitedCode)!!.findViewById<ImageView>(R.id.iv_right).visibility = View.GONE
        // The ID row only displays userId; it gets no click listener in this method.
        getCachedView(R.id.item_invitedCode)!!.findViewById<TextView>(R.id.tv_right).text =
            UserManager.getInstance().userId

        //清理缓存
        getCachedView(R.id.item_cleanCache)!!.findViewById<TextView>(R.id.tv_title).text = "清理缓存"
        val drawableClean = ContextCompat.getDrawable(this, R.mipmap.icon_settings_clean)
        drawableClean?.setBounds(0, 0, 56, 56)
        getCachedView(R.id.item_cleanCache)!!.findViewById<TextView>(R.id.tv_title)
            .setCompoundDrawables(drawableClean, null, null, null)
        getCachedView(R.id.item_cleanCache)!!.findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
        getCachedView(R.id.item_cleanCache)!!.findViewById<ImageView>(R.id.iv_right).visibility = View.GONE
        // The cache size is computed once here. After a clear it is overwritten with a fixed
        // label, not recomputed.
        getCachedView(R.id.item_cleanCache)!!.findViewById<TextView>(R.id.tv_right).text =
            CacheUtils.getTotalCacheSize(this)

        //用户协议
        getCachedView(R.id.item_userAgree)!!.findViewById<TextView>(R.id.tv_title).text = "服务协议"
        val drawableUserAgree = ContextCompat.getDrawable(this, R.mipmap.icon_settings_user)
        drawableUserAgree?.setBounds(0, 0, 56, 56)
        getCachedView(R.id.item_userAgree)!!.findViewById<TextView>(R.id.tv_title)
            .setCompoundDrawables(drawableUserAgree, null, null, null)
        getCachedView(R.id.item_userAgree)!!.findViewById<TextView>(R.id.tv_right).visibility = View.GONE
        getCachedView(R.id.item_userAgree)!!.findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE

        //隐私协议
        getCachedView(R.id.item_privacyAgree)!!.findViewById<TextView>(R.id.tv_title).text = "隐私协议"
        val drawablePrivacyAgree = ContextCompat.getDrawable(this, R.mipmap.icon_settings_privacy)
        drawablePrivacyAgree?.setBounds(0, 0, 56, 56)
        getCachedView(R.id.item_privacyAgree)!!.findViewById<TextView>(R.id.tv_title)
            .setCompoundDrawables(drawablePrivacyAgree, null, null, null)
        getCachedView(R.id.item_privacyAgree)!!.findViewById<TextView>(R.id.tv_right).visibility = View.GONE
        getCachedView(R.id.item_privacyAgree)!!.findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE

        //关于我们
        getCachedView(R.id.item_aboutUs)!!.findViewById<TextView>(R.id.tv_title).text = "关于我们"
        val drawableAbout = ContextCompat.getDrawable(this, R.mipmap.icon_settings_about)
        drawableAbout?.setBounds(0, 0, 56, 56)
        getCachedView(R.id.item_aboutUs)!!.findViewById<TextView>(R.id.tv_title)
            .setCompoundDrawables(drawableAbout, null, null, null)
        getCachedView(R.id.item_aboutUs)!!.findViewById<TextView>(R.id.tv_right).visibility = View.GONE
        getCachedView(R.id.item_aboutUs)!!.findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE

        //问题反馈
        getCachedView(R.id.item_feedBack)!!.findViewById<TextView>(R.id.tv_title).text = "问题反馈"
        val drawableFeedback = ContextCompat.getDrawable(this, R.mipmap.icon_settings_feedback)
        drawableFeedback?.setBounds(0, 0, 56, 56)
        getCachedView(R.id.item_feedBack)!!.findViewById<TextView>(R.id.tv_title)
            .setCompoundDrawables(drawableFeedback, null, null, null)
        getCachedView(R.id.item_feedBack)!!.findViewById<TextView>(R.id.tv_right).visibility = View.GONE
        getCachedView(R.id.item_feedBack)!!.findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE

        //账户注销
        getCachedView(R.id.item_cancel)!!.findViewById<TextView>(R.id.tv_title).text = "注销账号"
        val drawableCancel = ContextCompat.getDrawable(this, R.mipmap.icon_settings_cancel)
        // Unlike the other rows, this icon is inset by 1 px on each side, giving a 54x54 px box
        // (1..55) instead of 56x56.
        drawableCancel?.setBounds(1, 1, 55, 55)
        getCachedView(R.id.item_cancel)!!.findViewById<TextView>(R.id.tv_title)
            .setCompoundDrawables(drawableCancel, null, null, null)
        getCachedView(R.id.item_cancel)!!.findViewById<TextView>(R.id.tv_right).visibility = View.GONE
        getCachedView(R.id.item_cancel)!!.findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE
    }

    /**
     * Single dispatcher for every registered view, matched by view id. The ID row is never
     * registered, so it never reaches this method.
     */
    override fun onClick(v: View?) {

        // Debounces by id. When FastClickUtils reports a fast repeat, the whole click is dropped
        // before any branch runs.
        if (FastClickUtils.isFastClick(v?.id)) {
            return
        }
        when (v?.id) {
            R.id.item_phone -> {
                // Logged-out users are sent to login. Logged-in users who already have a mobile
                // number fall through, and the tap does nothing.
                if (!userManager.isLogin()) {
                    openActivity(WxLoginActivity::class.java)
                    return
                }
                if (userManager.mobile.isEmpty()) {
                    openActivity(BindMobileActivity::class.java)
                }
            }
            R.id.item_wechat -> {
                // Login is started only while no openid is stored; tapping a bound WeChat row does
                // nothing.
                if (userManager.wxOpenid.isEmpty()) {
                    // Stops early with a toast when ShareSDK reports the WeChat client as not
                    // valid on the device.
                    if (!ShareSDK.getPlatform(Wechat.NAME).isClientValid) {
                        showToast("请先安装微信")
                        return
                    }

                    // The listener and platform are set before login(), so the result reaches
                    // onLogin on this activity.
                    loginApi.setOnLoginListener(this)
                    loginApi.setPlatform(Wechat.NAME)
                    loginApi.login(this)
                }
            }
            R.id.item_cleanCache -> {
                showClearCacheDialog()
            }
            R.id.item_userAgree -> {
                // Title and URL are passed under the keys "web_title" and "web_url"; the privacy
                // row uses the same keys with its own values.
                val bundle = Bundle()
                bundle.putString("web_title", getString(R.string.register_name))
                bundle.putString("web_url", AgreementUrls.registerUrl())
                openActivity(WebActivity::class.java, bundle)
            }
            R.id.item_privacyAgree -> {
                val bundle = Bundle()
                bundle.putString("web_title", getString(R.string.privacy_name))
                bundle.putString("web_url", AgreementUrls.privacyUrl())
                openActivity(WebActivity::class.java, bundle)
            }
            R.id.item_aboutUs -> {
                openActivity(AboutusActivity::class.java)
            }
            R.id.btn_switch -> {
                showLogoutDialog()
            }
            R.id.iv_left_icon -> {
                // The back icon behaves like the system back action.
                onBackPressed()
            }
            R.id.item_feedBack -> {
                openActivity(FeedbackActivity::class.java)
            }
            R.id.item_cancel -> {
                showCancelAccountDialog()
            }
        }
    }

    /**
     * dismiss runs for every button. Only dialog_btn_left (labelled as confirm) logs out; any
     * other button just closes the dialog.
     */
    private fun showLogoutDialog() {
        val customDialogAsApple = CustomDialogAsApple(mContext, object : DialogListener() {
            override fun onClick(dialog: Dialog?, v: View?) {
                dialog?.dismiss()
                when (v?.id) {
                    R.id.dialog_btn_left -> {
                        // Clears the user session, then opens the login screen. This activity is
                        // not finished here.
                        UserManager.getInstance().logout()
                        openActivity(WxLoginActivity::class.java)
                    }
                }
            }
        })
        customDialogAsApple.setContent("确定要退出登录吗？")
        customDialogAsApple.setLeft("确定")
        customDialogAsApple.setRight("取消")
        customDialogAsApple.show()
    }

    /**
     * 注销账号
     */
    private fun showCancelAccountDialog() {
        // Builds the dialog message as a styled span, with the contact line in the highlight
        // color.
        val spanUtils = SpanUtils()
        spanUtils.append("注销账户请发送邮件到\n")
        spanUtils.append("support@company.example")
        spanUtils.setForegroundColor(ContextCompat.getColor(this, R.color.color_FF9837))
        // The single button runs the whole flow in order: dismiss, copy the address, toast, then
        // open an email app chooser.
        DialogUtils.showDialog(this, "提示", spanUtils.create(), "确定", object : DialogListener() {
            override fun onClick(dialog: Dialog?, v: View?) {
                dialog?.dismiss()

                // 复制邮箱地址到剪切板
                copyToClipboard("support@company.example")
                ToastUtils.show(
                    "邮箱已经复制到您的剪切板上!"
                )
                // 建议用户从邮箱应用程序发送一封电子邮件联系
                val emailAddress = "support@company.example"
                // The subject and body template prefill the request; the body lists the fields the
                // user is expected to fill in.
                val subject = "申请注销账户"
                val body =
                    "申请注销账户ID：\n申请注销账户微信号：\n申请注销账户手机号：\n"
                // ACTION_SENDTO with a mailto URI limits the targets to email apps, and
                // createChooser asks the user to pick one each time.
                val uri = Uri.parse("mailto:$emailAddress")
                val intent = Intent(Intent.ACTION_SENDTO, uri)
                intent.putExtra(Intent.EXTRA_EMAIL, emailAddress)
                intent.putExtra(Intent.EXTRA_SUBJECT, subject)
                intent.putExtra(Intent.EXTRA_TEXT, body)
                startActivity(Intent.createChooser(intent, "选择邮箱"))

            }
        })
    }

    /**
     * Here the buttons are reversed compared with the logout dialog: dialog_btn_right confirms,
     * and left only dismisses.
     */
    private fun showClearCacheDialog() {
        val clearCacheDialog = CustomDialogAsApple(mContext, object : DialogListener() {
            override fun onClick(dialog: Dialog?, v: View?) {
                dialog?.dismiss()
                when (v?.id) {
                    R.id.dialog_btn_right -> {
                        // Clears the cache, then writes the label directly rather than calling
                        // getTotalCacheSize again.
                        CacheUtils.clearCache(mContext)
                        getCachedView(R.id.item_cleanCache)!!.findViewById<TextView>(R.id.tv_right).text =
                            "0KB"
                    }
                }
            }

        })
        clearCacheDialog.setTitle("提示")
        clearCacheDialog.setContent("确定清除缓存吗?")
        clearCacheDialog.setLeft("取消")
        clearCacheDialog.setRight("确定")
        clearCacheDialog.show()
    }

    // 复制文本到剪切板的方法
    private fun copyToClipboard(text: String) {
        // Puts the text on the system clipboard as a plain-text clip, replacing its current
        // primary clip.
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Label", text)
        clipboard.setPrimaryClip(clip)
    }

    /**
     * Converts the login result map into a WXInfo and sends it to the presenter as an openid plus
     * a JSON string.
     */
    override fun onLogin(platform: String?, res: HashMap<String, Any>): Boolean {
        try {
            wxInfo = WXInfo()
            // A missing key becomes an empty field.
            wxInfo!!.unionid = res["unionid"]?.toString() ?: ""
            wxInfo!!.openid = res["openid"]?.toString() ?: ""
            wxInfo!!.province = res["province"]?.toString() ?: ""
            wxInfo!!.city = res["city"]?.toString() ?: ""
            wxInfo!!.country = res["country"]?.toString() ?: ""
            wxInfo!!.headimgurl = res["headimgurl"]?.toString() ?: ""
            wxInfo!!.nickname = res["nickname"]?.toString() ?: ""
            // A missing or non-numeric "sex" value counts as 0 (unknown).
            wxInfo!!.sex = ("" + res["sex"]).toIntOrNull() ?: 0

            // Skips the network update when the activity is already finishing, since the login
            // callback can arrive after the user has left.
            if (!isFinishing) {
                settingsPresenter.editUserMsg(wxInfo!!.openid ?: "", JsonUtils.toJson(wxInfo))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Runs on first display and after every return, for example from BindMobileActivity or the
     * login screen, so the rows reflect the current UserManager values.
     */
    override fun onResume() {
        super.onResume()
        // The flag is consumed: after it is read as true it is reset to false. The button
        // therefore shows only on the first resume after something sets the flag, and every later
        // resume hides it.
        if (TrayPreferenceManager.getTrayStorage()
                .getBoolean("is_show_login_btn", false)
        ) {
            (getCachedView(R.id.btn_switch) as Button).visibility = View.VISIBLE
            TrayPreferenceManager.getTrayStorage()
                .putBoolean("is_show_login_btn", false)
        } else {
            (getCachedView(R.id.btn_switch) as Button).visibility = View.GONE
        }
        if (userManager.mobile.isNotEmpty()) {
            getCachedView(R.id.item_phone)!!.findViewById<TextView>(R.id.tv_right).text =
                userManager.mobile
        } else {
            getCachedView(R.id.item_phone)!!.findViewById<TextView>(R.id.tv_right).text = "未绑定"
        }
        if (userManager.wxOpenid.isNotEmpty()) {
            getCachedView(R.id.item_wechat)!!.findViewById<TextView>(R.id.tv_right).text =
                userManager.wxName
        } else {
            getCachedView(R.id.item_wechat)!!.findViewById<TextView>(R.id.tv_right).text = "未授权"
        }
    }


    /**
     * Called after the WeChat profile is saved. It chains a second request whose result arrives in
     * getUserTaskMsgSuc.
     */
    override fun editUserMsgSuc() {
        showToast("微信授权成功")
        settingsPresenter.getUserTaskMsg()
    }

    override fun getUserTaskMsgSuc(data: DrawcashBean) {
        // The WeChat row now shows the server's nickName instead of the locally stored wxName.
        getCachedView(R.id.item_wechat)!!.findViewById<TextView>(R.id.tv_right).text = data.nickName
    }

}
