/*
 * Runs the drinking-water reward screen. WaterPresenter loads state into showWaterData and
 * triggers openRedAward, and taps on the WaterView come in through clickWater. A countdown on the
 * WaterView is restarted for each new WaterBean and is stopped on pause and on destroy, so it
 * never runs while the screen is hidden. On every resume the express ad is reloaded and the
 * presenter is refreshed.
 */
package com.seltalia.joypark.ui.activitys

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.seltalia.joypark.R
import com.seltalia.joypark.ad.interstitial.AdManager2
import com.seltalia.joypark.ad.express.ExpressAdListener
import com.seltalia.joypark.ad.express.ExpressAdManager
import com.seltalia.joypark.ad.express.InMoneyExpress
import com.seltalia.joypark.login.presenter.WaterPresenter
import com.seltalia.joypark.mvp.model.WaterBean
import com.seltalia.joypark.mvp.view.WaterPageView
import com.seltalia.joypark.ui.activitys.base.BaseActivity
import com.seltalia.joypark.ui.widgets.WaterView
import com.seltalia.joypark.utils.ViewUtils
import kotlinx.android.synthetic.main.activity_water.*

class WaterActivity : BaseActivity(), View.OnClickListener, WaterView.WaterViewListener, WaterPageView {

    private val waterPresenter: WaterPresenter by lazy {
        WaterPresenter()
    }

    // Ad slot from initData. It is cleared and nulled in onDestroy, so late ad callbacks become
    // no-ops.
    private var adContainer: FrameLayout? = null

    override fun isTitleBarShown() = false

    override fun getLayoutId() = R.layout.activity_water

    private fun initListener() {
        ivWaterBack.setOnClickListener(this)
        wvWater.setWaterViewListener(this)
    }

    protected override fun initData() {
        // The presenter is attached before the WaterView listener, so a tap forwarded to it has a
        // view to report to.
        waterPresenter.attachView(this)
        adContainer = findViewById<FrameLayout>(R.id.fl_ad_water)
        initListener()
    }

    override fun onClick(v: View) {

        when (v.id) {

            R.id.ivWaterBack -> finish()

        }
    }

    // The timer is closed here as well as in onPause, so destroy stops it even if pause did not.
    override fun onDestroy() {
        super.onDestroy()
        wvWater?.destoryAnim()
        wvWater?.closeWaterViewTime()

        adContainer?.removeAllViews()
        adContainer = null

        InMoneyExpress.getInstance().onAdClosed()

        waterPresenter.detachView()
    }

    override fun onPause() {
        super.onPause()
        // Stops the countdown while the screen is not visible. onResume brings it back through
        // refresh and showWaterData.
        wvWater?.closeWaterViewTime()
    }

    override fun clickWater(bubbleIdx: Int, waterCoin: String) {

        // Only index 0, the drink button, reaches the presenter. The HOMEWATER report below is
        // sent for every tap, whatever the index.
        if (bubbleIdx == 0) {
            waterPresenter.onDrinkClick()
        }

        ExpressAdManager.report("HOMEWATER")
    }

    override fun showWaterData(waterBean: WaterBean) {

        // The maximum is set before the progress, so complete is drawn against canGetCoinMax.
        wvWater.setWaterMaxProgress(waterBean.canGetCoinMax)

        wvWater.setWaterProgress(waterBean.complete, waterBean.canGetCoinMax)

        if (waterBean.isStatus) {
            wvWater.setTvDrinkBtnEnable()
        } else {
            wvWater.setTvDrinkBtnNone()
        }

        // A positive nextClickTime means the next claim is still waiting. Any running timer is
        // closed before a new one starts, so repeated refreshes never leave two countdowns. A
        // value of 0 or less hides the timer.
        if (waterBean.nextClickTime > 0) {
            wvWater.setTvDrinkBtnText("喝水打卡")
            wvWater.closeWaterViewTime()
            wvWater.setWaterViewTime(this, waterBean.nextClickTime)
        } else {
            wvWater.setTvDrinkBtnText("喝水领金币")
            wvWater.setWaterViewTimeGone()
        }

    }

    override fun openRedAward(waterCoin: Int) {
        AdManager2.getInstance().showAd(this, "SENCEFULL_PRE")
        val bundle = Bundle()
        bundle.putInt("main_cur_coin", waterCoin)
        // The carrier type HOMEWATER matches the report tag in clickWater and the ad slot tag in
        // loadAd.
        bundle.putString("main_carrier_type", "HOMEWATER")
        bundle.putString("main_extra_id", "")
        openActivity(RedAwardActivity::class.java, bundle)
    }


    override fun onResume() {
        super.onResume()
        loadAd()
        waterPresenter.refresh()
    }

    private fun loadAd() {
        ExpressAdManager.loadExpressAd(object : ExpressAdListener{
            override fun loadSuccess(container : FrameLayout?) {
                if (container != null) {
                    // The ad view is detached from its old parent first, because Android refuses
                    // to add a child that already has a parent.
                    ViewUtils.detachFromParent(container)
                    adContainer?.removeAllViews()
                    adContainer?.addView(container)
                }
            }

            override fun renderSuccess(container : FrameLayout?) : Boolean {
                // Returns false and skips the layout when the screen is finishing or no container
                // came back.
                if (isFinishing) return false
                if (container == null) return false
                ViewUtils.detachFromParent(container)
                adContainer?.removeAllViews()
                adContainer?.addView(container)

                return true
            }

            // On failure the current ad stays in place.
            override fun loadFail() {

            }

        }, "HOMEWATER")
    }
}
