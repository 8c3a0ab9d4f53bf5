package com.seltalia.joypark.mvp.view

import com.seltalia.joypark.mvp.model.ClickTurnBean
import com.seltalia.joypark.mvp.model.TurnBean
import com.seltalia.joypark.mvp.model.UserTaskMsgBean

/**
 * showTurn gets the turntable, showUserTask the ad settings; showClickTurn gets the prize the server
 * drew for a spin, or null when no spin was granted.
 */
interface TurnView  : BaseView{
    fun showTurn(bean: TurnBean)
    fun showUserTask(bean : UserTaskMsgBean)
    fun showClickTurn(bean: ClickTurnBean?)
}
