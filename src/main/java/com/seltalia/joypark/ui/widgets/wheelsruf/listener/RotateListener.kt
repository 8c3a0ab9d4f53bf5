/*
 * Lets the owner of the wheel decide when a spin starts, watch it frame by frame and receive the
 * result.
 */
package com.seltalia.joypark.ui.widgets.wheelsruf.listener

import android.animation.ValueAnimator
import android.widget.ImageView

/**
 * Callbacks of WheelSurfView: a tap on the centre button, every frame of a spin, and its end with
 * the sector it stopped on (1-based) and that sector's description.
 */
interface RotateListener {
    fun rotateBefore(goImg: ImageView)
    fun rotating(valueAnimator: ValueAnimator)
    fun rotateEnd(index: Int, description: String)
}
