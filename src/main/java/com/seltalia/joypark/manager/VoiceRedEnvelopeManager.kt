/*
 * Shows a rewarded ad over whatever activity is current. Only when the ad reports a reward does it
 * open AwardActivity, passing the given amounts and this task's carrier tag as extras. A failed ad
 * only shows a toast. No state is kept between calls, so each call stands alone.
 */
package com.seltalia.joypark.manager

import android.content.Intent
import android.os.Bundle
import com.seltalia.joypark.ad.AdManager
import com.seltalia.joypark.ui.activitys.AwardActivity
import com.seltalia.joypark.utils.ToastUtils
import com.seltalia.tanzhi.AdCallback
import library.common.app.utils.AppManager

/**
 * The voice red envelope task: a rewarded ad, then the award screen with the row's coins and coupons.
 */
object VoiceRedEnvelopeManager {
    /**
     * Passed both to the ad request and, as main_carrier_type, to the award screen, so the two
     * always carry the same tag.
     */
    private const val CARRIER = "YWHZ_VOICE"

    fun requestVoiceAd(coin: Int, di: Int) {
        // With no current activity the request is dropped silently: no ad and no toast.
        val activity = AppManager.getAppManager().currentActivity ?: return
        AdManager.lazyInstance().showAd(activity, CARRIER, object : AdCallback {
            override fun onAdRewarded() {
                val bundle = Bundle()
                bundle.putInt("main_cur_coin", coin)
                bundle.putInt("main_cur_coupons", di)
                bundle.putString("main_carrier_type", CARRIER)
                activity.startActivity(Intent(activity, AwardActivity::class.java).putExtras(bundle))
            }

            override fun onAdFailed() {
                ToastUtils.show("活动太火爆了，请稍候再试。")
            }
        }, 0, "")
    }
}
