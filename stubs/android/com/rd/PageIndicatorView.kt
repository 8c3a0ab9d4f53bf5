// Stand-in for PageIndicatorView (not served by Maven Central): a row of `count` dots with the
// selected page's dot filled in a stronger colour.
package com.rd

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.rd.animation.type.AnimationType

class PageIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val radius = 3 * resources.displayMetrics.density

    var count = 0
        set(value) { field = value; invalidate() }
    var selection = 0
        set(value) { field = value; invalidate() }
    /**
     * This is kept but never read by onDraw, so a new selection is redrawn at once. The library
     * animates the move between dots in the chosen style.
     */
    var animationType = AnimationType.THIN_WORM

    override fun onDraw(canvas: Canvas) {
        val step = radius * 4
        val start = (width - step * (count - 1)) / 2
        for (i in 0 until count) {
            paint.color = if (i == selection) Color.parseColor("#FF5A54") else Color.parseColor("#D0D0D0")
            canvas.drawCircle(start + i * step, height / 2f, radius, paint)
        }
    }
}
