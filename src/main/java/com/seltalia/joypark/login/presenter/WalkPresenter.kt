/*
 * Fetches the walk state for showWalkData, and claims a step stage with an empty body; the Integer
 * reply opens the envelope.
 */
package com.seltalia.joypark.login.presenter

import com.seltalia.joypark.mvp.view.WalkView

class WalkPresenter : BasePresenter<WalkView>() {

    fun refresh() = send(apiService.walkMsg) { showWalkData(it) }

    /** Claims the reached step stage; its coins open the red envelope. */
    fun onDrinkClick() = send(apiService.claimWalk(HashMap())) { openRedAward(it) }
}
