// Stand-in for com.androidkun.xtablayout.XTabLayout (the XTabLayout tab strip, not served on Maven
// Central), with the members the app calls under their shrunk names: T() = newTab, F = addTab,
// E = the tab-selected listener, S = getTabAt; g_2 is the tab (s = setText, j = position,
// n = select) and d_2 the listener (H = selected, Z = unselected, K = reselected). It draws with
// the app's own TabLayout.
package com.androidkun.xtablayout

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager
import com.seltalia.joypark.ui.widgets.tablayout.TabLayout

class XTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TabLayout(context, attrs) {

    private val wrappers = ArrayList<g_2>()
    private var displayNum = Int.MAX_VALUE

    /** The number of tabs that share the width; with more tabs the strip scrolls. */
    fun setxTabDisplayNum(num: Int) {
        displayNum = num
    }

    fun T(): g_2 = g_2(newTab())

    fun F(tab: g_2) {
        wrappers.add(tab)
        tabMode = if (wrappers.size <= displayNum) MODE_FIXED else MODE_SCROLLABLE
        addTab(tab.tab)
        // Like the library, the first tab added starts selected.
        if (wrappers.size == 1) tab.n()
    }

    fun S(index: Int): g_2? = wrappers.getOrNull(index)

    fun E(listener: d_2) {
        addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(tab: Tab?) = listener.H(wrap(tab))
            override fun onTabUnselected(tab: Tab?) = listener.Z(wrap(tab))
            override fun onTabReselected(tab: Tab?) = listener.K(wrap(tab))
        })
    }

    /** One tab per page of the pager's adapter, titled by it; a tab and its page select each other. */
    fun setupWithViewPager(pager: ViewPager) {
        val adapter = pager.adapter ?: return
        for (i in 0 until adapter.count) F(T().s(adapter.getPageTitle(i)))
        E(object : d_2 {
            override fun Z(tab: g_2) {}
            override fun K(tab: g_2) {}
            override fun H(tab: g_2) = pager.setCurrentItem(tab.j(), true)
        })
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                S(position)?.n()
            }
        })
    }

    private fun wrap(tab: Tab?): g_2 = wrappers.first { it.tab === tab }

    class g_2(internal val tab: TabLayout.Tab) {
        fun s(text: CharSequence?): g_2 {
            tab.setText(text)
            return this
        }

        fun j(): Int = tab.position

        fun n() = tab.select()
    }

    interface d_2 {
        fun Z(tab: g_2)
        fun K(tab: g_2)
        fun H(tab: g_2)
    }
}
