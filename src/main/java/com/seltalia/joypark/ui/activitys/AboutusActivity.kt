/*
 * Shows an about screen with the app name and version, and opens the service or privacy agreement
 * in WebActivity through a bundle. Long presses on three views act as hidden actions: one shows
 * channel info, one shows the package name, and one stores is_show_login_btn as true in tray
 * storage. initData sets up these views and then calls initListener, which registers the click
 * handlers that onClick dispatches by view id.
 */
package com.seltalia.joypark.ui.activitys

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View

import com.bytedance.hume.readapk.HumeSDK
import com.seltalia.base.metadata.AppMetaData
import com.seltalia.joypark.R
import com.seltalia.joypark.WenshuApplication
import com.seltalia.joypark.device.AgreementUrls
import com.seltalia.joypark.manager.TrayPreferenceManager
import com.seltalia.joypark.ui.activitys.base.BaseActivity
import com.seltalia.joypark.utils.ToastUtils

import kotlinx.android.synthetic.main.activity_aboutus.*

import com.seltalia.joypark.device.DeviceInfo

@SuppressLint("SetTextI18n")
class AboutusActivity : BaseActivity(), View.OnClickListener {
    override fun isTitleBarShown(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_aboutus
    }

    override fun initData() {
        tvAboutasVersion.text = "${getString(R.string.app_name)} v${DeviceInfo.getInstance().versionName}"
        tv_title.text = "关于我们"
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        // Nothing here sets the flag back to false. Returning true consumes the long press, so no
        // click follows it.
        tv_about_copyright.setOnLongClickListener {
            ToastUtils.show("show Login Btn")
            TrayPreferenceManager.getTrayStorage().putBoolean("is_show_login_btn", true)
            true
        }
        ivAboutasIcon.setOnLongClickListener {
            //获取指定key的值
            ToastUtils.show("自有渠道：" + AppMetaData
                .readMetaData(WenshuApplication.getContext(), "CHANNEL_NAME") + "\n 头条渠道：" + HumeSDK.getChannel(
                mContext
            ))
            true
        }
        tvAboutasVersion.setOnLongClickListener {
            ToastUtils.show("包名：com.seltalia.joypark")
            true
        }
        initListener()
    }

    private fun initListener() {
        iv_left_icon.setOnClickListener(this)
        tvAboutasService.setOnClickListener(this)
        tvAboutasPolicy.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // view is nullable, and a null view matches no branch, so nothing happens.
        when (view?.id) {
            R.id.iv_left_icon -> {
                finish()
            }
            R.id.tvAboutasService -> {
                // Both agreement branches pass the same two keys, web_title and web_url, and
                // differ only in their values.
                val bundle = Bundle()
                bundle.putString("web_title", getString(R.string.register_name))
                bundle.putString(
                    "web_url",
                    AgreementUrls.registerUrl()
                )
                openActivity(WebActivity::class.java, bundle)
            }
            R.id.tvAboutasPolicy -> {
                val bundle = Bundle()
                bundle.putString(
                    "web_title",
                    getString(R.string.privacy_name)
                )
                bundle.putString("web_url", AgreementUrls.privacyUrl())
                openActivity(WebActivity::class.java, bundle)
            }
        }
    }
}
