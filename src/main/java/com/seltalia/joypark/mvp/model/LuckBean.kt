package com.seltalia.joypark.mvp.model

import java.io.Serializable

/**
 * @desc   :抽奖信息
 */
data class LuckBean(
    val show: Boolean=false,
    val toGetPage: Boolean=false,
    val complete: Int=0,
    val maxCoin: Int=0,
    val coin: Int=0
): Serializable
