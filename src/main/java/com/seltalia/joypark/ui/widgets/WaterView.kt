/*
 * Extends StepView with a countdown that ticks each second in the inherited timeText.
 * setWaterViewTime always cancels the previous timer first, so only one runs at a time. When the
 * countdown finishes, the text is hidden. If the host activity is finishing, a tick cancels the
 * timer instead of updating the text.
 */
package com.seltalia.joypark.ui.widgets

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet

/**
 * Drink-water page: a StepView that also counts down to the next check-in.
 */
class WaterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : StepView(context, attrs) {

    interface WaterViewListener {
        fun clickWater(bubbleIdx: Int, waterCoin: String)
    }

    private var timer: CountDownTimer? = null

    fun setWaterViewListener(listener: WaterViewListener) {
        // Sets the same function that StepView's taps call, so it replaces any StepViewListener.
        onClickWater = listener::clickWater
    }

    /**
     * Counts down nextClickTime seconds, e.g. 3725 shows "下次打卡 01:02:05".
     */
    fun setWaterViewTime(activity: Activity, nextClickTime: Long) {
        closeWaterViewTime()
        timeText.visibility = VISIBLE
        // Converts seconds to milliseconds and ticks every 1000 ms.
        timer = object : CountDownTimer(nextClickTime * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (activity.isFinishing) return cancel()
                // Whole seconds left, with the remainder dropped.
                val s = millisUntilFinished / 1000
                timeText.text = String.format("下次打卡 %02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
            }

            override fun onFinish() {
                setWaterViewTimeGone()
            }
        }.start()
    }

    fun closeWaterViewTime() {
        timer?.cancel()
        timer = null
    }

    fun setWaterViewTimeGone() {
        timeText.visibility = GONE
    }
}
