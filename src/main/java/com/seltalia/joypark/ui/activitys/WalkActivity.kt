/*
 * Runs the walking-reward screen. WalkPresenter fetches data and calls back into showWalkData and
 * openRedAward, and bubble taps from the StepView come in through clickWater. Every return to the
 * foreground reloads the express ad and refreshes the presenter, so the progress and bubbles are
 * rebuilt after a visit to RedAwardActivity. onDestroy undoes the setup from initData.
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
import com.seltalia.joypark.login.presenter.WalkPresenter
import com.seltalia.joypark.mvp.model.WalkBean
import com.seltalia.joypark.mvp.view.WalkView
import com.seltalia.joypark.ui.activitys.base.BaseActivity
import com.seltalia.joypark.ui.widgets.StepView
import com.seltalia.joypark.utils.ViewUtils
import kotlinx.android.synthetic.main.activity_walk.*

class WalkActivity : BaseActivity(), View.OnClickListener, WalkView, StepView.StepViewListener {

    // Ad slot looked up in initData. It is nulled in onDestroy, so ad callbacks that arrive later
    // fall through the safe calls and do nothing.
    private var adContainer: FrameLayout? = null

    // Coin value from the latest WalkBean. Every bubble other than index 0 pays this same amount.
    // It stays 0 until showWalkData has run.
    private var bubbleCoin = 0

    private val walkPresenter: WalkPresenter by lazy {
        WalkPresenter()
    }

    override fun isTitleBarShown() = false

    override fun getLayoutId() = R.layout.activity_walk

    private fun initListener() {
        ivWalkBack.setOnClickListener(this)
        svWalk.setStepViewListener(this)
    }

    protected override fun initData() {
        // The view is attached before the StepView listener is set, so a bubble tap that reaches
        // the presenter finds its view.
        walkPresenter.attachView(this)
        adContainer = findViewById<FrameLayout>(R.id.fl_ad_walk)
        initListener()
    }

    override fun onClick(v: View) {

        when (v.id) {

            R.id.ivWalkBack -> finish()

        }

    }

    override fun onDestroy() {
        super.onDestroy()
        svWalk?.destoryAnim()

        adContainer?.removeAllViews()
        adContainer = null

        InMoneyExpress.getInstance().onAdClosed()

        walkPresenter.detachView()
    }

    override fun clickWater(bubbleIdx: Int, waterCoin: String) {

        // Index 0 is the drink button and goes through the presenter. Any other index is a bubble.
        // For example, index 2 with bubbleCoin 30 opens RedAwardActivity with main_cur_coin 30 and
        // carrier type WALK_BUBBLE.
        if (bubbleIdx == 0) {
            walkPresenter.onDrinkClick()
        } else {
            AdManager2.getInstance().showAd(this, "SENCEFULL_PRE")
            val bundle = Bundle()
            bundle.putInt("main_cur_coin", bubbleCoin)
            bundle.putString("main_carrier_type", "WALK_BUBBLE")
            bundle.putString("main_extra_id", "")
            openActivity(RedAwardActivity::class.java, bundle)
        }

    }

    override fun showWalkData(walkBean: WalkBean) {

        svWalk.setThreeBtnGone()

        bubbleCoin = walkBean.bubbleCoin

        // Bubble positions start at 1 because index 0 is the button handled separately in
        // clickWater. A bubbleCount of 3 lays out positions 1, 2 and 3.
        for (i in 0 until walkBean.bubbleCount) {
            svWalk.setWaterTextviewLayout(i+1, 0)
        }

        // The maximum is set first, so the progress call that follows is measured against the new
        // maximum.
        svWalk.setWaterMaxProgress(walkBean.maxWalk)

        svWalk.setWaterProgress(walkBean.walk, walkBean.maxWalk)

        if (walkBean.isWalk) {
            svWalk.setTvDrinkBtnEnable()
        } else {
            svWalk.setTvDrinkBtnNone()
        }

        svWalk.setTvDrinkBtnText(walkBean.walkText)
    }

    // Called by the presenter after a successful drink click. It pays walkCoin under carrier type
    // WALK, while bubble taps use WALK_BUBBLE.
    override fun openRedAward(walkCoin: Int) {
        AdManager2.getInstance().showAd(this, "SENCEFULL_PRE")
        val bundle = Bundle()
        bundle.putInt("main_cur_coin", walkCoin)
        bundle.putString("main_carrier_type", "WALK")
        bundle.putString("main_extra_id", "")
        openActivity(RedAwardActivity::class.java, bundle)
    }

    override fun onResume() {
        super.onResume()
        loadAd()
        walkPresenter.refresh()
    }

    private fun loadAd() {
        ExpressAdManager.loadExpressAd(object : ExpressAdListener{
            override fun loadSuccess(view : FrameLayout?) {
                if (view != null) {
                    // Android rejects adding a child that already has a parent, so the ad view is
                    // detached from any earlier container before it is added here.
                    ViewUtils.detachFromParent(view)
                    adContainer?.removeAllViews()
                    adContainer?.addView(view)
                }
            }

            override fun renderSuccess(view : FrameLayout?) : Boolean {
                // Returns false without touching the layout when the screen is closing or no view
                // arrived. True means the ad is now shown.
                if (isFinishing) {
                    return false
                }
                if (view == null) return false
                ViewUtils.detachFromParent(view)
                adContainer?.removeAllViews()
                adContainer?.addView(view)

                return true
            }

            // A failed load leaves whatever ad is already in the container.
            override fun loadFail() {

            }

        }, "WALK")
    }

}
