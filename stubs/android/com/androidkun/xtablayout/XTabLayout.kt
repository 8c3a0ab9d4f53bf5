// Stand-in for com.androidkun.xtablayout.XTabLayout (the XTabLayout tab strip, not served on Maven
// Central), with the members the app calls. It draws with the app's own TabLayout.
package com.androidkun.xtablayout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import com.seltalia.joypark.ui.widgets.tablayout.TabLayout

class XTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val strip = TabLayout(context)
    private val tabs = ArrayList<Tab>()
    private var displayNum = Int.MAX_VALUE

    init {
        addView(strip, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** The number of tabs that share the width; with more tabs the strip scrolls. */
    fun setxTabDisplayNum(num: Int) {
        displayNum = num
    }

    fun newTab(): Tab = Tab(strip.newTab())

    fun addTab(tab: Tab) {
        tabs.add(tab)
        strip.tabMode = if (tabs.size <= displayNum) TabLayout.MODE_FIXED else TabLayout.MODE_SCROLLABLE
        strip.addTab(tab.tab)
        // Like the library, the first tab added starts selected.
        if (tabs.size == 1) tab.select()
    }

    fun getTabAt(index: Int): Tab? = tabs.getOrNull(index)

    fun addOnTabSelectedListener(listener: OnTabSelectedListener) {
        strip.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) = listener.onTabSelected(wrap(tab))
            override fun onTabUnselected(tab: TabLayout.Tab?) = listener.onTabUnselected(wrap(tab))
            override fun onTabReselected(tab: TabLayout.Tab?) = listener.onTabReselected(wrap(tab))
        })
    }

    /** One tab per page of the pager's adapter, titled by it; a tab and its page select each other. */
    fun setupWithViewPager(pager: ViewPager) {
        val adapter = pager.adapter ?: return
        for (i in 0 until adapter.count) addTab(newTab().setText(adapter.getPageTitle(i)))
        addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabUnselected(tab: Tab) {}
            override fun onTabReselected(tab: Tab) {}
            override fun onTabSelected(tab: Tab) = pager.setCurrentItem(tab.position, true)
        })
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                getTabAt(position)?.select()
            }
        })
    }

    private fun wrap(tab: TabLayout.Tab?): Tab = tabs.first { it.tab === tab }

    class Tab(internal val tab: TabLayout.Tab) {
        val position: Int
            get() = tab.position

        fun setText(text: CharSequence?): Tab {
            tab.setText(text)
            return this
        }

        fun select() = tab.select()
    }

    interface OnTabSelectedListener {
        fun onTabUnselected(tab: Tab)
        fun onTabReselected(tab: Tab)
        fun onTabSelected(tab: Tab)
    }
}
