package com.seltalia.joypark.mvp.view

import com.seltalia.joypark.mvp.model.WithdrawBean

interface WithdrawView : BaseView{
    /**
     * Receives withdraw data, which may be null.
     */
    fun showWithdraw(bean : WithdrawBean?)
}
