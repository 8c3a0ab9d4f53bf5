/*
 * Shows one page of a longer list by offsetting every position by pageIndex * pageSize, so several
 * grids can share the same list.
 */
package com.seltalia.joypark.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.seltalia.joypark.R
import com.seltalia.joypark.mvp.model.BannerBean

/**
 * One page of the mine tab's promotion grid: the entries pageIndex * pageSize up to the next page.
 */
class PromotionGridAdapter(
    private val activity: Activity,
    private val list: List<BannerBean.ListBean>,
    private val pageIndex: Int,
    private val pageSize: Int
) : BaseAdapter() {

    /**
     * The last page holds the remainder: with 10 entries, pageSize 8 and pageIndex 1, this gives
     * min(8, 10 - 8) = 2 cells, entries 8 and 9; pageIndex * pageSize must not pass list.size.
     */
    override fun getCount(): Int = minOf(pageSize, list.size - pageIndex * pageSize)

    /**
     * With pageSize 8, position 0 on page 1 is list entry 8.
     */
    override fun getItem(position: Int): BannerBean.ListBean = list[pageIndex * pageSize + position]

    override fun getItemId(position: Int): Long = (pageIndex * pageSize + position).toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled view keeps its old title, so the title is set on every call.
        val view = convertView ?: activity.layoutInflater.inflate(R.layout.item_promotion, parent, false)
        view.findViewById<TextView>(R.id.tv_promotion_title).text = getItem(position).title
        return view
    }
}
