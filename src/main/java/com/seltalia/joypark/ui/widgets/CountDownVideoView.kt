/*
 * Draws a countdown ring driven by one ValueAnimator from 0 to 1 over the set seconds. It redraws
 * on every frame and calls the listener only when the countdown ends on its own. A separate
 * endless rotation animator does the shake. start replaces any running countdown, stop cancels it
 * without calling the listener, and detaching from the window stops both animations.
 */
package com.seltalia.joypark.ui.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import kotlin.math.ceil

/**
 * The red box of a reading reward: a red disc with a ring that fills while the reading countdown
 * runs (the seconds left in the middle), then calls the listener. showRedbox() shakes the box to
 * ask for a tap; stopRedbox() stills it.
 */
class CountDownVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private var totalSeconds = 0
    private var fraction = 0f
    private var countDown: ValueAnimator? = null
    private var shake: ObjectAnimator? = null
    private var listener: (() -> Unit)? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val ring = RectF()

    /** True from start() until the countdown ends or stop() is called, paused or not. */
    val isPlaying: Boolean
        get() = countDown != null

    fun setTime(seconds: Int) {
        // Negative values count as zero. The value takes effect at the next start, not on a
        // running countdown.
        totalSeconds = seconds.coerceAtLeast(0)
    }

    fun setCountDownVideoListener(listener: () -> Unit) {
        this.listener = listener
    }

    fun start() {
        stop()
        fraction = 0f
        countDown = ValueAnimator.ofFloat(0f, 1f).apply {
            // With zero seconds the animator has no duration and ends on its first frame, so the
            // listener fires almost at once.
            duration = totalSeconds * 1000L
            interpolator = LinearInterpolator()
            addUpdateListener {
                fraction = it.animatedValue as Float
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // cancel also triggers onAnimationEnd. Because stop clears countDown first, a
                    // cancelled or replaced animator fails this check, and the listener fires only
                    // for a countdown that ran out.
                    if (countDown !== animation) return
                    countDown = null
                    listener?.invoke()
                }
            })
            start()
        }
    }

    fun stop() {
        val animator = countDown ?: return
        // Cleared before cancel so that the end callback sees a different animator and skips the
        // listener.
        countDown = null
        animator.cancel()
    }

    fun pause() {
        // isPlaying stays true while paused, so the label still shows the seconds left.
        countDown?.pause()
    }

    fun resume() {
        countDown?.resume()
    }

    fun showRedbox() {
        // If the box is already shaking, a second call does not stack another animator.
        if (shake != null) return
        shake = ObjectAnimator.ofFloat(this, "rotation", 0f, -12f, 12f, 0f).apply {
            duration = 600
            repeatCount = ValueAnimator.INFINITE
            start()
        }
    }

    fun stopRedbox() {
        shake?.cancel()
        shake = null
        // Resets the tilt, since cancel leaves the view at whatever angle it had reached.
        rotation = 0f
    }

    override fun onDetachedFromWindow() {
        stop()
        stopRedbox()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        // The ring is inset by one stroke width: a 120 px view has a 10 px stroke, giving a circle
        // from 10 to 110.
        val stroke = width / 12f
        ring.set(stroke, stroke, width - stroke, height - stroke)
        paint.style = Paint.Style.FILL
        paint.color = Color.parseColor("#E53935")
        canvas.drawOval(ring, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = stroke
        paint.color = Color.parseColor("#FFCDD2")
        canvas.drawOval(ring, paint)
        paint.color = Color.parseColor("#FFC107")
        // The arc starts at the top (-90 degrees) and sweeps clockwise in proportion to fraction;
        // fraction 0.25 draws 90 degrees.
        canvas.drawArc(ring, -90f, 360f * fraction, false, paint)
        paint.style = Paint.Style.FILL
        paint.textSize = height / 3.5f
        paint.textAlign = Paint.Align.CENTER
        // Seconds left are rounded up: with 30 s in total, fraction 0.5 shows 15s and fraction
        // 0.51 shows ceil(14.7) = 15s. When not playing, the label is the fixed text instead.
        val label = if (isPlaying) "${ceil(totalSeconds * (1 - fraction)).toInt()}s" else "领"
        // Shifting by half of ascent plus descent centres the text vertically on the middle.
        canvas.drawText(label, width / 2f, height / 2f - (paint.ascent() + paint.descent()) / 2, paint)
    }
}
