/*
 * Builds a prize wheel from two layers: a Wheel child that draws the sectors and turns through its
 * rotation, and a centred button and label that stay still. A tap on the button only calls
 * rotateBefore. The spin begins when the owner calls startRotate with the sector to land on, and
 * it animates the Wheel's rotation and reports every frame and the end to the RotateListener.
 * Config holds everything the drawing reads. Until setConfig is called, the builder's defaults
 * draw six plain grey sectors with no text or icons.
 */
package com.seltalia.joypark.ui.widgets.wheelsruf.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.seltalia.joypark.R
import com.seltalia.joypark.ui.widgets.wheelsruf.listener.RotateListener

/**
 * A prize wheel of mTypeNum sectors with a "go" button in the middle. startRotate(n) spins it at
 * least mMinTimes turns and stops with sector n (1-based) under the pointer at the top.
 */
class WheelSurfView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /**
     * Arrays are indexed by 0-based sector. A missing entry makes drawing fall back to grey, to an
     * empty description or to no icon.
     */
    class Config(
        val colors: Array<Int>, val lastColors: Array<Int>, val deses: Array<String>, val icons: List<Bitmap>,
        val type: Int, val minTimes: Int, val typeNum: Int, val textColor: Int
    )

    /**
     * Each setter returns the builder itself, so calls can be chained before build.
     */
    class Builder {
        private var colors: Array<Int> = emptyArray()
        private var lastColors: Array<Int> = emptyArray()
        private var deses: Array<String> = emptyArray()
        private var icons: List<Bitmap> = emptyList()
        private var type = 1
        private var minTimes = 3
        private var typeNum = 6
        private var textColor = Color.WHITE
        fun setmColors(colors: Array<Int>) = apply { this.colors = colors }
        fun setmLastColors(colors: Array<Int>) = apply { lastColors = colors }
        fun setmDeses(deses: Array<String>) = apply { this.deses = deses }
        fun setmIcons(icons: List<Bitmap>) = apply { this.icons = icons }
        fun setmType(type: Int) = apply { this.type = type }
        fun setmMinTimes(times: Int) = apply { minTimes = times }
        fun setmTypeNum(num: Int) = apply { typeNum = num }
        fun setmTextColor(color: Int) = apply { textColor = color }
        fun build() = Config(colors, lastColors, deses, icons, type, minTimes, typeNum, textColor)
    }

    /**
     * Starts from the builder's defaults: six sectors and at least three turns.
     */
    private var config = Builder().build()
    private var rotateListener: RotateListener? = null
    private val wheel = Wheel(context)
    private val goImg = ImageView(context)

    init {
        addView(wheel, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val size = (72 * resources.displayMetrics.density).toInt()
        goImg.setImageResource(R.mipmap.ic_turn_go)
        // The tap only hands the button to the listener. The listener must call startRotate to
        // spin.
        goImg.setOnClickListener { rotateListener?.rotateBefore(goImg) }
        addView(goImg, LayoutParams(size, size, Gravity.CENTER))
        addView(TextView(context).apply {
            text = "抽奖"
            setTextColor(Color.WHITE)
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setConfig(config: Config) {
        this.config = config
        wheel.invalidate()
    }

    fun setRotateListener(listener: RotateListener?) {
        rotateListener = listener
    }

    fun startRotate(pieces: Int) {
        // Degrees per sector. For example, typeNum 6 gives 60.
        val sector = 360f / config.typeNum
        // Starting from the current angle modulo 360 means the wheel does not first unwind its
        // earlier turns.
        val start = wheel.rotation % 360
        // Sector i (0-based) is centred at i sectors clockwise from the top, so turning the wheel
        // back by i sectors brings it under the pointer.
        val target = 360f * config.minTimes + (360 - (pieces - 1) * sector)
        ValueAnimator.ofFloat(start, target).apply {
            // The spin takes longer with more turns. For example, minTimes 3 gives 3600 ms, and
            // the spin slows toward the end.
            duration = 3000L + config.minTimes * 200L
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                wheel.rotation = it.animatedValue as Float
                rotateListener?.rotating(it)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Reports the 1-based sector as passed in and its description, or "" when
                    // deses has no entry for it.
                    rotateListener?.rotateEnd(pieces, config.deses.getOrElse(pieces - 1) { "" })
                }
            })
            start()
        }
    }

    private inner class Wheel(context: Context) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        override fun onDraw(canvas: Canvas) {
            val n = config.typeNum
            // The wheel is a circle as wide as the smaller side, centred in the view.
            val r = minOf(width, height) / 2f
            val oval = RectF(width / 2f - r, height / 2f - r, width / 2f + r, height / 2f + r)
            // The inner disc is 8 percent smaller, so each sector's lastColors shows as a rim
            // around its colors.
            val inner = RectF(oval).apply { inset(r * 0.08f, r * 0.08f) }
            val sector = 360f / n
            paint.textAlign = Paint.Align.CENTER
            paint.textSize = r / 8
            for (i in 0 until n) {
                // The arc is centred at -90 + i sectors, which is the top turned i sectors
                // clockwise, because Canvas angles start at 3 o'clock.
                val angle = -90 - sector / 2 + i * sector
                paint.color = config.lastColors.getOrElse(i) { Color.LTGRAY }
                canvas.drawArc(oval, angle, sector, true, paint)
                paint.color = config.colors.getOrElse(i) { Color.GRAY }
                canvas.drawArc(inner, angle, sector, true, paint)
                // The icons come turned by rotateBitmaps, so they are placed without turning the canvas.
                config.icons.getOrNull(i)?.let {
                    val middle = Math.toRadians((angle + sector / 2).toDouble())
                    // Icons sit 60 percent of the radius out, along the middle of their sector.
                    val x = width / 2f + r * 0.6f * Math.cos(middle).toFloat()
                    val y = height / 2f + r * 0.6f * Math.sin(middle).toFloat()
                    // Each icon is scaled into a square a quarter of the radius wide, whatever its
                    // own size.
                    val s = r / 4
                    canvas.drawBitmap(it, null, RectF(x - s / 2, y - s / 2, x + s / 2, y + s / 2), null)
                }
                canvas.save()
                // Turning the canvas by i sectors moves the top of the wheel to sector i's middle.
                // Text drawn centred at the top, 80 percent of the radius out, therefore lands in
                // that sector.
                canvas.rotate(i * sector, width / 2f, height / 2f)
                paint.color = config.textColor
                canvas.drawText(config.deses.getOrElse(i) { "" }, width / 2f, height / 2f - r * 0.8f, paint)
                canvas.restore()
            }
        }
    }

    companion object {
        /**
         * Turns icon i by i sectors, so that each faces outwards in its own sector.
         */
        fun rotateBitmaps(source: List<Bitmap>): List<Bitmap> {
            val result = ArrayList<Bitmap>()
            source.forEachIndexed { i, bitmap ->
                val matrix = Matrix().apply { setRotate(i * 360f / source.size) }
                result.add(Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true))
            }
            return result
        }
    }
}
