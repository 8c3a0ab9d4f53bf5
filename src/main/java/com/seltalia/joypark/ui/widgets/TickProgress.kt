/*
 * Draws a flat bar in three layers: the full track, the filled part up to progress times the
 * width, and a 2-pixel white line centred on each fraction in ticks. setProgress clamps its input
 * to 0..1 and redraws. setTurnProgress first swaps in six ticks at the sevenths and then works out
 * the fraction from days.
 */
package com.seltalia.joypark.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A flat progress bar with tick marks: the filled part shows a fraction from 0 to 1.
 */
class TickProgress @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * These are fractions of the width. setTurnProgress replaces them.
     */
    private var ticks = floatArrayOf(0.1f, 0.2f, 0.3f, 0.6f)

    var progress = 0f
        private set

    fun setProgress(fraction: Float) {
        progress = fraction.coerceIn(0f, 1f)
        invalidate()
    }

    /**
     * Seven-day progress: completeDay whole days plus today's share of todayNeed, with one tick a day.
     */
    fun setTurnProgress(todayComplete: Int, todayNeed: Int, completeDay: Int) {
        // Six marks at 1/7 to 6/7 split the bar into seven day cells.
        ticks = FloatArray(6) { (it + 1) / 7f }
        // A todayNeed of 0 or less counts as no progress today. For example, 3000 of 6000 with
        // completeDay 2 gives (2 + 0.5) / 7, about 0.357.
        val today = if (todayNeed > 0) todayComplete.toFloat() / todayNeed else 0f
        setProgress((completeDay + today.coerceAtMost(1f)) / 7f)
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        paint.color = Color.parseColor("#FFE0AE")
        canvas.drawRect(0f, 0f, w, h, paint)
        paint.color = Color.parseColor("#F2A81D")
        canvas.drawRect(0f, 0f, w * progress, h, paint)
        paint.color = Color.WHITE
        for (tick in ticks) {
            canvas.drawRect(w * tick - 1f, 0f, w * tick + 1f, h, paint)
        }
    }
}
