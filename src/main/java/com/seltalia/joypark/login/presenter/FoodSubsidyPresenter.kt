/*
 * Fetches the meal subsidy state; a 200 reply goes to MealView2.showMeal.
 */
package com.seltalia.joypark.login.presenter

import com.seltalia.joypark.mvp.view.MealView2

class FoodSubsidyPresenter : BasePresenter<MealView2>() {

    fun loadMeal() = send(apiService.mealMsg) { showMeal(it) }
}
