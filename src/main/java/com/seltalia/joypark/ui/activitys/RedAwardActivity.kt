/*
 * Shows a reward prompt for one carrier type. The title depends on the carrier, and the video
 * button plays a rewarded ad whose reward opens AwardActivity and closes this screen. Coin,
 * coupons, extra id and carrier are read from the extras and passed unchanged to the ad managers
 * and to AwardActivity. If the main ad fails before it is shown, a loading dialog appears and
 * NoPreAdManager is tried as a fallback.
 */
package com.seltalia.joypark.ui.activitys

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import com.seltalia.joypark.utils.ToastUtils
import com.seltalia.joypark.R
import com.seltalia.joypark.ad.AdManager
import com.seltalia.joypark.ad.NoPreAdManager
import com.seltalia.joypark.ad.express.ExpressAdManager
import com.seltalia.joypark.device.AppConfig
import com.seltalia.joypark.ui.activitys.base.BaseActivity
import com.seltalia.library.base.BaseAppCompatActivity
import com.seltalia.tanzhi.AdCallback
import com.seltalia.tanzhi.AdResultCallback
import kotlinx.android.synthetic.main.activity_redaward.*
import lib.common.app.utils.click.FastClickUtils

class RedAwardActivity : BaseActivity(), View.OnClickListener {

    /**
     * All four values default to 0 or empty when the bundle is null or a key is missing.
     */
    private var coin: Int = 0
    private var coupons: Int = 0
    private var extraId = ""
    private var carrierType = ""

    override fun getLayoutId(): Int = R.layout.activity_redaward

    override fun isSwipeBackEnabled(): Boolean = true
    override fun isTitleBarShown(): Boolean = false

    override fun getTransitionMode(): BaseAppCompatActivity.TransitionMode = BaseAppCompatActivity.TransitionMode.SCALE

    override fun initData() {
        // Portrait is forced on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        initView()
        updateTitleText()
    }

    private fun initView() {
        ivRedAwardVedio.setOnClickListener(this)
        ivRedAwardClose.setOnClickListener(this)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.scale_out)
    }

    override fun onClick(v: View) {
        // Taps that FastClickUtils reports as fast for this view id are dropped before dispatch.
        if (FastClickUtils.isFastClick(v.id)) {
            return
        }
        when (v.id) {
            R.id.ivRedAwardVedio -> requestRewardAd()
            R.id.ivRedAwardClose -> finish()
        }
    }

    /**
     * 请求广告
     */
    private fun requestRewardAd() {
        if (FastClickUtils.isFastClick(ivRedAwardClose?.hashCode())) {
            return
        }
        // A remaining video count of zero or less stops here with a toast, before anything is
        // reported or requested.
        if (AppConfig.gromoreVideoSurplus <= 0) {
            showToast("今日视频已看完，请明天再来吧")
            return
        }
        // The carrier is reported before the ad request, whether or not the ad later shows.
        ExpressAdManager.report(carrierType)
        AdManager.lazyInstance()
            .showAd(this, carrierType, object : AdCallback {
                // The flag lives on this callback object, so each request starts as not shown.
                // Once onAdShown fires, a later onAdFailed no longer triggers the fallback.
                private var isAdShowed = false

                override fun onAdShown() {
                    isAdShowed = true
                }
                override fun onAdFailed() {
                    if (isAdShowed) return
                    showLoading("正在获取视频", false)
                    // The fallback receives the same carrier, coin and extra id as the first
                    // request.
                    NoPreAdManager.showAd(
                        this@RedAwardActivity, carrierType,
                        coin,
                        extraId,
                        object : AdResultCallback() {
                            override fun onAdFail() {
                                // Callbacks may arrive after the screen has finished. UI work is
                                // skipped then, but onAdShow still hides loading.
                                if (!isFinishing) {
                                    hideLoading()
                                    ToastUtils.show("活动太火爆了，请稍候再试。")
                                }
                            }

                            override fun onAdShow() {
                                hideLoading()
                            }

                            // A reward from the fallback opens the award screen only while this
                            // activity is not finishing.
                            override fun onAdReward() {
                                if (!isFinishing) {
                                    startAwardActivity()
                                }
                            }
                        })
                }

                override fun onAdRewarded() {
                    startAwardActivity()
                }
            }, coin, extraId)
    }

    /**
     * Forwards all four values, then finishes so that returning from the award screen skips this
     * prompt. finish also plays the scale-out exit.
     */
    private fun startAwardActivity() {
        val bundle = Bundle()
        bundle.putInt("main_cur_coin", coin)
        bundle.putInt("main_cur_coupons", coupons)
        bundle.putString("main_carrier_type", carrierType)
        bundle.putString("main_extra_id", extraId)
        openActivity(AwardActivity::class.java, bundle)
        finish()
    }

    /**
     * 根据carrier显示标题文字
     */
    private fun updateTitleText() {
        // Depends on carrierType having been read from the extras; an unknown or empty carrier
        // falls through to the generic title. HOME_BUBBLE1 and HOME_BUBBLE2 share one title.
        when(carrierType) {
            "SIGN" -> tvRedAwardText.setText("签到红包")
            "WALK" -> tvRedAwardText.setText("走路红包")
            "HOME_BUBBLE1" -> tvRedAwardText.setText("气泡红包")
            "HOME_BUBBLE2" -> tvRedAwardText.setText("气泡红包")
            "EATMEAL_SUBSIDY" -> tvRedAwardText.setText("饭补红包")
            "CHALLENGE_CARD" -> tvRedAwardText.setText("刮刮乐红包")
            "CHALLENGE_TURN" -> tvRedAwardText.setText("大转盘红包")
            "HOMEWATER" -> tvRedAwardText.setText("喝水红包")
            "BAIDU_NEWS" ->{
                // For BAIDU_NEWS, the coin and coupon views are made invisible, which keeps their
                // space in the layout.
                tvRedAwardText.setText("资讯红包")
                tvRedAwardCoin.visibility = View.INVISIBLE
                tvRedAwardCoupon.visibility = View.INVISIBLE
            }
            else -> tvRedAwardText.setText("红包奖励")
        }
    }

    override fun readBundleExtras(bundle: Bundle?) {
        super.readBundleExtras(bundle)
        if (bundle != null) {
            coin = bundle.getInt("main_cur_coin", 0)
            coupons = bundle.getInt("main_cur_coupons", 0)
            // getString with a default returns that default when the key is missing.
            extraId = bundle.getString("main_extra_id", "")
            carrierType = bundle.getString("main_carrier_type", "")
        }
    }
}
