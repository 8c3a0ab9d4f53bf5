// Stand-in for SmartRefreshLayout: the AARs Maven Central serves are built against the pre-AndroidX
// support library (android.support.v4 nested scrolling), so they neither compile nor run beside
// AndroidX. A pull-to-refresh container: pulling its content down past a threshold while the
// content is at its top calls the listener; the content follows the finger and springs back when
// the refresh is finished.
package com.scwang.smart.refresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), RefreshLayout {
    private var listener: OnRefreshListener? = null
    private val slop = ViewConfiguration.get(context).scaledTouchSlop
    private val threshold = 64 * resources.displayMetrics.density
    private var downY = 0f
    private var refreshing = false

    fun setOnRefreshListener(l: OnRefreshListener?): SmartRefreshLayout {
        listener = l
        return this
    }

    override fun finishRefresh(): RefreshLayout = finishRefresh(true)

    override fun finishRefresh(success: Boolean): RefreshLayout {
        refreshing = false
        getChildAt(0)?.animate()?.translationY(0f)
        return this
    }

    private fun atTop() = getChildAt(0)?.canScrollVertically(-1) != true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) downY = ev.y
        return ev.actionMasked == MotionEvent.ACTION_MOVE && !refreshing && ev.y - downY > slop && atTop()
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val pull = (ev.y - downY).coerceAtLeast(0f) / 2
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> if (!refreshing) getChildAt(0)?.translationY = pull
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (!refreshing) {
                if (ev.actionMasked == MotionEvent.ACTION_UP && pull >= threshold) {
                    refreshing = true
                    // No header is drawn. During a refresh the content just stays lowered by half
                    // the threshold, while the library shows its refresh header in that gap.
                    getChildAt(0)?.animate()?.translationY(threshold / 2)
                    listener?.onRefresh(this)
                } else {
                    getChildAt(0)?.animate()?.translationY(0f)
                }
            }
        }
        return true
    }
}
