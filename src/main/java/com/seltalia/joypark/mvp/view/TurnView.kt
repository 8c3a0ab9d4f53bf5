package com.seltalia.joypark.mvp.view

import com.seltalia.joypark.mvp.model.TurnBean
import com.seltalia.joypark.mvp.model.UserTaskMsgBean

/**
 * showTurn and showUserTask take non-null beans.
 */
interface TurnView  : BaseView{
    fun showTurn(bean: TurnBean)
    fun showUserTask(bean : UserTaskMsgBean)
}
