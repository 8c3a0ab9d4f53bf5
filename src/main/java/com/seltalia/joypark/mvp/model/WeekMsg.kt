package com.seltalia.joypark.mvp.model

import java.io.Serializable

/**
 * @desc   :7天签到中一天的奖励，type 0 为金币，其余为提现券
 */
data class WeekMsg(val type: Int = 0, val count: Int = 0) : Serializable
