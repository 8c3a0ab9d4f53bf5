/*
 * The pages are views built up front; the pager adds and removes these same instances as pages
 * come and go.
 */
package com.seltalia.joypark.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Pages of the mine tab's promotion grid: one prepared view per page.
 */
class PromotionPagerAdapter(private val views: List<View>) : PagerAdapter() {

    override fun getCount(): Int = views.size

    /**
     * The page object is the view itself, so pages are matched by identity.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The view is added as it is, so it must have no parent when the pager asks for it;
        // destroyItem detaches it again.
        container.addView(views[position])
        return views[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
