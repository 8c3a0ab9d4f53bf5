/*
 * Serializable withdrawal history: a list of records, each with id, time, amount, channel, error
 * text and status.
 */
package com.seltalia.joypark.mvp.model

import java.io.Serializable

/**
 * The user's withdrawal history.
 */
class DrawcashRecordBean : Serializable {
    /**
     * Initialised empty rather than null, so callers can iterate it without a null check.
     */
    var records: List<RecordsBean> = emptyList()

    class RecordsBean : Serializable {
        var cashId: String? = null

        /**
         * Epoch milliseconds
         */
        var createTime = 0L
        var cash = 0.00
        var payChannel: String? = null
        var errormsg: String? = null

        /**
         * 0, 1 processing; 2 paid; 3, 4 failed
         */
        var status = 0
    }
}
