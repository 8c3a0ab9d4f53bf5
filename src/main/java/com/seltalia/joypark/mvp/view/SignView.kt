/*
 * Extends BaseView with one callback that receives a non-null SignMsgBean.
 */
package com.seltalia.joypark.mvp.view

import com.seltalia.joypark.mvp.model.SignMsgBean

interface SignView  : BaseView{

    fun showSignMsg(bean: SignMsgBean)
}
