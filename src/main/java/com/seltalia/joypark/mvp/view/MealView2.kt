/*
 * Extends BaseView with a single callback, showMeal, that takes a non-null MealBean.
 */
package com.seltalia.joypark.mvp.view

import com.seltalia.joypark.mvp.model.MealBean

/**
 * Receives meal data.
 */
interface MealView2 : BaseView{
    fun showMeal(data: MealBean)
}
