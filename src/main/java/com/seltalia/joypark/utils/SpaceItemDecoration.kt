/*
 * Every view gets the same pair from gapsPx, so the gaps never vary by item or position.
 */
package com.seltalia.joypark.utils

import android.view.View

/** A [GridSpacingDecoration] with the same gap of [space] pixels between columns and rows. */
class SpaceItemDecoration(spanCount: Int, private val space: Int) : GridSpacingDecoration(spanCount, 0f, 0f) {
    override fun gapsPx(view: View): Pair<Int, Int> = Pair(space, space)
}
