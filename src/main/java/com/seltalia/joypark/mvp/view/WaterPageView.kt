/*
 * Callbacks for the water check-in page: new data to show, and the granted reward to open.
 */
package com.seltalia.joypark.mvp.view

import com.seltalia.joypark.mvp.model.WaterBean

interface WaterPageView : BaseView {
    fun showWaterData(waterBean: WaterBean)

    /** The check-in was granted: open the red envelope with these coins. */
    fun openRedAward(waterCoin: Int)
}
