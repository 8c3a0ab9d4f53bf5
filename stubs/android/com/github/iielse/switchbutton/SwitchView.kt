// Stand-in for the SwitchView toggle widget (not served by Maven Central): a track that shows its state
// and, on a tap, asks its listener to switch (or switches itself when none is set).
package com.github.iielse.switchbutton

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class SwitchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    interface OnStateChangedListener {
        fun toggleToOn(view: SwitchView)
        fun toggleToOff(view: SwitchView)
    }

    private var opened = false
    private var listener: OnStateChangedListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * The state flips at once with no knob animation. The library's switch animates the change.
     */
    init {
        setOnClickListener {
            val l = listener
            when {
                l == null -> setOpened(!opened)
                opened -> l.toggleToOff(this)
                else -> l.toggleToOn(this)
            }
        }
    }

    fun setOpened(isOpened: Boolean) {
        opened = isOpened
        invalidate()
    }

    fun setOnStateChangedListener(l: OnStateChangedListener?) {
        listener = l
    }

    override fun onDraw(canvas: Canvas) {
        val h = height.toFloat()
        paint.color = if (opened) Color.parseColor("#4CD964") else Color.parseColor("#BDBDBD")
        canvas.drawRoundRect(0f, 0f, width.toFloat(), h, h / 2, h / 2, paint)
        paint.color = Color.WHITE
        canvas.drawCircle(if (opened) width - h / 2 else h / 2, h / 2, h / 2 - 3, paint)
    }
}
