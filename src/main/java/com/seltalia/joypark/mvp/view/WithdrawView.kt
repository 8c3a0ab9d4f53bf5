package com.seltalia.joypark.mvp.view

import com.seltalia.joypark.mvp.model.WithdrawBean

interface WithdrawView : BaseView{
    /**
     * Receives the withdraw data of a successful load.
     */
    fun showWithdraw(bean : WithdrawBean)
}
