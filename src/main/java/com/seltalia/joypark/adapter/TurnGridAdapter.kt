/*
 * Builds plain text cells in code, with no layout file, and reuses them as the grid scrolls.
 */
package com.seltalia.joypark.adapter

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.seltalia.joypark.R
import com.seltalia.joypark.mvp.model.TurnBean

/**
 * The turntable's bottom grid: one cell per prize, showing its title.
 */
class TurnGridAdapter(private val context: Activity, private val bottoms: List<TurnBean.Bottom>) : BaseAdapter() {

    override fun getCount(): Int = bottoms.size

    override fun getItem(position: Int): TurnBean.Bottom = bottoms[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled view is reused only when it is a TextView; any other view is replaced with a
        // new cell.
        val cell = convertView as? TextView ?: TextView(context).apply {
            gravity = Gravity.CENTER
            // Converts 48dp to pixels: density 1.5 gives 72 and density 2.625 gives 126, and toInt
            // drops any fraction.
            minHeight = (48 * context.resources.displayMetrics.density).toInt()
            setTextColor(ContextCompat.getColor(context, R.color.color_FFD9A5))
        }
        // Set on every call, because a reused cell still shows its previous prize.
        cell.text = bottoms[position].rewardTitle
        return cell
    }
}
