/*
 * Adds only a listener interface to StepView. Setting a listener routes StepView's onClickWater to
 * clickWater and replaces any earlier callback.
 */
package com.seltalia.joypark.ui.widgets

import android.content.Context
import android.util.AttributeSet

/**
 * Meal-subsidy page: the main button (type 0) and the video slots (types 1 to 3) of a StepView.
 */
class MealView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : StepView(context, attrs) {

    interface MealViewListener {
        fun clickWater(type: Int, waterCoin: String)
    }

    fun setMealViewListener(listener: MealViewListener) {
        onClickWater = listener::clickWater
    }
}
