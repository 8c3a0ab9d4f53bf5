package com.seltalia.joypark.mvp.view

import com.seltalia.joypark.mvp.model.CoinMsgBean

/**
 * Callbacks for coin messages; showCoinMsg may receive null.
 */
interface CoinMsgView : BaseView{
    fun showCoinMsg(bean: CoinMsgBean?)
    fun onResult(isSuc: Boolean, msg: String?)
    fun onRetry()

}
