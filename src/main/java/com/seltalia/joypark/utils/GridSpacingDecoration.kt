/*
 * Gives each cell offsets so that every gap between columns is hSpace and every gap between rows
 * is vSpace, with nothing at the outer edges. It works out the column from the adapter position,
 * so every item must take exactly one span and the columns must be filled in order.
 */
package com.seltalia.joypark.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps between the cells of a grid of [spanCount] columns: [hSpace] between columns and
 * [vSpace] between rows, in dp. There is no gap at the grid's outer edges.
 */
open class GridSpacingDecoration(
    private val spanCount: Int,
    private val hSpace: Float,
    private val vSpace: Float
) : RecyclerView.ItemDecoration() {

    /** The gaps in pixels, horizontal and vertical. */
    protected open fun gapsPx(view: View): Pair<Int, Int> {
        val density = view.resources.displayMetrics.density
        // dp to pixels, rounded to nearest. For example, 8 dp at density 2.75 is 22 plus 0.5,
        // which gives 23.
        return Pair((hSpace * density + 0.5f).toInt(), (vSpace * density + 0.5f).toInt())
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Items without an adapter position, such as ones being removed, get no offsets set here.
        if (position == RecyclerView.NO_POSITION) return
        val (h, v) = gapsPx(view)
        val column = position % spanCount
        // Splits each gap between its two neighbours so that every cell loses the same width. For
        // example, with 3 columns and h = 30, the offsets are 0 and 20, 10 and 10, and 20 and 0,
        // so each gap between columns is 30.
        outRect.left = column * h / spanCount
        outRect.right = h - (column + 1) * h / spanCount
        // Only rows after the first get a top gap.
        outRect.top = if (position >= spanCount) v else 0
    }
}
