/*
 * FrameLayout whose interception is on by default, so a fresh instance takes all touches until
 * setIntercept(false) is called.
 */
package com.seltalia.joypark.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * While intercepting, touches stop here and become this view's own clicks; otherwise they reach
 * the children (such as an ad container) as usual.
 */
class InterceptView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var intercept = true

    fun setIntercept(intercept: Boolean) {
        this.intercept = intercept
    }

    /**
     * Returning true routes the gesture to this view's own onTouchEvent; when intercept is false,
     * the default FrameLayout decision applies.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = intercept || super.onInterceptTouchEvent(ev)
}
