package com.seltalia.joypark.mvp.model

import java.io.Serializable

/**
 * @desc   :喝水打卡；nextClickTime 为距下次打卡的秒数
 */
data class WaterBean(
    val canGetCoinMax: Int = 0,
    val complete: Int = 0,
    val isStatus: Boolean = false,
    val nextClickTime: Long = 0
) : Serializable
