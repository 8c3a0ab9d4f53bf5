/*
 * Serializable mutable state for the withdraw page: cash, coin and exchange-rate counters, a rule
 * text and an optional list of withdraw options.
 */
package com.seltalia.joypark.mvp.model

import java.io.Serializable

class WithdrawBean : Serializable {
    var cash = 0.00

    /**
     * 用户金币数量
     */
    var coin = 0

    /**
     * 金币兑换比例
     */
    var coinRate = 0

    var di = 0

    var surplus = 0

    var addCoin = 0

    /**
     * 提现文本说明
     */
    var ruleText: String? = null

    /**
     * 提现项目列表
     */
    var list: List<WithdrawItemBean>? = null
}
