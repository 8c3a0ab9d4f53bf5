/*
 * Fetches the water state for showWaterData, and checks in a glass with an empty body; the Integer
 * reply opens the envelope.
 */
package com.seltalia.joypark.login.presenter

import com.seltalia.joypark.mvp.view.WaterPageView

class WaterPresenter : BasePresenter<WaterPageView>() {

    fun refresh() = send(apiService.waterMsg) { showWaterData(it) }

    /** Checks in a glass of water; its coins open the red envelope. */
    fun onDrinkClick() = send(apiService.claimWater(HashMap())) { openRedAward(it) }
}
