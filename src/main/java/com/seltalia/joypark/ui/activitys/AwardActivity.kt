/*
 * Shows a reward popup after a task and, for some task kinds, offers a "high activity" upgrade
 * that the user completes by installing and trying another app. The launch bundle supplies
 * carrierType and the amounts, and carrierType drives almost every branch: which award is
 * reported, what text is shown, which button actions run, and what cleanup happens. A 3-second
 * countdown comes before the close icon appears, and the back key is swallowed. Each onResume asks
 * the presenter for fresh task data; showCoinMsg then refreshes the balance and may move the high
 * task through stage 0 (offer), 1 and 2 (installed, trial not yet met), 3 (met) or 4 (normal claim
 * chosen). onDestroy clears shared AppConfig values and stops the timer, watcher and animation.
 */
package com.seltalia.joypark.ui.activitys

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.style.ImageSpan
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import library.common.app.utils.AppManager
import lib.common.app.utils.click.FastClickUtils
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.seltalia.joypark.R
import com.seltalia.joypark.ad.AdManager
import com.seltalia.joypark.ad.NoPreAdManager
import com.seltalia.joypark.ad.interstitial.AdManager2
import com.seltalia.joypark.ad.express.ExpressAdListener
import com.seltalia.joypark.ad.express.ExpressAdManager
import com.seltalia.joypark.ad.express.InMoneyExpress
import com.seltalia.joypark.common.watch.InstallWatcher
import com.seltalia.joypark.login.presenter.AwardPresenter
import com.seltalia.joypark.mvp.view.CoinMsgView
import com.seltalia.joypark.device.AppConfig
import com.seltalia.joypark.manager.AppInstallManager
import com.seltalia.joypark.manager.UsageAccessManager
import com.seltalia.joypark.manager.UserManager
import com.seltalia.joypark.mvp.model.CoinMsgBean
import com.seltalia.joypark.ui.activitys.base.BaseActivity
import com.seltalia.joypark.ui.widgets.countdowntimer.CountDownTimerSupport
import com.seltalia.joypark.ui.widgets.countdowntimer.OnCountDownTimerListener
import com.seltalia.joypark.ui.widgets.seekbar.BubbleUtils
import com.seltalia.joypark.utils.AppUsageUtils
import com.seltalia.joypark.utils.EventReporter
import com.seltalia.joypark.utils.LogUtils
import com.seltalia.joypark.utils.SpanUtils
import com.seltalia.joypark.utils.TaskCleaner
import com.seltalia.joypark.utils.ToastUtils
import com.seltalia.joypark.utils.ViewUtils
import com.seltalia.library.base.BaseAppCompatActivity
import com.seltalia.tanzhi.AdCallback
import com.seltalia.tanzhi.AdResultCallback
import kotlinx.android.synthetic.main.activity_award.*

import java.math.BigDecimal

/**
 * description: 奖励弹窗页面
 */
@SuppressLint("SetTextI18n")
class AwardActivity : BaseActivity(), CoinMsgView, View.OnClickListener {
    /**
     * Coin amount from the bundle key "main_cur_coin", defaulting to 0; most setupAwardContent
     * branches render it, and showRewardAd passes it on to the ad call.
     */
    private var curCoin = 0
    /**
     * Coupon amount from "main_cur_coupons". Branches such as FIRSTDOWNLOADS, EATMEAL and the CPD
     * group ignore it and pass 0 to setRewardText instead.
     */
    private var curCoupons = 0
    /**
     * Extra task id from the bundle. It is sent as "key" for FIRSTDOWNLOADS and CPD_SH, as "aid"
     * for CPD_USEAPP, and is passed to the reward ad in showRewardAd.
     */
    private var extraId: String = ""
    /**
     * Task kind that selects text, reporting and click behaviour. onWithdrawResult rewrites it to
     * WITHDRAW_SUCCESSFULLY, so later clicks and resumes follow that branch instead.
     */
    private var carrierType: String = ""
    /**
     * Read straight from the intent, not the bundle. It stays null when the "mUnitId" extra is
     * missing and is then passed to withdraw as null.
     */
    private var unitId: String? = null
    /**
     * Read from the intent extra "mCash" with a default of 0.0. It is printed with toString in the
     * withdraw confirmation, so 0.3 shows as "0.3元".
     */
    private var cash: Double? = 0.0 // 提现金额
    /**
     * Gates install handling in startInstallWatch. showCoinMsg sets it from data.isShowHigh, and
     * the normal-claim button and onDestroy clear it.
     */
    private var showHigh: Boolean = false
    /**
     * Trial duration taken from showCoinMsg. A value of 0 selects the TEMP_HIGH_ACTIVITY text that
     * has no duration; stage 1 prints it as is.
     */
    private var seconds: Int = 0 // 试玩时长
    private var adContainer: FrameLayout? = null
    /**
     * Stage values used by the code: 0 is the offer, 1 means getForegroundSeconds returned -1, 2
     * means usage was found but under the requirement, 3 means the requirement was met, and 4
     * means the user took the normal claim. tvAwardHigh clicks dispatch on this value.
     */
    private var stage = 0 // 高额任务所处阶段
    /**
     * Package reported by the install watcher. While it is null, updateHighActivityView shows the
     * offer side; stages 1 and 2 need it to open the trial app.
     */
    private var trialPkgName: String? = null
    /**
     * Created only by the stage-0 click and dropped after the first accepted install.
     * updateHighActivityView reads non-null together with stage 0 as "install still pending".
     */
    private var installWatcher: InstallWatcher? = null // 监听器

    private var countDownTimer: CountDownTimerSupport? = null
    /**
     * Only one pulse is held at a time. startPulseAnimation stops the previous one before playing
     * a new one, and onDestroy stops the last.
     */
    private var pulseAnimation: YoYo.YoYoString? = null

    /**
     * Created on first use. It is attached in initData before setupAwardContent calls reportAward,
     * and detached in onDestroy.
     */
    private val awardPresenter by lazy { AwardPresenter() }

    override fun getLayoutId(): Int {
        return R.layout.activity_award
    }

    /**
     * Portrait is requested on every version except Android 8.0 (API 26). The presenter is
     * attached first because setupAwardContent already reports awards through it, and the
     * countdown starts last, inside initAwardState.
     */
    override fun initData() {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        awardPresenter.attachView(this)
        adContainer = findViewById(R.id.fl_ad_award)
        setupAwardContent()

        loadExpressAd()
        initListener()
        initAwardState()
    }

    /**
     * Both success callbacks apply the same steps, and each one bails out if the screen is
     * finishing or destroyed. Load failures leave the container empty. Any exception thrown while
     * starting the request is printed and otherwise ignored.
     */
    private fun loadExpressAd() {
        try {
            ExpressAdManager.loadExpressAd(object : ExpressAdListener {
                override fun loadSuccess(expressAdView: FrameLayout?) {
                    if (isFinishing || isDestroyed) {
                        return
                    }
                    // The image's visibility follows the UserManager flag only once an ad arrives;
                    // until then it keeps its layout state.
                    image_shredded_hair.visibility = if (UserManager.getInstance().isShredHairVisible()) View.VISIBLE else View.GONE
                    expressAdView?.let {
                        // A View can have only one parent, and adding one that still has a parent
                        // throws. The ad view is therefore detached first, and the container is
                        // emptied so that a second callback replaces the first ad rather than
                        // stacking on it.
                        ViewUtils.detachFromParent(it)
                        adContainer?.removeAllViews()
                        adContainer?.addView(it)
                    }
                }

                // Returns false on every path, including after it has placed the ad in the
                // container.
                override fun renderSuccess(expressAdView: FrameLayout?): Boolean {
                    if (isFinishing || isDestroyed) {
                        return false
                    }
                    image_shredded_hair.visibility = if (UserManager.getInstance().isShredHairVisible()) View.VISIBLE else View.GONE
                    expressAdView?.let {
                        ViewUtils.detachFromParent(it)
                        adContainer?.removeAllViews()
                        adContainer?.addView(it)
                    }
                    return false
                }

                override fun loadFail() {

                }

            }, carrierType)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs once from initData and depends on readBundleExtras having filled carrierType and the
     * amounts. With the default empty carrierType, the else branch shows the generic text. Most
     * types report the award and draw the amount; some only draw text, and the withdraw types
     * rebuild the main button.
     */
    private fun setupAwardContent() {
        when (carrierType) {
            "DI_TO_MOKU" -> {
                awardPresenter.reportAward(hashMapOf<String, Any>("carrierType" to carrierType))
                setRewardText(curCoin, curCoupons, tvAwardContent)
                tvAwardLeftBtnNext.visibility = View.GONE
            }
            "DI_TO_TURN" -> {
                awardPresenter.reportAward(hashMapOf<String, Any>("carrierType" to carrierType))
                setRewardText(curCoin, curCoupons, tvAwardContent)
                tvAwardLeftBtnNext.visibility = View.GONE
            }
            "DI_BAIDU_COIN" -> {
                awardPresenter.reportAward(hashMapOf<String, Any>("carrierType" to carrierType))
                setRewardText(curCoin, curCoupons, tvAwardContent)
                tvAwardLeftBtnNext.visibility = View.GONE
            }
            "DI_BAIDU_NEWS" -> {
                awardPresenter.reportAward(hashMapOf<String, Any>("carrierType" to carrierType))
                setRewardText(curCoin, curCoupons, tvAwardContent)
                tvAwardLeftBtnNext.visibility = View.GONE
            }
            "DI_VEDIO_RED" -> {
                awardPresenter.reportAward(hashMapOf<String, Any>("carrierType" to carrierType))
                setRewardText(curCoin, curCoupons, tvAwardContent)
                tvAwardLeftBtnNext.visibility = View.GONE
            }
            "DI_TO_DOWNLOADS" -> {
                awardPresenter.reportAward(hashMapOf<String, Any>("carrierType" to carrierType))
                setRewardText(curCoin, curCoupons, tvAwardContent)
                tvAwardLeftBtnNext.visibility = View.GONE
            }
            "DI_TO_DOUDOU" -> {
                awardPresenter.reportAward(hashMapOf<String, Any>("carrierType" to carrierType))
                setRewardText(curCoin, curCoupons, tvAwardContent)
                tvAwardLeftBtnNext.visibility = View.GONE
            }
            "DI_TO_CPD" -> {
                awardPresenter.reportAward(hashMapOf<String, Any>("carrierType" to carrierType))
                setRewardText(curCoin, curCoupons, tvAwardContent)
                tvAwardLeftBtnNext.visibility = View.GONE
            }
            "DI_YWHZ_VOICE" -> {
                awardPresenter.reportAward(hashMapOf<String, Any>("carrierType" to carrierType))
                setRewardText(curCoin, curCoupons, tvAwardContent)
                tvAwardLeftBtnNext.visibility = View.GONE
            }
            "DI_APP_HiGH_ACTIVITY" -> {
                awardPresenter.reportAward(hashMapOf<String, Any>("carrierType" to carrierType))
                setRewardText(curCoin, curCoupons, tvAwardContent)
                tvAwardLeftBtnNext.visibility = View.GONE
            }
            "DI_VEDIO" -> {
                awardPresenter.reportAward(hashMapOf<String, Any>("carrierType" to carrierType))
                setRewardText(curCoin, curCoupons, tvAwardContent)
                tvAwardLeftBtnNext.visibility = View.GONE
            }
            "DI_VEDIO_RED_MINI" -> {
                awardPresenter.reportAward(hashMapOf<String, Any>("carrierType" to carrierType))
                setRewardText(curCoin, curCoupons, tvAwardContent)
                tvAwardLeftBtnNext.visibility = View.GONE
            }
            "FIRSTDOWNLOADS" -> {
                // The award report for this type carries extraId under "key", and the coupon
                // amount is drawn as 0 whatever the bundle said.
                awardPresenter.reportAward(hashMapOf<String, Any>("carrierType" to carrierType, "key" to extraId))
                setRewardText(curCoin, 0, tvAwardContent)
                tvAwardLeftBtnNext.visibility = View.GONE
            }
            "EATMEAL" -> {
                awardPresenter.reportAward(hashMapOf<String, Any>("carrierType" to carrierType))
                setRewardText(curCoin, 0, tvAwardContent)
                tvAwardLeftBtnNext.visibility = View.GONE
            }
            "VEDIO_RED" -> {
                // Unlike the DI_ types above, VEDIO_RED and BAIDU_NEWS only draw the amount here
                // and report nothing.
                setRewardText(curCoin, curCoupons, tvAwardContent)
                tvAwardLeftBtnNext.visibility = View.GONE
            }
            "BAIDU_NEWS" -> {
                setRewardText(curCoin, curCoupons, tvAwardContent)
                tvAwardLeftBtnNext.visibility = View.GONE
            }
            "CPD", "CPD_USEAPP", "HIGH_ACTIVITY", "CPD_SYD" -> {
                // These types report only when curCoin is positive. For example, CPD with curCoin
                // 0 sends no report, shows the "trial time not enough" text, and leaves the
                // normal-claim button visible.
                if (curCoin > 0) {
                    val params = hashMapOf<String, Any>("carrierType" to carrierType)
                    // Only CPD_USEAPP adds extraId, under "aid"; the other three send just the
                    // carrier type.
                    if (carrierType == "CPD_USEAPP") {
                        params["aid"] = extraId
                    }
                    awardPresenter.reportAward(params)
                    setRewardText(curCoin, 0, tvAwardContent)
                    tvAwardLeftBtnNext.visibility = View.GONE
                } else {
                    tvAwardContent.text = "很遗憾,试玩时间不足"
                }
            }
            "CHALLENGE_TURN" -> {
                // This sets the shared AppConfig flag and shows the generic text without calling
                // the presenter. onDestroy also skips the ad preload for this type.
                AppConfig.isAlreadyGetCcChallengeAward = true
                tvAwardContent.text = "大量金币已到账"
                tvAwardLeftBtnNext.visibility = View.GONE
            }
            "TURN_VEDIOCHALLENGE" -> {
                awardPresenter.reportAward(hashMapOf<String, Any>("carrierType" to carrierType))
                tvAwardContent.text = "大量金币已到账"
                tvAwardLeftBtnNext.visibility = View.GONE
            }
            "HIGH_ACTIVITY_C" -> {
                awardPresenter.reportAward(hashMapOf<String, Any>("carrierType" to carrierType))
                setRewardText(curCoin, 0, tvAwardContent)
                tvAwardLeftBtnNext.visibility = View.GONE
            }
            "EATMEAL_SUBSIDY_NOT" -> {
                // Only the text changes, so the normal-claim button keeps its layout visibility.
                tvAwardContent.text = "还未到吃饭时间"
            }
            "CHALLENGE_VEDIO" -> {
                awardPresenter.reportAward(hashMapOf<String, Any>("carrierType" to carrierType))
                setRewardText(curCoin, curCoupons, tvAwardContent)
                tvAwardLeftBtnNext.visibility = View.GONE
            }
            "CPD_SH" -> {
                awardPresenter.reportAward(hashMapOf<String, Any>("carrierType" to carrierType, "key" to extraId))
                setRewardText(curCoin, 0, tvAwardContent)
                tvAwardLeftBtnNext.visibility = View.GONE
            }
            "YWHZ_VOICE" -> {
                setRewardText(curCoin, curCoupons, tvAwardContent)
                tvAwardLeftBtnNext.visibility = View.GONE
            }
            "SIGN" -> {
                setRewardText(curCoin, curCoupons, tvAwardContent)
                tvAwardLeftBtnNext.visibility = View.GONE
            }
            "WITHDRAW_SUCCESSFULLY" -> {
                // The popup is reused as a result screen. The main button becomes "再次提现", and
                // onClick sends that click to MainActivity instead of the stage logic.
                tvAwardContent.text = "恭喜您，提现成功！"
                tvAwardHigh.text = "再次提现"
                wechat_nickname.visibility = View.GONE
                tvAwardHigh.setPadding(
                    BubbleUtils.dp2px(60),
                    BubbleUtils.dp2px(10),
                    BubbleUtils.dp2px(60),
                    BubbleUtils.dp2px(10)
                )
                tvAwardHigh.visibility = View.VISIBLE
                tvAwardHigh.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
            "WITHDRAWAL_WELFARE_SUCCEED" -> {
                // Builds "确定提现" plus the cash amount plus "元至微信"; for example, cash 1.5 gives
                // "确定提现1.5元至微信". The user's WeChat name is shown under it, and the pulsing button
                // triggers withdraw with unitId.
                tvAwardContent.text = SpanUtils().apply {
                    append("确定提现")
                    append(cash.toString() + "元")
                    setForegroundColor(ContextCompat.getColor(this@AwardActivity, R.color.color_ED4D40))
                    append("至微信")
                }.create()
                wechat_nickname.visibility = View.VISIBLE
                wechat_nickname.text = UserManager.getInstance().wxName
                tvAwardHigh.text = "确定提现"
                tvAwardHigh.setPadding(
                    BubbleUtils.dp2px(60),
                    BubbleUtils.dp2px(10),
                    BubbleUtils.dp2px(60),
                    BubbleUtils.dp2px(10)
                )
                tvAwardHigh.visibility = View.VISIBLE
                tvAwardHigh.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                tvAwardCash.visibility = View.GONE
                startPulseAnimation(tvAwardHigh)
            }
            "WITHDRAWAL_SIGN_SUCCEED" -> {
                // Same layout as the welfare case, but the main button's click calls withdraw with
                // a different second argument.
                tvAwardContent.text = SpanUtils().apply {
                    append("确定提现")
                    append(cash.toString() + "元")
                    setForegroundColor(ContextCompat.getColor(this@AwardActivity, R.color.color_ED4D40))
                    append("至微信")
                }.create()
                wechat_nickname.visibility = View.VISIBLE
                wechat_nickname.text = UserManager.getInstance().wxName
                tvAwardHigh.text = "确定提现"
                tvAwardHigh.setPadding(
                    BubbleUtils.dp2px(60),
                    BubbleUtils.dp2px(10),
                    BubbleUtils.dp2px(60),
                    BubbleUtils.dp2px(10)
                )
                tvAwardHigh.visibility = View.VISIBLE
                tvAwardHigh.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                tvAwardCash.visibility = View.GONE
                startPulseAnimation(tvAwardHigh)
            }
            else -> tvAwardContent.text = "大量金币已到账"
        }
    }

    /**
     * Called only from showCoinMsg when showHigh is true, so each onResume refresh re-evaluates
     * the stage from the current install and usage state.
     */
    private fun updateHighActivityView(coin: Int, coupon: Int) {
        // While no installed package has been recorded, this shows the offer or the "not installed
        // yet" text. Once the install watcher sets trialPkgName, it switches to checking how long
        // that app was used.
        val pkgName = trialPkgName
        if (pkgName == null) {
            // Reached when a refresh sets showHigh again after the user took the normal claim. The
            // offer views are hidden and the plain award returns; for BAIDU_NEWS and VEDIO_RED, it
            // is redrawn from the bundle amounts.
            if (stage == 4) {
                tvAwardContent.visibility = View.VISIBLE
                tvAwardCash.visibility = View.VISIBLE
                tvAwardHighContent.visibility = View.GONE
                tvAwardHighRightInfo.visibility = View.GONE
                tvAwardLeftBtnInfo.visibility = View.GONE
                tvAwardHigh.visibility = View.GONE
                tv_remind_no_open.visibility = View.GONE
                if (carrierType == "BAIDU_NEWS" || carrierType == "VEDIO_RED") {
                    setRewardText(curCoin, curCoupons, tvAwardContent)
                }
                return
            }
            tvAwardContent.visibility = View.GONE
            // A watcher with stage 0 means the user tapped the offer and came back before any
            // install was seen. The button then reads "再来一次", and tapping it replays the ad while
            // startInstallWatch keeps the existing watcher.
            if (installWatcher != null && stage == 0) {
                tvAwardHighContent.visibility = View.VISIBLE
                tvAwardHighRightInfo.visibility = View.GONE
                tvAwardLeftBtnInfo.visibility = View.GONE
                tv_remind_no_open.visibility = View.GONE
                tvAwardLeftBtnNext.visibility = View.GONE
                tvAwardHigh.visibility = View.VISIBLE
                tvAwardHigh.text = "  再来一次  "
                tvAwardHighRightInfo.visibility = View.VISIBLE
                tvAwardHighRightInfo.text = SpanUtils().apply {
                    append("（安装完成前请勿关闭视频）")
                    setFontSize(BubbleUtils.sp2px(14))
                    setForegroundColor(ContextCompat.getColor(this@AwardActivity, R.color.red))
                }.create()
                tvAwardHighContent.text = "未完成下载安装"
            } else {
                // TEMP_HIGH_ACTIVITY offers no normal claim. Both side buttons are hidden, and the
                // text mentions the trial seconds only when seconds is non-zero.
                if (carrierType == "TEMP_HIGH_ACTIVITY") {
                    tvAwardLeftBtnNext.visibility = View.GONE
                    tvAwardLeftBtnInfo.visibility = View.GONE
                    if (seconds != 0) {
                        tvAwardHighContent.text = SpanUtils().apply {
                            append("下载视频中的APP，\r\n并打开试玩${seconds}秒即可领取奖励！")
                            setFontSize(BubbleUtils.sp2px(17))
                        }.create()
                    } else {
                        tvAwardHighContent.text = SpanUtils().apply {
                            append("下载视频中的APP，\r\n并打开试玩即可领取奖励！")
                            setFontSize(BubbleUtils.sp2px(17))
                        }.create()
                    }
                } else {
                    tvAwardLeftBtnInfo.visibility = View.VISIBLE
                    tvAwardLeftBtnNext.visibility = View.VISIBLE
                    tvAwardHighContent.text = "恭喜您获得一次加倍机会!"
                    tvAwardLeftBtnNext.text = "普通领取"
                    tvAwardLeftBtnInfo.text = "获得少量金币"
                }
                tv_remind_no_open.visibility = View.VISIBLE
                tvAwardHighContent.visibility = View.VISIBLE
                tvAwardHighRightInfo.visibility = View.VISIBLE
                tvAwardHigh.visibility = View.VISIBLE
                tvAwardCash.visibility = View.GONE
                // The coupon line is added only for positive coupons. For example, coin 500 and
                // coupon 2 give "下载安装打开领取\n500金币  2提现券", while coupon 0 gives "下载安装打开领取500金币".
                if (coupon > 0) {
                    tvAwardHighRightInfo.text = "下载安装打开领取\n${coin}金币  ${coupon}提现券"
                } else {
                    tvAwardHighRightInfo.text = "下载安装打开领取${coin}金币"
                }
                tvAwardHigh.text = "超级加倍领取"
                startPulseAnimation(tvAwardHigh)
            }
        } else {
            // Stage 3 returns early, so later resumes neither redraw the claim nor report it
            // again.
            if (stage == 3) {
                return
            }
            // A result of -1 from getForegroundSeconds leads to stage 1. Any other result is
            // checked with hasUsageAccess using 30, which matches the "试玩30秒钟" text shown in stage
            // 2.
            if (AppUsageUtils.getForegroundSeconds(this, pkgName) != -1) {
                if (UsageAccessManager.hasUsageAccess(pkgName, 30)) {
                    // 试玩达标，领取高额奖励
                    awardPresenter.reportHighActivity("1", carrierType)
                    // The saved package entry written by the install listener is removed here once
                    // the trial goal is met. The award report itself follows one second later on
                    // the main looper.
                    EventReporter.getInstance().remove("HIGH_ACTIVITY_PKG")
                    Handler(Looper.getMainLooper()).postDelayed({
                        val map = hashMapOf<String, Any>()
                        map["carrierType"] = "HIGH_ACTIVITY"
                        awardPresenter.reportAward(map)
                    }, 1000)
                    tvAwardHigh.visibility = View.GONE
                    tvAwardHighRightInfo.visibility = View.GONE
                    tvAwardLeftBtnInfo.visibility = View.GONE
                    tvAwardContent.visibility = View.GONE
                    tvAwardHighContent.visibility = View.VISIBLE
                    tvAwardCash.visibility = View.VISIBLE
                    setRewardText(coin, coupon, tvAwardHighContent)
                    // Setting stage 3 after drawing makes the early return above stop any repeat
                    // of this branch.
                    stage = 3
                } else {
                    tvAwardHighContent.visibility = View.VISIBLE
                    tvAwardHighRightInfo.visibility = View.VISIBLE
                    tvAwardHigh.visibility = View.VISIBLE
                    tvAwardHigh.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    // 试玩时间不足
                    stage = 2
                    tvAwardHighContent.text = "打开APP，试玩30秒钟"
                    tvAwardHighRightInfo.visibility = View.GONE
                    tvAwardLeftBtnInfo.visibility = View.GONE
                    tvAwardHigh.text = "时间不足，打开继续体验"
                    startPulseAnimation(tvAwardHigh)
                }
            } else {
                // Stage 1 asks the user to open the app. The button names the coin amount, and
                // tapping it opens the trial package through UsageAccessManager.
                stage = 1
                tvAwardHighContent.visibility = View.VISIBLE
                tvAwardHighRightInfo.visibility = View.VISIBLE
                tvAwardHigh.visibility = View.VISIBLE
                tvAwardHigh.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                tvAwardHigh.text = "打开APP领取${coin}金币"
                tvAwardHighContent.text = "打开APP，试玩${seconds}秒钟"
                tvAwardHighRightInfo.visibility = View.GONE
                tvAwardLeftBtnInfo.visibility = View.GONE
            }
        }
    }

    /**
     * Builds at most one watcher, so repeated stage-0 taps reuse it. An install that arrives while
     * showHigh is false is ignored, and the watcher then keeps running until onDestroy stops it.
     */
    private fun startInstallWatch() {
        if (isFinishing) return
        if (installWatcher == null) {
            installWatcher = InstallWatcher(this, object : InstallWatcher.InstallListener {
                override fun installSuc(packageName: String?) {
                    packageName?.let {
                        // Installs are ignored unless the high task is on offer. After the
                        // normal-claim button clears showHigh, a finished install no longer sets
                        // trialPkgName.
                        if (showHigh) {
                            try {
                                // Setting trialPkgName moves updateHighActivityView into its
                                // usage-check branch on the next refresh from onResume.
                                trialPkgName = it
                                awardPresenter.reportHighActivity("3", carrierType)
                                // The app's label is looked up to register an install task, and
                                // the package is saved under "HIGH_ACTIVITY_PKG" so that the
                                // stage-3 branch can remove it later.
                                val name = AppUsageUtils.getAppLabel(it)
                                AppInstallManager.getInstance().addTask(it, name, "")
                                EventReporter.getInstance().save("HIGH_ACTIVITY_PKG", trialPkgName)
                                // Stopping and clearing the watcher after the first accepted
                                // install means later installs are not recorded. It also makes the
                                // "install pending" check in updateHighActivityView read false.
                                installWatcher?.stop()
                                installWatcher = null
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }

            })
            installWatcher?.start()
        }

    }

    /**
     * Picks one of four layouts from the signs of coin and coupon, then sets the colour and bold
     * style at the end. For example, coin 300 and coupon 0 give a coin icon with "+300" at 30sp; 0
     * and 0 give "大量金币已到账" at 24sp.
     */
    private fun setRewardText(coin: Int, coupon: Int, textView: TextView) {
        textView.text = SpanUtils().apply {
            when {
                coin > 0 && coupon > 0 -> {
                    appendImage(R.mipmap.ic_task_coin, ImageSpan.ALIGN_CENTER)
                    append("+" + coin)
                    setFontSize(BubbleUtils.sp2px(30))
                    setBold()
                    setForegroundColor(ContextCompat.getColor(this@AwardActivity, R.color.color_ED4D40))
                    append("  ")
                    appendImage(R.mipmap.ic_task_sign_coupon, ImageSpan.ALIGN_CENTER)
                    append("+" + coupon)
                    setFontSize(BubbleUtils.sp2px(30))
                }
                coin > 0 && coupon <= 0 -> {
                    appendImage(R.mipmap.ic_task_coin, ImageSpan.ALIGN_CENTER)
                    append("+" + coin)
                    setFontSize(BubbleUtils.sp2px(30))
                }
                coin <= 0 && coupon > 0 -> {
                    appendImage(R.mipmap.ic_task_sign_coupon, ImageSpan.ALIGN_CENTER)
                    append("+" + coupon)
                    setFontSize(BubbleUtils.sp2px(30))
                }
                else -> {
                    append("大量金币已到账")
                    setFontSize(BubbleUtils.sp2px(24))
                }
            }

            setForegroundColor(ContextCompat.getColor(this@AwardActivity, R.color.color_ED4D40))
            setBold()
        }.create()
    }

    /**
     * The pulse starts 200 ms later, after layout, and repeats 500 ms pulses until the next pulse
     * takes its place or the screen is destroyed.
     */
    private fun startPulseAnimation(view: View) {
        view.postDelayed({
            // The runnable can fire after the screen is gone, so it does nothing once the screen
            // is destroyed.
            if (isDestroyed) return@postDelayed
            // Stopping the old pulse first keeps two infinite animations from running on the same
            // or different views.
            pulseAnimation?.stop()
            pulseAnimation = YoYo.with(Techniques.Pulse)
                .duration(500)
                .repeat(YoYo.INFINITE)
                .playOn(view)
        }, 200)
    }

    /**
     * Counts down 3 seconds in 1-second steps, showing millisUntilFinished divided by 1000 in
     * tvAwardBack; a tick with 1000 ms left shows "1". When the count finishes, the close icon
     * replaces the number, and that icon is the only path to finish since back is swallowed.
     */
    private fun startCountDown() {
        countDownTimer = CountDownTimerSupport(3 * 1000L, 1000L)
        countDownTimer?.setOnCountDownTimerListener(object : OnCountDownTimerListener {
            override fun onTick(millisUntilFinished: Long) {
                if (isFinishing)
                    return

                // 已拿到继续观看视频返回的金币时刷新奖励文案
                if (millisUntilFinished == 1000L && AppConfig.continueCoin > 0) {
                    when (carrierType) {
                        "BAIDU_NEWS" -> {
                        }
                        "VEDIO_RED" -> {

                        }
                        "WITHDRAWAL_WELFARE_SUCCEED" -> {

                        }
                        "WITHDRAW_SUCCESSFULLY" -> {

                        }
                        "SIGN" -> {
                        }
                        "EATMEAL_SUBSIDY_NOT" -> {

                        }
                        else -> {
                            setRewardText(AppConfig.continueCoin, AppConfig.continueCoupon, tvAwardContent)
                        }

                    }
                }

                tvAwardBack?.text = (millisUntilFinished / 1000).toString()
            }

            override fun onFinish() {
                if (isFinishing)
                    return
                ivAwardBack?.visibility = View.VISIBLE
                tvAwardBack?.visibility = View.GONE
            }
        })
        countDownTimer?.start()
    }

    /**
     * TaskCleaner is started for every type except WITHDRAW_SUCCESSFULLY and
     * WITHDRAWAL_WELFARE_SUCCEED, while onDestroy releases it for all types.
     */
    private fun initAwardState() {
        if (carrierType != "WITHDRAW_SUCCESSFULLY"
            && carrierType != "WITHDRAWAL_WELFARE_SUCCEED"
        ) {
            TaskCleaner.getInstance().start()
        }
        ViewUtils.setupWindow(this)
        startCountDown()
    }

    private fun initListener() {
        tvAwardHigh.setOnClickListener(this)
        tvAwardLeftBtnNext.setOnClickListener(this)
        ivAwardBack.setOnClickListener(this)
    }

    /**
     * Refreshes task data on each resume, using the fast-click check on icAwardBg's id as a
     * throttle. The three withdraw types never load it, so their screens are not overwritten by
     * showCoinMsg.
     */
    override fun onResume() {
        super.onResume()
        if (isFinishing) {
            return
        }
        if (FastClickUtils.isFastClick(icAwardBg?.id) ||
            carrierType == "WITHDRAW_SUCCESSFULLY" ||
            carrierType == "WITHDRAWAL_WELFARE_SUCCEED" ||
            carrierType == "WITHDRAWAL_SIGN_SUCCEED"
        ) {
            return
        }
        awardPresenter.loadUserTaskMsg()
    }

    /**
     * Fields keep their defaults when the bundle is null. unitId and cash are read from the intent
     * inside the same block, so they are also skipped in that case.
     */
    override fun readBundleExtras(bundle: Bundle?) {
        super.readBundleExtras(bundle)
        bundle?.let {
            curCoin = it.getInt("main_cur_coin", 0)
            curCoupons = it.getInt("main_cur_coupons", 0)
            extraId = it.getString("main_extra_id", "")
            carrierType = it.getString("main_carrier_type", "")
            intent.getStringExtra("mUnitId")?.let {
                unitId = it
            }
            cash = intent.getDoubleExtra("mCash", 0.0)
        }
    }

    override fun isApplyStatusBarTranslucency(): Boolean =
        false

    override fun getTransitionMode(): BaseAppCompatActivity.TransitionMode = BaseAppCompatActivity.TransitionMode.SCALE

    override fun isSwipeBackEnabled(): Boolean =
        true

    /**
     * Repeated taps on the same view are dropped by the fast-click check. For tvAwardHigh, the
     * withdraw types are handled first and return, so the stage switch runs only for the other
     * types.
     */
    override fun onClick(v: View) {
        if (FastClickUtils.isFastClick(v.id)) {
            return
        }
        when (v.id) {
            R.id.tvAwardHigh -> {
                when (carrierType) {
                    "WITHDRAW_SUCCESSFULLY" -> {
                        // MainActivity is started from whatever activity AppManager reports as
                        // current, with type FRAGMENT_TAG_FOUR. The popup itself is not finished
                        // here.
                        val intent = Intent(AppManager.getAppManager().currentActivity, MainActivity::class.java)
                        intent.putExtra("type", "FRAGMENT_TAG_FOUR")
                        AppManager.getAppManager().currentActivity.startActivity(intent)
                        return
                    }
                    "WITHDRAWAL_SIGN_SUCCEED" -> {
                        // The result comes back through onWithdrawResult, which turns this screen
                        // into the success state.
                        awardPresenter.withdraw(unitId, 4)
                        return
                    }
                    "WITHDRAWAL_WELFARE_SUCCEED" -> {
                        awardPresenter.withdraw(unitId, 6)
                        return
                    }
                }
                when (stage) {
                    0 -> {
                        // Usage-stats permission is required before the ad is shown, because
                        // stages 1 to 3 depend on usage data. Without it, only the permission
                        // dialog is shown.
                        if (!AppUsageUtils.hasUsageStatsPermission()) {
                            UsageAccessManager.showUsageAccessDialog(this)
                            return
                        }
                        ToastUtils.show("未完成安装前请勿关闭视频")
                        // The preloaded ad is tried first. If it fails before onAdCached, a
                        // non-preloaded video is requested with a loading dialog, and every
                        // outcome of that request hides the dialog.
                        AdManager.lazyInstance().showAd(this, "HIGH_ACTIVITY", object : AdCallback {
                            // onAdCached flips this flag, so a later onAdFailed cannot start a
                            // second, non-preloaded video on top of the cached one.
                            private var isCached = false
                            override fun onAdFailed() {
                                if (isCached) {
                                    return
                                }
                                showLoading("正在获取视频", false)
                                NoPreAdManager.showAd(this@AwardActivity, "HIGH_ACTIVITY", 0, "", object : AdResultCallback() {
                                    override fun onAdShow() {
                                        hideLoading()
                                    }

                                    override fun onAdFail() {
                                        hideLoading()
                                        ToastUtils.show("活动太火爆了，请稍候再试。")
                                    }

                                    override fun onAdClose() {
                                        hideLoading()
                                    }
                                })
                            }

                            override fun onAdCached() {
                                isCached = true
                            }

                            override fun onAdClosed() {
                            }

                        }, 0, "")

                        // The watcher starts right after the ad request, without waiting for the
                        // ad's outcome, so an install during the video is caught.
                        startInstallWatch()
                    }
                    // A missing package here reports "0" to the presenter. Otherwise the app is
                    // checked for presence before UsageAccessManager is called with it.
                    1 -> {
                        if (trialPkgName == null) {
                            showToast("任务异常，请重试~")
                            awardPresenter.reportHighActivity("0", carrierType)
                        } else {
                            // The app may have been removed since install; it is only opened
                            // while it is still present.
                            if (AppUsageUtils.isAppInstalled(mContext, trialPkgName!!)) {
                                UsageAccessManager.openUsageAccessSettings(trialPkgName!!)
                            } else {
                                showToast("未找到当前APP、可能被卸载，请重试~")
                            }
                        }
                    }
                    // Same handling as stage 1, since both stages need the user to open the
                    // installed app again.
                    2 -> {
                        if (trialPkgName == null) {
                            showToast("任务异常，请重试~")
                            awardPresenter.reportHighActivity("0", carrierType)
                        } else {
                            if (AppUsageUtils.isAppInstalled(mContext, trialPkgName!!)) {
                                UsageAccessManager.openUsageAccessSettings(trialPkgName!!)
                            } else {
                                showToast("未找到当前APP、可能被卸载，请重试~")
                            }
                        }
                    }
                    // Reports the HIGH_ACTIVITY award and closes the popup.
                    3 -> {
                        val map = hashMapOf<String, Any>()
                        map["carrierType"] = "HIGH_ACTIVITY"
                        awardPresenter.reportAward(map)
                        finish()
                    }
                    4 -> {
                        showToast("视频加载异常，请稍后重试~")
                    }
                }
            }
            R.id.tvAwardLeftBtnNext -> {
                // Clearing showHigh makes later installs from the watcher be ignored, and stage 4
                // makes the next high-task refresh show the plain award.
                showHigh = false
                stage = 4
                when (carrierType) {
                    "EATMEAL_SUBSIDY",
                    "CHALLENGE_CARD",
                    "WALK",
                    "HOMEWATER",
                    "WALK_BUBBLE",
                    "HOME_BUBBLE1",
                    "HOME_BUBBLE2",
                    "VEDIO_RED",
                    "BAIDU_NEWS" -> showRewardAd()
                    else -> finish()
                }
            }
            R.id.ivAwardBack -> finish()
        }
    }

    /**
     * The fast-click key here is icAwardBg's hashCode, not the id used in onResume, so the two
     * throttles do not block each other. When no videos remain for the day, only a toast is shown.
     */
    private fun showRewardAd() {
        if (FastClickUtils.isFastClick(icAwardBg?.hashCode())) {
            return
        }
        if (AppConfig.gromoreVideoSurplus <= 0) {
            showToast("今日视频已看完，请明天再来吧")
            return
        }
        // The same cached-then-fallback pattern as the stage-0 ad, using carrierType as the
        // placement and passing curCoin and extraId. The fallback's failure toast is skipped once
        // the screen is finishing.
        AdManager.lazyInstance().showAd(this, carrierType,
                object : AdCallback {
                    private var isCached = false
                    override fun onAdFailed() {
                        if (isCached) {
                            return
                        }
                        showLoading("正在获取视频", false)
                        NoPreAdManager.showAd(this@AwardActivity, carrierType, 0, "", object : AdResultCallback() {
                            override fun onAdShow() {
                                hideLoading()
                            }

                            override fun onAdFail() {
                                if (!isFinishing) {
                                    hideLoading()
                                    ToastUtils.show("活动太火爆了，请稍候再试。")
                                }
                            }

                            override fun onAdClose() {
                                hideLoading()
                            }
                        })
                    }

                    override fun onAdCached() {
                        isCached = true
                    }

                    // Closing the ad only hides the loading dialog; the popup stays open.
                    override fun onAdClosed() {
                        hideLoading()
                    }
                }, curCoin, extraId)
    }

    /**
     * Clears the shared current carrier type and plays the scale-out exit animation. hideLoading
     * runs after super.finish because the dialog may still be showing from an ad fallback.
     */
    override fun finish() {
        super.finish()
        hideLoading()
        AppConfig.currentCarrierType = ""
        overridePendingTransition(0, R.anim.scale_out)
    }

    /**
     * An interstitial is preloaded except for the three listed types. continueCoin and
     * continueCoupon are reset so that the next popup's countdown does not redraw a stale amount
     * from this one.
     */
    override fun onDestroy() {
        if (carrierType != "CHALLENGE_TURN" && carrierType != "WITHDRAWAL_WELFARE_SUCCEED" && carrierType != "WITHDRAW_SUCCESSFULLY") {
            AdManager2.getInstance().preloadAd(null, "SENCEFULL_PRE")
        }
        showHigh = false
        AppConfig.continueCoin = 0
        AppConfig.continueCoupon = 0
        AppConfig.currentCarrierType = ""
        countDownTimer?.stop()
        countDownTimer = null
        pulseAnimation?.stop()

        adContainer?.removeAllViews()
        adContainer = null
        installWatcher?.stop()
        installWatcher = null
        // Released for every type, including those for which initAwardState never started it.
        TaskCleaner.getInstance().release()
        awardPresenter.detachView()
        InMoneyExpress.getInstance().onAdClosed()
        super.onDestroy()
    }

    /**
     * Back is consumed so that the popup can be closed only through its own buttons.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        //拦截后退
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Opens the bind-mobile screen when the stored mobile number is null or empty; otherwise a
     * toast says the number is already bound.
     */
    override fun onRetry() {
        if (UserManager.getInstance().mobile == null || "" == UserManager.getInstance().mobile) {
            openActivity(BindMobileActivity::class.java)
        } else {
            showToast("手机号已绑定，请联系管理员")
        }
    }

    /**
     * On success the view is redrawn as the "withdraw succeeded" screen. carrierType switches to
     * WITHDRAW_SUCCESSFULLY, so the next main-button click goes to MainActivity and onResume stops
     * refreshing. On failure, a non-empty message is shown and an empty one is silent.
     */
    override fun onWithdrawResult(success: Boolean, msg: String?) {
        if (success) {
            tvAwardContent.visibility = View.VISIBLE
            tvAwardContent.text = "恭喜您，提现成功！"
            tvAwardHigh.text = "再次提现"
            tvAwardHigh.setPadding(
                BubbleUtils.dp2px(60),
                BubbleUtils.dp2px(10),
                BubbleUtils.dp2px(60),
                BubbleUtils.dp2px(10)
            )
            wechat_nickname.visibility = View.GONE
            tvAwardHigh.visibility = View.VISIBLE
            tvAwardHigh.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            carrierType = "WITHDRAW_SUCCESSFULLY"
        } else if (!msg.isNullOrEmpty()) {
            ToastUtils.show(msg)
        }
    }

    override fun showCoinMsg(data: CoinMsgBean) {
        if (isFinishing)
            return
        //余额刷新
        val coinText = data.coin.toString()
        // Converts coins to yuan at 10000 coins per yuan, rounded down to two places; 12345 coins
        // gives 1.2345 and then "1.23". Dividing by a power of ten always yields an exact decimal,
        // so the divide cannot fail for non-terminating results.
        val yuan = BigDecimal(coinText).divide(BigDecimal("10000")).setScale(2, BigDecimal.ROUND_DOWN).toString()
        UserManager.getInstance().coin = data.coin.toString()
        // A positive gromoreCoin replaces the award text except for VEDIO_RED, BAIDU_NEWS and
        // SIGN, and it hides the normal-claim button for every type.
        if (data.gromoreCoin > 0) {
            LogUtils.debug("AWARD", "奖励弹窗页面 getUserTaskMsgSuc接口 返回的金币=${data.gromoreCoin}" + "    返回的提现券=${data.gromoreDi}")
            if (carrierType == "VEDIO_RED"
                || carrierType == "BAIDU_NEWS"
                || carrierType == "SIGN"
            ) {

            } else {
                setRewardText(data.gromoreCoin, data.gromoreDi, tvAwardContent)
            }
            tvAwardLeftBtnNext.visibility = View.GONE
        }

        tvAwardCash.text = SpanUtils().apply {
            setForegroundColor(ContextCompat.getColor(this@AwardActivity, R.color.gray))
            setFontSize(20)
            append("(当前金币数：")
            append(coinText)
            append("≈")
            append(yuan)
            append("元)")
        }.create()

        // Either the response flag or the shared AppConfig flag triggers one install record with
        // the arguments "", "" and 3. The shared flag is cleared first so that the next response
        // does not repeat the record.
        if (data.isRiskinfoRate || AppConfig.riskInfoChanged) {
            AppConfig.riskInfoChanged = false
            AppInstallManager.getInstance().recordAppInstall("", "", 3)
        }
        // Only these types take seconds and showHigh from the response. When showHigh comes back
        // false, the high-task views are left as they are.
        when (carrierType) {
            "BAIDU_NEWS",
            "TEMP_HIGH_ACTIVITY",
            "HOME_BUBBLE1",
            "HOME_BUBBLE2",
            "VEDIO_RED" -> {
                // 高级任务转化
                seconds = data.seconds
                showHigh = data.isShowHigh
                if (showHigh) {
                    updateHighActivityView(data.highCoin, data.highDi)
                }
            }
        }
    }
}
