package com.seltalia.joypark.mvp.model

import java.io.Serializable

/**
 * @desc   :饭补
 */
data class MealBean(
    val vedioCoin: Int = 0,
    val buttonCoin: Int = 0,
    val isCanClickVedio: Boolean = false,
    val vedioCount: Int = 0,
    val isCanClickButton: Boolean = false,
    val buttonMsg: String = ""
) : Serializable
