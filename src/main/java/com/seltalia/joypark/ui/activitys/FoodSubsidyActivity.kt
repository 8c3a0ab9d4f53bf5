/*
 * Shows the meal-subsidy reward screen. On every resume it loads an express ad into flWalkAd and
 * asks FoodSubsidyPresenter for meal data. The presenter answers through showMeal, which stores
 * the coin amounts and the video flag and sets up the MealView svWalk. Taps on svWalk come back
 * through clickWater, which opens AwardActivity or RedAwardActivity with a Bundle carrying a coin
 * amount and a carrier type. onDestroy empties both ad containers, stops the svWalk animations and
 * detaches the presenter.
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
import com.seltalia.joypark.login.presenter.FoodSubsidyPresenter
import com.seltalia.joypark.mvp.model.MealBean
import com.seltalia.joypark.mvp.view.MealView2
import com.seltalia.joypark.ui.activitys.base.BaseActivity
import com.seltalia.joypark.ui.widgets.MealView
import com.seltalia.joypark.ui.widgets.StepView
import com.seltalia.joypark.utils.ViewUtils
import kotlinx.android.synthetic.main.activity_food_subsidy.*

class FoodSubsidyActivity : BaseActivity(),View.OnClickListener , MealView2,
    StepView.StepViewListener, MealView.MealViewListener {
    private val foodSubsidyPresenter: FoodSubsidyPresenter by lazy { FoodSubsidyPresenter() }
    // videoCoin, buttonCoin and canClickVideo are filled only by showMeal. Until the first data
    // arrives they stay 0 or false, so an early tap sends 0 coins or takes the not-allowed video
    // path.
    private var videoCoin=0
    private var buttonCoin=0
    private var canClickVideo=false
    // Nullable because onDestroy clears it; the ad callbacks use safe calls, so a callback
    // arriving after destroy adds nothing.
    private var adContainer: FrameLayout? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_food_subsidy
    }

    override fun initData() {
        foodSubsidyPresenter.attachView(this)
        adContainer=findViewById(R.id.flWalkAd)
        initListener()
    }


    private fun initListener(){
        ivWalkBack.setOnClickListener(this)
        svWalk.setMealViewListener(this)
    }

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.ivWalkBack->{
                finish()
            }
        }
    }

    override fun showMeal(data: MealBean) {
        // The loop calls setWaterTextviewLayout for positions 1 to vedioCount. A count of 3 gives
        // calls for 1, 2 and 3, and a count of 0 makes none.
        svWalk.setThreeBtnGone()
        videoCoin=data.vedioCoin
        buttonCoin=data.buttonCoin
        canClickVideo=data.isCanClickVedio
        for (i in 0 until data.vedioCount) {
            svWalk.setWaterTextviewLayout(i+1, 0)
        }

        // The enabled state is set first, and buttonMsg is applied afterwards in both cases.
        if (data.isCanClickButton){
            svWalk.setTvDrinkBtnEnable()
        }else{
            svWalk.setTvDrinkBtnNone()
        }

        svWalk.setTvDrinkBtnText(data.buttonMsg)
    }

    override fun clickWater(type: Int, waterCoin: String) {
        // Type 0 is the button reward, paid with buttonCoin. Any other type is a video entry, paid
        // with videoCoin only when canClickVideo is true.
        when(type){
            0->{
                ExpressAdManager.stopReward("EATMEAL_SUBSIDY")
                val bundle = Bundle()
                bundle.putInt("main_cur_coin", buttonCoin)
                bundle.putString(
                    "main_carrier_type",
                    "EATMEAL"
                )
                openActivity(AwardActivity::class.java, bundle)
            }
            else->{
                if (canClickVideo) {
                    // Preloads the interstitial before opening RedAwardActivity, then cancels the
                    // svWalk animation for the tapped type.
                    AdManager2.getInstance().preloadAd(this, "SENCEFULL_PRE")
                    val bundle = Bundle()
                    bundle.putInt("main_cur_coin", videoCoin)
                    bundle.putString(
                        "main_carrier_type",
                        "EATMEAL_SUBSIDY"
                    )
                    bundle.putString("main_extra_id", "")
                    openActivity(
                        RedAwardActivity::class.java, bundle
                    )

                    svWalk.setCancelAnim(type)
                } else {
                    // With video disabled, the carrier type ends in _NOT and no coin amount is put
                    // in the bundle.
                    ExpressAdManager.stopReward("EATMEAL_SUBSIDY")
                    val bundle = Bundle()
                    bundle.putString(
                        "main_carrier_type",
                        "EATMEAL_SUBSIDY_NOT"
                    )
                    openActivity(AwardActivity::class.java, bundle)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        adContainer?.removeAllViews()
        adContainer=null
        svWalk?.destoryAnim()
        flSubsidykAd?.removeAllViews()
        InMoneyExpress.getInstance().onAdClosed()
        foodSubsidyPresenter.detachView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the award screens reloads both the ad and the
        // meal state.
        loadAd()
        foodSubsidyPresenter.loadMeal()
    }

    private fun loadAd() {
        try {
            ExpressAdManager.loadExpressAd(object : ExpressAdListener {
                override fun loadSuccess(view: FrameLayout?) {
                    view?.run {
                        // A ready ad view may still be attached to another parent, and Android
                        // rejects addView for a child that already has one, so it is detached
                        // first. Both callbacks then replace whatever the container held.
                        ViewUtils.detachFromParent(this)
                        adContainer?.removeAllViews()
                        adContainer?.addView(this)
                    }
                }

                override fun renderSuccess(view: FrameLayout?): Boolean {
                    // Attaching is skipped while the activity is finishing; this path and the
                    // normal path both return false.
                    if (isFinishing) {
                        return false
                    }
                    view?.run {
                        ViewUtils.detachFromParent(this)
                        adContainer?.removeAllViews()
                        adContainer?.addView(this)
                    }
                    return false
                }

                override fun loadFail() {
                }

            },"EATMEAL_SUBSIDY")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
