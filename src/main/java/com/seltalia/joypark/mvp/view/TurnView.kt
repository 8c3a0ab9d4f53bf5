package com.seltalia.joypark.mvp.view

import com.seltalia.joypark.mvp.model.TurnBean
import com.seltalia.joypark.mvp.model.UserTaskMsgBean

/**
 * showTurn accepts a null bean; showUserTask requires a non-null one.
 */
interface TurnView  : BaseView{
    fun showTurn(bean: TurnBean?)
    fun showUserTask(bean : UserTaskMsgBean)
}
