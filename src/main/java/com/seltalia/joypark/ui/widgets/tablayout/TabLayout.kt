/*
 * Builds a scrollable row of text tabs in code. The strip draws an indicator under the selected
 * tab. addTab appends a Tab's view to the strip but does not select it. A click or select() goes
 * through selectTab, which flips the views' selected state, redraws the strip, scrolls the tab
 * toward the centre and notifies listeners. tabMode chooses between weighted, equal-width tabs
 * that fill the view and wrap-content tabs that scroll. Changing it rewrites the layout params of
 * the tabs already added.
 */
package com.seltalia.joypark.ui.widgets.tablayout

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A row of text tabs with an indicator under the selected one. Child 0 is the strip (a
 * LinearLayout); each tab in it is a LinearLayout holding an icon (index 0, unused) and its
 * TextView (index 1). In MODE_FIXED the tabs share the width, in MODE_SCROLLABLE they scroll.
 */
open class TabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : HorizontalScrollView(context, attrs) {

    /**
     * MODE_FIXED is the default and matches the isFillViewport = true set in init.
     */
    companion object {
        const val MODE_SCROLLABLE = 0
        const val MODE_FIXED = 1
    }

    private val strip = Strip(context)
    private val tabs = ArrayList<Tab>()
    private val listeners = ArrayList<OnTabSelectedListener>()
    private var selectedTab: Tab? = null
    private var indicatorWidth = 0
    /**
     * Starts at 2 dp. All indicator sizes are in pixels.
     */
    private var indicatorHeight = dp(2f)
    private var indicatorMarginBottom = 0
    private val indicatorPaint = Paint().apply { color = Color.WHITE }

    var tabMode: Int = MODE_FIXED
        set(value) {
            field = value
            // Fill-viewport stretches the strip to the view's width, which the weight-1 tabs of
            // MODE_FIXED need in order to share it.
            isFillViewport = value == MODE_FIXED
            // Tabs added earlier keep their old params unless they are rewritten here.
            for (i in 0 until strip.childCount) strip.getChildAt(i).layoutParams = tabParams()
        }

    init {
        isHorizontalScrollBarEnabled = false
        isFillViewport = true
        // The strip is the only child, and the indicator is drawn in its coordinates, so it
        // scrolls with the tabs.
        addView(strip, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    fun newTab(): Tab = Tab()

    fun addTab(tab: Tab) {
        tabs.add(tab)
        strip.addView(tab.view, tabParams())
    }

    /**
     * Returns null for an index outside the added tabs.
     */
    fun getTabAt(index: Int): Tab? = tabs.getOrNull(index)

    fun setSelectedTabIndicatorColor(color: Int) {
        indicatorPaint.color = color
        strip.invalidate()
    }

    fun setSelectedTabIndicatorHeight(height: Int) {
        indicatorHeight = height
        strip.invalidate()
    }

    /** 0 draws the indicator as wide as the tab. */
    fun setSelectedIndicatorWidth(width: Int) {
        indicatorWidth = width
        strip.invalidate()
    }

    fun setSelectedTabIndicatorMarginBottom(margin: Int) {
        indicatorMarginBottom = margin
        strip.invalidate()
    }

    fun addOnTabSelectedListener(listener: OnTabSelectedListener) {
        listeners.add(listener)
    }

    private fun selectTab(tab: Tab) {
        val previous = selectedTab
        // Tapping the selected tab again only reports onTabReselected. Nothing is redrawn or
        // scrolled.
        if (previous === tab) {
            // Listeners are copied first, so a callback can add listeners without disturbing this
            // loop.
            listeners.toList().forEach { it.onTabReselected(tab) }
            return
        }
        selectedTab = tab
        previous?.view?.isSelected = false
        // setSelected on the tab's LinearLayout passes down to its TextView, whose colour list
        // then switches to the selected colour.
        tab.view.isSelected = true
        strip.invalidate()
        // Posted so the scroll uses the laid-out width. It centres the tab. For example, a tab at
        // left 300 and width 100 in a 400-wide view scrolls to 300 - 150 = 150.
        post { smoothScrollTo(tab.view.left - (width - tab.view.width) / 2, 0) }
        // The old tab's onTabUnselected always comes before the new tab's onTabSelected.
        if (previous != null) listeners.toList().forEach { it.onTabUnselected(previous) }
        listeners.toList().forEach { it.onTabSelected(tab) }
    }

    /**
     * Weight 1 with zero width splits the row evenly. Wrap content lets the strip grow past the
     * view and scroll.
     */
    private fun tabParams() = if (tabMode == MODE_FIXED) {
        LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
    } else {
        LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
    }

    private fun dp(value: Float) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()

    inner class Tab internal constructor() {
        // The child order matters: setText reads index 1 as the TextView.
        internal val view = LinearLayout(context).apply {
            gravity = Gravity.CENTER
            setPadding(dp(12f), 0, dp(12f), 0)
            addView(ImageView(context).apply { visibility = View.GONE })
            addView(TextView(context).apply {
                textSize = 16f
                // The text shows the first colour in the selected state and the second otherwise.
                setTextColor(
                    ColorStateList(
                        arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                        intArrayOf(Color.WHITE, Color.parseColor("#CCFFFFFF"))
                    )
                )
            })
            // A click runs the same path as select(), including the reselect case.
            setOnClickListener { select() }
        }

        // Looked up on each read. It is -1 for a tab that was never added.
        val position: Int
            get() = tabs.indexOf(this)

        fun setText(text: CharSequence?): Tab {
            (view.getChildAt(1) as TextView).text = text
            return this
        }

        fun select() = selectTab(this)
    }

    interface OnTabSelectedListener {
        fun onTabSelected(tab: Tab?)
        fun onTabUnselected(tab: Tab?)
        fun onTabReselected(tab: Tab?)
    }

    /** The tab strip; it draws the indicator under the selected tab. */
    private inner class Strip(context: Context) : LinearLayout(context) {
        init {
            // Without this, a LinearLayout skips onDraw and the indicator would never appear.
            setWillNotDraw(false)
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            val tab = selectedTab?.view ?: return
            // An indicatorWidth of 0 or less uses the tab's width.
            val width = if (indicatorWidth > 0) indicatorWidth else tab.width
            // Centres the indicator under the tab. For example, a tab at left 200 and width 120
            // with an indicator of 40 gives left 240 and right 280.
            val left = tab.left + (tab.width - width) / 2f
            // The indicator's bottom edge sits indicatorMarginBottom pixels above the strip's
            // bottom, and it extends indicatorHeight upward.
            val bottom = (height - indicatorMarginBottom).toFloat()
            canvas.drawRect(left, bottom - indicatorHeight, left + width, bottom, indicatorPaint)
        }
    }
}
