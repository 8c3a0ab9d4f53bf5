/*
 * Serializable mutable description of one withdraw option: its coin cost, cash amount, display
 * texts, a selected flag and extra OtherParams. Nullable fields stay null until something sets
 * them.
 */
package com.seltalia.joypark.mvp.model

import java.io.Serializable

class WithdrawItemBean : Serializable {
    var complete: Int? = null

    /**
     * 提现所需金币
     */
    var coin = 0

    var max: Int? = null

    /**
     * 小的描述
     */
    var bottomText: String? = null

    var taskRewardCoin = 0

    /**
     * 提示文本
     */
    var tipText: String? = null

    var type: String? = null

    /**
     * 提现金额
     */
    var cash = 0.00
    var frequency = 0

    /**
     * 是否点击
     */
    var selectedItem = false
    var topText: String? = null
    var needDo: String? = null

    /**
     * Nullable, so it has three states: unset, true or false.
     */
    var status: Boolean? = null
    var failTips: String? = null

    /**
     * 补充的其他参数
     */
    var otherParams: OtherParams? = null

    var unitId: String? = null
    var di = 0

    var carrierType: String? = null
}
