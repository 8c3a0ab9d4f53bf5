package com.seltalia.joypark.ui.widgets

/**
 * Log tag taken from the view's simple class name.
 */
private val TAG = LightDashboradView::class.java.simpleName
