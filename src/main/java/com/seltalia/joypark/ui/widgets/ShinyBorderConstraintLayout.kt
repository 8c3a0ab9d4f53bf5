/*
 * Draws a stroked rectangle over its children, using a gradient shader that is shifted sideways on
 * every animation frame. Once startShinyBorder is called, this makes a light band sweep across the
 * border endlessly; detaching from the window stops the sweep.
 */
package com.seltalia.joypark.ui.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * A ConstraintLayout that, once started, draws a border with a light band sweeping across it.
 */
class ShinyBorderConstraintLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 6f
    }
    private val shift = Matrix()
    private var animator: ValueAnimator? = null

    fun startShinyBorder() {
        // Ignored while already running, so repeated calls keep a single animator.
        if (animator != null) return
        // Clears the no-draw flag that layouts set by default.
        setWillNotDraw(false)
        animator = ValueAnimator.ofFloat(-1f, 1f).apply {
            duration = 1500
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                // The offset runs from -width to +width every 1.5 s. At value 0 the light centre
                // of the gradient sits mid-view; at -1 it is beyond the left edge.
                shift.setTranslate(width * (it.animatedValue as Float), 0f)
                invalidate()
            }
            start()
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Before the sweep starts, only the children are drawn.
        if (animator == null) return
        // The gradient is built lazily on the first animated draw, when the width is known.
        if (paint.shader == null) {
            val gold = Color.parseColor("#F2A81D")
            paint.shader = LinearGradient(0f, 0f, width.toFloat(), 0f,
                intArrayOf(gold, Color.WHITE, gold), null, Shader.TileMode.CLAMP)
        }
        paint.shader.setLocalMatrix(shift)
        // Inset by 3 px, half of the 6 px stroke, so the whole border stays inside the bounds.
        canvas.drawRect(3f, 3f, width - 3f, height - 3f, paint)
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        // Nulled so that a later startShinyBorder can start the sweep again; the shader is kept.
        animator = null
        super.onDetachedFromWindow()
    }
}
