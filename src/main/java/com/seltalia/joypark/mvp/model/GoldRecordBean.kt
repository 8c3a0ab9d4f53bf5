/*
 * Serializable ledger of coin or coupon rows. Every row field starts at an empty string or zero,
 * so a row built without data still has values to render and needs no null checks.
 */
package com.seltalia.joypark.mvp.model

import java.io.Serializable

/**
 * A coin or coupon ledger: its rows, newest first, each carrying the day header flag.
 */
class GoldRecordBean : Serializable {
    var list: List<ListBean> = emptyList()

    class ListBean : Serializable {
        /**
         * Whether this row opens a new day and shows the day header.
         */
        var isShowDay = false
        var day = ""
        var time = ""
        var goldText = ""

        /**
         * 0 income, other values expense
         */
        var type = 0
        var rewardType = 0
        var unitCoin = 0
    }
}
