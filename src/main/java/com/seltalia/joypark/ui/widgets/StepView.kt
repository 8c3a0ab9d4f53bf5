/*
 * Builds a vertical page in code: a row of three equal-width reward bubbles, a horizontal progress
 * bar with a "progress/max" label, a countdown text that starts hidden, and a main button. Every
 * tap goes to the single onClickWater function, with slot 0 for the button and 1 to 3 for the
 * bubbles. Because of this, the listener setters here and in subclasses each just replace that one
 * function. The floats array holds at most one running float animation per bubble. Every path that
 * shows or hides a bubble cancels that animation first, so none keep running unseen.
 */
package com.seltalia.joypark.ui.widgets

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Walk page: up to three floating reward bubbles (slots 1 to 3), a progress bar and a main button
 * (slot 0). A tap on a bubble or the button goes to the listener with its slot. WaterView and
 * MealView are the same page for drinking water and meals.
 */
open class StepView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface StepViewListener {
        fun clickWater(bubbleIdx: Int, waterCoin: String)
    }

    /**
     * Protected so that subclasses can install their own listener type. While it is null, taps do
     * nothing.
     */
    protected var onClickWater: ((Int, String) -> Unit)? = null
    private val bubbles = List(3) { TextView(context) }
    /**
     * Index slot - 1 holds that bubble's running float animation, or null when it is not floating.
     */
    private val floats = arrayOfNulls<ObjectAnimator>(3)
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    private val progressText = TextView(context)
    protected val timeText = TextView(context)
    private val drinkBtn = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // 12 dp in pixels. It is reused for padding, margins and the progress bar's height.
        val pad = (12 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        val row = LinearLayout(context)
        bubbles.forEachIndexed { i, bubble ->
            bubble.text = "领金币"
            bubble.gravity = Gravity.CENTER
            bubble.setPadding(pad, pad, pad, pad)
            bubble.setTextColor(Color.WHITE)
            bubble.setBackgroundColor(Color.parseColor("#F5B800"))
            // INVISIBLE keeps each weighted bubble's share of the row, so the other bubbles do not
            // move when one is shown or hidden.
            bubble.visibility = INVISIBLE
            // Sends slot i + 1 and the bubble's current text, read at tap time, as the coin value.
            bubble.setOnClickListener { onClickWater?.invoke(i + 1, bubble.text.toString()) }
            row.addView(bubble, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { setMargins(pad, 0, pad, 0) })
        }
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, pad).apply { topMargin = pad })
        addView(progressText)
        timeText.visibility = GONE
        addView(timeText)
        drinkBtn.setPadding(pad * 2, pad, pad * 2, pad)
        drinkBtn.setTextColor(Color.WHITE)
        // The main button always reports slot 0 with an empty coin value.
        drinkBtn.setOnClickListener { onClickWater?.invoke(0, "") }
        addView(drinkBtn, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { topMargin = pad })
        setTvDrinkBtnEnable()
    }

    fun setStepViewListener(listener: StepViewListener) {
        // Replaces any listener set before, including one set through a subclass setter.
        onClickWater = listener::clickWater
    }

    /**
     * Each float animation is cancelled before its bubble is hidden, so no animator keeps running
     * on an invisible view.
     */
    fun setThreeBtnGone() {
        for (slot in 1..3) {
            setCancelAnim(slot)
            bubbles[slot - 1].visibility = INVISIBLE
        }
    }

    /**
     * Shows the bubble of slot 1 to 3: state 0 floats and can be tapped, any other state is spent.
     */
    fun setWaterTextviewLayout(slot: Int, state: Int) {
        // Slots outside 1 to 3 are ignored.
        val bubble = bubbles.getOrNull(slot - 1) ?: return
        bubble.visibility = VISIBLE
        bubble.isEnabled = state == 0
        // A spent bubble stays visible, dimmed to 40 percent and not tappable.
        bubble.alpha = if (state == 0) 1f else 0.4f
        // Cancels the previous float first, so calling this again for the same slot never stacks
        // animators.
        setCancelAnim(slot)
        if (state == 0) {
            // Moves the bubble up 12 pixels and back every 1.5 s, repeating without end until
            // setCancelAnim(slot) is called.
            floats[slot - 1] = ObjectAnimator.ofFloat(bubble, "translationY", 0f, -12f, 0f).apply {
                duration = 1500
                repeatCount = ValueAnimator.INFINITE
                start()
            }
        }
    }

    fun setCancelAnim(slot: Int) {
        // getOrNull turns slots outside 1 to 3 into a no-op.
        floats.getOrNull(slot - 1)?.cancel()
        if (slot in 1..3) floats[slot - 1] = null
    }

    fun destoryAnim() {
        for (slot in 1..3) setCancelAnim(slot)
    }

    fun setWaterMaxProgress(max: Int) {
        progressBar.max = max
    }

    /**
     * Max is set before progress so that the bar clamps against the new max. For example, (3, 8)
     * fills 3/8 of the bar and shows "3/8".
     */
    fun setWaterProgress(progress: Int, max: Int) {
        progressBar.max = max
        progressBar.progress = progress
        progressText.text = "$progress/$max"
    }

    fun setTvDrinkBtnEnable() {
        drinkBtn.isEnabled = true
        drinkBtn.setBackgroundColor(Color.parseColor("#F2A81D"))
    }

    fun setTvDrinkBtnNone() {
        drinkBtn.isEnabled = false
        drinkBtn.setBackgroundColor(Color.parseColor("#BDBDBD"))
    }

    fun setTvDrinkBtnText(text: String) {
        drinkBtn.text = text
    }
}
