/*
 * Serializable sign-in reply. Each tier in list carries its own progress of complete out of max,
 * its cash amount and its texts, while todayMsg uses the same type rule as WeekMsg.
 */
package com.seltalia.joypark.mvp.model

import java.io.Serializable

/**
 * @desc   :签到信息：今日奖励、7天签到与连续签到提现档位
 */
data class SignMsgBean(
    val todayMsg: TodayMsg? = null,
    val buttonText: String? = null,
    val complete: Int = 0,
    val isButttonStatus: Boolean = false,
    val list: List<ListDTO> = emptyList(),
    val weekMsg: List<WeekMsg>? = null,
    val weekComplete: Int = 0
) : Serializable {

    /** type 0 is coins, any other type coupons. */
    data class TodayMsg(val type: Int = 0, val count: Int = 0) : Serializable

    /**
     * One tier: progress of complete out of max toward the cash amount, plus its button text and
     * description.
     */
    data class ListDTO(
        val isStatus: Boolean = false,
        val unitId: String? = null,
        val cash: Double = 0.0,
        val complete: Int = 0,
        val max: Int = 0,
        val buttonTest: String? = null,
        val text: String? = null
    ) : Serializable
}
