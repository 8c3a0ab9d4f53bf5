package com.seltalia.joypark.mvp.view

import com.seltalia.joypark.mvp.model.CoinMsgBean

/**
 * Callbacks for coin messages and the withdrawal result.
 */
interface CoinMsgView : BaseView{
    fun showCoinMsg(data: CoinMsgBean)
    fun onWithdrawResult(success: Boolean, msg: String?)
    fun onRetry()

}
