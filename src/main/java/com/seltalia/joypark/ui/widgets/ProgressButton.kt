/*
 * Button that paints a translucent rectangle before its normal drawing. The rectangle's width is
 * proportional to progress over maxProgress, and each setter triggers a redraw.
 */
package com.seltalia.joypark.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * A button whose background fills from the left with the progress (0 to the max progress).
 */
class ProgressButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#66F2A81D") }
    private var maxProgress = 100
    private var progress = 0

    fun setMaxProgress(max: Int) {
        maxProgress = max
        invalidate()
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // When max or progress is zero or negative, nothing is drawn, which also avoids dividing
        // by zero.
        if (maxProgress > 0 && progress > 0) {
            // Progress above max is capped: with max 100, progress 150 fills the full width and
            // progress 40 fills 40%.
            val fraction = progress.coerceAtMost(maxProgress).toFloat() / maxProgress
            canvas.drawRect(0f, 0f, width * fraction, height.toFloat(), paint)
        }
        // The fill is painted before super.onDraw, so the label draws over it.
        super.onDraw(canvas)
    }
}
