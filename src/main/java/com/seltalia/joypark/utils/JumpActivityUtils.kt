/*
 * Turns a carrier type string into a navigation or ad action through the single jumpTo entry
 * point. It tests the string against CarrierType names in a fixed if-else chain, so the first
 * match wins, and null or unknown strings reach the final error toast. Plain branches build an
 * Intent for AwardActivity, WithdrawActivity, MainActivity and other screens, passing coin and
 * unitId as extras. The MOKU and DDQW branches first request runtime permissions through
 * RxPermissions and start their SDK only inside the subscription. The VEDIO branch shows loading,
 * plays a rewarded ad, falls back to a second ad manager on failure and opens AwardActivity on
 * reward.
 */
package com.seltalia.joypark.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.seltalia.joypark.utils.ToastUtils
import com.seltalia.joypark.WenshuApplication
import com.seltalia.joypark.ad.AdManager
import com.seltalia.joypark.ad.NoPreAdManager
import com.seltalia.joypark.ad.express.ExpressAdManager
import com.seltalia.joypark.device.AppConfig
import com.seltalia.joypark.manager.AppInstallManager
import com.seltalia.joypark.manager.MokuSdkManager
import com.seltalia.joypark.manager.SdkLauncher
import com.seltalia.joypark.manager.UsageAccessManager
import com.seltalia.joypark.manager.UserManager
import com.seltalia.joypark.ui.activitys.AwardActivity
import com.seltalia.joypark.ui.activitys.MainActivity
import com.seltalia.joypark.ui.activitys.MokuGuideActivity
import com.seltalia.joypark.ui.activitys.TaskCpdActivity
import com.seltalia.joypark.ui.activitys.WithdrawActivity
import com.seltalia.joypark.ui.activitys.WrapperActivity
import com.seltalia.joypark.ui.activitys.base.BaseActivity
import com.seltalia.library.base.BaseAppCompatActivity
import com.seltalia.tanzhi.AdCallback
import com.seltalia.tanzhi.AdResultCallback
import com.tbruyelle.rxpermissions.RxPermissions
import library.common.app.utils.AppManager
import lib.common.app.utils.click.FastClickUtils
import com.seltalia.joypark.manager.TrayPreferenceManager

/**
 * Routes a carrier type string to a screen or an ad flow. Every launch uses AppManager's current
 * activity, not context.
 */
class JumpActivityUtils {

    companion object {

        /**
         * Created on first use. Only the MOKU branch reads it, to show the guide screen once.
         */
        private val trayPrefs by lazy { TrayPreferenceManager.getTrayStorage() }

        /**
         * Only the constant names matter here. jumpTo compares the incoming string with each name
         * case-sensitively, so a renamed constant stops matching the strings that callers send.
         */
        enum class CarrierType {
            TO_TURN,
            TO_CPD,
            VEDIO,
            HOMEVEDIO_DOUBLE,
            WITHDRAW,
            APP_HIGH_ACTIVITY,
            HIGH_ACTIVITY,
            TO_MOKU,
            MOKU,
            DDQW_ACTIVITY,
            TO_DOUDOU,
            BAIDU_NEWS
        }

        /**
         * @param carrierType 表示去哪块
         * @param unitId 体现档位id
         * @param coin 当前金币
         */
        @SuppressLint("CheckResult")
        fun jumpTo(carrierType: String?, context: Context, unitId: String? = "", coin: Int = 0) {
            // For this enum, toString returns the constant name, for example "TO_TURN". A null
            // carrierType equals none of the names and ends in the final else.
            if(carrierType == CarrierType.TO_TURN.toString()){
                val intent = Intent(AppManager.getAppManager().currentActivity, WrapperActivity::class.java)
                val bundle = Bundle()
                // Stored with putInt inside a Bundle, so the receiving screen must read it as an
                // Int.
                bundle.putInt("wrapper_type", 3)
                intent.putExtras(bundle)
                AppManager.getAppManager().currentActivity.startActivity(intent)
            } else if(carrierType == CarrierType.TO_CPD.toString()){
                // Opens with no extras, so unitId and coin play no part in this branch.
                val intent = Intent(AppManager.getAppManager().currentActivity, TaskCpdActivity::class.java)
                AppManager.getAppManager().currentActivity.startActivity(intent)
            } else if(carrierType == CarrierType.HOMEVEDIO_DOUBLE.toString()){
                val intent = Intent(AppManager.getAppManager().currentActivity, MainActivity::class.java)
                // Only the fragment tag travels as an extra. MainActivity is started with no
                // intent flags.
                intent.putExtra("type", "FRAGMENT_TAG_ONE")
                AppManager.getAppManager().currentActivity.startActivity(intent)
            } else if (carrierType == CarrierType.WITHDRAW.toString()) {
                val intent = Intent(AppManager.getAppManager().currentActivity, WithdrawActivity::class.java)
                // TextUtils.isEmpty covers both null and the default empty string, so the extra is
                // set only when a real id is given.
                if(!TextUtils.isEmpty(unitId)){
                    intent.putExtra("WITHDRAW_UNIT_ID",unitId)
                }
                AppManager.getAppManager().currentActivity.startActivity(intent)
            } else if (carrierType == CarrierType.HIGH_ACTIVITY.toString()) {//临时金币活动
                // Reported before the screen opens. This branch matches APP_HIGH_ACTIVITY with
                // unitId "0" step for step.
                ExpressAdManager.report("HIGH_ACTIVITY")
                val intent = Intent(AppManager.getAppManager().currentActivity, AwardActivity::class.java)
                val bundle = Bundle()
                bundle.putInt("main_cur_coin", coin)
                bundle.putString("main_carrier_type", "TEMP_HIGH_ACTIVITY")
                intent.putExtras(bundle)
                AppManager.getAppManager().currentActivity.startActivity(intent)
            } else if (carrierType == CarrierType.APP_HIGH_ACTIVITY.toString()) {
                // Here unitId selects a sub-mode. "0" and "1" differ only in main_carrier_type.
                // "2" and any other value do nothing.
                when(unitId){
                    "0" -> {
                        ExpressAdManager.report("HIGH_ACTIVITY")
                        val intent = Intent(AppManager.getAppManager().currentActivity, AwardActivity::class.java)
                        val bundle = Bundle()
                        bundle.putInt("main_cur_coin", coin)
                        bundle.putString("main_carrier_type", "TEMP_HIGH_ACTIVITY")
                        intent.putExtras(bundle)
                        AppManager.getAppManager().currentActivity.startActivity(intent)
                    }
                    "1" -> {
                        ExpressAdManager.report("HIGH_ACTIVITY")
                        val intent = Intent(AppManager.getAppManager().currentActivity, AwardActivity::class.java)
                        val bundle = Bundle()
                        bundle.putInt("main_cur_coin", coin)
                        bundle.putString("main_carrier_type", "HIGH_ACTIVITY")
                        intent.putExtras(bundle)
                        AppManager.getAppManager().currentActivity.startActivity(intent)
                    }
                    "2" -> {}
                    "3" -> {
                        // The package to check is read from EventReporter under a fixed key, not
                        // passed in by the caller.
                        val pkg = EventReporter.getInstance().getString("HIGH_ACTIVITY_PKG")
                        // An empty package and one that is not installed both take the error path.
                        // Because || short-circuits, isAppInstalled is never called with an empty
                        // package.
                        if(TextUtils.isEmpty(pkg) || !AppUsageUtils.isAppInstalled(context, pkg)){
                            ToastUtils.show("未找到当前APP、可能被卸载，请重试~")
                            // Apart from the toast, resetting the install status to "0" is the
                            // only effect of this failure path.
                            AppInstallManager.getInstance().status = "0"
                        } else {
                            // If the usage check fails, the user is sent back to the app (or to the
                            // usage access settings) instead of the award screen.
                            if (!UsageAccessManager.hasUsageAccess(pkg, 30)) {
                                ToastUtils.show("试玩时间不够，请继续试玩~")
                                UsageAccessManager.openUsageAccessSettings(pkg)
                            } else {
                                ExpressAdManager.report("HIGH_ACTIVITY")
                                val intent = Intent(AppManager.getAppManager().currentActivity, AwardActivity::class.java)
                                val bundle = Bundle()
                                bundle.putInt("main_cur_coin", coin)
                                // HIGH_ACTIVITY_C is given only on this usage-checked path, which
                                // sets it apart from the types used for "0" and "1".
                                bundle.putString("main_carrier_type", "HIGH_ACTIVITY_C")
                                intent.putExtras(bundle)
                                AppManager.getAppManager().currentActivity.startActivity(intent)
                            }
                        }
                    }
                    else -> {}
                }
            } else if (carrierType == CarrierType.TO_MOKU.toString() || carrierType == CarrierType.MOKU.toString()) {
                val rxPermissions =
                    RxPermissions(AppManager.getAppManager().currentActivity)
                // With several permissions, request emits a single true only when all three are
                // granted. A single refusal leads to the denied branch.
                rxPermissions.request(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
                ).subscribe { isPass ->
                    if (isPass!!) {
                        // deliverAppId hands its own oaId to the callback. When that value is
                        // null, the application-wide oaid is used instead.
                        MokuSdkManager.deliverAppId(AppManager.getAppManager().currentActivity) { oaId ->
                            MokuSdkManager
                                .startMoku(AppManager.getAppManager().currentActivity, oaId ?: WenshuApplication.oaid)

                            // The flag defaults to true, so the guide opens after the first
                            // successful Moku start. The put below then switches it off, so later
                            // starts skip the guide.
                            if(trayPrefs.getBoolean("moku_flag_guide", true)){
                                val intent = Intent(
                                    AppManager.getAppManager().currentActivity,
                                    MokuGuideActivity::class.java
                                )
                                AppManager.getAppManager().currentActivity.startActivity(intent)
                                trayPrefs.putBoolean("moku_flag_guide", false)
                            }
                        }
                    } else {
                        // Only a BaseAppCompatActivity can show the denial notice. For any other
                        // current activity, the refusal passes without feedback.
                        if (AppManager.getAppManager().currentActivity is BaseAppCompatActivity) {
                            (AppManager.getAppManager().currentActivity as BaseAppCompatActivity).showPermissionDenied("存储")
                        }
                    }
                }
            } else if (carrierType ==  CarrierType.DDQW_ACTIVITY.toString() || carrierType == CarrierType.TO_DOUDOU.toString()) {
                val rxPermissions =
                    RxPermissions(AppManager.getAppManager().currentActivity)
                // Unlike the MOKU branch, this requests only the phone state permission and no
                // storage permissions.
                rxPermissions.request(Manifest.permission.READ_PHONE_STATE)
                    .subscribe { isPass ->
                        if (isPass!!) {
                            // Launches with the current user id and the application oaid directly,
                            // without the deliverAppId step that MOKU uses.
                            SdkLauncher
                                    .launch(AppManager.getAppManager().currentActivity, UserManager.getInstance().userId, WenshuApplication.oaid)
                        } else {
                            if (AppManager.getAppManager().currentActivity is BaseAppCompatActivity) {
                                (AppManager.getAppManager().currentActivity as BaseAppCompatActivity).showPermissionDenied("设备权限")
                            }
                        }
                    }
            } else if (carrierType == CarrierType.BAIDU_NEWS.name) {//百度资讯刷新
                try {
                    val intent = Intent(AppManager.getAppManager().currentActivity, MainActivity::class.java)
                    AppManager.getAppManager().currentActivity.startActivity(intent)

                    // The tab lookup is posted to the main looper 200 ms after startActivity
                    // instead of running at once. find takes the first MainActivity in the
                    // activity stack, and the safe cast skips both calls when there is none.
                    Handler(Looper.getMainLooper()).postDelayed({
                        val mainActivity = (AppManager.getActivityStack().find { it is MainActivity }) as? MainActivity
                        mainActivity?.showNewsTab()
                        mainActivity?.refreshNewsTab()
                    }, 200)
                } catch (e : Exception) {}

            } else if (carrierType == CarrierType.VEDIO.toString()){//看广告任务
                // This check comes before the fast-click guard and before any report, so an
                // exhausted quota (for example, surplus 0) produces only the toast.
                if (AppConfig.gromoreVideoSurplus <= 0) {
                    ToastUtils.show("今日视频已看完，请明天再来吧")
                    return
                }
                // Keyed by the carrier string's hash, so rapid repeated VEDIO taps are dropped
                // here and show no loading.
                if (FastClickUtils.isFastClick(carrierType.hashCode())) {
                    return
                }

                // Sent once for each accepted tap, before it is known whether either ad will show.
                ExpressAdManager.report(carrierType)


                // Loading is hidden on the reward paths, when the ad closes and on the fallback's
                // failure.
                if (AppManager.getAppManager().currentActivity is BaseActivity) {
                    (AppManager.getAppManager().currentActivity as BaseActivity).showLoading("")
                }

                // The trailing 0 and empty string are passed unchanged. The callback object below
                // holds the only per-request state, the cancel flag.
                AdManager.lazyInstance().showAd(
                    AppManager.getAppManager().currentActivity,
                    "CHALLENGE_VEDIO",
                    object : AdCallback {
                        // Set by onAdClosed so that a later onAdFailed does not start the fallback ad.
                        var cancel = false
                        // Hides loading on whichever activity is current when the ad closes. The
                        // activity is looked up again at that moment rather than remembered from
                        // the start.
                        override fun onAdClosed() {
                            cancel = true
                            if (AppManager.getAppManager().currentActivity is BaseActivity) {
                                (AppManager.getAppManager().currentActivity as BaseActivity).hideLoading()
                            }
                        }

                        // Opens AwardActivity with the coin value captured when jumpTo was called,
                        // not a value read again after the ad.
                        override fun onAdRewarded() {
                            if (AppManager.getAppManager().currentActivity is BaseActivity) {
                                (AppManager.getAppManager().currentActivity as BaseActivity).hideLoading()
                            }

                            // A fresh Bundle is built for each reward, so the primary and fallback
                            // paths never share extras.
                            val bundle = Bundle()
                            bundle.putInt("main_cur_coin", coin)
                            // The ad's callback has paid the video: the award screen (VEDIO)
                            // shows what was paid and reports nothing.
                            bundle.putString("main_carrier_type", carrierType)

                            // The safe call skips the launch when no activity is current at reward
                            // time.
                            AppManager.getAppManager().currentActivity?.let {
                                val intent = Intent(it, AwardActivity::class.java)
                                intent.putExtras(bundle)
                                it.startActivity(intent)
                            }
                        }

                        // A failure after the ad has closed is ignored. Otherwise the same slot is
                        // retried once through NoPreAdManager, with loading still shown.
                        override fun onAdFailed() {

                            // cancel is set only in onAdClosed, so the fallback is suppressed only
                            // if the close arrived before this failure.
                            if (cancel) return

                            // 未被取消时改用另一种广告再试一次
                            NoPreAdManager.showAd(AppManager.getAppManager().currentActivity,
                                "CHALLENGE_VEDIO",
                                -1,
                                "",
                                object : AdResultCallback() {
                                    // Left empty, so showing the fallback ad does not hide
                                    // loading. Only its reward or its failure does.
                                    override fun onAdShow()  {
                                    }

                                    // Reaching this point means both ads have failed, so loading
                                    // ends and the user sees the busy toast.
                                    override fun onAdFail()  {
                                        if (AppManager.getAppManager().currentActivity is BaseActivity) {
                                            (AppManager.getAppManager().currentActivity as BaseActivity).hideLoading()
                                        }

                                        ToastUtils.show("活动太火爆了，请稍候再试。")
                                    }

                                    // Follows onAdRewarded exactly: it hides loading the same way,
                                    // uses the same coin and carrier type, and launches the same
                                    // AwardActivity.
                                    override fun onAdReward()  {
                                        if (AppManager.getAppManager().currentActivity is BaseActivity) {
                                            (AppManager.getAppManager().currentActivity as BaseActivity).hideLoading()
                                        }

                                        val bundle = Bundle()
                                        bundle.putInt("main_cur_coin", coin)
                                        bundle.putString("main_carrier_type", carrierType)

                                        AppManager.getAppManager().currentActivity?.let {
                                            val intent = Intent(it, AwardActivity::class.java)
                                            intent.putExtras(bundle)
                                            it.startActivity(intent)
                                        }
                                    }


                                })
                        }

                    }, 0, ""
                )

            } else {
                // Reached for null, empty or any unlisted carrier string. An APP_HIGH_ACTIVITY
                // with an unknown unitId never gets here and stays silent.
                ToastUtils.show("操作异常")
            }
        }
    }

}
