/*
 * Serializable reply for the withdrawal challenge boxes, whose status and needed count are held as
 * strings.
 */
package com.seltalia.joypark.mvp.model

import java.io.Serializable

/**
 * @desc   :提现挑战宝箱，status 0 未达成、1 可开启、2 已开启
 */
data class CashoutChallengeBean(val list: List<ListDTO>? = null) : Serializable {
    data class ListDTO(val status: String = "0", val needCount: String = "0") : Serializable
}
