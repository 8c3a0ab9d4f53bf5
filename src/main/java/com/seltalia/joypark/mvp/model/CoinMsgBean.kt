package com.seltalia.joypark.mvp.model

import java.io.Serializable

/**
 * @desc   :用户金币信息（奖励页刷新余额与高额任务）
 */
data class CoinMsgBean(
    val coin: Long = 0,
    val gromoreCoin: Int = 0,
    val gromoreDi: Int = 0,
    val isRiskinfoRate: Boolean = false,
    val seconds: Int = 0,
    val isShowHigh: Boolean = false,
    val highCoin: Int = 0,
    val highDi: Int = 0
) : Serializable
