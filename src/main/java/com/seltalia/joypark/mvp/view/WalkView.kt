/*
 * Callbacks for the walking page: new walk data to show, and the granted reward to open.
 */
package com.seltalia.joypark.mvp.view

import com.seltalia.joypark.mvp.model.WalkBean

interface WalkView : BaseView {
    fun showWalkData(walkBean: WalkBean)

    /** The main button's reward was granted: open the red envelope with these coins. */
    fun openRedAward(walkCoin: Int)
}
