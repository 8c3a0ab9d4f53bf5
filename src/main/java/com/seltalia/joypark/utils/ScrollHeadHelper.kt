/*
 * Toggles a header background view as a NestedScrollView scrolls. The header appears with a show
 * animation once the scroll offset passes its measured height, and it disappears without animation
 * when scrolled back.
 */
package com.seltalia.joypark.utils

import android.view.View
import androidx.core.widget.NestedScrollView

class ScrollHeadHelper {

    companion object {

        fun bindHeadBg(scrollView: NestedScrollView?, headBg: View) {
            scrollView?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                updateHeadVisibility(headBg, v, scrollX, scrollY, oldScrollX, oldScrollY)
            })
        }

        private fun updateHeadVisibility(headBg: View, scrollView: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
            // The threshold is the header's own height, so with 120 px, scrollY 121 shows it and
            // 120 hides it. The visibility checks make the animation play only on the
            // hidden-to-shown change.
            if (scrollY > headBg.measuredHeight) {
                if (headBg.visibility != View.VISIBLE) {
                    headBg.visibility = View.VISIBLE
                    AnimationUtils.playAnimation(headBg, AnimationUtils.AnimationState.STATE_SHOW, scrollY)
                }

            } else {
                if (headBg.visibility != View.GONE) {
                    headBg.visibility = View.GONE
                }

            }
        }

    }
}
