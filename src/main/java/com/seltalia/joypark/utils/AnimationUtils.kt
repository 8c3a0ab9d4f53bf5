/*
 * Plays simple view animations selected by state. The only state, STATE_SHOW, sets the view fully
 * transparent and then fades it to opaque over 300 ms.
 */
package com.seltalia.joypark.utils

import android.view.View

object AnimationUtils {
    enum class AnimationState { STATE_SHOW }

    private const val DURATION_MS = 300L

    /** Plays the animation for [state] on [view]; showing fades the view in. */
    @JvmStatic
    fun playAnimation(view: View, state: AnimationState, scrollY: Int) {
        when (state) {
            AnimationState.STATE_SHOW -> {
                // Setting alpha to 0 first makes the fade start from transparent even if the view
                // was already showing.
                view.alpha = 0f
                view.animate().alpha(1f).setDuration(DURATION_MS).start()
            }
        }
    }
}
