package com.seltalia.joypark.mvp.view

import com.seltalia.joypark.mvp.model.MealBean

/**
 * Receives meal data; the bean may be null, so handle that.
 */
interface MealView2 : BaseView{
    fun showMeal(bean : MealBean?)
}
